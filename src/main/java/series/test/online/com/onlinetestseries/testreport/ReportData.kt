package series.test.online.com.onlinetestseries.testreport

import org.json.JSONObject

/**
 * The report of one package ("report_data" entry under the package id, null when the package has
 * none): an optional message and the attempted tests with their result.
 */
class ReportData(report: JSONObject?, packageId: String, packageSortName: String) {
    val package_id: String = packageId
    val package_sort_name: String = packageSortName
    val msg: String = report?.optString("msg") ?: ""
    val tests = ArrayList<TestResult>()

    init {
        val testArray = report?.optJSONArray("tests")
        if (testArray != null) {
            for (i in 0 until testArray.length()) {
                val test = testArray.optJSONObject(i)
                if (test != null) tests.add(TestResult(test))
            }
        }
    }

    /**
     * One attempted test: name, attempt date, marks out of max marks, percentage and rank (rank
     * out of the number of students who took it), as the server sent them.
     */
    class TestResult(test: JSONObject) {
        val testName: String = test.optString("test_name")
        val attemptDate: String = test.optString("attempt_date")
        val marks: String = test.optString("marks")
        val maxMarks: String = test.optString("max_marks")
        val percentage: String = test.optString("percentage")
        val rank: String = test.optString("rank")
        val totalStudents: String = test.optString("total_students")
    }
}
