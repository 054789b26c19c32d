/*
 * Displays dashboard entries in a RecyclerView, each with a title, an icon and a
 * DashboardFragment.Type. getItemViewType sends TALLENTEX and CLASSROOM entries to one layout and
 * every other type to a generic one, and onCreateViewHolder inflates whichever layout was chosen.
 * On bind, the entry's type becomes the card's tag and the adapter itself becomes the click
 * listener. onClick then reads the tag back and passes it to the callback given to setListener.
 * Both layouts need the three view ids that the holder looks up.
 */
package series.test.online.com.onlinetestseries.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.DashboardFragment;
import series.test.online.com.onlinetestseries.R;

public class DashboardRecyclerViewAdapter extends RecyclerView.Adapter<DashboardRecyclerViewAdapter.DashboardRecyclerViewAdapterViewHolder> implements View.OnClickListener {

    /**
     * View type 1; an entry of any other type gets view type 0.
     */
    private static final int TELLENTEX_CLASSROOM_ITEM = 1;
    private Context mContext;
    /**
     * The list is held by reference, not copied, so changes the caller makes show only after the
     * adapter is notified.
     */
    private ArrayList<DashboardItem> mList;
    /**
     * Null until setListener runs; clicks before then do nothing.
     */
    private DashboardItemCallBack dashboardItemCallBack;

    public DashboardRecyclerViewAdapter(Context context, ArrayList<DashboardItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setListener(DashboardItemCallBack dashboardItemCallBack) {
        this.dashboardItemCallBack = dashboardItemCallBack;
    }

    @NonNull
    @Override
    public DashboardRecyclerViewAdapter
            .DashboardRecyclerViewAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v;
        if (viewType == TELLENTEX_CLASSROOM_ITEM)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_dashboard_tellentex_classroom, null);
        else
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_dashboard_item, null);
        return new DashboardRecyclerViewAdapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardRecyclerViewAdapterViewHolder dashboardRecyclerViewAdapterViewHolder, int i) {
        DashboardItem da = mList.get(i);
        // The title is parsed as HTML, so any markup in it renders instead of showing as text.
        dashboardRecyclerViewAdapterViewHolder.tvTitle.setText(Html.fromHtml(da.getTitle()));
        dashboardRecyclerViewAdapterViewHolder.ivIcon.setImageResource(da.getIcon());
        // One listener serves every card; the tag tells onClick which type was tapped.
        dashboardRecyclerViewAdapterViewHolder.cvDashboardItem.setTag(da.getType());
        dashboardRecyclerViewAdapterViewHolder.cvDashboardItem.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a CLASSROOM entry gives 1, and any other type gives 0.
        if (mList.get(position).type == DashboardFragment.Type.TALLENTEX || mList.get(position).type == DashboardFragment.Type.CLASSROOM)
            return TELLENTEX_CLASSROOM_ITEM;
        else
            return 0;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        if (dashboardItemCallBack != null) {
            // Reads back the type that onBindViewHolder stored for this card's current entry.
            DashboardFragment.Type type = (DashboardFragment.Type) v.getTag();
            dashboardItemCallBack.onItemClick(type);
        }
    }

    class DashboardRecyclerViewAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;
        CardView cvDashboardItem;

        DashboardRecyclerViewAdapterViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            cvDashboardItem = view.findViewById(R.id.cv_dashboard_item);
        }
    }

    public interface DashboardItemCallBack {
        void onItemClick(DashboardFragment.Type tag);
    }

    /**
     * Immutable entry; icon is a drawable resource id passed to setImageResource.
     */
    public static class DashboardItem {
        private String title;
        private int icon;
        private DashboardFragment.Type type;

        public DashboardItem(String title, int icon, DashboardFragment.Type type) {
            this.title = title;
            this.icon = icon;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public DashboardFragment.Type getType() {
            return type;
        }
    }
}
