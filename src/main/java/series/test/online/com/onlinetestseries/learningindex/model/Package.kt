package series.test.online.com.onlinetestseries.learningindex.model

import com.google.gson.annotations.SerializedName

/**
 * Learning index of one package (Gson): tab title, heading, overall grade and accuracy (a number
 * of percent, or "NA" while nothing was attempted), and the same per subject.
 */
class Package {
    @SerializedName("package_sort_name")
    var packageSortName: String = ""

    @SerializedName("header_text")
    var headerText: String = ""

    @SerializedName("grade")
    var grade: String = ""

    @SerializedName("accuracy")
    var accuracy: String = ""

    @SerializedName("subject")
    var subject: List<Subject> = ArrayList()
}

/**
 * Learning index of one subject (Gson): grade, accuracy ("NA" or percent) and its topics.
 */
class Subject {
    @SerializedName("subject_name")
    var subjectName: String = ""

    @SerializedName("grade")
    var grade: String = ""

    @SerializedName("accuracy")
    var accuracy: String = ""

    @SerializedName("topic")
    var topic: List<Topic> = ArrayList()
}

/**
 * Learning index of one topic (Gson).
 */
class Topic {
    @SerializedName("topic_name")
    var topicName: String = ""

    @SerializedName("grade")
    var grade: String = ""

    @SerializedName("accuracy")
    var accuracy: String = ""
}
