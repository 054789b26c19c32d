/*
 * The test JSON is parsed once in onCreate into the question ids and the filter groups, and the
 * check boxes are built from those maps each time the view is created. Ticking a box changes only
 * the working set mCheckedValues; the applied selection and its question set change only when
 * Apply copies the working set and recomputes. onCreate computes the question set from the values
 * already given, so setSelectedValues must be called before onCreate for that set to match them.
 * Clear acts on the working set only, so it has no lasting effect unless followed by Apply.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question filter of the test overview, shown as a dialog over TestOverviewFragment. The
 * "overViewTestJson" argument is the overview's test object; its "filter_data" holds filter
 * groups, each mapping a value to the ids of the questions that have it, e.g.
 * {"Status": {"Correct": ["101"], "Incorrect": ["102", "103"]}, "Section": {"Physics": [...]}}.
 * Every value is a check box, ticked for the values given to setSelectedValues (kept as
 * "group:value"). Apply keeps the ticked values and closes the dialog; Clear unticks every box.
 * The selected questions are those that have one of the ticked values of every group where a value
 * is ticked. Closing the dialog any other way keeps the previous selection. The caller reads
 * getSelectedValues and getSelectedQuestionsSet from its OnFragmentDialogDismissListener.
 */
public class OverViewFilterFragment extends BaseMaterialFragment implements View.OnClickListener {

    /**
     * Joins group and value into one key, e.g. group "Status" and value "Correct" give
     * "Status:Correct".
     */
    private static final String KEY_SEPARATOR = ":";
    private FragmentActivity mActivity;
    /**
     * The applied selection: a copy of what setSelectedValues received, replaced only by Apply.
     */
    private Set<String> mSelectedValues = new LinkedHashSet<>();
    /**
     * The boxes ticked while the dialog is open.
     */
    private LinkedHashSet<String> mCheckedValues = new LinkedHashSet<>();
    /**
     * group -> value -> question ids, in the order of filter_data.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> mFilterGroups = new LinkedHashMap<>();
    /**
     * Ids of the questions of the test, so a filter never selects a question the overview lacks.
     */
    private final Set<String> mQuestionIds = new HashSet<>();
    /**
     * Computed in onCreate and replaced on Apply; it is empty when no value is selected.
     */
    private LinkedHashSet<String> mSelectedQuestionsSet = new LinkedHashSet<>();
    /**
     * The boxes of the current view, kept so Clear can untick them.
     */
    private final ArrayList<CheckBox> mCheckBoxes = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity; any other activity makes this cast throw.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is shown as a dialog, and this drops the dialog's title bar.
        setStyle(STYLE_NO_TITLE, 0);
        // With no argument, or with JSON that does not parse, both maps stay empty: no boxes are
        // shown and the question set is empty.
        if (getArguments() != null && getArguments().getString("overViewTestJson") != null) {
            try {
                parseTestJson(new JSONObject(getArguments().getString("overViewTestJson")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mSelectedQuestionsSet = computeSelectedQuestions(mSelectedValues);
    }

    private void parseTestJson(JSONObject testObj) {
        JSONObject questionData = testObj.optJSONObject("question_data");
        if (questionData != null) {
            Iterator<String> keys = questionData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject question = questionData.optJSONObject(key);
                // A question's id is its "id" field, or its key in question_data when that field
                // is empty or the entry is not an object; {"q1": {"id": "101"}} gives "101",
                // {"q2": {}} gives "q2".
                String id = question != null ? question.optString("id") : "";
                mQuestionIds.add(id.isEmpty() ? key : id);
            }
        }
        // The question ids are read first because the value lists below are filtered against them.
        JSONObject filterData = testObj.optJSONObject("filter_data");
        if (filterData == null) {
            return;
        }
        Iterator<String> groups = filterData.keys();
        while (groups.hasNext()) {
            String group = groups.next();
            JSONObject valuesObj = filterData.optJSONObject(group);
            // A group whose content is not an object is skipped; a value whose ids are not an
            // array keeps an empty set and shows a count of 0.
            if (valuesObj == null) {
                continue;
            }
            LinkedHashMap<String, LinkedHashSet<String>> values = new LinkedHashMap<>();
            Iterator<String> valueKeys = valuesObj.keys();
            while (valueKeys.hasNext()) {
                String value = valueKeys.next();
                LinkedHashSet<String> ids = new LinkedHashSet<>();
                JSONArray idArray = valuesObj.optJSONArray(value);
                if (idArray != null) {
                    for (int i = 0; i < idArray.length(); i++) {
                        String id = idArray.optString(i);
                        // Ids that are not questions of this test are dropped, so both the counts
                        // on the boxes and the selection only include questions of the test.
                        if (mQuestionIds.contains(id)) {
                            ids.add(id);
                        }
                    }
                }
                values.put(value, ids);
            }
            mFilterGroups.put(group, values);
        }
    }

    /**
     * Questions having one of the selected values in every group where a value is selected.
     */
    private LinkedHashSet<String> computeSelectedQuestions(Set<String> selectedValues) {
        // Stays null while no group has a selected value; at the end that becomes an empty set.
        LinkedHashSet<String> result = null;
        for (String group : mFilterGroups.keySet()) {
            LinkedHashSet<String> groupIds = null;
            for (String value : mFilterGroups.get(group).keySet()) {
                if (selectedValues.contains(group + KEY_SEPARATOR + value)) {
                    if (groupIds == null) {
                        // A new set per group, so the intersection below never changes the sets
                        // stored in mFilterGroups.
                        groupIds = new LinkedHashSet<>();
                    }
                    // Within a group the ticked values are combined as a union.
                    groupIds.addAll(mFilterGroups.get(group).get(value));
                }
            }
            if (groupIds == null) {
                // A group with nothing ticked does not restrict the result.
                continue;
            }
            if (result == null) {
                result = groupIds;
            } else {
                // Across groups the sets are intersected. With Incorrect = {102, 103} ticked in
                // Status and Physics = {101, 102} ticked in Section, the result is {102}; ticking
                // only Correct = {101} gives {101}.
                result.retainAll(groupIds);
            }
        }
        // Nothing selected yields an empty set, not every question.
        return result != null ? result : new LinkedHashSet<String>();
    }

    public void setSelectedValues(Set<String> selectedValues) {
        // A copy, so later changes to the caller's set do not reach this dialog; null means no
        // selection. The question set is not recomputed here.
        mSelectedValues = selectedValues != null ? new LinkedHashSet<>(selectedValues) : new LinkedHashSet<String>();
    }

    public Set<String> getSelectedValues() {
        // Apply swaps in a new set instead of changing this one, so a reference taken earlier
        // keeps the older selection.
        return mSelectedValues;
    }

    public LinkedHashSet<String> getSelectedQuestionsSet() {
        return mSelectedQuestionsSet;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_over_view_filter_fragment;
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new OverViewFilterViewHolder(view);
    }

    @Override
    public OverViewFilterViewHolder getFragmentViewHolder() {
        return (OverViewFilterViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        OverViewFilterViewHolder viewHolder = getFragmentViewHolder();
        viewHolder.clearTextView.setOnClickListener(this);
        viewHolder.applyTextView.setOnClickListener(this);

        // The working set starts from the applied selection each time the view is built, so ticks
        // left without Apply are dropped.
        mCheckedValues = new LinkedHashSet<>(mSelectedValues);
        mCheckBoxes.clear();
        // Emptied first so a rebuilt view holds no duplicate boxes and Clear only reaches the
        // boxes now shown.
        viewHolder.filterContainer.removeAllViews();
        for (String group : mFilterGroups.keySet()) {
            TextView groupTextView = new TextView(mActivity);
            groupTextView.setText(group);
            groupTextView.setTypeface(null, Typeface.BOLD);
            groupTextView.setTextColor(getResources().getColor(R.color.light_black));
            // 8 dp in pixels: at density 2.0 this is 16 px of top padding.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            groupTextView.setPadding(0, padding, 0, 0);
            viewHolder.filterContainer.addView(groupTextView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (String value : mFilterGroups.get(group).keySet()) {
                final String key = group + KEY_SEPARATOR + value;
                CheckBox checkBox = new CheckBox(mActivity);
                // The count is taken after filtering against the question ids, e.g. "Incorrect
                // (2)".
                checkBox.setText(value + " (" + mFilterGroups.get(group).get(value).size() + ")");
                // Checked before the listener is attached, so setting the initial state fires no
                // callback.
                checkBox.setChecked(mCheckedValues.contains(key));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mCheckedValues.add(key);
                        } else {
                            mCheckedValues.remove(key);
                        }
                    }
                });
                viewHolder.filterContainer.addView(checkBox, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mCheckBoxes.add(checkBox);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_overview_filter_clear) {
            for (CheckBox checkBox : mCheckBoxes) {
                // Each setChecked(false) fires its box's listener, which removes its key; the
                // clear below also removes selected keys that have no box.
                checkBox.setChecked(false);
            }
            mCheckedValues.clear();
        } else if (view.getId() == R.id.tv_overview_filter_apply) {
            // A copy, so ticks made after Apply cannot change the applied selection.
            mSelectedValues = new LinkedHashSet<>(mCheckedValues);
            mSelectedQuestionsSet = computeSelectedQuestions(mSelectedValues);
            dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {
    }

    public static class OverViewFilterViewHolder extends BaseFragmentViewHolder {
        LinearLayout filterContainer;
        TextView clearTextView;
        TextView applyTextView;

        public OverViewFilterViewHolder(View rootView) {
            super(rootView);
            filterContainer = (LinearLayout) getViewById(R.id.ll_overview_filter_container);
            clearTextView = (TextView) getViewById(R.id.tv_overview_filter_clear);
            applyTextView = (TextView) getViewById(R.id.tv_overview_filter_apply);
        }
    }
}
