/*
 * Shows a dialog of category check boxes backed by two sets: the applied selection, set through
 * setSelectedValues and read with getSelectedValues, and a working set that the boxes edit. When
 * the view is built, the working set is copied from the applied one and one box is created per
 * category name, ticked when its name is in the set. Apply copies the working set into the applied
 * one and dismisses the dialog; Clear empties the working set and unticks the boxes.
 * setSelectedValues has to run before the view is built for the initial ticks to match.
 */
package series.test.online.com.onlinetestseries.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;

/**
 * Category filter of the EduStore, shown as a dialog over EduStoreListingFragment. It lists the
 * names passed in the "category_list" argument as check boxes, ticked for the values given to
 * setSelectedValues. Apply keeps the ticked names (in the order they were ticked) and closes the
 * dialog; Clear unticks every box. Closing the dialog any other way keeps the previous selection.
 * The caller reads getSelectedValues from its OnFragmentDialogDismissListener.
 */
public class EduStoreFilterFragment extends BaseMaterialFragment implements View.OnClickListener {

    /**
     * Argument key for the list of category names. Without it, or with a null list, the dialog
     * shows no boxes.
     */
    public static final String ARG_CATEGORY_LIST = "category_list";

    private FragmentActivity mActivity;
    /**
     * The applied selection: a copy of what setSelectedValues received, replaced only by Apply.
     */
    private LinkedHashSet<String> mSelectedValues = new LinkedHashSet<>();
    /**
     * The boxes ticked while the dialog is open.
     */
    private LinkedHashSet<String> mCheckedValues = new LinkedHashSet<>();
    private ArrayList<String> mCategoryList = new ArrayList<>();
    private final ArrayList<CheckBox> mCheckBoxes = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the host is not a FragmentActivity. The
        // reference serves as the context for the created check boxes.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the no-title style.
        setStyle(STYLE_NO_TITLE, 0);
        // The list is read from the arguments only when present; otherwise the empty list from the
        // field stays.
        if (getArguments() != null && getArguments().getStringArrayList(ARG_CATEGORY_LIST) != null) {
            mCategoryList = getArguments().getStringArrayList(ARG_CATEGORY_LIST);
        }
    }

    public void setSelectedValues(LinkedHashSet<String> selectedValues) {
        // Copies the set, so later changes to the caller's set do not alter the ticks. Null
        // becomes an empty set.
        mSelectedValues = selectedValues != null ? new LinkedHashSet<>(selectedValues) : new LinkedHashSet<String>();
    }

    public LinkedHashSet<String> getSelectedValues() {
        // Returns the live set, not a copy. Apply replaces it with a new set, so a reference taken
        // earlier keeps the old selection.
        return mSelectedValues;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_edu_store_filter_fragment;
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new EduStoreFilterViewHolder(view);
    }

    @Override
    public EduStoreFilterViewHolder getFragmentViewHolder() {
        return (EduStoreFilterViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        EduStoreFilterViewHolder viewHolder = getFragmentViewHolder();
        viewHolder.clearTextView.setOnClickListener(this);
        viewHolder.applyTextView.setOnClickListener(this);

        // Each build starts from the applied selection, so ticks that were made but not applied
        // are dropped when the view is built again.
        mCheckedValues = new LinkedHashSet<>(mSelectedValues);
        // Both are cleared so a rebuild leaves exactly one box per category and Clear never acts
        // on boxes from an earlier build.
        mCheckBoxes.clear();
        viewHolder.categoryContainer.removeAllViews();
        for (final String category : mCategoryList) {
            CheckBox checkBox = new CheckBox(mActivity);
            checkBox.setText(category);
            // The tick is set before the listener, so this initial state does not fire
            // onCheckedChanged.
            checkBox.setChecked(mCheckedValues.contains(category));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // LinkedHashSet keeps insertion order, so names follow the order they were
                    // ticked; unticking and reticking a name moves it to the end.
                    if (isChecked) {
                        mCheckedValues.add(category);
                    } else {
                        mCheckedValues.remove(category);
                    }
                }
            });
            viewHolder.categoryContainer.addView(checkBox, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mCheckBoxes.add(checkBox);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_filter_clear) {
            // Each setChecked(false) fires its box's listener, which already removes that name.
            // The clear() afterwards also drops applied names that have no box, such as values not
            // present in category_list.
            for (CheckBox checkBox : mCheckBoxes) {
                checkBox.setChecked(false);
            }
            mCheckedValues.clear();
        } else if (view.getId() == R.id.tv_filter_apply) {
            // A fresh copy, so later edits to the working set cannot leak into the applied one.
            mSelectedValues = new LinkedHashSet<>(mCheckedValues);
            dismiss();
        }
    }

    /**
     * Both state hooks are empty, so neither set is written to or read from the bundle.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {

    }

    /**
     * Holds the container the boxes are added to and the two buttons whose ids onClick compares.
     */
    public static class EduStoreFilterViewHolder extends BaseFragmentViewHolder {
        LinearLayout categoryContainer;
        TextView clearTextView;
        TextView applyTextView;

        public EduStoreFilterViewHolder(View rootView) {
            super(rootView);
            categoryContainer = (LinearLayout) getViewById(R.id.ll_filter_category_container);
            clearTextView = (TextView) getViewById(R.id.tv_filter_clear);
            applyTextView = (TextView) getViewById(R.id.tv_filter_apply);
        }
    }
}
