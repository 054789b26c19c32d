/*
 * Binds a list of Scholarship entries into RecyclerView cards, one card per entry.
 * onCreateViewHolder inflates a card and caches its four text views in ScholarshipViewHolder, and
 * onBindViewHolder fills them from the entry at that position. The title, description and validity
 * lines are hidden when their value is empty, but the code line is always set. The list is held by
 * reference, so changes to it appear only after the owner notifies the adapter.
 */
package series.test.online.com.onlinetestseries.store;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.R;

/**
 * Lists the offer and scholarship codes of ScholarshipListFragment, one card per code: title,
 * code, description and validity. Empty values hide their line.
 */
public class CheckScholarshipAdapter extends RecyclerView.Adapter<CheckScholarshipAdapter.ScholarshipViewHolder> {

    private final FragmentActivity mActivity;
    /**
     * Stored as passed, not copied. It may be null, in which case getItemCount reports zero and
     * nothing is bound.
     */
    private final ArrayList<Scholarship> mListItems;

    public CheckScholarshipAdapter(FragmentActivity activity, ArrayList<Scholarship> listItems) {
        this.mActivity = activity;
        this.mListItems = listItems;
    }

    @Override
    public ScholarshipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity)
                .inflate(R.layout.item_check_scholarship_adapter, parent, false);
        return new ScholarshipViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ScholarshipViewHolder holder, int position) {
        Scholarship scholarship = mListItems.get(position);
        setTextOrHide(holder.titleTextView, scholarship.getTitle());
        // The code is set even when empty, so its line keeps its space; it is the one field that
        // is never hidden.
        holder.codeTextView.setText(scholarship.getCode());
        // Same hide-or-show rule as setTextOrHide, except the description is parsed as HTML so its
        // markup renders as styled text.
        if (TextUtils.isEmpty(scholarship.getDescription())) {
            holder.descriptionTextView.setVisibility(View.GONE);
        } else {
            holder.descriptionTextView.setText(Html.fromHtml(scholarship.getDescription()));
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(scholarship.getValidTill())) {
            holder.validTillTextView.setVisibility(View.GONE);
        } else {
            // The label is added here, so the model keeps only the raw date text.
            holder.validTillTextView.setText("Valid till : " + scholarship.getValidTill());
            holder.validTillTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view for null or empty text and otherwise shows it. Setting VISIBLE again matters
     * because holders are reused and may still be GONE from a previous entry.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return mListItems != null ? mListItems.size() : 0;
    }

    /**
     * Looks up the four text views once per card, so binding does not search the layout each time.
     */
    static class ScholarshipViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView codeTextView;
        TextView descriptionTextView;
        TextView validTillTextView;

        ScholarshipViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_scholarship_title);
            codeTextView = (TextView) itemView.findViewById(R.id.tv_scholarship_code);
            descriptionTextView = (TextView) itemView.findViewById(R.id.tv_scholarship_description);
            validTillTextView = (TextView) itemView.findViewById(R.id.tv_scholarship_valid_till);
        }
    }
}
