/*
 * One mobile number to which the "send OTP to all" request (TALLENTEX_MULTIPLE_OTP_SEND_API) sent
 * an OTP: the number as the server knows it (posted back with its OTP when verifying) and the
 * server's line about it (for example "OTP sent to 98XXXXXX10"). An element of
 * SendOtpMultiMobileModel.mobile_data, which rebuilds it through CREATOR.
 */
package series.test.online.com.onlinetestseries.classroomtallentex

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class MobileData() : Parcelable {

    @SerializedName("mobile_number")
    var mobileNumber: String? = null

    @SerializedName("msg")
    var msg: String? = null

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        mobileNumber = parcel.readString()
        msg = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mobileNumber)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MobileData> {
        override fun createFromParcel(parcel: Parcel): MobileData {
            return MobileData(parcel)
        }

        override fun newArray(size: Int): Array<MobileData?> {
            return arrayOfNulls(size)
        }
    }
}
