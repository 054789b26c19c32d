package series.test.online.com.onlinetestseries.graphs;

/**
 * One topic of a test's performance chart: its name, the marks scored in it and the time spent on
 * it (minutes), and whether it is one of the good topics.
 */
public class GraphModal {
    private boolean mGoodTopic;
    private double mTime;
    private double mMarks;
    private String mTopicName;

    public boolean isGoodTopic() {
        return mGoodTopic;
    }

    public void setGoodTopic(boolean goodTopic) {
        this.mGoodTopic = goodTopic;
    }

    public double getTime() {
        return mTime;
    }

    public void setTime(double time) {
        this.mTime = time;
    }

    public double getMarks() {
        return mMarks;
    }

    public void setMarks(double marks) {
        this.mMarks = marks;
    }

    public String getTopicName() {
        return mTopicName;
    }

    public void setTopicName(String topicName) {
        this.mTopicName = topicName;
    }
}
