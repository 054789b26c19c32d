/*
 * Lists exams as check boxes and writes each tick back into the Exam objects of the list given to
 * the constructor, so the caller reads the choice from that same list. getShownExams decides which
 * rows appear: the whole list when more may be shown, otherwise a list of main exams rebuilt on
 * each call. getItemCount and onBindViewHolder both go through it, so their positions agree.
 */
package series.test.online.com.onlinetestseries.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.model.education.Exam;

/**
 * Check list of the "preparing for" dialog: one check box per exam, ticking it sets the exam's
 * selected flag. Until setCanShowMore(true) only the main exams are listed.
 */
public class MultiAdapter extends RecyclerView.Adapter<MultiAdapter.ExamViewHolder> {

    private final Activity mActivity;
    private final ArrayList<Exam> mExams;
    private boolean mCanShowMore;

    public MultiAdapter(Activity activity, ArrayList<Exam> exams) {
        this.mActivity = activity;
        this.mExams = exams;
    }

    /**
     * Only stores the flag and does not notify the RecyclerView, so the rows change only when it
     * next reads the count and binds.
     */
    public void setCanShowMore(boolean canShowMore) {
        this.mCanShowMore = canShowMore;
    }

    private List<Exam> getShownExams() {
        if (mCanShowMore) {
            return mExams;
        }
        // The list is rebuilt on each call and keeps the original order. For example, with exams A
        // (main), B and C (main), positions 0 and 1 map to A and C.
        List<Exam> mainExams = new ArrayList<>();
        for (Exam exam : mExams) {
            if (exam.isMainExam()) {
                mainExams.add(exam);
            }
        }
        return mainExams;
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.multi_adapter_row, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        final Exam exam = getShownExams().get(position);
        // The old listener is removed before setChecked. Otherwise, restoring the check state of a
        // recycled row would fire the previous exam's listener and change that exam's selected
        // flag.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setText(exam.getValue());
        holder.mCheckBox.setChecked(exam.isSelected());
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                exam.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; getShownExams itself walks mExams without a null check, so
        // it is not reached in that case.
        return mExams == null ? 0 : getShownExams().size();
    }

    static class ExamViewHolder extends RecyclerView.ViewHolder {
        final CheckBox mCheckBox;

        ExamViewHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
