/*
 * Keeps a tabs adapter and hands it to the pager and tab row of the view holder. Both
 * setViewPagerAdapter and onFragmentViewHolderCreated call bindViewPager, so whichever runs last
 * does the binding. Title and subtitle are stored here as well as passed to the base screen. When
 * the screen is re-created, restored child pages are removed in onCreate and the adapter ignores
 * the pager's saved state, so every page comes from getFragment. The page-change callbacks are
 * registered on the pager but left empty for subclasses to override.
 */
package series.test.online.com.onlinetestseries;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import series.test.online.com.onlinetestseries.utils.SlidingTabLayout;

/**
 * A screen of tabs over a ViewPager. The adapter may be set before the view exists (onCreate)
 * and set again when data arrives; it is bound to the pager and the tab row whenever both exist.
 */
public abstract class BaseTabsViewPageFragment extends BaseMaterialFragment implements ViewPager.OnPageChangeListener {

    private boolean tabsDistributeEvenly = true;
    private BaseTabsViewPagerAdapter viewPagerAdapter;
    private String title;
    private String subTitle;

    public boolean getTabsDistributeEvenly() {
        return tabsDistributeEvenly;
    }

    /**
     * When the view exists, setViewPager is called again after the flag changes, so the tab row is
     * set up afresh with the new spacing; before that only the field changes and bindViewPager
     * applies it later.
     */
    public void setTabsDistributeEvenly(boolean tabsDistributeEvenly) {
        this.tabsDistributeEvenly = tabsDistributeEvenly;
        BaseTabsViewPagerFragmentVH holder = getTabsViewHolder();
        if (holder != null && holder.getSlidingTabLayout() != null) {
            holder.getSlidingTabLayout().setDistributeEvenly(tabsDistributeEvenly);
            holder.getSlidingTabLayout().setViewPager(holder.getViewPager());
        }
    }

    public BaseTabsViewPagerAdapter getViewPagerAdapter() {
        return viewPagerAdapter;
    }

    /**
     * Passing null clears the field, but bindViewPager then returns early, so the pager keeps the
     * adapter it already has.
     */
    public void setViewPagerAdapter(BaseTabsViewPagerAdapter viewPagerAdapter) {
        this.viewPagerAdapter = viewPagerAdapter;
        bindViewPager();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        super.setTitle(title);
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        super.setSubTitle(subTitle);
    }

    /**
     * Does nothing before the view exists or when the layout has no pager; the position is not
     * stored for later, so call this after the adapter is bound.
     */
    public void setCurrentPage(int position, boolean smoothScroll) {
        BaseTabsViewPagerFragmentVH holder = getTabsViewHolder();
        if (holder != null && holder.getViewPager() != null) {
            holder.getViewPager().setCurrentItem(position, smoothScroll);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages restored with a re-created activity lack the data their screen handed them; the
        // screen builds them again from its next answer.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment page : getChildFragmentManager().getFragments()) {
                transaction.remove(page);
            }
            // commitNow removes the pages at once, so none of them is still attached when the
            // first adapter starts adding its own pages.
            transaction.commitNow();
        }
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        BaseTabsViewPagerFragmentVH holder = getTabsViewHolder();
        if (holder != null && holder.getViewPager() != null) {
            // Each view holder brings a new ViewPager, so the listener is added again whenever a
            // view is created.
            holder.getViewPager().addOnPageChangeListener(this);
        }
        bindViewPager();
    }

    private BaseTabsViewPagerFragmentVH getTabsViewHolder() {
        BaseFragmentViewHolder holder = getFragmentViewHolder();
        // Null when the subclass's holder is not a tabs holder; every pager call in this class
        // then does nothing.
        return holder instanceof BaseTabsViewPagerFragmentVH ? (BaseTabsViewPagerFragmentVH) holder : null;
    }

    private void bindViewPager() {
        BaseTabsViewPagerFragmentVH holder = getTabsViewHolder();
        // Binding needs both the view and the adapter; whichever of the two arrives last completes
        // it.
        if (holder == null || holder.getViewPager() == null || viewPagerAdapter == null) {
            return;
        }
        // Setting the adapter again on each call, e.g. when a new adapter is built from fresh
        // data, replaces all the pages.
        holder.getViewPager().setAdapter(viewPagerAdapter);
        if (holder.getSlidingTabLayout() != null) {
            holder.getSlidingTabLayout().setDistributeEvenly(tabsDistributeEvenly);
            holder.getSlidingTabLayout().setViewPager(holder.getViewPager());
        }
    }

    /**
     * Nothing of this screen is saved or restored here; the pages are rebuilt as onCreate
     * describes.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {
    }

    /**
     * Empty page callbacks; subclasses override the ones they need.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages are the screens getFragment builds; they live in the fragment manager given here
     * (the screen's child fragment manager).
     */
    public static abstract class BaseTabsViewPagerAdapter extends FragmentStatePagerAdapter {

        public BaseTabsViewPagerAdapter(FragmentManager fragmentManager) {
            // With this behaviour only the page on screen is resumed; the others stay started, not
            // resumed.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public abstract BaseMaterialFragment getFragment(int position);

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return getFragment(position);
        }

        /** The pager's saved pages are not taken back: each adapter builds its own (see onCreate). */
        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        }
    }

    /**
     * Holds the pager and the tab row of a tabs screen, looked up by the ids the screen gives.
     */
    public static class BaseTabsViewPagerFragmentVH extends BaseFragmentViewHolder {

        private final ViewPager viewPager;
        private final SlidingTabLayout slidingTabLayout;

        /**
         * The ids come from the subclass's layout, so one holder class serves screens with
         * different layouts.
         */
        public BaseTabsViewPagerFragmentVH(View rootView, int viewPagerId, int slidingTabsId) {
            super(rootView);
            viewPager = (ViewPager) getViewById(viewPagerId);
            slidingTabLayout = (SlidingTabLayout) getViewById(slidingTabsId);
        }

        public ViewPager getViewPager() {
            return viewPager;
        }

        public SlidingTabLayout getSlidingTabLayout() {
            return slidingTabLayout;
        }

        /**
         * Scrolls with the pager's default animation, unlike setCurrentPage, which lets the caller
         * choose.
         */
        public void setCurrentItem(int position) {
            viewPager.setCurrentItem(position);
        }
    }
}
