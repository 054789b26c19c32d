/*
 * Keeps its own entries and tick array and displays them through a one-item ArrayAdapter. That
 * item is the comma-joined ticked text, or "Select" when nothing is ticked. A tap opens an
 * AlertDialog on a copy of the ticks, so ticking and then backing out without Done leaves the
 * saved selection unchanged. setItems replaces both arrays and clears every tick, so it must come
 * before any selection.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that lets the user tick several entries: a tap opens a check list, "Done" closes it,
 * shows the ticked entries comma-joined in the spinner and calls the done listener.
 * setSelection(-1) clears every tick.
 */
public class MultiSelectionSpinner extends AppCompatSpinner {

    public interface MultiSpinnerDoneClickListener {
        void onDoneClick();
    }

    public interface MultiSpinnerShowMoreClickListener {
        void onShowMoreClick();
    }

    /**
     * Parallel with mSelection: mSelection[i] is the tick of mItems[i], and setItems and Done keep
     * both arrays the same length.
     */
    private String[] mItems = new String[0];
    private boolean[] mSelection = new boolean[0];
    /**
     * The only adapter the spinner shows; after each update it holds exactly one string.
     */
    private final ArrayAdapter<String> mDisplayAdapter;
    private MultiSpinnerDoneClickListener mDoneClickListener;
    private MultiSpinnerShowMoreClickListener mShowMoreClickListener;

    public MultiSelectionSpinner(Context context) {
        this(context, null);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisplayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // Calls super directly because this class's setAdapter drops calls once mDisplayAdapter is
        // set.
        super.setAdapter(mDisplayAdapter);
        updateDisplay();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The entries come from setItems; the adapter only shows the ticked text.
        if (mDisplayAdapter == null) {
            // mDisplayAdapter is still null only if the superclass constructor calls this, since
            // final fields are assigned after it returns; later calls are dropped.
            super.setAdapter(adapter);
        }
    }

    public void setItems(String[] items) {
        mItems = items == null ? new String[0] : items;
        // A fresh array of the new length, so every tick starts false.
        mSelection = new boolean[mItems.length];
        updateDisplay();
    }

    /**
     * Ticks the entry at index alone; -1 (or any index outside the list) clears all ticks.
     */
    @Override
    public void setSelection(int index) {
        // Still null if the superclass constructor calls setSelection, because field initializers
        // run only after it returns.
        if (mSelection == null) {
            return;
        }
        for (int i = 0; i < mSelection.length; i++) {
            // For example, with three entries setSelection(1) gives {false, true, false}, and
            // setSelection(-1) gives all false.
            mSelection[i] = i == index;
        }
        updateDisplay();
    }

    /**
     * Indices in ascending order; an empty list when nothing is ticked.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < mSelection.length; i++) {
            if (mSelection[i]) {
                selected.add(i);
            }
        }
        return selected;
    }

    public void setMultiSpinnerDoneClickListener(MultiSpinnerDoneClickListener doneClickListener,
                                                 MultiSpinnerShowMoreClickListener showMoreClickListener) {
        this.mDoneClickListener = doneClickListener;
        this.mShowMoreClickListener = showMoreClickListener;
    }

    @Override
    public boolean performClick() {
        // With no entries there is nothing to tick, so the normal spinner click runs.
        if (mItems.length == 0) {
            return super.performClick();
        }
        // The dialog edits this copy; the saved selection changes only on Done.
        final boolean[] ticks = mSelection.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems, ticks, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        ticks[which] = isChecked;
                    }
                })
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Done adopts the copy; back or an outside tap closes the dialog and drops
                        // the edits.
                        mSelection = ticks;
                        updateDisplay();
                        if (mDoneClickListener != null) {
                            mDoneClickListener.onDoneClick();
                        }
                    }
                })
                .show();
        // Reports the click as handled without calling super, so the spinner's own drop-down never
        // opens.
        return true;
    }

    private void updateDisplay() {
        // Null only while the superclass constructor runs, for the same reason as mSelection.
        if (mDisplayAdapter == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mItems.length; i++) {
            if (mSelection[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(mItems[i]);
            }
        }
        mDisplayAdapter.clear();
        // For example, entries {A, B, C} with A and C ticked show "A, C".
        mDisplayAdapter.add(text.length() > 0 ? text.toString() : "Select");
        mDisplayAdapter.notifyDataSetChanged();
    }
}
