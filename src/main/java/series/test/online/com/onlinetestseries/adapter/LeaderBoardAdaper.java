/*
 * Binds leaderboard entries to RecyclerView rows. The constructor keeps the entry list, and
 * onCreateViewHolder inflates a row whose holder caches its four text views. onBindViewHolder then
 * copies one entry's rank, name, marks and time into those views. The time taken is formatted by
 * CommonUtils.getCountDownStringInMinutes.
 */
package series.test.online.com.onlinetestseries.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.model.leaderboard.LeaderBoardModel;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

/**
 * Rows of a test's leaderboard: rank, student name, marks out of the maximum and time taken.
 */
public class LeaderBoardAdaper extends RecyclerView.Adapter<LeaderBoardAdaper.LeaderBoardViewHolder> {

    private FragmentActivity mActivity;
    private ArrayList<LeaderBoardModel.LeaderBoardData> mList;

    public LeaderBoardAdaper(FragmentActivity activity, ArrayList<LeaderBoardModel.LeaderBoardData> list) {
        this.mActivity = activity;
        // A null list is replaced by an empty one, so the adapter shows no rows and getItemCount
        // and onBindViewHolder can use mList without null checks.
        this.mList = list != null ? list : new ArrayList<LeaderBoardModel.LeaderBoardData>();
    }

    @NonNull
    @Override
    public LeaderBoardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.item_leader_board_adaper, viewGroup, false);
        return new LeaderBoardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderBoardViewHolder holder, int position) {
        LeaderBoardModel.LeaderBoardData data = mList.get(position);
        holder.tvRank.setText(data.getRank());
        holder.tvName.setText(data.getName());
        // Marks and the maximum are joined with a spaced slash, so marks 45 with a maximum of 60
        // show as "45 / 60".
        holder.tvMarks.setText(data.getMarks() + " / " + data.getMaxMarks());
        holder.tvTime.setText(CommonUtils.getCountDownStringInMinutes(data.getTimeTaken()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        TextView tvRank, tvName, tvMarks, tvTime;

        /**
         * Each row's views are looked up once, when the row is inflated, so binding a recycled row
         * only sets text.
         */
        LeaderBoardViewHolder(View itemView) {
            super(itemView);
            tvRank = itemView.findViewById(R.id.tv_leader_rank);
            tvName = itemView.findViewById(R.id.tv_leader_name);
            tvMarks = itemView.findViewById(R.id.tv_leader_marks);
            tvTime = itemView.findViewById(R.id.tv_leader_time);
        }
    }
}
