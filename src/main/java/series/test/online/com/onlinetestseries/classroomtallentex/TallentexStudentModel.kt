/*
 * Answer of the TALLENTEX student check (TALLENTEX_STUDENT_EXIST_API), parsed with Gson by
 * TallentexActivationFragment and handed to the next step as a Parcelable under the key
 * TallentexStudentModel::class.toString().
 *  - status: "success" (an OTP went to the student's registered mobile; next step
 *    OtpVerifyTallentexClassroomFragment, single_mobile), "Intermediate" (a second, new mobile must
 *    be verified together with the registered one; next step
 *    MobileVerificationTallentexClassroomFragment, double_mobile), anything else is an error.
 *  - msg: the server's message, shown on the next screen or as the error.
 *  - mobile_number: the registered mobile, posted back with its OTP.
 *  - dob, roll_number: the student the server found, posted back by the verify requests.
 *  - country_wise_mobile_code: the countries a new mobile number may belong to.
 */
package series.test.online.com.onlinetestseries.classroomtallentex

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import series.test.online.com.onlinetestseries.model.loginsignupmodels.Country

class TallentexStudentModel() : Parcelable {

    @SerializedName("status")
    var status: String? = null

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("mobile_number")
    var mobileNumber: String? = null

    @SerializedName("dob")
    var dob: String? = null

    @SerializedName("roll_number")
    var rollNumber: String? = null

    @SerializedName("country_wise_mobile_code")
    var countryList: ArrayList<Country>? = null

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        status = parcel.readString()
        msg = parcel.readString()
        mobileNumber = parcel.readString()
        dob = parcel.readString()
        rollNumber = parcel.readString()
        countryList = parcel.createTypedArrayList(Country.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(msg)
        parcel.writeString(mobileNumber)
        parcel.writeString(dob)
        parcel.writeString(rollNumber)
        parcel.writeTypedList(countryList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TallentexStudentModel> {
        override fun createFromParcel(parcel: Parcel): TallentexStudentModel {
            return TallentexStudentModel(parcel)
        }

        override fun newArray(size: Int): Array<TallentexStudentModel?> {
            return arrayOfNulls(size)
        }
    }
}
