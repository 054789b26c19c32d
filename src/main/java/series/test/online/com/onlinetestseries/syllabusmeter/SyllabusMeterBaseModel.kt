package series.test.online.com.onlinetestseries.syllabusmeter

import com.google.gson.annotations.SerializedName

/**
 * Syllabus meter response (Gson): one entry per package under "package_array".
 */
class SyllabusMeterBaseModel {
    @SerializedName("package_array")
    var packageArray: List<PackageArray> = ArrayList()
}
