package series.test.online.com.onlinetestseries.testscheduler;

import org.json.JSONObject;

/**
 * One schedulable test of a package ("schedule_data" entry of the test schedule response).
 * schedule_date is the day the student scheduled it, in seconds since 1970 (0 = not scheduled);
 * enable_on and valid_for ("yyyy-MM-dd HH:mm:ss") bound the days it can be scheduled on;
 * paper_syllabus maps each subject to an object with its "syllabus" HTML.
 */
public class ScheduleData {

    private String mContent_id;
    private String mPackage_id;
    private String mContent_name;
    private long mSchedule_date;
    private boolean mIs_reminder;
    private String mEnable_on;
    private String mValid_for;
    private String mTest_pattern_heading;
    private String mTest_pattern;
    private JSONObject mPaper_syllabus;

    /**
     * packageId is the id of the package the entry was listed under.
     */
    public ScheduleData(JSONObject jsonObject, String packageId) {
        mContent_id = jsonObject.optString("content_id");
        mPackage_id = packageId;
        mContent_name = jsonObject.optString("content_name");
        mSchedule_date = jsonObject.optLong("schedule_date", 0);
        mIs_reminder = jsonObject.optBoolean("is_reminder", false);
        mEnable_on = jsonObject.optString("enable_on");
        mValid_for = jsonObject.optString("valid_for");
        mTest_pattern_heading = jsonObject.optString("test_pattern_heading");
        mTest_pattern = jsonObject.optString("test_pattern");
        mPaper_syllabus = jsonObject.optJSONObject("paper_syllabus");
    }

    public String getContent_id() {
        return mContent_id;
    }

    public String getPackage_id() {
        return mPackage_id;
    }

    public String getContent_name() {
        return mContent_name;
    }

    public long getSchedule_date() {
        return mSchedule_date;
    }

    public boolean getIs_reminder() {
        return mIs_reminder;
    }

    public String getEnable_on() {
        return mEnable_on;
    }

    public String getValid_for() {
        return mValid_for;
    }

    public String getTest_pattern_heading() {
        return mTest_pattern_heading;
    }

    public String getTest_pattern() {
        return mTest_pattern;
    }

    public JSONObject getPaper_syllabus() {
        return mPaper_syllabus;
    }
}
