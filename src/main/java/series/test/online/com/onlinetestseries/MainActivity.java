/*
 * Runs the app's launch flow and fragment navigation: on a fresh start a splash fragment fills the
 * launch container, and a delayed runnable later replaces it with the first real screen, picked
 * from the stored login state and the activation flag, then hides that container. Back presses and
 * the navigation icon go through onPopBackStack, which first lets the visible fragment consume the
 * pop, with the launch fragment taking priority, and only then pops the fragment back stack. An
 * open drawer is closed before anything else is tried. When nothing can be popped, two back
 * presses within two seconds finish the activity. FragmentTransactionCapture is told when state is
 * being saved and, on resume, runs its pending events.
 */
package series.test.online.com.onlinetestseries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import series.test.online.com.onlinetestseries.loginsignup.LoginFragment;
import series.test.online.com.onlinetestseries.syllabusmeter.MySyllabusMeterPagerFragment;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.FragmentTransactionCapture;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

public abstract class MainActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener {

    /**
     * Set to this activity in onCreate; the launch runnable checks it for null and
     * removeLaunchScreenFragment uses it for the fragment manager and the new screen.
     */
    private FragmentActivity mActivity;
    private Handler mHandler;
    /**
     * True for two seconds after a back press that had nothing to pop; a second press in that
     * window finishes the activity.
     */
    private boolean shouldFinish;
    private DrawerLayout mDrawerLayout;
    private boolean isFromActivationCode = false;
    /**
     * Posted 2000 ms after the first exit press to reset the window; onBackPressed removes it
     * before finishing.
     */
    private Runnable cancelFinish = new Runnable() {

        @Override
        public void run() {
            shouldFinish = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the current thread's looper, so every delayed runnable
        // here runs on the main thread.
        mHandler = new Handler();
        // The layout must be set before setUpNavDrawer, which looks up drawer_layout inside it.
        setContentView(getActivityContentLayout());

        setUpNavDrawer();
        mActivity = MainActivity.this;

        // savedInstanceState is dereferenced without a null check, so a subclass must always pass
        // a non-null bundle here. MaterialMainActivity passes a new empty one on a fresh start.
        isFromActivationCode = savedInstanceState.getBoolean(MaterialMainActivity.FROM_ACTIVATION_CODE, false);

        // A re-created activity already has its screen back from the saved state, so the splash
        // and the choice of the first screen are only for a start without one.
        boolean restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null;
        if (!restored) {
            showSplashScreen();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // The launch screen is replaced after 3000 ms, and the container is hidden 2000 ms after
        // that, so a fresh start shows launch content for about 5 seconds.
        Runnable animationRunnable = createRunnableForLaunchScreen();
        if (mHandler != null && !restored) {
            mHandler.postDelayed(animationRunnable, 3000);
        }

    }

    /**
     * Gives the layout resource id; the code looks up launchScreens, fragment_container and, if
     * present, drawer_layout in it.
     */
    abstract int getActivityContentLayout();

    private void showSplashScreen() {
        SplashFragment splashFragment = new SplashFragment();
        // The splash goes into the launchScreens container, not fragment_container, so it can
        // later be removed without touching the back stack entries shown there.
        replaceLaunchScreen(splashFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flag is overwritten only when the intent carries extras; otherwise the value from
        // onCreate or an earlier intent is kept.
        if (intent != null) {
            if (intent.getExtras() != null) {
                isFromActivationCode = intent.getExtras().getBoolean(MaterialMainActivity.FROM_ACTIVATION_CODE, false);
            }
        }

        // For an activation intent, the stack is popped and the first screen is chosen at once,
        // without waiting for the splash delay.
        if (isFromActivationCode) {
            BaseMaterialFragment.popBackStack(getSupportFragmentManager());
            removeLaunchScreenFragment();
        }
    }

    private void replaceLaunchScreen(final BaseMaterialFragment materialFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseMaterialFragment.replace(fragmentManager, R.id.launchScreens, materialFragment, false);
    }

    private Runnable createRunnableForLaunchScreen() {
        return new Runnable() {
            @Override
            public void run() {
                // Skipped if onCreate never set mActivity.
                if (mActivity != null) {
                    View v = mActivity.findViewById(R.id.launchScreens);
                    removeLaunchScreenFragment();
                    hideLaunchContainor(v);
                }
            }
        };
    }

    /**
     * Chooses the first screen and removes the launch fragment. An activated user with a token
     * gets ThirdPartyActivationFragment when the activation flag is set, or DashboardFragment
     * otherwise; everyone else gets LoginFragment carrying the flag. Every choice gets
     * first_time=true.
     */
    private void removeLaunchScreenFragment() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        BaseMaterialFragment launchFragment = (BaseMaterialFragment) fragmentManager.findFragmentById(R.id.launchScreens);
        BaseMaterialFragment materialFragment;

        // Both conditions are required: a stored token with is_user_activated false still leads to
        // LoginFragment.
        if ((!TextUtils.isEmpty(OnlineTestPreferences.getString(this, "authToken"))) && OnlineTestPreferences.getBoolean(this, "is_user_activated", false)) {
            Bundle bundle = new Bundle();
            if (isFromActivationCode) {
                materialFragment = new ThirdPartyActivationFragment();
                bundle.putBoolean("first_time", true);

                //pop all backstacks
                {
                    FragmentManager fragmentManagerl = getSupportFragmentManager();
                    int fragments = fragmentManagerl.getBackStackEntryCount();
                    // The count is read once before the loop and each popBackStack queues one pop,
                    // so with 3 entries exactly 3 pops are queued and run later, not inside this
                    // loop.
                    for (int x = 0; x < fragments; x++) fragmentManagerl.popBackStack();
                }

            } else {
                materialFragment = new DashboardFragment();
                bundle.putBoolean("first_time", true);
            }
            materialFragment.setArguments(bundle);
        } else {
            materialFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(MaterialMainActivity.FROM_ACTIVATION_CODE, isFromActivationCode);
            bundle.putBoolean("first_time", true);
            materialFragment.setArguments(bundle);
        }


        // The new screen is added before the launch fragment is removed, so the activity never
        // shows an empty container.
        BaseMaterialFragment.addToBackStack(mActivity, materialFragment);
        if (launchFragment != null) {
            FragmentTransactionCapture.remove(fragmentManager, launchFragment);
            // The removal is also committed directly; any exception, such as the
            // IllegalStateException thrown when committing after state is saved, is caught and
            // ignored.
            try {
                fragmentManager
                        .beginTransaction()
                        .remove(launchFragment)
                        .commit();
            } catch (Exception e) {

            }
        }
    }

    private void hideLaunchContainor(final View v) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 2000 ms after the launch fragment was replaced, so the container disappears
                // only after the new screen is in place.
                v.setVisibility(View.GONE);

            }
        }, 2000);
    }

    private void setUpNavDrawer() {


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Layouts without a drawer leave mDrawerLayout null; the drawer methods below check for
        // null before using it.
        if (mDrawerLayout == null) {
            return;
        }
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
                // do nothing

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // do nothing
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportFragmentManager().findFragmentById(R.id.navigationDrawer);
                // The keyboard is hidden whenever the drawer opens, so it doesn't cover the
                // drawer.
                CommonUtils.hideKeypad(MainActivity.this, drawerView.getRootView());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // do nothing
            }
        });
    }

    @Override
    public void onBackStackChanged() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The flag is set before super saves state, so fragment work started from here on is
        // captured instead of being committed late.
        FragmentTransactionCapture.setSaveState(true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the pending events run.
        FragmentTransactionCapture.setSaveState(false);
        FragmentTransactionCapture.executePendingEvents();


    }

    /**
     * Order of handling: unsaved syllabus meter changes get a discard dialog; else an open drawer
     * is closed; else a pop is tried; and only if nothing popped does the double-press exit logic
     * run.
     */
    @Override
    public void onBackPressed() {

        BaseMaterialFragment materialFragment = (BaseMaterialFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (materialFragment instanceof MySyllabusMeterPagerFragment && ((MySyllabusMeterPagerFragment) materialFragment).callBackHandle()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("All changes made will be discarded.")
                    .setCancelable(true)
                    .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                        }
                    });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    onPopBackStack();

                }
            });
            // This overrides the earlier setCancelable(true), so the dialog closes only through
            // its buttons and back cannot dismiss it.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            if (closeDrawer()) {
                boolean fragPop = onPopBackStack();
                if (!fragPop) {
                    // Example: a press at 0 s sets the flag and shows the toast; a press at 1.5 s
                    // finishes; a press at 2.5 s finds the flag already reset and shows the toast
                    // again.
                    if (shouldFinish) {

                        mHandler.removeCallbacks(cancelFinish);
                        finish();
                    } else {
                        shouldFinish = true;
                        mHandler.postDelayed(cancelFinish, 2000);
                        Toast.makeText(this, "Press again to exit.", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

        }
    }

    /**
     * Returns true only when it opened the drawer; it returns false when it showed the discard
     * dialog, popped something, or there is no drawer. With no drawer, the null check
     * short-circuits, so no pop is tried.
     */
    public boolean onNavigationIconClick() {
        BaseMaterialFragment materialFragment = (BaseMaterialFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        if (materialFragment instanceof MySyllabusMeterPagerFragment && ((MySyllabusMeterPagerFragment) materialFragment).callBackHandle()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("All changes made will be discarded.")
                    .setCancelable(true)
                    .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                        }
                    });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    onPopBackStack();

                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();

        } else if (mDrawerLayout == null || onPopBackStack()) {
            return false;
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the back action was handled. Pending transactions that were just executed
     * count as handled. Otherwise the launch fragment, if present, or else the fragment in
     * fragment_container gets the first chance to consume the pop. The stack is popped only when
     * more than one entry exists, so the last entry stays: with 2 entries it pops and returns
     * true, with 1 it returns the fragment's answer.
     */
    protected boolean onPopBackStack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.executePendingTransactions()) {
                OnlineTestLog.e("Somthing are processing");
                return true;
            }
            boolean isLaunchCreensEmpty = false;
            BaseMaterialFragment materialFragment = (BaseMaterialFragment) fragmentManager
                    .findFragmentById(R.id.fragment_container);

            BaseMaterialFragment launchScreensFragment = (BaseMaterialFragment) fragmentManager.findFragmentById(R.id.launchScreens);
            if (launchScreensFragment != null) {
                materialFragment = launchScreensFragment;
            }
            if (materialFragment != null) {
                isLaunchCreensEmpty = materialFragment.onPopBackStack();
            }
            if ((fragmentManager.getBackStackEntryCount() > 1) && (!isLaunchCreensEmpty)) {
                fragmentManager.popBackStack();
                return true;
            } else {
                return isLaunchCreensEmpty;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns false when it closed the drawer, meaning the press is used up; true tells the caller
     * to go on.
     */
    private boolean closeDrawer() {
        // When drawer open, only close it on back pressed, don't call popbackstack
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    public void lockDrawer() {
        if (mDrawerLayout != null) {
            // Keeps the drawer closed and stops the user from opening it by swiping.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
