/*
 * Shows a four-tab pager of analysis screens for one test, built on the base tabs fragment.
 * onCreate installs the pager adapter and copies the test id, package id, type and package name
 * out of the fragment arguments. The adapter later passes those same values, plus an optional
 * "from" entry, to each page fragment it creates. The view-holder hook then styles the tab strip
 * with a white indicator on the accent background. The save and restore hooks here store and read
 * nothing.
 */
package series.test.online.com.onlinetestseries;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import series.test.online.com.onlinetestseries.utils.SlidingTabLayout;

public class TestAnalysisPagerFragment extends BaseTabsViewPageFragment {
    private SamplePagerAdapter pagerAdapter;
    /**
     * These start as empty strings so pages get "" when the fragment has no arguments at all; a
     * bundle that lacks one of the keys still sets the field to null.
     */
    private String testId = "", packageId = "", type = "";
    private String packageName;

    public TestAnalysisPagerFragment() {
        // Runs in the constructor, so the base class has the no-even-distribution setting before
        // any view is built.
        setTabsDistributeEvenly(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new SamplePagerAdapter(getChildFragmentManager());
        setViewPagerAdapter(pagerAdapter);
        if (getArguments() != null) {
            // Title and subtitle are set only when a test name was passed, but the ids below are
            // read in either case.
            if (getArguments().containsKey("selected_test_name")) {
                setTitle(getArguments().getString("selected_test_name"));
                setSubTitle(getArguments().getString("package_name"));
            }
            testId = getArguments().getString("test_id");
            packageId = getArguments().getString("package_id");
            type = getArguments().getString("type");
            packageName = getArguments().getString("package_name");
        }
    }

    @Override
    public ExampleFragmentViewHolderFragment createFragmentViewHolder(View view) {
        return new ExampleFragmentViewHolderFragment(view);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder baseFragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState);
        ExampleFragmentViewHolderFragment viewHolder = (ExampleFragmentViewHolderFragment) getFragmentViewHolder();
        viewHolder.getSlidingTabLayout().setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.White);
            }
        });
        viewHolder.getSlidingTabLayout().setBackgroundColor(getResources().getColor(R.color.theme_accent));
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_fragment_view_pager;
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder holder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder holder, Bundle outState) {
    }

    class SamplePagerAdapter extends BaseTabsViewPagerAdapter {

        SamplePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public BaseMaterialFragment getFragment(int position) {
            // Pages are chosen by position: 0 is the score card, 1 the overview, 2 performance,
            // and any other position the leaderboard, which with getCount of 4 means only position
            // 3. Each page gets a fresh bundle holding the four values read in onCreate.
            BaseMaterialFragment testFragment;
            if (position == 0) {
                testFragment = new TestScoreCardFragment();
            } else if (position == 1) {
                testFragment = new TestOverviewFragment();
            } else if (position == 2) {
                testFragment = new TestPerformanceFragment();
            } else {
                testFragment = new LeaderBoardFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("test_id", testId);
            bundle.putString("package_id", packageId);
            bundle.putString("type", type);
            bundle.putString("package_name", packageName);
            // "from" is copied only when the host's own arguments carry it, so a page can tell
            // whether it was sent at all.
            if (getArguments() != null && getArguments().containsKey("from")) {

                bundle.putString("from", getArguments().getString("from"));
            }
            testFragment.setArguments(bundle);
            return testFragment;
        }

        @Override
        public int getCount() {
            // Must match the branches in getFragment and getPageTitle; raising it alone would give
            // the extra positions more leaderboard tabs.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getFragment, so tab 2 reads "Performance"
            // over the performance page.
            if (position == 0) {
                return "Scoreboard";
            } else if (position == 1) {
                return "Overview";
            } else if (position == 2) {
                return "Performance";
            } else {
                return "Leaderboard";
            }
        }
    }

    public static class ExampleFragmentViewHolderFragment extends BaseTabsViewPagerFragmentVH {

        public ExampleFragmentViewHolderFragment(View root) {
            // Binds the pager and the tab strip by their ids in the layout returned by
            // getFragmentLayout.
            super(root, R.id.viewpager, R.id.sliding_tabs);
        }
    }

}
