/*
 * Builds a horizontally scrolling row of text tabs that mirrors a ViewPager's adapter and keeps
 * the highlighted tab in step with the current page. setViewPager swaps the page-change listener
 * and the adapter's data-set observer, then rebuilds the row, and the observer rebuilds it again
 * whenever the adapter reports a change. Each rebuild and each page selection ends in
 * updateSelection, which restyles every tab, draws a coloured bottom bar under the selected one
 * and scrolls to it. A tap on a tab sets the pager's current item, which comes back through
 * onPageSelected when the page actually changes.
 */
package series.test.online.com.onlinetestseries.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a tab
 * shows its page; the selected tab is underlined in the colour the TabColorizer gives for it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the underline colour of the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Returns the colour of the bar under the tab at this position; updateSelection asks only
         * for the selected tab, and only when a colorizer is set.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Both sizes are in dp and are turned into pixels by dp() each time they are used; the padding
     * applies to all four sides of a tab.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 12;

    /**
     * Sole child of the scroll view, with one TextView per adapter page in page order, so a child
     * index equals a page position, which updateSelection and the click listeners rely on.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private TabColorizer mTabColorizer;
    private boolean mDistributeEvenly;

    /**
     * Rebuilds every tab when the adapter calls notifyDataSetChanged, so the tab count and titles
     * follow the adapter.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, which gives the weighted tabs of
        // distributeEvenly the whole width to share.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With a pager attached the current tab is recoloured at once; otherwise the colorizer is only
     * stored and first used by the next rebuild.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        if (mViewPager != null) {
            updateSelection(mViewPager.getCurrentItem());
        }
    }

    /**
     * Read only while tabs are built, so it takes effect at the next setViewPager or adapter
     * change, not on tabs already shown.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the previous pager and adapter first so they can no longer rebuild or move this
        // strip; passing null leaves an empty strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            // The adapter is read once here, so one set on the pager later is seen only after
            // setViewPager is called again.
            mAdapter = viewPager.getAdapter();
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mDataSetObserver);
            }
        }
        populateTabStrip();
    }

    private void populateTabStrip() {
        mTabStrip.removeAllViews();
        // Without a pager or adapter the strip stays empty after the removal above.
        if (mViewPager == null || mAdapter == null) {
            return;
        }
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setAllCaps(true);
            CharSequence title = mAdapter.getPageTitle(i);
            // A null page title becomes empty text.
            tab.setText(title == null ? "" : title);
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip; otherwise each tab
            // is as wide as its text plus padding, and the row scrolls once it is wider than the
            // view.
            LinearLayout.LayoutParams params = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tab, params);
        }
        updateSelection(mViewPager.getCurrentItem());
    }

    /**
     * Every tab gets a new UnderlineDrawable, transparent when unselected or without a colorizer,
     * so the previous tab's bar is cleared; unselected tabs are drawn at 70% opacity.
     */
    private void updateSelection(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            boolean isSelected = i == selected;
            tab.setSelected(isSelected);
            tab.setAlpha(isSelected ? 1f : 0.7f);
            int color = (isSelected && mTabColorizer != null) ? mTabColorizer.getIndicatorColor(i) : Color.TRANSPARENT;
            tab.setBackground(new UnderlineDrawable(color, dp(INDICATOR_HEIGHT_DP)));
        }
        // getChildAt gives null for a position with no tab, such as any position while the strip
        // is empty, and the scroll is then skipped.
        View selectedTab = mTabStrip.getChildAt(selected);
        if (selectedTab != null) {
            smoothScrollTo(selectedTab.getLeft(), 0);
        }
    }

    /**
     * Truncates to whole pixels: 3 dp at density 2.75 is 8.25 and becomes 8 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A bar of the given colour along the bottom edge.
     */
    private static class UnderlineDrawable extends android.graphics.drawable.Drawable {
        private final android.graphics.Paint paint = new android.graphics.Paint();
        private final int height;

        UnderlineDrawable(int color, int height) {
            paint.setColor(color);
            this.height = height;
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            // Fills only a band height pixels tall along the bottom of the bounds, full width,
            // leaving the rest of the tab's background empty.
            android.graphics.Rect bounds = getBounds();
            canvas.drawRect(bounds.left, bounds.bottom - height, bounds.right, bounds.bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the bar covers only part of its bounds.
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }
}
