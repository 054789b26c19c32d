package series.test.online.com.onlinetestseries.model.leaderboard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The leaderboard response of a test: whether a ranking is available ("data_available" 1), the
 * toppers in rank order ("data") and the message shown when there is none ("msg").
 */
public class LeaderBoardModel {
    private Integer mDataAvailable;
    private String mMsg;
    private ArrayList<LeaderBoardData> mData = new ArrayList<>();

    public LeaderBoardModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // A missing flag stays null, which the screen treats as "no ranking".
        if (jsonObject.has("data_available") && !jsonObject.isNull("data_available")) {
            mDataAvailable = jsonObject.optInt("data_available");
        }
        mMsg = jsonObject.optString("msg");
        JSONArray dataArray = jsonObject.optJSONArray("data");
        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.optJSONObject(i);
                if (item != null) {
                    mData.add(new LeaderBoardData(item));
                }
            }
        }
    }

    public Integer getDataAvailable() {
        return mDataAvailable;
    }

    public String getMsg() {
        return mMsg;
    }

    public ArrayList<LeaderBoardData> getData() {
        return mData;
    }

    /**
     * One row of the leaderboard: rank, student name, marks out of the maximum and time taken
     * (seconds).
     */
    public static class LeaderBoardData {
        private final String mRank;
        private final String mName;
        private final String mMarks;
        private final String mMaxMarks;
        private final int mTimeTaken;

        public LeaderBoardData(JSONObject item) {
            mRank = item.optString("rank");
            mName = item.optString("name");
            mMarks = item.optString("marks");
            mMaxMarks = item.optString("max_marks");
            mTimeTaken = item.optInt("time_taken");
        }

        public String getRank() {
            return mRank;
        }

        public String getName() {
            return mName;
        }

        public String getMarks() {
            return mMarks;
        }

        public String getMaxMarks() {
            return mMaxMarks;
        }

        public int getTimeTaken() {
            return mTimeTaken;
        }
    }
}
