/*
 * Binds a list of TestPackageObjectItem entries into RecyclerView rows, choosing each row's title,
 * heading strip, background and action buttons from the item's test status and flags.
 * onCreateViewHolder inflates the row layout, and CustomViewHolder looks up its views once.
 * onBindViewHolder then resets and refills the views for position i, so a recycled row keeps
 * nothing from its previous item. Each button is tagged with its row position and routed through
 * the adapter's own onClick to the single OnItemClickListener registered with
 * SetOnItemClickListener. Highlighting depends on actionMode: mode 0 uses the adapter-wide
 * selectedPos, and mode 1 uses each item's own selectedPos.
 */
package series.test.online.com.onlinetestseries;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.FontUtils;

public class TestPackageItemCustomAdapter extends RecyclerView.Adapter<TestPackageItemCustomAdapter.CustomViewHolder> implements View.OnClickListener {

    /**
     * Backing list, replaced by the constructor's argument; getItemCount treats a null list as
     * empty.
     */
    ArrayList<TestPackageObjectItem> data = new ArrayList<>();
    Context mContext;
    OnItemClickListener mItemClickListener;
    /**
     * Row to highlight in actionMode 0; the default -1 matches no position, so no row is
     * highlighted.
     */
    private int selectedPos = -1;
    /**
     * Only the values 0 and 1 are checked. In mode 1 the description line is hidden and
     * highlighting comes from the items instead of selectedPos; any other value gets neither
     * behaviour.
     */
    int actionMode;

    /**
     * The list is stored as given, so the caller and the adapter share the same ArrayList; the
     * initial highlight goes through setSelectedPos.
     */
    public TestPackageItemCustomAdapter(Context context, ArrayList<TestPackageObjectItem> data, int actionMode, int selectedPos) {
        this.data = data;
        this.mContext = context;
        this.actionMode = actionMode;
        setSelectedPos(selectedPos);
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listview_item_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        // i is the adapter position; it indexes data directly and is also stored as each button's
        // tag.
        final TestPackageObjectItem item = data.get(i);

        // White is the starting background; the heading block below and the highlight at the end
        // may repaint it, and the last write wins.
        customViewHolder.parentRL.setBackgroundColor(mContext.getResources().getColor(R.color.White));

        if (TextUtils.isEmpty(item.getKvypFreeTest())) {
            customViewHolder.textView.setText(item.getName());
        } else {
            customViewHolder.textView.setText(item.getName());
        }

        // A non-empty SAT/MAT name replaces the test name set just above.
        if (!TextUtils.isEmpty(item.getSatMatTestName())) {
            customViewHolder.textView.setText(item.getSatMatTestName());
        }
        customViewHolder.descriptionTextView.setText(item.getDisplayType());

        // All four buttons share this adapter as their click listener; the Integer tag tells
        // onClick which row was tapped.
        customViewHolder.tvTakeTest.setOnClickListener(this);
        customViewHolder.tvViewSyllabus.setOnClickListener(this);
        customViewHolder.tvAnalysis.setOnClickListener(this);
        customViewHolder.tvDownload.setOnClickListener(this);
        customViewHolder.tvTakeTest.setTag(i);
        customViewHolder.tvAnalysis.setTag(i);
        customViewHolder.tvDownload.setTag(i);
        customViewHolder.tvViewSyllabus.setTag(i);

        // Resets views that later branches may change, because a recycled holder still shows the
        // previous row's state.
        customViewHolder.notAvailableText.setVisibility(View.GONE);
        customViewHolder.llButtons.setVisibility(View.VISIBLE);
        customViewHolder.tvTakeTest.setText(item.getTestStatusText());
        customViewHolder.lockedImageview.setVisibility(View.GONE);
        customViewHolder.upgradeIcon.setVisibility(View.GONE);
        // The syllabus button appears only when the item parsed a paper_syllabus object.
        if (item.getSyllabus()==null){
            customViewHolder.tvViewSyllabus.setVisibility(View.GONE);
        }else {
            customViewHolder.tvViewSyllabus.setVisibility(View.VISIBLE);
        }
        customViewHolder.tvViewSyllabus.setText("Pattern & Syllabus");

        // An is_aioot value of "yes" (any case) wins and tints the whole row green. Otherwise the
        // free-package strip text is shown on white, unless it is empty or the literal string
        // "null".
        if (!TextUtils.isEmpty(item.getIsAioot()) && item.getIsAioot().equalsIgnoreCase("yes")) {
            customViewHolder.tvIsAiootHeading.setText(mContext.getResources().getString(R.string.all_india_open_online_test));
            customViewHolder.tvIsAiootHeading.setVisibility(View.VISIBLE);
            customViewHolder.tvIsAiootHeading.setBackgroundResource(R.color.c_green_aiot);
            customViewHolder.parentRL.setBackgroundResource(R.color.c_light_green_aiot);
        } else if (!TextUtils.isEmpty(item.getKvypFreeTest()) && !item.getKvypFreeTest().equalsIgnoreCase("null")) {
            customViewHolder.tvIsAiootHeading.setText(item.getKvypFreeTest());
            customViewHolder.tvIsAiootHeading.setBackgroundResource(R.color.c_green_aiot);
            customViewHolder.tvIsAiootHeading.setVisibility(View.VISIBLE);
            customViewHolder.parentRL.setBackgroundResource(R.color.White);
        } else {
            customViewHolder.tvIsAiootHeading.setVisibility(View.GONE);
            customViewHolder.parentRL.setBackgroundResource(R.color.White);
        }
        // Only a show_download_button value of exactly 1 shows the Download card.
        if (item.getIsShowDownload()==1) {
            customViewHolder.tvDownload.setText("Download");
            customViewHolder.cvDownload.setCardBackgroundColor(mContext.getResources().getColor(R.color.analysis_btn_color));
            customViewHolder.cvDownload.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.cvDownload.setVisibility(View.GONE);
        }
        // A completed test shows the analysis card labelled with the status text. testStatus comes
        // from optString, so it is "" rather than null when the key is absent.
        if (item.getTestStatus().equalsIgnoreCase("complete")) {
            customViewHolder.tvAnalysis.setText(item.getTestStatusText());
            customViewHolder.cvAnalysis.setCardBackgroundColor(mContext.getResources().getColor(R.color.analysis_btn_color));
            customViewHolder.cvAnalysis.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.cvAnalysis.setVisibility(View.GONE);
        }
        customViewHolder.cvTakeTest.setVisibility(View.VISIBLE);
        // A second attempt (non-empty quiz id and a second_attempt other than "" or "0") relabels
        // the take-test card whatever the status. The attempt, resume and locked_for_partial
        // statuses keep the status text as the label and only change the colour, and any other
        // status hides the card. Example: status "complete" with second_attempt "0" hides
        // take-test and leaves only the analysis card.
        if (!TextUtils.isEmpty(item.getQuizId()) && !TextUtils.isEmpty(item.getSecondAttempt()) && !item.getSecondAttempt().equalsIgnoreCase("0")) {
            customViewHolder.tvTakeTest.setText("2nd Attempt");
            customViewHolder.cvTakeTest.setCardBackgroundColor(mContext.getResources().getColor(R.color.attempt_green_btn_color));
        } else if (item.getTestStatus().equalsIgnoreCase("attempt")) {
            customViewHolder.cvTakeTest.setCardBackgroundColor(mContext.getResources().getColor(R.color.attempt_green_btn_color));
        } else if (item.getTestStatus().equalsIgnoreCase("resume")) {
            customViewHolder.cvTakeTest.setCardBackgroundColor(mContext.getResources().getColor(R.color.resume_btn_color));
        } else if (item.getTestStatus().equalsIgnoreCase("locked_for_partial")) {
            customViewHolder.cvTakeTest.setCardBackgroundColor(mContext.getResources().getColor(R.color.upgrade_btn_color));
            customViewHolder.upgradeIcon.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.cvTakeTest.setVisibility(View.GONE);
        }
        // These three statuses replace the whole button row with a message, so they override
        // whatever the take-test branch chose above.
        if (item.getTestStatus().equalsIgnoreCase("not_available_yet")) {
            customViewHolder.notAvailableText.setVisibility(View.VISIBLE);
            // Built from two separately coloured spans; the date part is the status text passed
            // through CommonUtils.parseDate.
            Spannable word = new SpannableString("Available on\n");
            word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_dashboard_papers_text)), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence wordTwo = CommonUtils.parseDate(item.getTestStatusText(),false);
            Spannable wordTwoSpan = new SpannableString(wordTwo);
            wordTwoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.available_date_text_color)), 0, wordTwoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customViewHolder.notAvailableText.setText(word);
            customViewHolder.notAvailableText.append(wordTwoSpan);
            customViewHolder.llButtons.setVisibility(View.GONE);
        } else if (item.getTestStatus().equalsIgnoreCase("locked")) {
            customViewHolder.notAvailableText.setVisibility(View.VISIBLE);
            customViewHolder.notAvailableText.setText(item.getTestStatusText());
            customViewHolder.notAvailableText.setText(item.getTestStatusText());
            customViewHolder.lockedImageview.setVisibility(View.VISIBLE);
            customViewHolder.llButtons.setVisibility(View.GONE);
        } else if (item.getTestStatus().equalsIgnoreCase("expired")) {
            customViewHolder.notAvailableText.setVisibility(View.VISIBLE);
            customViewHolder.notAvailableText.setText(item.getTestStatusText());
            customViewHolder.llButtons.setVisibility(View.GONE);
        }

        // Highlighting runs last so it overrides any background chosen above. In mode 1 a row is
        // highlighted when the item's own clickedPos equals its position; for example, an item
        // with clickedPos 3 is highlighted only when it is bound at position 3.
        if (i == selectedPos && actionMode == 0) {
            customViewHolder.parentRL.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg_highlighted));
        } else if (actionMode == 1) {
            if (item.getSelectedPos()>-1) {
                if (i == item.getSelectedPos()) {
                    customViewHolder.parentRL.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg_highlighted));
                }
            }
        }
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's actionMode when the
     * holder is created.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView textView, descriptionTextView, tvBtnSecondAttempt;
        ImageView lockedImageview, upgradeIcon;
        TextView tvTakeTest, tvAnalysis, tvDownload,tvIsAiootHeading,tvViewSyllabus;
        LinearLayout llButtons;
        RelativeLayout parentRL;
        CardView cvTakeTest, cvAnalysis, cvDownload;
        private final TextView notAvailableText;


        public CustomViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textViewName);
            parentRL = (RelativeLayout) view.findViewById(R.id.parentRL);
            descriptionTextView = (TextView) view.findViewById(R.id.textViewDescription);
            // Decided once per holder, so changing actionMode later does not affect holders that
            // already exist.
            if (actionMode==1) {
                descriptionTextView.setVisibility(View.GONE);
            }else {
                descriptionTextView.setVisibility(View.VISIBLE);
            }
            tvTakeTest = (TextView) view.findViewById(R.id.tv_take_test);
            tvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
            tvDownload = (TextView) view.findViewById(R.id.tv_download);
            cvTakeTest = (CardView) view.findViewById(R.id.cv_take_test);
            cvAnalysis = (CardView) view.findViewById(R.id.cv_analysis);
            cvDownload = (CardView) view.findViewById(R.id.cv_download);
            llButtons = (LinearLayout) view.findViewById(R.id.ll_buttons);
            // Applies the same font code to the description, button and message texts; the title,
            // heading and syllabus texts keep the layout's font.
            FontUtils.applyFont(descriptionTextView, 1004);
            FontUtils.applyFont(tvTakeTest, 1004);
            FontUtils.applyFont(tvAnalysis, 1004);
            FontUtils.applyFont(tvDownload, 1004);
            notAvailableText = (TextView) view.findViewById(R.id.notAvailableText);
            FontUtils.applyFont(notAvailableText, 1004);
            lockedImageview = view.findViewById(R.id.lockedImageview);
            upgradeIcon = view.findViewById(R.id.upgrade_icon);
            tvViewSyllabus = view.findViewById(R.id.tv_viewSyllabus);
            tvIsAiootHeading = view.findViewById(R.id.tv_aiot_heading);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (null != data ? data.size() : 0);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Only stores the value; rows already bound change only after they are bound again, because
     * onBindViewHolder is where the value is read.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    /**
     * Holds one listener at a time; passing null makes onClick ignore taps.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // The tag is the Integer position set in onBindViewHolder, unboxed here, so it is the
            // position as of the row's last bind.
            mItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
}
