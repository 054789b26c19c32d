/*
 * Holds one country as Gson reads it and carries it between screens in a Parcel. The annotated
 * fields come from the server JSON, while userId and maskingId are set only through their setters.
 * The Parcel constructor and writeToParcel must list the seven fields in the same order, because a
 * Parcel holds bare values with no names.
 */
package series.test.online.com.onlinetestseries.model.loginsignupmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the server's country_wise_mobile_code list (name, ISO code, dialling code, flag
 * image and time zone). The login screens also keep on it the id the user typed (userId) and the
 * masked id shown for it (maskingId), and pass it between screens as a Parcelable.
 */
public class Country implements Parcelable {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("mobile_code")
    @Expose
    private String mobileCode;
    @SerializedName("img_path")
    @Expose
    private String imgPath;
    @SerializedName("time_zone")
    @Expose
    private String timeZone;
    /**
     * These two fields carry no JSON annotations, so they are filled by the screens rather than by
     * the server reply.
     */
    private String userId;
    private String maskingId;

    /**
     * Gson and code that builds a Country by hand both use this empty constructor.
     */
    public Country() {
    }

    /**
     * The reads follow writeToParcel step by step: if one side is reordered, values land in the
     * wrong fields, for example the dialling code in countryCode.
     */
    protected Country(Parcel in) {
        country = in.readString();
        countryCode = in.readString();
        mobileCode = in.readString();
        imgPath = in.readString();
        timeZone = in.readString();
        userId = in.readString();
        maskingId = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a Country from a Parcel, and
     * newArray serves typed arrays.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString takes null, so fields that were never set come back as null after the round
        // trip.
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(mobileCode);
        dest.writeString(imgPath);
        dest.writeString(timeZone);
        dest.writeString(userId);
        dest.writeString(maskingId);
    }

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMaskingId() {
        return maskingId;
    }

    public void setMaskingId(String maskingId) {
        this.maskingId = maskingId;
    }
}
