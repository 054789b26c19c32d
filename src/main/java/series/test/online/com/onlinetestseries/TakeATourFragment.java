/*
 * Pages through a string array resource, one entry at a time, in a dialog. onCreateView loads the
 * pages and binds the text views. If the dialog is being recreated, it restores the page index
 * that onSaveInstanceState stored, so it reopens on the same page. showPage draws whichever page
 * mPage points at. onClick either advances and redraws or dismisses.
 */
package series.test.online.com.onlinetestseries;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * "Take a tour" dialog of the login screen: walks through the app's main features one page at a
 * time (Next), and closes on the last page or on Skip.
 */
public class TakeATourFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle key under which the current page index survives recreation of the dialog.
     */
    private static final String KEY_PAGE = "tour_page";

    /**
     * Read from the resource array each time the view is created, so the page count is the array
     * length.
     */
    private String[] mPages;
    private int mPage;
    private TextView mPageText;
    private TextView mPageNumber;
    private TextView mNext;

    public static TakeATourFragment newInstance() {
        return new TakeATourFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_a_tour, container, false);
        mPages = getResources().getStringArray(R.array.take_a_tour_pages);
        mPageText = view.findViewById(R.id.tv_tour_page);
        mPageNumber = view.findViewById(R.id.tv_tour_page_number);
        mNext = view.findViewById(R.id.tv_tour_next);
        mNext.setOnClickListener(this);
        view.findViewById(R.id.tv_tour_skip).setOnClickListener(this);
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(KEY_PAGE, 0);
        }
        showPage();
        return view;
    }

    private void showPage() {
        mPageText.setText(mPages[mPage]);
        // The label counts from one: index 2 of five pages reads "3 / 5".
        mPageNumber.setText((mPage + 1) + " / " + mPages.length);
        mNext.setText(mPage == mPages.length - 1 ? "Done" : "Next");
    }

    @Override
    public void onClick(View v) {
        // Skip always reaches the else branch, and so does Next on the last page. That is why the
        // button labelled "Done" closes the dialog.
        if (v.getId() == R.id.tv_tour_next && mPage < mPages.length - 1) {
            mPage++;
            showPage();
        } else {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, mPage);
    }
}
