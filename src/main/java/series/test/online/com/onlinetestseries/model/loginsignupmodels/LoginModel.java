/*
 * Gson fills the fields from the NEW_LOGIN reply, and the object then travels to the next screen
 * in a Parcel. The nine strings are written and read in the same fixed order. The user list is the
 * only field changed on the way: it is written as Gson JSON text and parsed back on arrival. All
 * flags here are kept as strings, as the server sends them.
 */
package series.test.online.com.onlinetestseries.model.loginsignupmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the first login step (NEW_LOGIN): whether the user goes on with a password or an OTP
 * (defaultView), the SMS auto-read settings (is_mobile, source_string, compare_string), which
 * switch links the next screen shows, and, for "multiple-account-exists", the accounts to choose
 * from. Passed to the password/OTP screens as a Parcelable. User is a plain Gson model, so the
 * account list travels through the parcel as its JSON text.
 */
public class LoginModel implements Parcelable {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("default_view")
    @Expose
    private String defaultView;
    @SerializedName("is_mobile")
    @Expose
    private String isMobile;
    @SerializedName("source_string")
    @Expose
    private String sourceString;
    @SerializedName("compare_string")
    @Expose
    private String compareString;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("show_password_link")
    @Expose
    private String showPasswordLink;
    @SerializedName("show_otp_link")
    @Expose
    private String showOtpLink;
    @SerializedName("otp_message")
    @Expose
    private String otpMessage;
    /**
     * Starts empty. Gson builds the object through the no-arg constructor, so a reply without
     * "user_data" leaves the list empty rather than null.
     */
    @SerializedName("user_data")
    @Expose
    private List<User> userData = new ArrayList<>();

    public LoginModel() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly. The tenth string is the JSON of the
     * user list.
     */
    protected LoginModel(Parcel in) {
        status = in.readString();
        defaultView = in.readString();
        isMobile = in.readString();
        sourceString = in.readString();
        compareString = in.readString();
        message = in.readString();
        showPasswordLink = in.readString();
        showOtpLink = in.readString();
        otpMessage = in.readString();
        // A null string means the list was null when it was written. In that case userData keeps
        // its empty initial value, so a null list comes back as an empty one.
        String users = in.readString();
        if (users != null) {
            // The TypeToken keeps the generic element type, which Java erases at run time. Without
            // it, Gson could not build User objects.
            userData = new Gson().fromJson(users, new TypeToken<ArrayList<User>>() {
            }.getType());
        }
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds a LoginModel from a Parcel.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(defaultView);
        dest.writeString(isMobile);
        dest.writeString(sourceString);
        dest.writeString(compareString);
        dest.writeString(message);
        dest.writeString(showPasswordLink);
        dest.writeString(showOtpLink);
        dest.writeString(otpMessage);
        // The null check stops Gson from being given a null list. Writing a null string here pairs
        // with the null check on the reading side.
        dest.writeString(userData == null ? null : new Gson().toJson(userData));
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors in the parcel.
        return 0;
    }

    public String getStatus() {
        return status;
    }

    public String getDefaultView() {
        return defaultView;
    }

    public String getIsMobile() {
        return isMobile;
    }

    public String getSourceString() {
        return sourceString;
    }

    public String getCompareString() {
        return compareString;
    }

    public String getMessage() {
        return message;
    }

    public String getShowPasswordLink() {
        return showPasswordLink;
    }

    public String getShowOtpLink() {
        return showOtpLink;
    }

    public String getOtpMessage() {
        return otpMessage;
    }

    public List<User> getUserData() {
        return userData;
    }
}
