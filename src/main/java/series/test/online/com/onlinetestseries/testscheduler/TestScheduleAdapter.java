/*
 * Binds a list of ScheduleData to recycler rows and sends each row's two buttons back to the owner
 * through RecyclerItemCallback. The list, context and callback are fixed at construction. The
 * adapter only reads the list by position and never changes it, so the owner must call the usual
 * notify methods after changing it. Holders are recycled between rows, so each bind resets every
 * view whose state depends on the row: pattern visibility, scheduled text, button label, and
 * syllabus visibility and listener.
 */
package series.test.online.com.onlinetestseries.testscheduler;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

/**
 * Rows of the schedulable tests of one package: name, pattern, the window it can be scheduled in,
 * the day it is scheduled on (if any), a Schedule/Reschedule button and, when the test has a
 * syllabus, a View Syllabus button. Both buttons go to the RecyclerItemCallback.
 */
public class TestScheduleAdapter extends RecyclerView.Adapter<TestScheduleAdapter.TestScheduleViewHolder> {

    /**
     * Both methods get the ScheduleData of the row whose button was tapped, as it was captured
     * when that row was last bound.
     */
    public interface RecyclerItemCallback {
        void onSchedulClick(ScheduleData schedule);

        void onViewSyllabusClick(ScheduleData schedule);
    }

    /**
     * Read by position in onBindViewHolder; a null list is treated as empty by getItemCount, so
     * binding is never asked for.
     */
    private final ArrayList<ScheduleData> mScheduleList;
    private final Context mContext;
    private final RecyclerItemCallback mCallback;

    public TestScheduleAdapter(ArrayList<ScheduleData> scheduleList, Context context, RecyclerItemCallback callback) {
        this.mScheduleList = scheduleList;
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public TestScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached (false), because the
        // RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_test_schedule_adapter, parent, false);
        return new TestScheduleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TestScheduleViewHolder holder, int position) {
        final ScheduleData schedule = mScheduleList.get(position);
        holder.mTvTestName.setText(schedule.getContent_name());
        // A null or empty pattern hides the view; the else branch is needed so a recycled row does
        // not keep showing an earlier test's pattern.
        if (!TextUtils.isEmpty(schedule.getTest_pattern())) {
            holder.mTvPattern.setVisibility(View.VISIBLE);
            // Rendered through Html.fromHtml so markup in the pattern shows as styled text rather
            // than raw tags.
            holder.mTvPattern.setText(Html.fromHtml(schedule.getTest_pattern()));
        } else {
            holder.mTvPattern.setVisibility(View.GONE);
        }
        holder.mTvWindow.setText("Open From : " + CommonUtils.returnDayOfWeek(schedule.getEnable_on())
                + " To " + CommonUtils.returnDayOfWeek(schedule.getValid_for()));

        // schedule_date is in seconds; 0 means the test has no day yet.
        if (schedule.getSchedule_date() != 0) {
            // Multiplying by 1000 turns seconds into the milliseconds Date expects, e.g. 86400
            // becomes 86400000 ms, one day after the epoch; the weekday name follows the device
            // locale.
            String day = new SimpleDateFormat("dd/MM/yyyy (EEEE)", Locale.getDefault())
                    .format(new Date(schedule.getSchedule_date() * 1000));
            // The reminder suffix is added only when getIs_reminder is true.
            holder.mTvScheduledOn.setText("Scheduled on : " + day + (schedule.getIs_reminder() ? " (reminder on)" : ""));
            holder.mTvSchedule.setText("Reschedule");
        } else {
            holder.mTvScheduledOn.setText("Not scheduled yet");
            holder.mTvSchedule.setText("Schedule");
        }

        // A new listener is set on every bind so a tap reports this row's schedule, not the one
        // the recycled holder showed before.
        holder.mTvSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSchedulClick(schedule);
            }
        });

        // Any non-null syllabus counts as present, even an empty one.
        if (schedule.getPaper_syllabus() != null) {
            holder.mTvViewSyllabus.setVisibility(View.VISIBLE);
            holder.mTvViewSyllabus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onViewSyllabusClick(schedule);
                }
            });
        } else {
            holder.mTvViewSyllabus.setVisibility(View.GONE);
            // Clearing the listener keeps a hidden button on a recycled holder from still
            // reporting a previous row's schedule.
            holder.mTvViewSyllabus.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mScheduleList == null ? 0 : mScheduleList.size();
    }

    /**
     * Holds the six row views, looked up once per inflated row so that binding needs no
     * findViewById.
     */
    static class TestScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTestName;
        TextView mTvPattern;
        TextView mTvWindow;
        TextView mTvScheduledOn;
        TextView mTvSchedule;
        TextView mTvViewSyllabus;

        TestScheduleViewHolder(View itemView) {
            super(itemView);
            mTvTestName = itemView.findViewById(R.id.tv_schedule_test_name);
            mTvPattern = itemView.findViewById(R.id.tv_schedule_test_pattern);
            mTvWindow = itemView.findViewById(R.id.tv_schedule_test_window);
            mTvScheduledOn = itemView.findViewById(R.id.tv_schedule_test_date);
            mTvSchedule = itemView.findViewById(R.id.tv_schedule_test_button);
            mTvViewSyllabus = itemView.findViewById(R.id.tv_schedule_test_syllabus);
        }
    }
}
