/*
 * Drives the dashboard screen. When the view holder is created, a dashboard POST is queued with
 * this fragment as its Volley listener. onResponse parses the reply into responseObject,
 * handleDashboardResponse may first show an app-update dialog, and setData then fills the view
 * holder, builds the menu grid from server flags, caches profile fields in preferences and raises
 * any pending popups. Taps arrive through onClick, onItemClick and the drill callbacks, and each
 * opens another fragment with addToBackStack or sends a side request. Those side requests cover
 * last login, subscriptions, cart, state choice and drill activation, and they share the loading
 * dialog and fields such as responseObject, email, isFirstVisit, quickAction, selectedLeafPackage
 * and ids.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.adapter.DashboardRecyclerViewAdapter;
import series.test.online.com.onlinetestseries.bookmarklist.MyBookmarkListSubjectsPager;
import series.test.online.com.onlinetestseries.drilltest.DrillTestData;
import series.test.online.com.onlinetestseries.drilltest.DrillTestRecyclerViewAdapter;
import series.test.online.com.onlinetestseries.learningindex.MyLearningIndexSubjectPager;
import series.test.online.com.onlinetestseries.loginsignup.EmailIdGetVerificationFragment;
import series.test.online.com.onlinetestseries.model.LeafPackage;
import series.test.online.com.onlinetestseries.model.PartialCourse;
import series.test.online.com.onlinetestseries.model.TalentexData;
import series.test.online.com.onlinetestseries.model.WraperDetail;
import series.test.online.com.onlinetestseries.orders.UploadDocumentsFragment;
import series.test.online.com.onlinetestseries.revisionlist.MyRevisionListSubjectsPager;
import series.test.online.com.onlinetestseries.store.CheckoutFragment;
import series.test.online.com.onlinetestseries.store.EduStoreListingFragment;
import series.test.online.com.onlinetestseries.syllabusmeter.MySyllabusMeterPagerFragment;
import series.test.online.com.onlinetestseries.testreport.MyTestReportPagerFragment;
import series.test.online.com.onlinetestseries.testscheduler.MyTestSchedulerPagerFragment;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.MessageShowOkCancelDialog;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.PositionedDialog.ActionItem;
import series.test.online.com.onlinetestseries.utils.PositionedDialog.QuickAction;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Showing user's Dashboard. It shows the options enabled by the server like Sample Mocks & Past Papers, My Package,
 * Edustore, My Test Report, My Queries etc.
 */
public class DashboardFragment extends BaseMaterialFragment
        implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener,
        MessageShowOkCancelDialog.DialogClickListener,
        DashboardRecyclerViewAdapter.DashboardItemCallBack, DrillTestRecyclerViewAdapter.DrillTestCallBack {

    /**
     * Read from the "first_time" argument in onCreate. It gates the last-login update, the
     * app-update dialog and the nurture popup. handleDashboardResponse clears it once the update
     * dialog is shown, and either button of the nurture popup clears it too.
     */
    private boolean isFirstVisit;
    private ProgressDialog pDialog;
    /**
     * Holds the last successfully parsed dashboard reply. onCreate seeds it with an empty object,
     * so the click handlers that read it before the first reply get empty results instead of a
     * null dereference.
     */
    private JSONObject responseObject;
    /**
     * Tags passed to addToRequestQueue together with each request; every request type below uses
     * one of these values.
     */
    private String ID_REGISTER_TOKEN = "fcm_token";
    private static String ID_DASHBOARD_API = "dashboardAPI";
    private String ID_TALLENTEX_API = "tallent_api";
    private String ID_WHATSAPP_API = "tallent_api";
    private String ID_LAST_UPDATE_API = "last_login_update_api";
    private static final String CART_ADD_REMOVE_ID = "cart_add_remove_id";
    private static final String ID_STATE_NTSE = "state_ntse";
    private String profileImageUrl;
    /**
     * Starts as "" so the chat and verification screens never get null. setData replaces it from
     * user_info only when the server sends a non-empty email, and a literal "null" becomes "".
     */
    String email = "";
    /**
     * Stays null until setData finds a mobile_number; onClick substitutes "" when handing it to
     * support chat.
     */
    private String mobNumber;
    private String userName;
    /**
     * Popup listing every enrolled course after the first. setData creates it only when
     * courses_enrolled is non-empty, so tapping ll_more_less does nothing before then.
     */
    QuickAction quickAction;
    PartialPackageCongratsDialog partialPackageDialog;
    TalentexListingPopup talentexListingPopup;
    /**
     * Set in onAttach and used by almost every call in place of getActivity(). onCreate already
     * reads it for the status-bar colour, which relies on onAttach running before onCreate.
     */
    private static FragmentActivity mActivity;
    private boolean isTallentexUser;
    /**
     * Collects every package id the cart API reports back. Nothing shown here clears it, and the
     * whole set is handed to CheckoutFragment.
     */
    private HashSet<String> mCartAddedIdSet = new HashSet<>();
    /**
     * Filled by the radio group in the state dialog and read by hitUpdateStateNtseApi's getParams.
     * A radio button therefore has to be checked before Submit sends that request.
     */
    private LeafPackage selectedLeafPackage = null;
    DrillMockTestDialog drillMockTestDialog;
    /**
     * Comma-joined package ids built by showPackageUpgradeBuyDialog and sent to the cart API when
     * its OK button is pressed.
     */
    StringBuilder ids;

    public DashboardFragment() {
        // These base-class setters configure the toolbar before the fragment is attached: a fixed
        // title, navigation icon -1 and no hamburger menu.
        setTitle("TestMyPrep");
        setNavigationIcon(-1);
        setShowHamburgerMenu(false);
    }

    @Override
    public int getFragmentLayout() {
        // Inflated by the base class. Every id looked up in DashboardFragmentViewHolder must exist
        // in this layout.
        return R.layout.material_dashboard;
    }

    @Override
    protected boolean isShowShareMenu() {
        return true;
    }

    /**
     * Nothing is restored. Recreating the view runs onFragmentViewHolderCreated again, which
     * reloads the whole dashboard from the server.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder holder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder holder, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty object rather than null, so onClick can call optString and has on it before any
        // reply arrives.
        responseObject = new JSONObject();
        // setStatusBarColor only exists from API 21, so older devices keep the theme's default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // let the window draw the status bar background in the theme colour
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mActivity.getResources().getColor(R.color.dark_theme));
        }
        Bundle args = getArguments();
        if (args != null) {
            // The argument is optional; when it is missing or there are no arguments, isFirstVisit
            // keeps its default of false.
            isFirstVisit = args.containsKey("first_time") ? args.getBoolean("first_time") : false;
        }
        // Only a first visit reports the login time to the server.
        if (isFirstVisit) {
            hitLastLoginUpdate();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view handled here gets this fragment as its listener in
        // onFragmentViewHolderCreated.
        DashboardFragmentViewHolder viewHolder = (DashboardFragmentViewHolder) getFragmentViewHolder();
        if (v.getId() == R.id.tv_email_verify) {
            BaseMaterialFragment baseMaterialFragment = new EmailIdGetVerificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            baseMaterialFragment.setArguments(bundle);
            addToBackStack(mActivity, baseMaterialFragment);
        } else if (v.getId() == R.id.ll_more_less) {
            // quickAction exists only after setData saw at least one enrolled course. The label
            // switches to "less" while the popup is open, and the popup's dismiss listener
            // switches it back to "+N more".
            if (quickAction != null) {
                ((DashboardFragmentViewHolder) getFragmentViewHolder()).tvMoreOrLessCourses.setText("less");
                ((DashboardFragmentViewHolder) getFragmentViewHolder()).ivMoreLess.setImageResource(R.drawable.ic_expand_less_black_24dp);
                quickAction.show(v);
            }
        } else if (v.getId() == R.id.upload_doc_notification) {
            // setData sets this tag: true when is_doc_required asks for documents, false for the
            // plain profile-update prompt. True opens the upload screen and false opens the
            // profile.
            boolean isDocumentRequired = (boolean) v.getTag();
            if (isDocumentRequired) {
                BaseMaterialFragment baseMaterialFragment = new UploadDocumentsFragment();
                addToBackStack(mActivity, baseMaterialFragment);
            } else {
                BaseMaterialFragment baseMaterialFragment = new StudenProfileFragment();
                addToBackStack(mActivity, baseMaterialFragment);
            }
        } else if (v.getId() == R.id.upgrade_button) {
            try {
                // The partial course list is rebuilt from the stored reply on every tap. The
                // dialog's upgrade callback passes the chosen package ids straight to
                // CheckoutFragment.
                if (responseObject != null && responseObject.has("courses_partially_enrolled") &&
                        responseObject.optJSONArray("courses_partially_enrolled") != null) {
                    List<PartialCourse> partialCourseList = new ArrayList<>();
                    JSONArray partialEnrolledarray = responseObject.getJSONArray("courses_partially_enrolled");
                    for (int i = 0; i < partialEnrolledarray.length(); i++) {
                        JSONObject jsonObject = partialEnrolledarray.getJSONObject(i);
                        PartialCourse partialCourse = new PartialCourse(jsonObject);
                        partialCourseList.add(partialCourse);
                    }
                    PartialPackageUpgradeDialog dialog = new PartialPackageUpgradeDialog(mActivity, new PartialPackageUpgradeDialog.OnUpgradeClickListener() {
                        @Override
                        public void onUpgrade(HashSet<String> selectedIdSet) {
                            BaseMaterialFragment fragment = new CheckoutFragment();
                            ((CheckoutFragment) fragment).setCartItemsList(selectedIdSet);
                            addToBackStack(mActivity, fragment);
                        }
                    }, partialCourseList);
                    dialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (v.getId() == R.id.iv_tallentex_cross) {
            // Hides the strip only for the current view; the next setData shows it again if
            // show_tallentex_strip is still 1.
            viewHolder.llTallentexStrip.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_tallentex_user_strip) {
            // isTallentexUser comes from user_type in setData. Such users go straight to their
            // packages with the tallentex flag; other users get a confirm dialog whose OK leads to
            // onOkClick.
            if (isTallentexUser) {
                BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("clickedActionMode", 1);
                bundle.putBoolean("tallentex", true);
                fragmentToLaunch.setArguments(bundle);
                addToBackStack(mActivity, fragmentToLaunch);
            } else {
                // Before a successful reply, responseObject is empty and optString gives "", so
                // the confirm dialog is not shown.
                if (responseObject.optString("status").equalsIgnoreCase("success")) {
                    MessageShowOkCancelDialog messageShowOkCancelDialog = new MessageShowOkCancelDialog(getActivity(), this, responseObject.optString("tallentex_popup_message"), responseObject.optString("tallentex_popup_title"));
                    messageShowOkCancelDialog.show();
                }
            }
        } else if (v.getId() == R.id.fab_chat) {

            // Null profile fields are replaced with "", so the chat helper always receives three
            // non-null strings.
            CommonUtils.supportChatStart(mActivity, mobNumber == null ? "" : mobNumber, email == null ? "" : email, userName == null ? "" : userName);
            CommonUtils.pushCustomEvent(mActivity, "support_button_pressed", "Support Button Pressed");
        } else if (v.getId() == R.id.userIconImage) {
            BaseMaterialFragment baseMaterialFragment = new StudenProfileFragment();
            addToBackStack(mActivity, baseMaterialFragment);
        } else if (v.getId() == R.id.tv_whatsapp_subscription) {
            hitWhatsappSubscriptionApi();
        }
    }

    @Override
    public void onItemClick(final Type type) {
        // Each Type comes from the tile the adapter reported.
        switch (type) {
            case FREE_TEST:
                BaseMaterialFragment fragmentToLaunch = FreeTestPackageListingFragment.newInstance(true);
                Bundle bundle = new Bundle();
                bundle.putInt("clickedActionMode", 0);
                fragmentToLaunch.setArguments(bundle);
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case MY_PACKAGE:
                fragmentToLaunch = new MyPackagePagerFragment();
                bundle = new Bundle();
                bundle.putInt("clickedActionMode", 1);
                bundle.putBoolean("tallentex", false);
                fragmentToLaunch.setArguments(bundle);
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case EDUSTORE:
                fragmentToLaunch = new EduStoreListingFragment();
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case REVISION_LIST:

                fragmentToLaunch = new MyRevisionListSubjectsPager();
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case BOOKMARK_LIST:

                fragmentToLaunch = new MyBookmarkListSubjectsPager();
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case TEST_SCHEDULER:
                fragmentToLaunch = new MyTestSchedulerPagerFragment();
                bundle = new Bundle();
                bundle.putBoolean("tallentex", false);
                fragmentToLaunch.setArguments(bundle);
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case TEST_REPORT:
                fragmentToLaunch = new MyTestReportPagerFragment();
                bundle = new Bundle();
                bundle.putBoolean("tallentex", false);
                fragmentToLaunch.setArguments(bundle);
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case SYLLABUS_METER:
                fragmentToLaunch = new MySyllabusMeterPagerFragment();
                bundle = new Bundle();
                bundle.putBoolean("tallentex", false);
                fragmentToLaunch.setArguments(bundle);
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case LEARNING_INDEX:
                fragmentToLaunch = new MyLearningIndexSubjectPager();
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case CLASSROOM:
                fragmentToLaunch = new ClassroomActivationFragment();
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case TALLENTEX:
                fragmentToLaunch = new series.test.online.com.onlinetestseries.classroomtallentex.TallentexActivationFragment();
                addToBackStack(mActivity, fragmentToLaunch);
                return;
            case QUERIES:
                addToBackStack(mActivity, new EnquirySupportFragment());
                return;
            default:
                return;
        }
    }

    @Override
    public void onOkClick() {
        // Runs when the user confirms the dialog raised from the tallentex strip in onClick.
        hitTallentexSubscriptionApi();
    }

    @Override
    public void onDrillActivateClick(DrillTestData data) {
        // Compares the activation flag as text ignoring case. "yes" opens the already activated
        // package by id; anything else calls the activation endpoint named by the tile's button
        // URL.
        if (data.getIsActivated().equalsIgnoreCase("yes")) {
            BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("clickedActionMode", 1);
            bundle.putString("packageId", data.getId());
            fragmentToLaunch.setArguments(bundle);
            addToBackStack(mActivity, fragmentToLaunch);
        } else {
            hitActivateDrillTestApi(data.getId(), data.getActivateButtonUrl());
        }
    }

    @Override
    public void onDrillLearnMoreClick(DrillTestData data) {
        // The learn-more URL travels to DrillTestFragment under the "url" argument.
        BaseMaterialFragment fragmentToLaunch = new DrillTestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", data.getLearnmoreButtonUrl());
        fragmentToLaunch.setArguments(bundle);
        addToBackStack(mActivity, fragmentToLaunch);
    }

    //hit API to init last login time
    private void hitLastLoginUpdate() {
        //Initialize volley request
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.UPDATE_USER_LAST_LOGIN,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.lastLoginUpdateParams(mActivity);
            }

        };
        // Caching is off so every login update reaches the server. DefaultRetryPolicy gives a 90 s
        // first timeout, up to 5 retries and the default backoff multiplier. Both listeners are
        // empty, so success and failure are equally silent.
        getRequest.setShouldCache(false);
        int socketTimeout = 90000; //90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(getRequest, ID_LAST_UPDATE_API);
    }

    //hit API to subscribe user for tallentex
    private void hitTallentexSubscriptionApi() {
        // The dialog is shown before the request is queued, and both listeners hide it, so every
        // outcome clears it.
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        //Initialize volley request
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.TALLENTEX_SUBSCRIPTION_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        try {
                            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                            JSONObject jsonObject = new JSONObject(response);
                            // The shared validator runs first and only then is status checked. On
                            // success the user sees the server's msg and lands on the packages
                            // screen with the tallentex flag set.
                            if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                                if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {

                                    Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                    BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("clickedActionMode", 1);
                                    bundle.putBoolean("tallentex", true);
                                    fragmentToLaunch.setArguments(bundle);
                                    addToBackStack(mActivity, fragmentToLaunch);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.tallentexSubscriptionParams(mActivity);
            }

        };
        getRequest.setShouldCache(false);
        int socketTimeout = 90000; //90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(getRequest, ID_TALLENTEX_API);
    }

    //hit API to subscribe user for whatsapp
    private void hitWhatsappSubscriptionApi() {
        // Same request pattern as the tallentex subscription: a loading dialog, 90 s timeout with
        // 5 retries, and a dialog hidden in both listeners.
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        //Initialize volley request
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.WHATSAPP_SUBSCRIPTION_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        try {
                            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                            JSONObject jsonObject = new JSONObject(response);
                            if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                                if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {

                                    Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                    DashboardFragmentViewHolder viewHolder = (DashboardFragmentViewHolder) getFragmentViewHolder();
                                    // After a successful opt-in the prompt and its divider are
                                    // hidden, and "whatsapp_subs" is set to false, matching what
                                    // setData stores when the prompt is off.
                                    viewHolder.tvWhatsappSubscription.setVisibility(View.GONE);
                                    viewHolder.viewEmailVerifyWhatsappSubsDevider.setVisibility(View.GONE);
                                    OnlineTestPreferences.putBoolean(mActivity, "whatsapp_subs", false);

                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The subscription action sent with the request is always "OPT_IN".
                return PostParameters.setWhatsappSubscriptionParams(mActivity, "OPT_IN");
            }

        };
        getRequest.setShouldCache(false);
        int socketTimeout = 90000; //90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(getRequest, ID_WHATSAPP_API);
    }

    /**
     * Shared error listener for the dashboard, cart, state and drill-activation requests. It
     * clears the loading dialog, then hands the VolleyError to the common handler for display.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        new VolleyResponseErrorHandler(mActivity).handleError(error);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored in a static field that onCreate and all request callbacks read.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        if (mActivity == getActivity()) {
            mActivity = null;
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the loading dialog so it does not outlive the fragment when a request is still in
        // flight.
        hideLoadingDialog();
    }

    @Override
    public void onResponse(final String response) {
        hideLoadingDialog();
        OnlineTestLog.d(String.format(" Response handled: (%s)", response));
        try {
            // Assigned before the mActivity check, so onClick sees the newest reply even when
            // rendering is skipped. A body that is not JSON throws here and leaves the previous
            // responseObject in place.
            responseObject = new JSONObject(response);
            if (mActivity == null) {
                return;
            }
            handleDashboardResponse(responseObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleDashboardResponse(final JSONObject responseObject) {
        // On a first visit with an update available, rendering waits until a button in the update
        // dialog is pressed. isFirstVisit is cleared right away, so the later setData call sees
        // false and skips the nurture popup.
        if (isFirstVisit && responseObject.optBoolean("isUpdateAvailable")) {
            AlertDialogHelper.showAppUpdateDialog(mActivity, responseObject.optString("appUpdateTitle"),
                    responseObject.optString("appUpdateMessage"), responseObject.optBoolean("isUpdateRequired"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setData(responseObject);
                        }
                    });
            isFirstVisit = false;
        } else {
            setData(responseObject);

        }
    }

    private void setData(JSONObject responseObject) {
        final DashboardFragmentViewHolder viewHolder = (DashboardFragmentViewHolder) getFragmentViewHolder();
        // Everything below runs only when the shared validator accepts the reply. A reply whose
        // status is not "success" goes to the status dialog at the end.
        if (ValidationUtils.validateVolleyResponse(responseObject, mActivity)) {
            if (responseObject.optString("status").equalsIgnoreCase("success")) {

                viewHolder.mainDashboardRL.setVisibility(View.VISIBLE);
                // A JSON null comes back from optString as the text "null", so that text is mapped
                // to "" before the name is shown and stored.
                userName = responseObject.optString("name").equals("null") ? "" : responseObject.optString("name");
                String shareText = responseObject.optString("share_text");
                String rateTitle = responseObject.optString("rate_title");
                String rateSubTitle = responseObject.optString("rate_sub_title");
                //Store flag for updated share text from server
                if (!TextUtils.isEmpty(shareText)) {
                    OnlineTestPreferences.putString(mActivity, "share_text", shareText);
                }
                //Store flag for updated rate us popup title from server
                if (!TextUtils.isEmpty(rateTitle)) {
                    OnlineTestPreferences.putString(mActivity, "rate_title", rateTitle);
                }
                //Store flag for updated rate us popup description from server
                if (!TextUtils.isEmpty(rateSubTitle)) {
                    OnlineTestPreferences.putString(mActivity, "rate_sub_title", rateSubTitle);
                }
                JSONObject jsonObjectUserInfo = responseObject.optJSONObject("user_info");
                if (jsonObjectUserInfo != null && !TextUtils.isEmpty(jsonObjectUserInfo.optString("email"))) {
                    email = jsonObjectUserInfo.optString("email").equals("null") ? "" : jsonObjectUserInfo.optString("email");
                }
                if (jsonObjectUserInfo != null && !TextUtils.isEmpty(jsonObjectUserInfo.optString("mobile_number"))) {
                    mobNumber = jsonObjectUserInfo.optString("mobile_number").equals("null") ? "" : jsonObjectUserInfo.optString("mobile_number");
                }
                // Cached for other screens. mobNumber can still be null here if no reply so far
                // has carried a mobile number.
                OnlineTestPreferences.putString(mActivity, "name", userName);
                OnlineTestPreferences.putString(mActivity, "email", email);
                OnlineTestPreferences.putString(mActivity, "mobile_number", mobNumber);
                profileImageUrl = responseObject.optString("profile_image");
                if (responseObject.has("email_verification_required") && responseObject.optString("email_verification_required")
                        .equalsIgnoreCase("yes")) {
                    viewHolder.tvEmailVerify.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvEmailVerify.setVisibility(View.GONE);
                }
                // The stored "whatsapp_subs" flag always mirrors whether the subscription prompt
                // is visible.
                if (responseObject.has("enable_whatsapp_subscription") && responseObject.optString("enable_whatsapp_subscription").equalsIgnoreCase("yes")) {
                    viewHolder.tvWhatsappSubscription.setVisibility(View.VISIBLE);
                    OnlineTestPreferences.putBoolean(mActivity, "whatsapp_subs", true);
                } else {
                    viewHolder.tvWhatsappSubscription.setVisibility(View.GONE);
                    OnlineTestPreferences.putBoolean(mActivity, "whatsapp_subs", false);
                }

                if (responseObject.has("show_whatsapp") && responseObject.optBoolean("show_whatsapp")) {
                    OnlineTestPreferences.putBoolean(mActivity, "whatsapp_subs_enable", true);
                } else {
                    OnlineTestPreferences.putBoolean(mActivity, "whatsapp_subs_enable", false);
                }

                if (responseObject.has("dnd_sms") && responseObject.optBoolean("dnd_sms")) {
                    OnlineTestPreferences.putBoolean(mActivity, "sms_subs", true);
                } else {
                    OnlineTestPreferences.putBoolean(mActivity, "sms_subs", false);
                }

                OnlineTestPreferences.putString(mActivity, "terms_condition", responseObject.optString("term_condition_url"));

                // The divider only makes sense between two visible prompts, so it needs both email
                // verification and the subscription prompt to be "yes".
                if (responseObject.has("email_verification_required") && responseObject.optString("email_verification_required")
                        .equalsIgnoreCase("yes") && responseObject.has("enable_whatsapp_subscription")
                        && responseObject.optString("enable_whatsapp_subscription")
                        .equalsIgnoreCase("yes")) {
                    viewHolder.viewEmailVerifyWhatsappSubsDevider.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.viewEmailVerifyWhatsappSubsDevider.setVisibility(View.GONE);
                }
                // Tiles are added in this fixed order and laid out three per row. For example,
                // sample_test=1, edustore=1 and show_ccp=true give the row FREE_TEST, EDUSTORE,
                // CLASSROOM. A missing menu_grid_list leaves only the ccp and tallentex tiles
                // possible.
                JSONObject menuGridJsonObject = responseObject.optJSONObject("menu_grid_list");
                ArrayList<DashboardRecyclerViewAdapter.DashboardItem> dashboardItemList = new ArrayList<>();

                if (menuGridJsonObject != null && menuGridJsonObject.optInt("sample_test") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("Sample Mocks & Past Papers", R.drawable.ic_free_test, Type.FREE_TEST));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("my_package") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Package(s)", R.drawable.my_package, Type.MY_PACKAGE));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("edustore") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("EduStore", R.drawable.edu_store, Type.EDUSTORE));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("revision_list") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Revision List", R.drawable.ic_revision_list, Type.REVISION_LIST));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("bookmark_list") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Bookmark List", R.drawable.ic_bookmark_list, Type.BOOKMARK_LIST));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("test_schedule") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Test Scheduler", R.drawable.ic_test_scheduler, Type.TEST_SCHEDULER));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("my_test_report") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Test Report", R.drawable.ic_test_report, Type.TEST_REPORT));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("syllabus_meter") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Syllabus Meter", R.drawable.ic_syllabus_meter, Type.SYLLABUS_METER));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("learning_index") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Learning Index", R.drawable.ic_learning_index, Type.LEARNING_INDEX));
                }
                if (menuGridJsonObject != null && menuGridJsonObject.optInt("doubt_query") == 1) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem("My Queries", R.drawable.ic_query, Type.QUERIES));
                }
                if (responseObject.has("show_ccp") && responseObject.optBoolean("show_ccp")) {
                    // The labels of these two tiles come from the server text instead of fixed
                    // strings.
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem(responseObject.optString("ccp_text"), R.drawable.ic_classroom, Type.CLASSROOM));
                }
                if (responseObject.has("show_tallentex") && responseObject.optBoolean("show_tallentex")) {
                    dashboardItemList.add(new DashboardRecyclerViewAdapter.DashboardItem(responseObject.optString("tallentex_text"), R.drawable.ic_tallentex, Type.TALLENTEX));
                }
                if (responseObject.optInt("show_tallentex_strip") == 1) {
                    viewHolder.llTallentexStrip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.llTallentexStrip.setVisibility(View.GONE);
                }
                if (responseObject.optString("user_type").equalsIgnoreCase("tallentex_user")) {
                    isTallentexUser = true;
                } else {
                    isTallentexUser = false;
                }
                // The strip message is rendered as HTML, so server markup such as bold text shows
                // as styling.
                viewHolder.tvStripTallentex.setText(Html.fromHtml(responseObject.optString("tallentex_strip_msg")));
                OnlineTestPreferences.putString(mActivity, "profileImageUrl", profileImageUrl);
                if (!TextUtils.isEmpty(profileImageUrl)) {
                    // Both Picasso caches are skipped so a changed profile picture appears at
                    // once. user_pic covers both the loading state and a failed download.
                    Picasso.get().load(profileImageUrl).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.user_pic).error(R.drawable.user_pic).into(viewHolder.userIconImage);
                }
                viewHolder.loggedUserName.setText(userName);
                final JSONArray jsonArray = responseObject.optJSONArray("courses_enrolled");
                try {
                    // The upgrade button appears only when courses_partially_enrolled is a
                    // non-empty array; onClick rebuilds the same list from responseObject when it
                    // is tapped.
                    if (responseObject.has("courses_partially_enrolled") && responseObject.optJSONArray("courses_partially_enrolled") != null &&
                            responseObject.getJSONArray("courses_partially_enrolled").length() > 0) {
                        viewHolder.upgradePackageBtn.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.upgradePackageBtn.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // With profile_complete true, paid users get the update alert with no "Update
                // Later" button. Unpaid users get the tappable notification with tag false
                // instead.
                if (responseObject.optBoolean("profile_complete")) {
                    if (responseObject.optBoolean("paid_user")) {
                        showAlertMsg(true, mActivity);
                    } else {
                        viewHolder.updateTextNotification.setText(mActivity.getResources().getString(R.string.dashboard_update_profile_text));
                        viewHolder.updateTextNotification.setTag(false);
                        viewHolder.updateTextNotification.setVisibility(View.VISIBLE);
                        // These two ifs are independent, so with both flags true the drill dialog
                        // and then the partial dialog are both shown.
                        if (responseObject != null && responseObject.optBoolean("partial_package_assigned") &&
                                responseObject.optBoolean("drill_package_assigned")) {
                            showDrillPackageCongratsDialog(responseObject);
                        }
                        if (responseObject != null && responseObject.optBoolean("partial_package_assigned")) {
                            showPartialPackageCongratsDialog(responseObject);
                        }
                    }
                } else {
                    // This is an else-if chain, so at most one popup appears. The last branch
                    // replays the message StudenProfileFragment was given via showAlertMsg,
                    // wrapped under partial_package_assigned_messages so the dialog helpers can
                    // read it.
                    if (responseObject != null && responseObject.optBoolean("partial_package_assigned") &&
                            responseObject.optBoolean("drill_package_assigned")) {
                        showDrillPackageCongratsDialog(responseObject);
                    } else if (responseObject != null && responseObject.optBoolean("partial_package_assigned")) {
                        showPartialPackageCongratsDialog(responseObject);
                    } else if (OnlineTestPreferences.getBoolean(mActivity, "show_partial_popup_first_time")) {
                        try {
                            String packageMessageJson = OnlineTestPreferences.getString(mActivity, "partial_popup_first_time_message");
                            if (packageMessageJson != null) {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject messageObj = new JSONObject(packageMessageJson);
                                jsonObject.put("partial_package_assigned_messages", messageObj);
                                if (responseObject.optBoolean("drill_package_assigned")) {
                                    showDrillPackageCongratsDialog(jsonObject);
                                } else {
                                    showPartialPackageCongratsDialog(jsonObject);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // This runs after the profile branch, so when documents are required it overrides
                // the notification text and sets tag true, making a tap open the upload screen.
                if (responseObject != null && responseObject.optBoolean("is_doc_required")) {
                    viewHolder.updateTextNotification.setTag(true);
                    viewHolder.updateTextNotification.setVisibility(View.VISIBLE);
                    viewHolder.updateTextNotification.setText(responseObject.optString("doc_required_message"));
                }
                // The nurture popup is shown only while isFirstVisit is still true, that is when
                // no update dialog consumed the first visit.
                if (isFirstVisit && responseObject != null && responseObject.has("show_nurture_popup") && responseObject.optInt("show_nurture_popup") == 1) {
                    showPackageUpgradeBuyDialog(responseObject);
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    // instantiate quick action dailog
                    quickAction = new QuickAction(getActivity(), 1);
                    quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ((DashboardFragmentViewHolder) getFragmentViewHolder()).tvMoreOrLessCourses.setText("+" + (jsonArray.length() - 1) + " more");
                            viewHolder.ivMoreLess.setImageResource(R.drawable.ic_expand_more_black_24dp);
                        }
                    });
                    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickAction source, int pos, int actionId) {
                            ((DashboardFragmentViewHolder) getFragmentViewHolder()).tvMoreOrLessCourses.setText("+" + (jsonArray.length() - 1) + " more");
                            viewHolder.ivMoreLess.setImageResource(R.drawable.ic_expand_more_black_24dp);
                        }
                    });
                    for (int i = 1; i < jsonArray.length(); i++) {
                        ActionItem actionItem = new ActionItem(i, jsonArray.optString(i));
                        quickAction.addActionItem(actionItem);
                    }
                }
                // Course names are shown only to paid users. Everyone else sees "Course(s)
                // Enrolled : NA" even when courses_enrolled has entries.
                if (jsonArray != null && jsonArray.length() > 0 && responseObject.optBoolean("paid_user")) {
                    viewHolder.tvFirstCourseName.setText(jsonArray.optString(0));
                    viewHolder.tvFirstCourseName.setVisibility(View.VISIBLE);
                    if (jsonArray.length() > 1) {
                        viewHolder.llMoreLess.setVisibility(View.VISIBLE);
                        viewHolder.tvMoreOrLessCourses.setText("+" + (jsonArray.length() - 1) + " more");
                        viewHolder.ivMoreLess.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    } else {
                        viewHolder.llMoreLess.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.courseEnrolledText.setText("Course(s) Enrolled : NA");
                    viewHolder.tvFirstCourseName.setVisibility(View.GONE);
                    viewHolder.llMoreLess.setVisibility(View.GONE);
                }
                // The listing popup appears on every dashboard load whose reply carries this key.
                // Continue dismisses it and opens the packages screen.
                if (responseObject.has("tallentex_popup_listing_data")) {
                    TalentexData talentexData = new TalentexData(responseObject.optJSONObject("tallentex_popup_listing_data"));
                    talentexListingPopup = new TalentexListingPopup(mActivity, talentexData, new PartialPackageCongratsDialog.onContinueClickListener() {
                        @Override
                        public void onContinue() {
                            talentexListingPopup.dismiss();
                            BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("clickedActionMode", 1);
                            fragmentToLaunch.setArguments(bundle);
                            addToBackStack(mActivity, fragmentToLaunch);
                        }
                    });
                    talentexListingPopup.show();
                }
                // A fresh adapter is built on each reply, so the grid always matches the latest
                // flags. The listener is attached after setAdapter but before any tap can happen.
                DashboardRecyclerViewAdapter dashboardRecyclerViewAdapter = new DashboardRecyclerViewAdapter(getActivity(), dashboardItemList);
                viewHolder.rvDashboard.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                viewHolder.rvDashboard.setAdapter(dashboardRecyclerViewAdapter);
                dashboardRecyclerViewAdapter.setListener(this);
                // optString returns "" for a missing key, never null, so only the text "true" (any
                // case) opens the state dialog.
                if (responseObject.optString("is_leaf_available") != null && responseObject.optString("is_leaf_available").equalsIgnoreCase("true")) {
                    showSelectStateDialog(new WraperDetail(responseObject.optJSONObject("wrapper_package_detail")));
                }
                if (responseObject.has("drill_test_series_data")) {
                    // The drill grid is two columns wide and is left unchanged when the array is
                    // missing or empty.
                    JSONArray drillListingArray = responseObject.optJSONArray("drill_test_series_data");
                    if (drillListingArray != null && drillListingArray.length() > 0) {
                        ArrayList<DrillTestData> drillDataList = new ArrayList<>();
                        for (int i = 0; i < drillListingArray.length(); i++) {
                            JSONObject jsonObject = drillListingArray.optJSONObject(i);
                            DrillTestData drillTestData = new DrillTestData(jsonObject);
                            drillDataList.add(drillTestData);
                        }
                        if (!drillDataList.isEmpty()) {
                            DrillTestRecyclerViewAdapter brillTestRecyclerViewAdapter = new DrillTestRecyclerViewAdapter(mActivity, drillDataList);
                            viewHolder.rvDrill.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            viewHolder.rvDrill.setAdapter(brillTestRecyclerViewAdapter);
                            brillTestRecyclerViewAdapter.setListener(this);
                        }
                    }
                }

            } else {
                // A non-success reply shows its own status value in the shared status dialog.
                CommonUtils.showStatusMessageDialog(responseObject.optString("status"), "", mActivity, true);
            }
        }
    }

    @Override
    public BaseMaterialFragment.BaseFragmentViewHolder createFragmentViewHolder(View rootView) {
        return new DashboardFragmentViewHolder(rootView);
    }

    private void showPackageUpgradeBuyDialog(final JSONObject responseObject) {
        //show dialog to add the suggested packages to the cart
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent; the AlertDialog adopts it through setView below.
        View dialoglayout = inflater.inflate(R.layout.layout_dialog_package_update_buy, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.create();
        // The dialog is not cancelable, so only Cancel or OK closes it, and both clear
        // isFirstVisit so it is not offered again while this fragment lives.
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialoglayout.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) dialoglayout.findViewById(R.id.tv_message);
        TextView tvCancel = (TextView) dialoglayout.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) dialoglayout.findViewById(R.id.tv_ok);
        LinearLayout llCheckBoxContainer = (LinearLayout) dialoglayout.findViewById(R.id.ll_checkbox_container);
        tvTitle.setText("Upgrade Package");
        tvMessage.setText(Html.fromHtml(responseObject.optString("nurture_popup_text")));
        final JSONArray nuturePopupArray = responseObject.optJSONArray("nurture_popup_list");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstVisit = false;
                dialog.cancel();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ids is read when the button is pressed, after the loop below has filled it with
                // every listed package.
                hitAddRemoveCartApi(ids.toString());
                isFirstVisit = false;
                dialog.cancel();
            }
        });
        ids = new StringBuilder();

        String delim = "";
        for (int i = 0; i < nuturePopupArray.length(); i++) {
            // The boxes are checked and not clickable, so every suggested package is always sent.
            // For ids "12" and "34", ids becomes "12,34" because delim is empty only for the first
            // item.
            CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.layout_item_checkbox, null);
            llCheckBoxContainer.addView(checkBox);
            checkBox.setText(nuturePopupArray.optJSONObject(i).optString("package_name"));
            checkBox.setClickable(false);
            checkBox.setChecked(true);
            ids.append(delim).append(nuturePopupArray.optJSONObject(i).optString("id"));
            delim = ",";

        }

        dialog.setView(dialoglayout);

        dialog.show();


    }

    private void hitAddRemoveCartApi(final String id) {

        //Initialize volley request
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.ADD_OR_REMOVE_CART_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a non-empty reply that passes the shared validator is handled;
                        // parse errors are swallowed.
                        if (ValidationUtils.validateObject(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (ValidationUtils.validateVolleyResponse(object, mActivity)) {
                                    if (object.optString("status").equalsIgnoreCase("success")) {
                                        JSONArray jsonArray = object.optJSONArray("cart_package_ids");
                                        // Every id the server reports in the cart is added to the
                                        // set. Checkout opens when the requested ids (comma-joined)
                                        // are all among them; otherwise the server's msg is shown
                                        // through the error handler.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            mCartAddedIdSet.add(jsonArray.optString(i));
                                        }

                                        if (mCartAddedIdSet.containsAll(java.util.Arrays.asList(id.split(",")))) {
                                            BaseMaterialFragment fragment = new CheckoutFragment();
                                            ((CheckoutFragment) fragment).setCartItemsList(mCartAddedIdSet);
                                            addToBackStack(mActivity, fragment);
                                        } else if (!mCartAddedIdSet.contains(id)) {
                                            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(object.optString("msg"));
                                        } else {
                                            Toast.makeText(getActivity(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }
                },
                DashboardFragment.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The cart entry is sent with status "Pending" and the last three parameters
                // empty.
                return PostParameters.setAddRemoveCartApiParams(mActivity, id, "Pending", "", "", "");
            }

        };
        getRequest.setShouldCache(false);
        int socketTimeout = 90000; //90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(getRequest, CART_ADD_REMOVE_ID);
    }

    private void showPartialPackageCongratsDialog(final JSONObject responseObject) {
        try {
            // Without partial_package_assigned_messages no dialog is built. The setData fallback
            // supplies that key itself when it replays the stored message.
            if (responseObject != null && responseObject.has("partial_package_assigned_messages")) {
                final JSONObject messageObj = responseObject.getJSONObject("partial_package_assigned_messages");
                partialPackageDialog = new PartialPackageCongratsDialog(mActivity, new PartialPackageCongratsDialog.onContinueClickListener() {
                    @Override
                    public void onContinue() {
                        if (partialPackageDialog != null) {
                            // Clearing this preference stops setData from replaying the stored
                            // first-time popup on later loads.
                            OnlineTestPreferences.putBoolean(mActivity, "show_partial_popup_first_time", false);
                            partialPackageDialog.dismiss();
                            BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("clickedActionMode", 1);
                            bundle.putString("packageId", messageObj.optString("first_package"));
                            fragmentToLaunch.setArguments(bundle);
                            addToBackStack(mActivity, fragmentToLaunch);
                        }
                    }
                }, messageObj.optString("main_text", ""), messageObj.optString("sub_text", ""), messageObj.optString("banner_text", ""), messageObj.optString("button_text", ""));
                // Not cancelable, so leaving the dialog always goes through Continue and the
                // package screen.
                partialPackageDialog.setCancelable(false);
                partialPackageDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showDrillPackageCongratsDialog(final JSONObject responseObject) {
        try {
            if (responseObject != null && responseObject.has("partial_package_assigned_messages")) {
                final JSONObject messageObj = responseObject.getJSONObject("partial_package_assigned_messages");
                // Reads the same message keys as the partial dialog. Close additionally reloads
                // the dashboard, which runs setData again.
                drillMockTestDialog = new DrillMockTestDialog(mActivity, new DrillMockTestDialog.onContinueClickListener() {
                    @Override
                    public void onContinue() {
                        if (drillMockTestDialog != null) {
                            OnlineTestPreferences.putBoolean(mActivity, "show_partial_popup_first_time", false);
                            drillMockTestDialog.dismiss();
                            BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("clickedActionMode", 1);
                            bundle.putString("packageId", messageObj.optString("first_package"));
                            fragmentToLaunch.setArguments(bundle);
                            addToBackStack(mActivity, fragmentToLaunch);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (drillMockTestDialog != null) {
                            drillMockTestDialog.dismiss();
                            makeDashBoardAPiCall();
                        }
                    }
                }, messageObj.optString("main_text", ""), messageObj.optString("sub_text", ""),
                        messageObj.optString("banner_text", "")
                        , messageObj.optString("button_text", ""));
                drillMockTestDialog.setCancelable(false);
                drillMockTestDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showActivatedDrillPackageCongratsDialog(final JSONObject responseObject) {

        // Built from the activation reply's data object, so the text fields and package_id are
        // read from it directly, not from a nested message object.
        if (responseObject != null) {
            try {
                drillMockTestDialog = new DrillMockTestDialog(mActivity, new DrillMockTestDialog.onContinueClickListener() {
                    @Override
                    public void onContinue() {
                        if (drillMockTestDialog != null) {
                            OnlineTestPreferences.putBoolean(mActivity, "show_partial_popup_first_time", false);
                            drillMockTestDialog.dismiss();
                            BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("clickedActionMode", 1);
                            bundle.putString("packageId", responseObject.optString("package_id"));
                            fragmentToLaunch.setArguments(bundle);
                            addToBackStack(mActivity, fragmentToLaunch);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (drillMockTestDialog != null) {
                            drillMockTestDialog.dismiss();
                            makeDashBoardAPiCall();
                        }
                    }
                }, responseObject.optString("main_text", ""), responseObject.optString("sub_text", ""),
                        responseObject.optString("banner_text", "")
                        , responseObject.optString("button_text", ""));
                drillMockTestDialog.setCancelable(false);
                drillMockTestDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Field initialisers run right after super(view), so getViewById already works for them; the
     * remaining views are looked up in the constructor body.
     */
    public class DashboardFragmentViewHolder extends BaseMaterialFragment.BaseFragmentViewHolder {
        private RelativeLayout mainDashboardRL = (RelativeLayout) getViewById(R.id.mainDashboardRL);
        private ImageView userIconImage = (ImageView) getViewById(R.id.userIconImage);
        private TextView loggedUserName = (TextView) getViewById(R.id.loggedUserName);
        private TextView courseEnrolledText = (TextView) getViewById(R.id.courseEnrolledText);
        private TextView tvFirstCourseName = (TextView) getViewById(R.id.tv_first_course);
        private TextView tvMoreOrLessCourses = (TextView) getViewById(R.id.tv_more_less_course);
        private LinearLayout llMoreLess = (LinearLayout) getViewById(R.id.ll_more_less);
        private ImageView ivMoreLess = (ImageView) getViewById(R.id.iv_more_less);
        private RecyclerView rvDashboard = (RecyclerView) getViewById(R.id.rv_dashboard);
        private RecyclerView rvDrill = (RecyclerView) getViewById(R.id.rv_drill);
        private TextView updateTextNotification = (TextView) getViewById(R.id.upload_doc_notification);
        private ImageView upgradePackageBtn;
        private ImageView ivStripClose;
        private TextView tvStripTallentex;
        private RelativeLayout llTallentexStrip;
        private FloatingActionButton fabChat;
        private TextView tvEmailVerify;
        private TextView tvWhatsappSubscription;
        private View viewEmailVerifyWhatsappSubsDevider;

        public DashboardFragmentViewHolder(View view) {
            super(view);
            // The notification stays hidden until setData decides which message, if any, to show.
            updateTextNotification.setVisibility(View.GONE);
            // Looked up as an ImageButton but stored as an ImageView; only click and visibility
            // are used.
            upgradePackageBtn = (ImageButton) getViewById(R.id.upgrade_button);
            ivStripClose = (ImageView) getViewById(R.id.iv_tallentex_cross);
            tvStripTallentex = (TextView) getViewById(R.id.tv_tallentex_user_strip);
            llTallentexStrip = (RelativeLayout) getViewById(R.id.ll_tallentex_user_strip);
            fabChat = (FloatingActionButton) getViewById(R.id.fab_chat);
            tvEmailVerify = (TextView) getViewById(R.id.tv_email_verify);
            tvWhatsappSubscription = (TextView) getViewById(R.id.tv_whatsapp_subscription);
            viewEmailVerifyWhatsappSubsDevider = getViewById(R.id.view_email_verify_whatsapp_devider);
        }
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder,
                                            @Nullable Bundle savedInstanceState) {

        DashboardFragmentViewHolder viewHolder = (DashboardFragmentViewHolder) fragmentViewHolder;
        // The request is async and its reply comes back on the main thread, so the listeners below
        // are always attached before setData or any tap runs.
        makeDashBoardAPiCall();
        viewHolder.upgradePackageBtn.setOnClickListener(this);
        viewHolder.updateTextNotification.setOnClickListener(this);
        viewHolder.ivStripClose.setOnClickListener(this);
        viewHolder.tvStripTallentex.setOnClickListener(this);
        viewHolder.fabChat.setOnClickListener(this);
        viewHolder.tvEmailVerify.setOnClickListener(this);
        viewHolder.tvWhatsappSubscription.setOnClickListener(this);
        viewHolder.userIconImage.setOnClickListener(this);
        viewHolder.llMoreLess.setOnClickListener(this);
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
    }

    private void makeDashBoardAPiCall() {
        // Called when the view is created and again after a drill dialog is closed. No retry
        // policy is set, so Volley's default applies, and the app version name is sent with the
        // parameters.
        showLoadingDialog(getActivity(), "Loading...");
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.GET_DASHBOARD_DATA,
                DashboardFragment.this, DashboardFragment.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.setDashboardParams(mActivity, CommonUtils.getVersionName(mActivity));
            }

        };
        getRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(getRequest, ID_DASHBOARD_API);
    }

    public void showAlertMsg(boolean isPaid, Context mContext) {
        // The flag is stored before the alert is even shown.
        OnlineTestPreferences.putBoolean(mContext, "popup_update_shown", true);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Kindly update your profile for better experience")
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        StudenProfileFragment fragment = new StudenProfileFragment();
                        // When a partial package was assigned, its message is saved for the
                        // profile screen. setData's fallback popup later reads this
                        // "partial_popup_first_time_message".
                        if (responseObject != null && responseObject.optBoolean("partial_package_assigned")) {
                            JSONObject messageObj = responseObject.optJSONObject("partial_package_assigned_messages");
                            OnlineTestPreferences.putString(mContext, "partial_popup_first_time_message", messageObj.toString());
                            fragment.setFromDashboardUpgrade(true);
                        }
                        addToBackStack((FragmentActivity) mContext, fragment);
                    }
                }).setCancelable(false);
        // Paid users get no negative button, and the alert is not cancelable, so "Update Now" is
        // their only way out.
        if (!isPaid) {
            builder.setNegativeButton("Update Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void sendRegistrationToServer(final String token) {

        //Initialize volley request
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.REGISTER_DEVICE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                            JSONObject jsonObject = new JSONObject(response);
                            // On success, a flag is stored marking the device token as registered;
                            // failures and parse errors leave it unchanged.
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                                //Store flag that the device token is registered
                                OnlineTestPreferences.putBoolean(mActivity, "register_token", true);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.registerDeviceTokenParams(mActivity, token);
            }

        };
        getRequest.setShouldCache(false);
        int socketTimeout = 90000; //90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(getRequest, ID_REGISTER_TOKEN);
    }

    private void showSelectStateDialog(final WraperDetail wraperDetail) {
        if (wraperDetail != null) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_state_select, null, false);
            TextView tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
            final ImageView ivPackage = (ImageView) view.findViewById(R.id.iv_package);
            RadioGroup rgReason = (RadioGroup) view.findViewById(R.id.rg_states);
            final Dialog builder = new Dialog(mActivity, R.style.DialogCustomTheme);

            builder.setContentView(view);

            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The dialog fills 96% of the screen width and 84% of its height; on a 1080×2000
            // display that is 1036×1680, because the int casts drop the fractions.
            int width = (int) (metrics.widthPixels * 0.96F);
            int height = (int) (metrics.heightPixels * 0.84F);
            builder.getWindow().setLayout(width, height);
            // The dialog can only be closed by a successful state update, which dismisses it in
            // hitUpdateStateNtseApi.
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            //when click on submit button
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hitUpdateStateNtseApi(wraperDetail.getPackage_id(), wraperDetail.getOrder_id(), builder);
                }
            });

            ArrayList<LeafPackage> leafPackageArrayList = wraperDetail.getLeaf_packages();
            if (leafPackageArrayList != null && !leafPackageArrayList.isEmpty()) {
                // Only the first leaf package's image is shown, whichever state gets selected.
                if (!TextUtils.isEmpty(leafPackageArrayList.get(0).getPackage_img())) {
                    Picasso.get()
                            .load(leafPackageArrayList.get(0).getPackage_img())
                            .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivPackage);
                }
                for (LeafPackage lp : leafPackageArrayList) {
                    RadioButton rb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radio_button_reasons, null);
                    // The id goes in the default tag and the two names in keyed tags, so the
                    // checked listener can rebuild a LeafPackage from the radio button alone.
                    rb.setTag(lp.getId());
                    rb.setTag(R.id.package_name, lp.getPackage_name());
                    rb.setTag(R.id.package_short_name, lp.getPackage_sort_name());
                    rgReason.addView(rb);
                    rb.setText(lp.getPackage_sort_name());
                }
            }

            rgReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each check builds a new selectedLeafPackage, so only the latest choice is
                    // sent on Submit.
                    RadioButton radioButton = (RadioButton) builder.findViewById(checkedId);
                    selectedLeafPackage = new LeafPackage();
                    selectedLeafPackage.setId((String) radioButton.getTag());
                    selectedLeafPackage.setPackage_name((String) radioButton.getTag(R.id.package_name));
                    selectedLeafPackage.setPackage_sort_name((String) radioButton.getTag(R.id.package_short_name));
                }
            });
            builder.show();
        }
    }

    //hit API to save the selected state package
    private void hitUpdateStateNtseApi(final String packageId, final String orderId, final Dialog dialog) {
        // The state dialog stays open while the request runs and closes only on success, so after
        // a failure the user can pick again and resubmit.
        showLoadingDialog(getActivity(), "Loading...");
        //Initialize volley request
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.UPDATE_STATE_NTSE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        if (ValidationUtils.validateObject(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                        BaseMaterialFragment fragmentToLaunch = new MyPackagePagerFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("clickedActionMode", 1);
                                        bundle.putBoolean("tallentex", false);
                                        fragmentToLaunch.setArguments(bundle);
                                        addToBackStack(mActivity, fragmentToLaunch);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                DashboardFragment.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // selectedLeafPackage is read here, when Volley builds the body, not when Submit
                // was pressed.
                return PostParameters.setUpdateStateNtseParams(mActivity, selectedLeafPackage.getId(), packageId, orderId);
            }

        };
        getRequest.setShouldCache(false);
        int socketTimeout = 90000; //90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(getRequest, ID_STATE_NTSE);
    }

    //hit API to activate a drill test package
    private void hitActivateDrillTestApi(final String packageId, final String buttonUrl) {
        // The endpoint is BASE_URL_ONLINETEST followed by the tile's button URL, and the request
        // reuses the ID_STATE_NTSE queue tag. It is not retried.
        showLoadingDialog(getActivity(), "Loading...");
        //Initialize volley request
        StringRequest getRequest = new StringRequest(Request.Method.POST, WebServiceConstants.BASE_URL_ONLINETEST + buttonUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        if (ValidationUtils.validateObject(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                                    // On success the reply's data object feeds
                                    // showActivatedDrillPackageCongratsDialog; any other status
                                    // does nothing beyond hiding the loading dialog.
                                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                        showActivatedDrillPackageCongratsDialog(jsonObject.optJSONObject("data"));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                DashboardFragment.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.setActivateDrillParams(mActivity, "mobile-app", packageId);
            }

        };
        getRequest.setShouldCache(false);
        int socketTimeout = 90000; //90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(getRequest, ID_STATE_NTSE);
    }

    /**
     * Identifies a dashboard tile. setData attaches one to each DashboardItem, and onItemClick
     * switches on it to pick the screen to open.
     */
    public enum Type {
        FREE_TEST, MY_PACKAGE, EDUSTORE, REVISION_LIST, BOOKMARK_LIST, TEST_SCHEDULER, TEST_REPORT, SYLLABUS_METER, LEARNING_INDEX, QUERIES, CLASSROOM, TALLENTEX
    }
}
