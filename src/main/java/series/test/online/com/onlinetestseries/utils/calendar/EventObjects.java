package series.test.online.com.onlinetestseries.utils.calendar;

import java.util.Date;

/**
 * A day marked on the schedule calendar: a test already scheduled on it (eventCreated true) or the
 * day the user picked for the test being scheduled (eventCreated false).
 */
public class EventObjects {

    private int mId;
    private Date mDate;
    private boolean mEventCreated;

    public EventObjects(int id, Date date) {
        this.mId = id;
        this.mDate = date;
    }

    public Date getDate() {
        return mDate;
    }

    public boolean isEventCreated() {
        return mEventCreated;
    }

    public void setEventCreated(boolean eventCreated) {
        this.mEventCreated = eventCreated;
    }
}
