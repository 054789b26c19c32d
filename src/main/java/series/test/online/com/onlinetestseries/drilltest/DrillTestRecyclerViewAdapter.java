/*
 * Binds a list of DrillTestData to RecyclerView cards and passes button taps out to the listener
 * registered through setListener. Each bind fills the four views from the item at that position
 * and sets new click listeners that capture that item, so a recycled holder always reports the
 * card it now shows. Taps do nothing until a listener is set, or after it is set to null.
 */
package series.test.online.com.onlinetestseries.drilltest;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.R;

/**
 * Dashboard cards of the drill test series: domain, package details and the activate and
 * learn-more buttons, whose taps go to the DrillTestCallBack with the card's data.
 */
public class DrillTestRecyclerViewAdapter extends RecyclerView.Adapter<DrillTestRecyclerViewAdapter.DrillTestViewHolder> {

    private FragmentActivity mActivity;
    private ArrayList<DrillTestData> mList;
    private DrillTestCallBack mDrillTestCallBack;

    public DrillTestRecyclerViewAdapter(FragmentActivity activity, ArrayList<DrillTestData> list) {
        this.mActivity = activity;
        // Keeps the caller's list itself rather than a copy; getItemCount reads its size on every
        // call, so a null list fails there.
        this.mList = list;
    }

    /**
     * Can be called before or after binding, because the click listeners read this field at tap
     * time, not at bind time.
     */
    public void setListener(DrillTestCallBack drillTestCallBack) {
        this.mDrillTestCallBack = drillTestCallBack;
    }

    @NonNull
    @Override
    public DrillTestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_drill_test_recycler_view_item, parent, false);
        return new DrillTestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrillTestViewHolder holder, int position) {
        // Final so the anonymous listeners below can capture this item for the callback.
        final DrillTestData data = mList.get(position);
        holder.tvDomainName.setText(data.getDomainName());
        // The package details come from the server and may hold HTML markup.
        holder.tvPackageDetails.setText(Html.fromHtml(data.getPackageDetails() == null ? "" : data.getPackageDetails()));
        holder.tvActivate.setText(data.getActivateButtonText());
        holder.tvLearnMore.setText(data.getLearnmoreButtonText());
        // Learn more is hidden when its text is null or empty, whereas activate always shows, even
        // with empty text.
        holder.tvLearnMore.setVisibility(TextUtils.isEmpty(data.getLearnmoreButtonText()) ? View.GONE : View.VISIBLE);
        holder.tvActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrillTestCallBack != null) {
                    mDrillTestCallBack.onDrillActivateClick(data);
                }
            }
        });
        holder.tvLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrillTestCallBack != null) {
                    mDrillTestCallBack.onDrillLearnMoreClick(data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the card's views once at creation, so binding only sets text and listeners.
     */
    static class DrillTestViewHolder extends RecyclerView.ViewHolder {
        TextView tvDomainName;
        TextView tvPackageDetails;
        TextView tvActivate;
        TextView tvLearnMore;

        DrillTestViewHolder(View view) {
            super(view);
            tvDomainName = view.findViewById(R.id.tv_drill_domain_name);
            tvPackageDetails = view.findViewById(R.id.tv_drill_package_details);
            tvActivate = view.findViewById(R.id.tv_drill_activate);
            tvLearnMore = view.findViewById(R.id.tv_drill_learn_more);
        }
    }

    /**
     * Taps on a drill card's buttons.
     */
    public interface DrillTestCallBack {
        void onDrillActivateClick(DrillTestData data);

        void onDrillLearnMoreClick(DrillTestData data);
    }
}
