package series.test.online.com.onlinetestseries.syllabusmeter

import com.google.gson.annotations.SerializedName

/**
 * One package of the syllabus meter (Gson): its tab title, heading, saved overall completion in
 * percent, the syllabus id the update is sent for, and its subjects.
 */
class PackageArray {
    @SerializedName("package_sort_name")
    var packageSortName: String = ""

    @SerializedName("header_text")
    var headerText: String = ""

    @SerializedName("completion_percentage")
    var completionPercentage: Int = 0

    @SerializedName("syllabus_id")
    var syllabusId: String = ""

    @SerializedName("subject")
    var subject: MutableList<Subject> = ArrayList()
}
