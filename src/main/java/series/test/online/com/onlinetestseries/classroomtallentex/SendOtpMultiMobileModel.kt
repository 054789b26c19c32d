/*
 * Holds the result of sending an OTP to several mobiles (a list of MobileData entries, an OTP
 * message and a status) together with a date of birth, roll number and flag URL, so Android can
 * pass it between components as a Parcelable. The parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them.
 */
package series.test.online.com.onlinetestseries.classroomtallentex

import android.os.Parcel
import android.os.Parcelable

data class SendOtpMultiMobileModel(val mobile_data: List<MobileData>,
                                   val msg_otp: String,
                                   val status: String,
                                   var dob: String,
                                   var rollNumber: String,
                                   var flagUrl: String) : Parcelable {

    /**
     * Reads must follow writeToParcel's order, list first and then the five strings; the !! throws
     * if the parcel holds no list at that position.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(MobileData.CREATOR)!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(mobile_data)
        parcel.writeString(msg_otp)
        parcel.writeString(status)
        parcel.writeString(dob)
        parcel.writeString(rollNumber)
        parcel.writeString(flagUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a parcel; newArray returns an array
     * filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<SendOtpMultiMobileModel> {
        override fun createFromParcel(parcel: Parcel): SendOtpMultiMobileModel {
            return SendOtpMultiMobileModel(parcel)
        }

        override fun newArray(size: Int): Array<SendOtpMultiMobileModel?> {
            return arrayOfNulls(size)
        }
    }
}
