package series.test.online.com.onlinetestseries.revisionlist

/**
 * One tab of the revision or bookmark list: a bought package with its subjects (each with its
 * topics) and the two server messages shown when there is nothing to list.
 */
data class PackageData(
        val id: String,
        val packageName: String,
        val msgEmpty: String,
        val subjectList: ArrayList<SubjectData>,
        val noDataMsgBottom: String
)
