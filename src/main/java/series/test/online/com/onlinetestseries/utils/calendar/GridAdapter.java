/*
 * Renders each date handed to it as a grid cell and decides which cells can be picked. A date is
 * pickable only when it lies in the displayed month, is not earlier than now, and falls within the
 * start and end bounds; other cells get grey text. Pickable cells whose day matches an event get a
 * filled circle, plus a label when that event is marked as taken. The event list and month
 * Calendar are the caller's own objects, so its changes show on the next redraw.
 */
package series.test.online.com.onlinetestseries.utils.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import series.test.online.com.onlinetestseries.R;

public class GridAdapter extends ArrayAdapter {
    private static final String TAG = GridAdapter.class.getSimpleName();
    private List<Date> monthlyDates;
    /**
     * Displayed month; only its MONTH and YEAR are read.
     */
    private Calendar currentDate;
    private List<EventObjects> allEvents;
    private LayoutInflater mInflater;
    private Date startDate;
    private Date endDate;

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents, Date startDate, Date endDate) {
        // No list is handed to ArrayAdapter, so getCount and getItem are overridden to read
        // monthlyDates.
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        this.startDate = startDate;
        this.endDate = endDate;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, View view, ViewGroup parent) {
        Date date = monthlyDates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);

        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }

        TextView tvDate = view.findViewById(R.id.calendar_date_id);
        tvDate.setText(String.valueOf(dayValue));

        RelativeLayout rlDate = view.findViewById(R.id.rl_date);
        // Views are recycled, so background and label are cleared on each bind before this cell's
        // state is applied.
        rlDate.setBackgroundResource(0);

        TextView tvEvent = view.findViewById(R.id.event_id);
        tvEvent.setVisibility(View.GONE);

        if (isCurrentMonthDate(dateCal)) {
            tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.light_black));

            Calendar eventCal = Calendar.getInstance();
            if (allEvents != null) {
                // Every event is checked; when several fall on this day, the last one decides
                // whether the label shows.
                for (int i = 0; i < allEvents.size(); i++) {
                    EventObjects newEventCal = allEvents.get(i);
                    eventCal.setTime(newEventCal.getDate());
                    if (canCreateEvent(dayValue, dateCal, eventCal)) {
                        rlDate.setBackgroundResource(R.drawable.sh_circuler_fb_login);
                        tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
                        if (newEventCal.isEventCreated()) {
                            tvEvent.setVisibility(View.VISIBLE);
                        } else {
                            tvEvent.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.hint_text_light_grey));
        }

        return view;
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {

        return monthlyDates.get(position);
    }

    /**
     * Same test getView uses for dark text, so the tappable cells are exactly the dark ones.
     */
    public boolean isValidDate(int position) {
        Date date = monthlyDates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        return isCurrentMonthDate(dateCal);
    }

    @Override
    public int getPosition(Object item) {
        // indexOf relies on Date equality, meaning the same millisecond; returns -1 when absent.
        return monthlyDates.indexOf(item);
    }

    private boolean isCurrentMonthDate(Calendar dateCal) {

        // The +1 on both sides cancels out, since only equality is tested.
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);

        if (displayMonth == currentMonth && displayYear == currentYear) {

            // Bounds are inclusive, so a cell exactly at startDate or endDate passes. Cell dates
            // carry the time of day of the displayed Calendar, so today's cell is compared against
            // the current instant.
            if (startDate.getTime() > dateCal.getTime().getTime() || (Calendar.getInstance().getTimeInMillis() > dateCal.getTime().getTime()) || endDate.getTime() < dateCal.getTime().getTime()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The currentDate parameter shadows the field and holds the cell's date; true when the event's
     * day, month and year all equal the cell's.
     */
    private boolean canCreateEvent(int dayValue, Calendar currentDate, Calendar eventDate) {

        int displayMonth = currentDate.get(Calendar.MONTH) + 1;
        int displayYear = currentDate.get(Calendar.YEAR);

        int newEventMonth = eventDate.get(Calendar.MONTH) + 1;
        int newEventYear = eventDate.get(Calendar.YEAR);
        int newEventDay = eventDate.get(Calendar.DAY_OF_MONTH);

        return dayValue == newEventDay && displayMonth == newEventMonth && displayYear == newEventYear;

    }

}
