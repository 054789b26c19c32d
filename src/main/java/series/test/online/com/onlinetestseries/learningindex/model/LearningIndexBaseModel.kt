package series.test.online.com.onlinetestseries.learningindex.model

import com.google.gson.annotations.SerializedName

/**
 * Learning index response (Gson): one entry per bought package under "package".
 */
class LearningIndexBaseModel {
    @SerializedName("package")
    var aPackage: List<Package> = ArrayList()
}
