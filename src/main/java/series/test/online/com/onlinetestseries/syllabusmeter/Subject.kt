package series.test.online.com.onlinetestseries.syllabusmeter

import com.google.gson.annotations.SerializedName

/**
 * One subject of a syllabus package (Gson). completedWeightage is the sum of the weightages of its
 * completed topics and subjectPercentage = completedWeightage / totalWeightage * 100; both are kept
 * up to date while topics are checked. expanded is only screen state (is the topic list open).
 */
class Subject {
    @SerializedName("subject_name")
    var subjectName: String = ""

    @SerializedName("completed_weightage")
    var completedWeightage: Double = 0.0

    @SerializedName("total_weightage")
    var totalWeightage: Double = 0.0

    @SerializedName("subject_percentage")
    var subjectPercentage: Double = 0.0

    @SerializedName("topic")
    var topic: MutableList<Topic> = ArrayList()

    @Transient
    var expanded: Boolean = false
}

/**
 * One topic of a subject (Gson): checkbox is true when the student marked it completed, status is
 * "Completed" or "Not Completed", weightage is its share of the package (all weightages of a
 * package add up to 10000, so the checked ones / 100 give the overall percentage).
 */
class Topic {
    @SerializedName("topic_id")
    var topicId: String = ""

    @SerializedName("topic_name")
    var topicName: String = ""

    @SerializedName("weightage")
    var weightage: Double = 0.0

    @SerializedName("status")
    var status: String = ""

    @SerializedName("checkbox")
    var checkbox: Boolean = false
}
