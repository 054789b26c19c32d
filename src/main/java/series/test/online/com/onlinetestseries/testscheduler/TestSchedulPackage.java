package series.test.online.com.onlinetestseries.testscheduler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One package of the test schedule response ("data" entry): its id and name, whether any of its
 * tests is scheduled (having_schedule_test, which offers reverting the whole schedule) and its
 * schedulable tests.
 */
public class TestSchedulPackage {

    private String mPackage_id;
    private String mPackage_name;
    private boolean mHaving_schedule_test;
    private ArrayList<ScheduleData> mScheduleData = new ArrayList<>();

    public TestSchedulPackage(JSONObject jsonObject) {
        mPackage_id = jsonObject.optString("package_id");
        mPackage_name = jsonObject.optString("package_name");
        mHaving_schedule_test = jsonObject.optBoolean("having_schedule_test", false);
        JSONArray scheduleArray = jsonObject.optJSONArray("schedule_data");
        if (scheduleArray != null) {
            for (int i = 0; i < scheduleArray.length(); i++) {
                JSONObject scheduleObj = scheduleArray.optJSONObject(i);
                if (scheduleObj != null) {
                    mScheduleData.add(new ScheduleData(scheduleObj, mPackage_id));
                }
            }
        }
    }

    public String getPackage_id() {
        return mPackage_id;
    }

    public String getPackage_name() {
        return mPackage_name;
    }

    public boolean getHaving_schedule_test() {
        return mHaving_schedule_test;
    }

    public ArrayList<ScheduleData> getScheduleData() {
        return mScheduleData;
    }
}
