package series.test.online.com.onlinetestseries.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.model.ExamAppearingFor;
import series.test.online.com.onlinetestseries.model.Fields;
import series.test.online.com.onlinetestseries.utils.CommonUtils;

/**
 * Rows of the profile's "Exam Appearing For?" section: one row per exam, with a label and an
 * input for each of its fields. Each input's id is the field's index in the exam's field list, so
 * StudenProfileFragment.validateFields finds the input of field i of row r as
 * rvExamAppearing.getChildAt(r).findViewById(i). Stored fields show the server's value and are
 * locked, since their value is not sent again.
 */
public class ExamAppearingForAdapter extends RecyclerView.Adapter<ExamAppearingForAdapter.ExamAppearingForViewHolder> {

    private final List<ExamAppearingFor> mList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public ExamAppearingForAdapter(List<ExamAppearingFor> list, LayoutInflater inflater, Context context) {
        this.mList = list;
        this.mInflater = inflater;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ExamAppearingForViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_exam_appearing_for, parent, false);
        return new ExamAppearingForViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExamAppearingForViewHolder holder, int position) {
        ExamAppearingFor examAppearingFor = mList.get(position);
        holder.tvExamName.setText(examAppearingFor.getPackage_name());
        // The inputs are rebuilt for every bind, so a recycled row never keeps another exam's
        // inputs (their ids would clash with this exam's field indexes).
        holder.llFields.removeAllViews();
        List<Fields> fields = examAppearingFor.getFields();
        if (fields == null) {
            return;
        }
        for (int fieldIndex = 0; fieldIndex < fields.size(); fieldIndex++) {
            Fields field = fields.get(fieldIndex);
            TextView labelView = (TextView) mInflater.inflate(R.layout.layout_profile_textview, holder.llFields, false);
            if (field.isCapture_mandatory()) {
                CommonUtils.setMandateFieldsTextProfilePreText(field.getCapture_details_text(), mContext, labelView);
            } else {
                labelView.setText(field.getCapture_details_text());
            }

            EditText valueView = (EditText) mInflater.inflate(R.layout.layout_profile_edittext, holder.llFields, false);
            valueView.setId(fieldIndex);
            valueView.setHint(field.getCapture_details_text());
            if (field.getValue() != null && !field.getValue().equalsIgnoreCase("null")) {
                valueView.setText(field.getValue());
            }
            valueView.setEnabled(!field.isIs_stored());

            holder.llFields.addView(labelView);
            holder.llFields.addView(valueView);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class ExamAppearingForViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvExamName;
        private final LinearLayout llFields;

        public ExamAppearingForViewHolder(View itemView) {
            super(itemView);
            tvExamName = (TextView) itemView.findViewById(R.id.tv_exam_name);
            llFields = (LinearLayout) itemView.findViewById(R.id.ll_exam_fields);
        }
    }
}
