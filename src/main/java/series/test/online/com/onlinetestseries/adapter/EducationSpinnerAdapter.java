/*
 * Feeds a spinner from a list of education entries. It inflates the caller's row layout, or reuses
 * a recycled view when one is passed. The drop-down list and the collapsed view are drawn by the
 * same getView code, so both show the same text and colours.
 */
package series.test.online.com.onlinetestseries.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.model.education.EducationValue;

/**
 * Class spinner: shows the display value of each education entry in the given row layout (a
 * TextView with id text1). Entry 0 is the prompt and is shown grey. A null list shows nothing.
 */
public class EducationSpinnerAdapter extends BaseAdapter {

    private final List<EducationValue> mValues;
    private final int mLayout;
    private final Activity mActivity;

    public EducationSpinnerAdapter(List<EducationValue> values, int layout, Activity activity) {
        this.mValues = values;
        this.mLayout = layout;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // Returns zero rows for a null list, so the spinner asks for no items; getItem and getView
        // read the list without a null check and rely on this.
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public EducationValue getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id only identifies a row within the current
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mActivity).inflate(mLayout, parent, false);
        TextView text = view.findViewById(R.id.text1);
        String value = mValues.get(position).getValue();
        text.setText(value == null ? "" : value);
        // The colour is set on every bind, not only for row 0, so that a recycled view that once
        // showed the grey prompt does not stay grey for a real entry.
        text.setTextColor(position == 0 ? Color.GRAY : Color.parseColor("#1e1e1e"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
