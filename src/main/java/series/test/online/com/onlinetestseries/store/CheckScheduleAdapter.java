/*
 * Binds a list of Schedule entries to RecyclerView rows, filling each row's test name, optional
 * message, HTML pattern, status and a colored time line. The time line starts from the enable-on
 * and valid-for values, which CommonUtils formats into day and time strings. Comparing those
 * values with the schedule's server time then picks which label to show. Entries whose AIOOT flag
 * is "yes" get one set of labels, a green row and a fixed heading. The others get a shorter set
 * and a heading only when KVPY text is present. getSpannableBlack and getSpannableGray color the
 * fragments that TextUtils.concat joins.
 */
package series.test.online.com.onlinetestseries.store;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

public class CheckScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor swaps in the caller's list, so this initial empty list is only a default.
     */
    ArrayList<Schedule> mListItems = new ArrayList<>();
    private final Context mContext;

    public CheckScheduleAdapter(Context context, ArrayList<Schedule> listItems) {
        this.mContext = context;
        this.mListItems = listItems;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_check_schedule_item, parent, false);
        return new CheckScheduleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckScheduleViewHolder checkScheduleViewHolder = (CheckScheduleViewHolder) holder;
        Schedule schedule = mListItems.get(position);
        checkScheduleViewHolder.scheduleTestNameTextView.setText(schedule.getTestName());
        // The message view is set to GONE when the text is null or empty, so a recycled row does
        // not keep an earlier row's message.
        if (!TextUtils.isEmpty(schedule.getestMsg())) {
            checkScheduleViewHolder.tvTestMsg.setText(schedule.getestMsg());
            checkScheduleViewHolder.tvTestMsg.setVisibility(View.VISIBLE);

        } else {
            checkScheduleViewHolder.tvTestMsg.setVisibility(View.GONE);
        }
        // The test pattern is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        checkScheduleViewHolder.scheduleTestDescTextView.setText(Html.fromHtml(schedule.getTestPattern()));

        String enbledOnDay = CommonUtils.returnDayOfWeek(schedule.getEnableOn());
        String validForDay = CommonUtils.returnDayOfWeek(schedule.getValidFor());
        String enbledOnTime = CommonUtils.returnTimeFromDate(schedule.getEnableOn());
        String validForTime = CommonUtils.returnTimeFromDate(schedule.getValidFor());

        // The length of the enabled-on day string, used below to find where " To " starts in the
        // default label.
        int endL = enbledOnDay.length();
        getSpannableBlack(enbledOnDay);
        SpannableString part3 = getSpannableBlack(validForDay);
        SpannableString enbledOnTimeNew = getSpannableBlack(enbledOnTime);
        SpannableString validForTimeNew = getSpannableBlack(validForTime);


        SpannableString spannableString = new SpannableString("Open From : " + enbledOnDay + " To " + validForDay);
        // 12 is the length of the "Open From : " prefix, so the black span runs from the first day
        // to the end of the string.
        int sts = 12;
        int ste = spannableString.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), sts, ste, 0);
        // gray out the " To " separator between the two days
        int stdd = sts + endL;
        // Both ends start right after the first day. The gray span then covers the next 4
        // characters, which are exactly " To ". For example, with "Monday" (6 characters) it spans
        // offsets 18 to 22.
        int endd = sts + endL;
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.more_detail_item_color)), stdd, endd + 4, 0);
        // This default text stays if none of the later branches below replaces it.
        checkScheduleViewHolder.scheduleTimeTextView.setText(spannableString);
        checkScheduleViewHolder.scheduleStatus.setText(schedule.getAvailStatus());

        if (!TextUtils.isEmpty(schedule.getIsAioot()) && schedule.getIsAioot().equalsIgnoreCase("yes")) {
            //AIOOT
            if (schedule.getEnableOn().compareTo(schedule.getServerTime()) > 0 && schedule.getShowAnalysis().equalsIgnoreCase("yes")) {
                //check current time smaller than enable on time

                CharSequence CurrentActiveDate = TextUtils.concat(getSpannableGray("Open From :"), " ", enbledOnTimeNew, " ",
                        getSpannableGray("to"), " ", validForTimeNew, " ", getSpannableGray("on"), " ", part3);

                // The enable time is still ahead of the server time and analysis is "yes": show
                // the full open range with both times and the valid-for day.
                checkScheduleViewHolder.scheduleTimeTextView.setText(CurrentActiveDate);

            } else if (schedule.getEnableOn().compareTo(schedule.getServerTime()) > 0 && schedule.getShowAnalysis().equalsIgnoreCase("no")) {
                //check current time smaller than enable on time
                CharSequence CurrentActiveDate = TextUtils.concat(getSpannableGray("Open From :"), " ", enbledOnTimeNew, " ",
                        getSpannableGray("to"), " ", validForTimeNew, " ", getSpannableGray("on"), " ", part3);

                // Same future-enable case with analysis "no". It produces the same open-range text
                // as the branch above.
                checkScheduleViewHolder.scheduleTimeTextView.setText(CurrentActiveDate);

            } else if (schedule.getEnableOn().compareTo(schedule.getServerTime()) < 0 && schedule.getShowAnalysis().equalsIgnoreCase("no")
                    && schedule.getServerTime().compareTo(schedule.getValidFor()) < 0) {
                //show valid till time

                CharSequence CurrentActiveDate = TextUtils.concat(getSpannableGray("Valid Till :"), " ", validForTimeNew, " ", getSpannableGray("on"), " ", part3);

                // Already enabled, not yet past valid-for, analysis "no": show only the closing
                // time and day. A server time exactly equal to enable-on or valid-for fails this
                // test and keeps the default text.
                checkScheduleViewHolder.scheduleTimeTextView.setText(CurrentActiveDate);
            } else if (schedule.getServerTime().compareTo(schedule.getValidFor()) > 0 && schedule.getShowAnalysis().equalsIgnoreCase("no")) {
                //test closed

                CharSequence CurrentActiveDate = TextUtils.concat(getSpannableGray("Closed On :"), " ", validForTimeNew, " ", getSpannableGray("on"), " ", part3);

                // Server time is past valid-for and analysis is "no": label it closed with the
                // valid-for time and day.
                checkScheduleViewHolder.scheduleTimeTextView.setText(CurrentActiveDate);
            } else if (schedule.getServerTime().compareTo(schedule.getValidFor()) < 0 && schedule.getShowAnalysis().equalsIgnoreCase("yes")) {
                //test current time between enable and valid till time

                CharSequence CurrentActiveDate = TextUtils.concat(getSpannableGray("Valid Till :"), " ", part3);
                // Before valid-for with analysis "yes": only the valid-for day is shown, with no
                // time.
                checkScheduleViewHolder.scheduleTimeTextView.setText(CurrentActiveDate);

            }
            // Every AIOOT entry gets the green row background and the fixed heading, whichever
            // time branch ran above.
            checkScheduleViewHolder.tvAiootHeading.setVisibility(View.VISIBLE);
            checkScheduleViewHolder.llItem.setBackgroundResource(R.color.c_light_green_aiot);
            checkScheduleViewHolder.tvAiootHeading.setText(mContext.getResources().getString(R.string.all_india_open_online_test));
            checkScheduleViewHolder.tvAiootHeading.setBackgroundResource(R.color.c_green_aiot);

        } else {
            //show kvpy tag with text
            if (schedule.getServerTime().compareTo(schedule.getEnableOn()) < 0) {

                // Not yet enabled: re-applies the default "Open From" day range built above.
                checkScheduleViewHolder.scheduleTimeTextView.setText(spannableString);
            } else if (schedule.getServerTime().compareTo(schedule.getEnableOn()) > 0 && schedule.getServerTime().compareTo(schedule.getValidFor()) < 0) {

                // Strictly between enable-on and valid-for: show "Valid Till" with only the
                // valid-for day.
                CharSequence CurrentActiveDate = TextUtils.concat(getSpannableGray("Valid Till :"), " ", part3);
                checkScheduleViewHolder.scheduleTimeTextView.setText(CurrentActiveDate);
            } else if (schedule.getServerTime().compareTo(schedule.getValidFor()) > 0) {

                // Past valid-for: show "Expired On" with the valid-for day. A server time equal to
                // either bound matches no branch and leaves the default text.
                CharSequence CurrentActiveDate = TextUtils.concat(getSpannableGray("Expired On :"), " ", part3);
                checkScheduleViewHolder.scheduleTimeTextView.setText(CurrentActiveDate);
            }

            // The literal text "null", in any letter case, is treated like an empty value. The row
            // background is white in both outcomes, so only the heading's visibility changes.
            if (TextUtils.isEmpty(schedule.getKvpyText()) || schedule.getKvpyText().equalsIgnoreCase("null")) {
                checkScheduleViewHolder.tvAiootHeading.setVisibility(View.GONE);
                checkScheduleViewHolder.llItem.setBackgroundResource(R.color.White);
            } else {
                checkScheduleViewHolder.tvAiootHeading.setVisibility(View.VISIBLE);
                checkScheduleViewHolder.llItem.setBackgroundResource(R.color.White);
                checkScheduleViewHolder.tvAiootHeading.setText(schedule.getKvpyText());
                checkScheduleViewHolder.tvAiootHeading.setBackgroundResource(R.color.c_green_aiot);

            }

        }

    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding can reuse them without
     * another findViewById.
     */
    private class CheckScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView scheduleTestNameTextView, scheduleTestDescTextView, scheduleTimeTextView, scheduleStatus,
                tvAiootHeading, tvTestMsg;
        LinearLayout llItem;

        public CheckScheduleViewHolder(View view) {
            super(view);
            scheduleTestNameTextView = (TextView) view.findViewById(R.id.scheduleTestNameTextView);
            scheduleTestDescTextView = (TextView) view.findViewById(R.id.scheduleTestDescTextView);
            scheduleStatus = (TextView) view.findViewById(R.id.scheduleStatus);
            scheduleTimeTextView = (TextView) view.findViewById(R.id.scheduleTimeTextView);
            tvAiootHeading = (TextView) view.findViewById(R.id.tv_aiot_heading);
            tvTestMsg = (TextView) view.findViewById(R.id.tv_test_msg);
            llItem = (LinearLayout) view.findViewById(R.id.ll_item);
        }

    }

    /**
     * Covers the whole string with a black foreground span so it keeps that color inside a
     * concatenated label.
     */
    private SpannableString getSpannableBlack(String pString) {
        SpannableString part2 = new SpannableString(pString);
        int startD = 0;
        int endL = pString.length();
        part2.setSpan(new ForegroundColorSpan(Color.BLACK), startD, endL, 0);
        return part2;
    }

    /**
     * Same as the black version, but uses the more_detail_item_color resource, read again on each
     * call.
     */
    private SpannableString getSpannableGray(String pString) {
        SpannableString part2 = new SpannableString(pString);
        int startD = 0;
        int endL = pString.length();
        part2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.more_detail_item_color)), startD, endL, 0);
        return part2;
    }
}
