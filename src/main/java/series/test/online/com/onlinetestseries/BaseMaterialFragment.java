/*
 * Base dialog fragment that gives each screen a shared toolbar header, a shared overflow menu and
 * shared navigation helpers. The lifecycle drives it in order: onAttach stores the activity,
 * onCreate builds the menu inflater, and onCreateView inflates the subclass layout. Then
 * onViewCreated wraps the view in a BaseFragmentViewHolder, runs the subclass hook, builds the
 * toolbar menu, applies the header and locks the host drawer. Header fields are written to and
 * read back from the instance-state Bundle next to subclass state through abstract hooks. Static
 * helpers send fragment replacement and back-stack pops through FragmentTransactionCapture.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import series.test.online.com.onlinetestseries.orders.MyOrderListFragment;
import series.test.online.com.onlinetestseries.orders.UploadDocumentsFragment;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.FragmentTransactionCapture;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.UiUtils;

/**
 * Implements Toolbar.OnMenuItemClickListener so toolbar taps reach the same onOptionsItemSelected
 * switch as the options menu, and listens to shared preferences so the cart badge can be rebuilt
 * while the view exists.
 */
public abstract class BaseMaterialFragment extends DialogFragment implements Toolbar.OnMenuItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Passed in all four animation slots by addToBackStack and the three-argument replace; it is
     * public and not final, so a reassignment changes every later call.
     */
    public static int NO_ANIMATION = -1;
    /**
     * Bundle key for hideMenuItemIds; the other private keys below each hold one header field
     * across recreation.
     */
    public static final String OVER_FLOW_HIDE_MENU_IDS = "over_flow_hide_menu_id";
    private static final String SHOW_LOGO = "base_show_logo_key";
    private static final String TITLE = "base_title_key";
    private static final String SUBTITLE = "base_subtitle_key";
    private static final String NAVIGATION_ICON_REG_ID = "base_navigation_icon_reg_id";
    private static final String SHOW_HAMBURGER_MENU = "SHOW_HAMBURGER_MENU";
    private static final String IS_CHILD_FRAGMENT = "is_child_fragment";
    /**
     * Only stored, saved and restored here; isChildFragment exposes it to callers.
     */
    private boolean childFragment;

    private FragmentActivity mActivity;
    /**
     * Built in onCreate from mActivity, which onAttach has already set, and handed to
     * onCreateOptionsMenu by invalidateOptionMenu.
     */
    private SupportMenuInflater menuInflater;
    private OnFragmentDialogDismissListener onFragmentDialogDismissListener;
    private BaseFragmentViewHolder fragmentViewHolder;
    private String title;
    private String subTitle;
    private boolean showLogo;
    private int navIconRegId;
    /**
     * Item ids removed from the overflow submenu every time the menu is rebuilt; null or empty
     * removes nothing.
     */
    private int[] hideMenuItemIds;
    private boolean showHamburgerMenu;
    /**
     * Reused by showLoadingDialog and always set to null by hideLoadingDialog, so the next show
     * builds a new dialog.
     */
    protected ProgressDialog progressDialog;
    private Handler mHandler;


    /**
     * Layout resource inflated by onCreateView; the toolbar features work only if it contains a
     * Toolbar with id toolBar.
     */
    public abstract int getFragmentLayout();

    public void resetMenu() {
    }

    @Override
    public void onDestroyView() {
        // Hides any loading dialog and unregisters the listener added in onViewCreated, so a later
        // cart_count change does not rebuild a menu for a destroyed view.
        super.onDestroyView();
        hideLoadingDialog();
        OnlineTestPreferences.getSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    public interface OnFragmentDialogDismissListener {
        /**
         * Receives the dismissed fragment itself, so one listener can serve several fragments.
         */
        void onDismiss(BaseMaterialFragment baseTVFragment);

    }

    public void setOnFragmentDialogDismissListener(OnFragmentDialogDismissListener onFragmentDialogDismissListener) {
        this.onFragmentDialogDismissListener = onFragmentDialogDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the fragment join the activity options menu callbacks as well as handling its own
        // toolbar.
        setHasOptionsMenu(true);
        menuInflater = new SupportMenuInflater(mActivity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OnlineTestPreferences.getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        // The holder must exist before invalidateOptionMenu and initializeToolBar, since both
        // check isToolbarExist and do nothing when it is null. The subclass hook runs first, so
        // header values it sets are applied here; the host is then cast to MainActivity to lock
        // its drawer.
        fragmentViewHolder = createFragmentViewHolder(view);
        onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        invalidateOptionMenu();
        initializeToolBar();
        ((MainActivity) mActivity).lockDrawer();
    }

    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable
            Bundle savedInstanceState) {
    }

    public void onDestroyFragmentViewHolder(BaseFragmentViewHolder baseFragmentViewHolder) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the cart_count key rebuilds the menu; invalidateOptionMenu then refreshes the cart
        // item through UiUtils when the filter menu is shown.
        if ("cart_count".equals(key)) {
            invalidateOptionMenu();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast to FragmentActivity and kept for the menu inflater, the navigation click handler
        // and the menu actions.
        this.mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Override to return a holder subclass that exposes more views; it is called once per view in
     * onViewCreated.
     */
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new BaseFragmentViewHolder(view);
    }

    @Override
    public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Final so that subclass state and header values are always restored together through
        // restoreInstanceState.
        super.onViewStateRestored(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    protected abstract void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle
            savedInstanceState);

    private void restoreInstanceState(Bundle savedInstanceState) {
        // On a first creation the Bundle is null, so nothing is restored and the fields keep the
        // values set by the setters.
        if (savedInstanceState != null) {
            onRestoreInstanceState(fragmentViewHolder, savedInstanceState);
            restoreHeaderValues(savedInstanceState);
            invalidateOptionMenu();
            initializeToolBar();
        }
    }

    private void restoreHeaderValues(Bundle savedInstanceState) {
        // Each read passes the current field as the default, so a missing key leaves the value
        // unchanged.
        showHamburgerMenu = savedInstanceState.getBoolean(SHOW_HAMBURGER_MENU, showHamburgerMenu);
        title = savedInstanceState.getString(TITLE, title);
        subTitle = savedInstanceState.getString(SUBTITLE, subTitle);
        navIconRegId = savedInstanceState.getInt(NAVIGATION_ICON_REG_ID, navIconRegId);
        showLogo = savedInstanceState.getBoolean(SHOW_LOGO, showLogo);
        // The key is always written by saveHeaderValues, even for a null array, so after a save
        // the field is replaced, possibly by null.
        if (savedInstanceState.containsKey(OVER_FLOW_HIDE_MENU_IDS)) {
            hideMenuItemIds = savedInstanceState.getIntArray(OVER_FLOW_HIDE_MENU_IDS);
        }
        childFragment = savedInstanceState.getBoolean(IS_CHILD_FRAGMENT, childFragment);

    }

    private void saveHeaderValues(Bundle outState) {
        outState.putBoolean(SHOW_HAMBURGER_MENU, showHamburgerMenu);
        outState.putString(TITLE, title);
        outState.putString(SUBTITLE, subTitle);
        outState.putBoolean(SHOW_LOGO, showLogo);
        outState.putInt(NAVIGATION_ICON_REG_ID, navIconRegId);
        // A null hideMenuItemIds is stored as null under the key, and restoring it gives null
        // again.
        outState.putIntArray(OVER_FLOW_HIDE_MENU_IDS, hideMenuItemIds);
        outState.putBoolean(IS_CHILD_FRAGMENT, isChildFragment());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Subclass state and header values are written before the superclass saves its own state,
        // all into the same Bundle.
        saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public abstract void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState);

    private void saveInstanceState(Bundle outState) {
        if (outState != null) {
            // The subclass gets the view holder, which is null if the view was never created.
            onSaveInstanceState(fragmentViewHolder, outState);
            saveHeaderValues(outState);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is told only after the superclass has handled the dismissal, and only if
        // one was set.
        if (onFragmentDialogDismissListener != null) {
            onFragmentDialogDismissListener.onDismiss(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the toolbar menu from scratch: it clears the items, sets this as the click listener
     * again, inflates through onCreateOptionsMenu and updates the cart item when the filter menu
     * is shown. It does nothing without a toolbar.
     */
    protected final void invalidateOptionMenu() {
        if (isToolbarExist()) {
            fragmentViewHolder.toolbar.getMenu().clear();
            fragmentViewHolder.toolbar.setOnMenuItemClickListener(this);
            onCreateOptionsMenu(fragmentViewHolder.toolbar.getMenu(), menuInflater);
            if (isShowFilterMenu())
                UiUtils.updateCartMenuItem(getActivity(), fragmentViewHolder.toolbar.getMenu());
        }
    }

    private boolean isToolbarExist() {
        // False before onViewCreated, after a holder is built from a layout without toolBar, or
        // when the view was never created.
        return fragmentViewHolder != null && fragmentViewHolder.toolbar != null;
    }


    public void setChildFragment(boolean childFragment) {
        this.childFragment = childFragment;
    }

    public boolean isChildFragment() {
        return childFragment;
    }

    public BaseFragmentViewHolder getFragmentViewHolder() {
        return fragmentViewHolder;
    }

    /**
     * Wraps a fragment root view and caches findViewById lookups by id.
     */
    public static class BaseFragmentViewHolder {
        public final Toolbar getToolbar() {
            return toolbar;
        }

        public Toolbar toolbar;
        private View rootView;
        private Map<Integer, View> viewMap;

        public BaseFragmentViewHolder(View rootView) {
            this.rootView = rootView;
            this.viewMap = new HashMap<>();
            // Looked up once here; toolbar stays null when the layout has no toolBar view.
            toolbar = (Toolbar) getViewById(R.id.toolBar);
        }

        public final View getRootView() {
            return rootView;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getViewById(int regId) {
            // A cache hit returns the stored view; a miss searches the root view. Missing views
            // are not cached, so a later call searches again.
            View view = viewMap.get(regId);
            if (view == null) {
                view = getRootView().findViewById(regId);
                if (view != null) {
                    viewMap.put(regId, view);
                }
            }
            return (T) view;
        }
    }

    /**
     * Reapplies the navigation click listener and icon. Example: navIconRegId 0 with no hamburger
     * gives the up icon, and -1 returns before any icon is set. showHamburgerMenu true replaces
     * any id with the three-bar icon. The click listener is set in every case.
     */
    private void changeNavigationIcon() {
        if (isToolbarExist()) {
            Toolbar toolbar = getFragmentViewHolder().getToolbar();
            toolbar.setNavigationOnClickListener(this.getOnClickListener());
            int navIconId = navIconRegId;
            if (showHamburgerMenu) {
                navIconId = R.drawable.material_three_bar;
            }
            // 0 means the default up icon, -1 means no navigation icon
            if (navIconId == 0) {
                navIconId = R.drawable.material_ic_up;
            } else if (navIconId == -1) {
                return;
            }
            toolbar.setNavigationIcon(navIconId);
        }
    }

    private void changeTitle() {
        if (isToolbarExist()) {
            // A null title is passed through as it is.
            getFragmentViewHolder().getToolbar().setTitle(title);
        }
    }

    private void changeSubTitle() {
        // A null subtitle is skipped, so a subtitle set earlier stays visible.
        if (isToolbarExist() && subTitle != null) {
            getFragmentViewHolder().getToolbar().setSubtitle(subTitle);
        }
    }

    private void changeLogo() {
        if (isToolbarExist() && showLogo) {
            // The drawable comes from getLogo, so subclasses change the logo by overriding that
            // method.
            getFragmentViewHolder().getToolbar().setLogo(getResources().getDrawable(getLogo()));
        }
    }

    /**
     * Applies every stored header field at once from onViewCreated; the public setters later
     * reapply only the field they change.
     */
    private void initializeToolBar() {

        changeNavigationIcon();
        changeLogo();
        changeTitle();
        changeSubTitle();
    }

    /**
     * Default logo used by changeLogo when showLogo is set.
     */
    protected int getLogo() {
        return R.drawable.name_logo;
    }

    /**
     * A new listener is made on each call. onPopBackStack is asked first, and only when it returns
     * false does the click fall back to onNavigationIconClick. Hosts other than MainActivity
     * ignore the click.
     */
    public View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof MainActivity) {
                    if (!onPopBackStack()) {
                        ((MainActivity) mActivity).onNavigationIconClick();
                    }
                }
            }
        };
    }

    /**
     * Override and return true to take the navigation click, for example to pop an inner stack.
     */
    public boolean onPopBackStack() {
        return false;

    }


    /**
     * The setters store the value so it survives recreation, then update the toolbar at once if it
     * exists.
     */
    public void setTitle(String title) {
        this.title = title;
        changeTitle();
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        changeSubTitle();
    }

    public void setNavigationIcon(int navIconRegId) {
        this.navIconRegId = navIconRegId;
        changeNavigationIcon();
    }

    public void setShowHamburgerMenu(boolean showHamburgerMenu) {
        this.showHamburgerMenu = showHamburgerMenu;
        changeNavigationIcon();
    }


    /**
     * Menu hooks read by onCreateOptionsMenu, where the filter menu takes precedence over the
     * calculator, then the overflow menu, then nothing.
     */
    protected boolean isShowCalculator() {
        return false;
    }

    protected boolean isShowOverFlowMenu() {
        return true;
    }

    protected boolean isShowFilterMenu() {
        return false;
    }

    protected boolean isShowShareMenu() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Example: a subclass returning true from both isShowFilterMenu and isShowCalculator takes
        // the filter branch, which shows the filter and cart items, hides the calculator and
        // leaves the overflow item as inflated. Share visibility is decided on its own, after
        // these branches.
        if (isToolbarExist()) {
            inflater.inflate(R.menu.material_overflow_menu, menu);
            MenuItem overflowMenu = menu.findItem(R.id.over_flow_item);
            MenuItem educationMenu = menu.findItem(R.id.edu_list_filter);
            MenuItem cartMenu = menu.findItem(R.id.cart_menu);
            MenuItem calculatorMenu = menu.findItem(R.id.calculator);
            MenuItem shareAppMenu = menu.findItem(R.id.share_app);

            if (isShowFilterMenu()) {
                educationMenu.setVisible(true);
                cartMenu.setVisible(true);
                calculatorMenu.setVisible(false);
            } else if (isShowCalculator()) {
                educationMenu.setVisible(false);
                cartMenu.setVisible(false);
                calculatorMenu.setVisible(true);
                overflowMenu.setVisible(false);
            } else if (isShowOverFlowMenu()) {
                educationMenu.setVisible(false);
                cartMenu.setVisible(false);
                calculatorMenu.setVisible(false);
                overflowMenu.setVisible(true);
            } else {
                educationMenu.setVisible(false);
                cartMenu.setVisible(false);
                calculatorMenu.setVisible(false);
                overflowMenu.setVisible(false);
            }

            if (isShowShareMenu()) {
                shareAppMenu.setVisible(true);
            } else {
                shareAppMenu.setVisible(false);
            }

            // Each id in hideMenuItemIds is removed from the overflow item's submenu after
            // inflation, so a hidden item comes back only if the array no longer holds it.
            if (overflowMenu != null && hideMenuItemIds != null && hideMenuItemIds.length > 0) {
                for (int resId : hideMenuItemIds) {
                    overflowMenu.getSubMenu().removeItem(resId);
                }
            }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return this.onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dashboard, profile, orders and documents open through CommonUtils.addFragment, settings
        // through addToBackStack into fragment_container, and both share ids call shareApp.
        // Unmatched ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_item_dashboard:
                CommonUtils.addFragment(new DashboardFragment(), mActivity);
                return true;
            case R.id.menu_item_profile:
                CommonUtils.addFragment(new StudenProfileFragment(), mActivity);
                return true;
            case R.id.menu_item_setting:
                SettingFragment settingFragment = new SettingFragment();
                addToBackStack(mActivity, settingFragment);
                return true;
            case R.id.menu_item_share:
                CommonUtils.shareApp(mActivity);
                return true;
            case R.id.menu_item_myorder:
                CommonUtils.addFragment(new MyOrderListFragment(), mActivity);
                return true;
            case R.id.menu_item_mydocument:
                CommonUtils.addFragment(new UploadDocumentsFragment(), mActivity);
                return true;

            case R.id.share_app:
                CommonUtils.shareApp(mActivity);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is handled; a grant shows a toast and starts intentToCall, while an
        // empty or denied result only shows a toast.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getActivity().getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                    CommonUtils.intentToCall(getActivity());

                } else {

                    Toast.makeText(getActivity().getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * Does nothing when the activity is null, and otherwise uses its support fragment manager.
     */
    public static void addToBackStack(FragmentActivity mActivity, BaseMaterialFragment baseTVFragment) {
        if (mActivity == null) {
            return;
        }
        addToBackStack(mActivity.getSupportFragmentManager(), baseTVFragment);
    }

    public static void addToBackStack(FragmentManager sFragmentManager, BaseMaterialFragment
            targetFragment) {
        // Uses fragment_container as the container id for the replacement.
        addToBackStack(sFragmentManager, targetFragment, R.id.fragment_container);
    }

    /**
     * Here @link resId indicates replacing fragment layout id.
     */
    public static void addToBackStack(FragmentManager sFragmentManager, BaseMaterialFragment
            targetFragment, int resId) {
        // Every animation slot gets NO_ANIMATION and the transaction is added to the back stack.
        replace(sFragmentManager, resId, targetFragment, NO_ANIMATION, NO_ANIMATION, NO_ANIMATION, NO_ANIMATION, true);
    }

    /**
     * Here @link resId indicates replacing fragment layout id.
     */
    public static void replace(FragmentManager sFragmentManager, int resId,
                               BaseMaterialFragment targetFragment) {
        replace(sFragmentManager, resId, targetFragment, NO_ANIMATION, NO_ANIMATION,
                NO_ANIMATION, NO_ANIMATION, false);
    }

    /**
     * Here @link resId indicates replacing fragment layout id.
     */
    public static void replace(FragmentManager sFragmentManager, int resId,
                               BaseMaterialFragment targetFragment, boolean addToBackStack) {
        if (addToBackStack) {
            replace(sFragmentManager, resId, targetFragment, NO_ANIMATION, NO_ANIMATION,
                    NO_ANIMATION, NO_ANIMATION, true);
        } else {
            // This path passes 0 for all four animations, not NO_ANIMATION.
            replace(sFragmentManager, resId, targetFragment, 0, 0, 0, 0, false);
        }
    }

    /**
     * Here @link resId indicates replacing fragment layout id.
     */
    public static void replace(FragmentManager sFragmentManager, int resId,
                               BaseMaterialFragment targetFragment,
                               int enter, int exit, int popEnter, int popExit,
                               boolean addToBackStack) {
        // A null manager skips the transaction without error.
        if (sFragmentManager != null) {
            FragmentTransactionCapture.replace(sFragmentManager, resId, targetFragment, enter, exit, popEnter, popExit, addToBackStack);
        }
    }

    /**
     * ---------------------------------
     * Generic Pop Back Stack Operations
     * ---------------------------------
     */
    public static void popBackStack(FragmentManager sFragmentManager) {
        if (sFragmentManager != null) {
            try {
                // Any exception thrown by the pop is caught and ignored, so callers never see a
                // failure.
                sFragmentManager.popBackStack();
            } catch (Exception ignore) {
            }
        }
    }


    public static void popBackStackTo(FragmentManager mFragmentManager, FragmentManager.BackStackEntry targetBackStackEntry) {
        // POP_BACK_STACK_INCLUSIVE also pops the target entry itself, not just the entries above
        // it.
        FragmentTransactionCapture.popBackStackTo(mFragmentManager, targetBackStackEntry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public ProgressDialog showLoadingDialog(final Context context, final String message) {
        try {
            // The dialog is created once and reused; later calls only change its message and show
            // it again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context, R.style.progressDialog);
            }
            // Not cancelable, so only hideLoadingDialog or onDestroyView can close it.
            progressDialog.setCancelable(false);

            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {

        }

        // Returns the field, which stays null if building the dialog threw.
        return progressDialog;
    }

    public void hideLoadingDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {

                // Dismisses only while the activity is not finishing. The finally block still
                // clears the reference in every case, even when dismiss was skipped or threw.
                if (!getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (final Exception e) {
        } finally {
            progressDialog = null;
        }
    }

}
