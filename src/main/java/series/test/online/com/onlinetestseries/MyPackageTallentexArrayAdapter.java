package series.test.online.com.onlinetestseries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;

import series.test.online.com.onlinetestseries.utils.FontUtils;

/**
 * Spinner of the TALLENTEX classes of "package_class_mapping": each entry is a JSONObject with the
 * package "id" (read by MyPackageTestListingFragment on selection) and the class "name" shown here.
 * mLayout must contain a TextView with id text1.
 */
public class MyPackageTallentexArrayAdapter extends ArrayAdapter<JSONObject> {

    private final Context mContext;
    private final int mLayout;
    private final List<JSONObject> mItems;

    public MyPackageTallentexArrayAdapter(Context context, int layout, List<JSONObject> items) {
        super(context, layout, items);
        this.mContext = context;
        this.mLayout = layout;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        TextView text = view.findViewById(R.id.text1);
        text.setTypeface(FontUtils.getFonts(mContext, FontUtils.MEDIUM_CONDENSED));
        JSONObject item = mItems.get(position);
        text.setText(item == null ? "" : item.optString("name"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
