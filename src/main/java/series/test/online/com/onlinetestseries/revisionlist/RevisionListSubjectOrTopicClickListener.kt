package series.test.online.com.onlinetestseries.revisionlist

/**
 * Told by the subject listing when a subject (isFromParent = true, its first topic is opened) or
 * one of its topics is tapped. topicJson is the topic's question list as the listing received it.
 */
interface RevisionListSubjectOrTopicClickListener {
    fun onSubjectTopicItemClick(isFromParent: Boolean, subject: String, topic: String, packageName: String, topicJson: String)
}
