/*
 * Backs a Spinner with a fixed string array, inflating the given row layout or reusing
 * convertView, for both the closed view and the drop-down rows. A null array becomes an empty one,
 * so the count is 0 rather than a crash.
 */
package series.test.online.com.onlinetestseries.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import series.test.online.com.onlinetestseries.R;

/**
 * Spinner entries from a string array; the row layout holds a TextView with id text1. Entry 0 is
 * the prompt and is shown grey.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    private final String[] mItems;
    private final int mLayout;
    private final Activity mActivity;

    public CustomSpinnerAdapter(String[] items, int layout, Activity activity) {
        this.mItems = items == null ? new String[0] : items;
        this.mLayout = layout;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw entry, which may be null; only getView replaces null with empty text.
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is offered; the row layout must contain R.id.text1 or
        // the lookup below returns null.
        View view = convertView != null ? convertView : LayoutInflater.from(mActivity).inflate(mLayout, parent, false);
        TextView text = view.findViewById(R.id.text1);
        text.setText(mItems[position] == null ? "" : mItems[position]);
        // The colour is set on every call because rows are reused: without the dark branch, a
        // reused row that once showed entry 0 would stay grey.
        text.setTextColor(position == 0 ? Color.GRAY : Color.parseColor("#1e1e1e"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and colouring, so the prompt is grey in the open list
        // too.
        return getView(position, convertView, parent);
    }
}
