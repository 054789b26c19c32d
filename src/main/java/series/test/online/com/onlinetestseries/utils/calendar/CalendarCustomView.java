/*
 * Shows a month grid of pickable days between a start and an end date, and tracks one chosen day
 * alongside days already taken by other schedules. setMinMaxDate must run first: it creates the
 * shared event list, inflates the layout, picks the opening month and wires the arrows and cells.
 * The field cal holds the displayed month. The arrow listeners move it one month within the bounds
 * and rebuild the adapter, which gets the same cal and event list. Tapping a valid cell replaces
 * the unmarked event, and getSelectedDate reads it back as text.
 */
package series.test.online.com.onlinetestseries.utils.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.testscheduler.ScheduleData;

public class CalendarCustomView extends LinearLayout {
    /**
     * 42 cells are six rows of seven days, enough for any month wherever its first day falls.
     */
    private static final int MAX_CALENDAR_COLUMN = 42;
    private static final String TAG = CalendarCustomView.class.getSimpleName();
    private Context context;
    private ImageView previousButton, nextButton;
    private TextView currentDate;
    private GridView calendarGridView;
    /**
     * Displayed month; its time of day carries into every cell date built from it in
     * setUpCalendarAdapter.
     */
    private Calendar cal = Calendar.getInstance(Locale.getDefault());
    private GridAdapter mAdapter;
    /**
     * Shared by reference with each GridAdapter, so edits here appear after notifyDataSetChanged
     * without rebuilding the adapter.
     */
    private List<EventObjects> mEvents;
    private Date startDate = null, endDate = null;

    public CalendarCustomView(Context context) {
        super(context);
    }

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor stores context, which initializeUILayout and the adapter both use.
        this.context = context;
    }

    public CalendarCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinMaxDate(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        // setEvents adds to this list, so it must be called after this method; a later call here
        // drops any events already added.
        mEvents = new ArrayList<>();
        // Views must be inflated before the adapter and listeners below touch them.
        initializeUILayout();
        // A start at or after now opens the grid on the start's month; otherwise the current month
        // stays shown.
        if (this.startDate.getTime() >= cal.getTimeInMillis())
            cal.setTime(this.startDate);
        setUpCalendarAdapter();
        setPreviousButtonClickEvent();
        setNextButtonClickEvent();
        setGridCellClickEvents();
        Log.d(TAG, "I need to call this method");
    }

    /**
     * A null scheduleData adds nothing. Each schedule with a nonzero date becomes an event whose
     * id is its list index, and schedule_date is taken as seconds, hence the factor of 1000.
     * Entries sharing scheduleData's content id stay unmarked as the user's own pick, the rest are
     * marked as taken.
     */
    public void setEvents(ScheduleData scheduleData, ArrayList<ScheduleData> scheduleIds) {
        if (scheduleData != null) {
            for (int i = 0; i < scheduleIds.size(); i++) {
                ScheduleData singleScheduleData = scheduleIds.get(i);

                if (singleScheduleData.getSchedule_date() != 0) {

                    Calendar calender = Calendar.getInstance();
                    calender.setTimeInMillis(singleScheduleData.getSchedule_date() * 1000);
                    Date d = calender.getTime();
                    EventObjects eventObj = new EventObjects(i, d);
                    if (scheduleData.getContent_id().equals(singleScheduleData.getContent_id())) {
                        eventObj.setEventCreated(false);
                    } else {
                        eventObj.setEventCreated(true);
                    }
                    mEvents.add(eventObj);
                }
            }
        }
    }

    /**
     * Returns the first unmarked event's date as yyyy-MM-dd, or an empty string when there is
     * none.
     */
    public String getSelectedDate() {

        for (EventObjects eventObjects : mEvents) {
            if (!eventObjects.isEventCreated()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                return sdf.format(eventObjects.getDate());
            }
        }
        return "";
    }

    private void initializeUILayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.calendar_layout, this);
        previousButton = (ImageView) view.findViewById(R.id.previous_month);
        nextButton = (ImageView) view.findViewById(R.id.next_month);
        currentDate = (TextView) view.findViewById(R.id.display_current_date);
        calendarGridView = (GridView) view.findViewById(R.id.calendar_grid);
    }

    private void setPreviousButtonClickEvent() {
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calStartDate = Calendar.getInstance();
                Calendar calEndDate = Calendar.getInstance();

                calStartDate.setTime(startDate);
                calEndDate.setTime(endDate);
                // Works on a copy so cal only changes when the move passes the checks below.
                Calendar calPrevMonth = (Calendar) cal.clone();
                calPrevMonth.add(Calendar.MONTH, -1);

                // Moves back only when the previous month is not before today's month and lies
                // between the start and end months; months are compared only when the years match.
                // Example: start in month 2 of year Y, end in a later year, showing month 3 of Y:
                // the previous month 2 is in the start's year, the end year is later and 2 <= 2,
                // so it moves unless month 2 of Y is already past.
                if (calStartDate.get(Calendar.YEAR) == calPrevMonth.get(Calendar.YEAR)) {
                    if (calEndDate.get(Calendar.YEAR) == calPrevMonth.get(Calendar.YEAR)) {
                        if (calStartDate.get(Calendar.MONTH) <= calPrevMonth.get(Calendar.MONTH) && !isBeforeCurrentMonth(calPrevMonth) && calEndDate.get(Calendar.MONTH) >= calPrevMonth.get(Calendar.MONTH)) {
                            cal.add(Calendar.MONTH, -1);
                            setUpCalendarAdapter();
                        }
                    } else if (calEndDate.get(Calendar.YEAR) > calPrevMonth.get(Calendar.YEAR) && calStartDate.get(Calendar.MONTH) <= calPrevMonth.get(Calendar.MONTH) && !isBeforeCurrentMonth(calPrevMonth)) {
                        cal.add(Calendar.MONTH, -1);
                        setUpCalendarAdapter();
                    }
                } else if ((calStartDate.get(Calendar.YEAR) < calPrevMonth.get(Calendar.YEAR)) && !isBeforeCurrentMonth(calPrevMonth) && (calEndDate.get(Calendar.YEAR) >= calPrevMonth.get(Calendar.YEAR))) {
                    cal.add(Calendar.MONTH, -1);
                    setUpCalendarAdapter();
                }
            }
        });
    }

    /**
     * True for an earlier year than today, or the same year with a lower month; days are ignored,
     * so the current month itself counts as not before.
     */
    private static boolean isBeforeCurrentMonth(Calendar month) {
        Calendar today = Calendar.getInstance();
        return month.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || (month.get(Calendar.YEAR) == today.get(Calendar.YEAR) && month.get(Calendar.MONTH) < today.get(Calendar.MONTH));
    }

    private void setNextButtonClickEvent() {

        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                Calendar calStartDate = Calendar.getInstance();
                Calendar calEndDate = Calendar.getInstance();
                calStartDate.setTime(startDate);
                calEndDate.setTime(endDate);
                Calendar calNextMonth = (Calendar) cal.clone();
                calNextMonth.add(Calendar.MONTH, 1);
                // Same bounds as going back but with no check against today. Example: start in
                // year Y, end in month 1 of Y+1, showing month 11 of Y: the next month is 0 of
                // Y+1, the start year is earlier, the end year matches and 1 >= 0, so it advances;
                // from month 1 of Y+1 it would stay.
                if (calStartDate.get(Calendar.YEAR) == calNextMonth.get(Calendar.YEAR)) {
                    if (calEndDate.get(Calendar.YEAR) == calNextMonth.get(Calendar.YEAR)) {
                        if (calStartDate.get(Calendar.MONTH) <= calNextMonth.get(Calendar.MONTH) && calEndDate.get(Calendar.MONTH) >= calNextMonth.get(Calendar.MONTH)) {
                            cal.add(Calendar.MONTH, 1);
                            setUpCalendarAdapter();
                        }
                    } else if (calEndDate.get(Calendar.YEAR) > calNextMonth.get(Calendar.YEAR)) {
                        cal.add(Calendar.MONTH, 1);
                        setUpCalendarAdapter();
                    }
                } else if ((calStartDate.get(Calendar.YEAR) < calNextMonth.get(Calendar.YEAR))) {
                    if ((calEndDate.get(Calendar.YEAR) == calNextMonth.get(Calendar.YEAR))) {
                        if (calEndDate.get(Calendar.MONTH) >= calNextMonth.get(Calendar.MONTH)) {
                            cal.add(Calendar.MONTH, 1);
                            setUpCalendarAdapter();
                        }
                    } else if (calEndDate.get(Calendar.YEAR) > calNextMonth.get(Calendar.YEAR)) {
                        cal.add(Calendar.MONTH, 1);
                        setUpCalendarAdapter();
                    }
                }
            }
        });

    }

    private void setGridCellClickEvents() {

        calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // isValidDate rejects cells outside the displayed month or the allowed range, so
                // those taps do nothing.
                if (mAdapter.isValidDate(position)) {
                    for (int i = 0; i < mEvents.size(); i++) {
                        EventObjects eventObjects = mEvents.get(i);
                        if (!eventObjects.isEventCreated()) {
                            // Removing every unmarked event leaves one selection after the add
                            // below; i-- re-checks the index the next element shifted into.
                            mEvents.remove(eventObjects);
                            i--;
                        }
                    }
                    // Here the event id is the grid position, not a list index as in setEvents.
                    EventObjects eventObj = new EventObjects(position, (Date) mAdapter.getItem(position));
                    eventObj.setEventCreated(false);
                    mEvents.add(eventObj);
                    // The adapter holds this same list, so a redraw is enough to move the circle.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void setUpCalendarAdapter() {

        List<Date> dayValueInCells = new ArrayList<>();
        Calendar mCal = (Calendar) cal.clone();

        // Start the grid on the first day of the week containing the 1st of the month
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so this is the number of days back to the preceding
        // Sunday: a month starting on Wednesday (4) backs up 3 days, one starting on Sunday backs
        // up none.
        int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
        // Fills 42 consecutive days from that Sunday, spilling into the neighbouring months.
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d(TAG, "Number of date " + dayValueInCells.size());
        String sDate = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.getTime());
        currentDate.setText(sDate);
        // cal itself, not a copy, is passed, so the adapter's idea of the month follows later
        // changes to cal.
        mAdapter = new GridAdapter(context, dayValueInCells, cal, mEvents, startDate, endDate);
        calendarGridView.setAdapter(mAdapter);
    }

}
