/*
 * The rows of a RecyclerView write each checkbox's state straight into the PartialCourse objects
 * of the given list, so that list holds the selection and Upgrade reads it back from isSelected.
 * Courses already marked selected appear ticked when the dialog opens. Cancel only closes; Upgrade
 * checks that something is ticked before closing and calling the listener.
 */
package series.test.online.com.onlinetestseries;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;

import series.test.online.com.onlinetestseries.model.PartialCourse;

/**
 * Lists the partially enrolled courses with a checkbox each. Upgrade hands the ids of the checked
 * courses to the listener (the dashboard opens the checkout with them) and closes the dialog.
 */
public class PartialPackageUpgradeDialog extends Dialog {

    private OnUpgradeClickListener mOnUpgradeClickListener;
    /**
     * Shared with the caller: the selected flags set here stay on the course objects after the
     * dialog closes.
     */
    private List<PartialCourse> mPartialCourseList;
    private TextView mErrorText;

    public PartialPackageUpgradeDialog(@NonNull Context context, OnUpgradeClickListener onUpgradeClickListener,
                                       List<PartialCourse> partialCourseList) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own background shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.partial_package_upgrade_dialog);
        mOnUpgradeClickListener = onUpgradeClickListener;
        mPartialCourseList = partialCourseList;
        mErrorText = (TextView) findViewById(R.id.tv_upgrade_error);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_partial_courses);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new PartialCourseAdapter());
        findViewById(R.id.tv_upgrade_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeClick();
            }
        });
    }

    private void onUpgradeClick() {
        // A set, so a course id listed twice is handed over once.
        HashSet<String> selectedIdSet = new HashSet<>();
        for (PartialCourse partialCourse : mPartialCourseList) {
            if (partialCourse.isSelected()) {
                selectedIdSet.add(partialCourse.getId());
            }
        }
        // Nothing checked: say so and stay open, as the TALLENTEX listing popup does.
        if (selectedIdSet.isEmpty()) {
            // The message stays visible until an Upgrade with a selection hides it.
            mErrorText.setText("Please select the package(s) to upgrade");
            mErrorText.setVisibility(View.VISIBLE);
            return;
        }
        mErrorText.setVisibility(View.GONE);
        // The dialog is dismissed before the listener runs; with a null listener Upgrade only
        // closes it.
        dismiss();
        if (mOnUpgradeClickListener != null) {
            mOnUpgradeClickListener.onUpgrade(selectedIdSet);
        }
    }

    /**
     * Receives the ids of the courses checked when Upgrade is pressed.
     */
    public interface OnUpgradeClickListener {
        /**
         * The set is never empty; an empty selection keeps the dialog open.
         */
        void onUpgrade(HashSet<String> selectedIdSet);
    }

    private class PartialCourseViewHolder extends RecyclerView.ViewHolder {
        TextView packageNameTv;
        TextView packagePriceTv;
        CheckBox packageSelectChk;

        PartialCourseViewHolder(View itemView) {
            super(itemView);
            packageNameTv = itemView.findViewById(R.id.package_title);
            packagePriceTv = itemView.findViewById(R.id.package_price);
            packageSelectChk = itemView.findViewById(R.id.package_checkbox);
        }
    }

    private class PartialCourseAdapter extends RecyclerView.Adapter<PartialCourseViewHolder> {

        @NonNull
        @Override
        public PartialCourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.partial_package_item, parent, false);
            return new PartialCourseViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PartialCourseViewHolder holder, int position) {
            // Each bind captures its own course, so a toggle on this row updates only that course.
            final PartialCourse partialCourse = mPartialCourseList.get(position);
            holder.packageNameTv.setText(partialCourse.getPackageName());
            // A null or empty price hides the price; VISIBLE is set again in the other branch
            // because rows are recycled.
            if (TextUtils.isEmpty(partialCourse.getPrice())) {
                holder.packagePriceTv.setVisibility(View.GONE);
            } else {
                holder.packagePriceTv.setText(partialCourse.getPrice());
                holder.packagePriceTv.setVisibility(View.VISIBLE);
            }
            // Detach the old listener before setting the state of a recycled row.
            holder.packageSelectChk.setOnCheckedChangeListener(null);
            // Without the detach, this setChecked would fire the listener of the course previously
            // bound to this row and overwrite that course's flag.
            holder.packageSelectChk.setChecked(partialCourse.isSelected());
            holder.packageSelectChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    partialCourse.setSelected(isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list must not be null; every course in it becomes one row.
            return mPartialCourseList.size();
        }
    }
}
