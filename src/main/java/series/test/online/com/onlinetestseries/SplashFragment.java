package series.test.online.com.onlinetestseries;

import android.os.Bundle;

/**
 * The launch screen MainActivity shows in launchScreens for its first seconds.
 */
public class SplashFragment extends BaseMaterialFragment {

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_splash;
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {
    }
}
