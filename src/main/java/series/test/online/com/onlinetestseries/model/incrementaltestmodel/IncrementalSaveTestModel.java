package series.test.online.com.onlinetestseries.model.incrementaltestmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to saving an incremental (silly vs conceptual) exercise, read with Gson: the help text,
 * the quiz created for a second attempt, whether that attempt is offered ("show_second_attempt" 1)
 * and the texts of the two buttons of the result screen. Parcelable, because it is handed to that
 * screen in its arguments.
 */
public class IncrementalSaveTestModel implements Parcelable {

    @SerializedName("help_text")
    private String helpText;
    @SerializedName("quiz_id")
    private String quizId;
    @SerializedName("second_attempt_btn_text")
    private String secondAttemptBtnText;
    @SerializedName("skip_btn_text")
    private String skipBtnText;
    @SerializedName("show_second_attempt")
    private Integer showSecondAttempt;

    public IncrementalSaveTestModel() {
    }

    protected IncrementalSaveTestModel(Parcel in) {
        helpText = in.readString();
        quizId = in.readString();
        secondAttemptBtnText = in.readString();
        skipBtnText = in.readString();
        // A leading 0/1 byte tells whether the nullable Integer was set.
        if (in.readByte() == 0) {
            showSecondAttempt = null;
        } else {
            showSecondAttempt = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(helpText);
        dest.writeString(quizId);
        dest.writeString(secondAttemptBtnText);
        dest.writeString(skipBtnText);
        if (showSecondAttempt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(showSecondAttempt);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IncrementalSaveTestModel> CREATOR = new Creator<IncrementalSaveTestModel>() {
        @Override
        public IncrementalSaveTestModel createFromParcel(Parcel in) {
            return new IncrementalSaveTestModel(in);
        }

        @Override
        public IncrementalSaveTestModel[] newArray(int size) {
            return new IncrementalSaveTestModel[size];
        }
    };

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getSecondAttemptBtnText() {
        return secondAttemptBtnText;
    }

    public void setSecondAttemptBtnText(String secondAttemptBtnText) {
        this.secondAttemptBtnText = secondAttemptBtnText;
    }

    public String getSkipBtnText() {
        return skipBtnText;
    }

    public void setSkipBtnText(String skipBtnText) {
        this.skipBtnText = skipBtnText;
    }

    public Integer getShowSecondAttempt() {
        return showSecondAttempt;
    }

    public void setShowSecondAttempt(Integer showSecondAttempt) {
        this.showSecondAttempt = showSecondAttempt;
    }
}
