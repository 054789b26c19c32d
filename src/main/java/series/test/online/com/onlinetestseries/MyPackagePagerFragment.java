/*
 * Shows the user's purchased packages as swipeable tabs, one listing page per package. When the
 * view holder is created it sends a POST request through Volley, with this class as both the
 * success and error listener. onResponse parses the reply into responseObject, and
 * parseListingData filters its packages into packageArray. The adapter is then set again so the
 * tabs rebuild. The pager adapter reads both fields to build each page and title, and
 * isDataRecieved keeps the pager empty until a reply arrives. On request, a rate-us dialog appears
 * 600 ms after a successful load.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.orders.UploadDocumentsFragment;
import series.test.online.com.onlinetestseries.store.EduStoreListingFragment;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.SlidingTabLayout;
import series.test.online.com.onlinetestseries.utils.UpdateRateStatusService;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class MyPackagePagerFragment extends BaseTabsViewPageFragment implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener {
    private static final String ID_MY_PACKAGE_TEST_LISTING_API = "my_package_test_list";
    private int selectedPos = -1;
    /**
     * Gates SamplePagerAdapter.getCount: false before any reply and after an error, so the pager
     * shows no pages; true after any reply, even one that failed to parse.
     */
    private boolean isDataRecieved;
    /**
     * Full parsed reply, kept because every page receives it as a string and page titles read
     * Tallentex fields from it.
     */
    private JSONObject responseObject = null;
    private ProgressDialog pDialog;
    private SamplePagerAdapter pagerAdapter;
    private FragmentActivity mActivity;
    /**
     * One-shot flag: the first Tallentex tab title requested jumps the pager to that tab, then the
     * flag is cleared so later title lookups don't move the pager again.
     */
    private Boolean isFromTallentex = false;
    /**
     * Any tab whose package_id equals this value becomes the current page when its title is
     * requested.
     */
    private String packageId = "";
    /**
     * Filtered package list; its index is the tab position, so getFragment(i) and getPageTitle(i)
     * both read entry i.
     */
    private JSONArray packageArray;
    private Boolean isFromActivationCode = false;

    public MyPackagePagerFragment() {
        // Tabs are not stretched to share the strip width evenly.
        setTabsDistributeEvenly(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is attached before any data exists; getCount returns 0 until a reply
        // arrives, so the pager starts empty.
        pagerAdapter = new SamplePagerAdapter(getChildFragmentManager());
        setViewPagerAdapter(pagerAdapter);
        setTitle(getActivity().getResources().getString(R.string.my_packages_papers_string));
        if (getArguments() != null && getArguments().containsKey("tallentex")) {
            isFromTallentex = getArguments().getBoolean("tallentex");
        }
        if (getArguments() != null && getArguments().containsKey("packageId")) {
            packageId = getArguments().getString("packageId");
        }

        // Missing "from_activation_code" defaults to false; when true, the navigation icon is set
        // to -1.
        if (getArguments() != null)
            isFromActivationCode = getArguments().getBoolean("from_activation_code", false);

        if(isFromActivationCode){
            setNavigationIcon(-1);
        }


        // mActivity is already set here because onAttach runs before onCreate.
        CommonUtils.pushCustomEvent(mActivity,"student_my_packages","Student My Packages");
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_my_package_viewpager;
    }

    @Override
    public ExampleFragmentViewHolderFragment createFragmentViewHolder(View view) {
        return new ExampleFragmentViewHolderFragment(view);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        final ExampleFragmentViewHolderFragment vh = (ExampleFragmentViewHolderFragment) getFragmentViewHolder();
        vh.getSlidingTabLayout().setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The indicator is white only while the fragment is visible; otherwise colour 0,
                // which is fully transparent.
                if (isVisible())
                    return getResources().getColor(R.color.White);
                else
                    return 0;
            }
        });
        vh.no_test_avlbl.setOnClickListener(this);
        vh.btnUploadDoc.setOnClickListener(this);
        vh.fabChat.setOnClickListener(this);

        vh.getSlidingTabLayout().setBackgroundColor(getResources().getColor(R.color.theme_accent));
        // Fires a fresh request each time the view holder is created, so returning to this screen
        // reloads the list.
        makeMyPackageTestListingAPICall(); // call for api



    }




    /**
     * Clearing the flag makes getCount return 0. An alert appears only when there is no
     * connection; other request failures just close the loading dialog.
     */
    public void onErrorResponse(VolleyError error) {
        isDataRecieved = false;
        hideLoadingDialog();
        if (!CommonUtils.isConnectionAvailable(mActivity)) {
            CommonUtils.createErrorMessageAlertDialog(mActivity);
        }

    }

    @Override
    public void onResponse(String response) {
        // The loading dialog is closed first so it never stays on screen, even when the body fails
        // to parse.
        hideLoadingDialog();
        OnlineTestLog.d(String.format(" Response handled: (%s)", response));
        try {
            responseObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isDataRecieved = true;
        if (ValidationUtils.validateVolleyResponse(responseObject, mActivity))
            parseListingData(responseObject);
    }

    /**
     * Rebuilds packageArray from scratch on every call, so a reload never keeps stale tabs. A
     * reply whose status is not "success" (case-insensitive) only shows a status dialog and leaves
     * the view unchanged.
     */
    private void parseListingData(JSONObject response) {

        packageArray = new JSONArray();
        try {
            if (ValidationUtils.validateVolleyResponse(response, getActivity())) {
                if (response == null || response.length() <= 0 || !response.optString("status").equalsIgnoreCase("success")) {
                    CommonUtils.showStatusMessageDialog(response.optString("status"), "", mActivity, true);
                } else {
                    final ExampleFragmentViewHolderFragment vh = (ExampleFragmentViewHolderFragment) getFragmentViewHolder();
                    // Reads the responseObject field rather than the parameter; from onResponse
                    // they are the same object.
                    if (responseObject.has("is_doc_required") && responseObject.optBoolean("is_doc_required")) {
                        vh.btnUploadDoc.setVisibility(View.VISIBLE);
                        vh.btnUploadDoc.setText(responseObject.optString("doc_required_message"));
                    } else
                        vh.btnUploadDoc.setVisibility(View.GONE);
                    if (response.has("packages")) {
                        // If "is_from_relevant_class" is present and not "y", a placeholder entry
                        // is put first. It is named "Select Tallentex" and carries the Tallentex
                        // general_info_id. Because that id matches, getPageTitle titles this tab
                        // with Tallentex_tag_name.
                        if (response.has("is_from_relevant_class") && !response.optString("is_from_relevant_class").equalsIgnoreCase("y")) {
                            JSONObject object = new JSONObject().put("package_name", "Select Tallentex")
                                    .put("general_info_id", responseObject.opt("Tallentex_General_Info_Id"));
                            packageArray.put(object);
                        }
                        // Packages sharing the Tallentex general_info_id are kept only if their
                        // package_id equals tallentex_package_id_user; all others are kept.
                        // Example: Tallentex id 7, user package 11, packages (7,10), (7,11),
                        // (3,12) keep (7,11) and (3,12).
                        for (int x = 0; x < response.optJSONArray("packages").length(); x++) {
                            JSONObject object = response.optJSONArray("packages").getJSONObject(x);
                            if (response.has("Tallentex_General_Info_Id") && object.optString("general_info_id").equalsIgnoreCase(response.optString("Tallentex_General_Info_Id"))) {
                                if (response.has("tallentex_package_id_user") && response.optString("tallentex_package_id_user").equalsIgnoreCase(object.optString("package_id"))) {
                                    packageArray.put(object);
                                }
                            } else {
                                packageArray.put(object);
                            }
                        }
                        // Setting the adapter again makes the pager re-query getCount and rebuild
                        // its tabs. This happens only when the fragment is visible; otherwise the
                        // no-test view is shown, even if packages exist.
                        if (packageArray != null && packageArray.length() > 0 && isVisible()) {
                            setViewPagerAdapter(pagerAdapter);
                            vh.viewNoTest.setVisibility(View.GONE);
                            vh.viewPagerlayout.setVisibility(View.VISIBLE);
                        } else {
                            vh.viewPagerlayout.setVisibility(View.GONE);
                            vh.viewNoTest.setVisibility(View.VISIBLE);
                        }
                    } else {
                        vh.viewPagerlayout.setVisibility(View.GONE);
                        vh.viewNoTest.setVisibility(View.VISIBLE);
                    }

                    // The rate dialog is shown only when this fragment is still the one in
                    // fragment_container and review_popup is "yes". The 600 ms delay runs on the
                    // handler of the calling thread.
                    if (mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyPackagePagerFragment && !TextUtils.isEmpty(response.optString("review_popup")) && response.optString("review_popup").equalsIgnoreCase("yes")) {
                        // show the rate us dialog after a 600 millis delay
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showRateUdDialog(); // method call for showing rate us dialog
                            }
                        }, 600);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.upload_doc_notification){
            UploadDocumentsFragment uploadDocumentsFragment = new UploadDocumentsFragment();
            addToBackStack(mActivity,uploadDocumentsFragment);
        }else if (v.getId() == R.id.noTestLayout){
            if (v.getId() == R.id.noTestLayout) {
                EduStoreListingFragment eduStoreListingFragment = new EduStoreListingFragment();
                addToBackStack(mActivity, eduStoreListingFragment);
            }
        }else if (v.getId() == R.id.fab_chat){
            CommonUtils.pushCustomEvent(mActivity,"support_button_pressed","Support Button Pressed");
            CommonUtils.supportChatStart(mActivity);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other activity throws
        // ClassCastException here.
        mActivity = (FragmentActivity) activity;
    }


    /**
     * Shows a loading dialog, then queues a POST whose form parameters come from
     * PostParameters.setDashboardParams. Both replies come back to this fragment through
     * onResponse or onErrorResponse.
     */
    private void makeMyPackageTestListingAPICall() {
        // making volley request for the package test listing
        showLoadingDialog(getActivity(), "Loading...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.GET_MY_PACKAGE_TEST_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.setDashboardParams(mActivity);
            }
        };

        // Adding string request to request queue
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(
                stringRequest,
                ID_MY_PACKAGE_TEST_LISTING_API);

    }

    class SamplePagerAdapter extends BaseTabsViewPagerAdapter {
        SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseMaterialFragment getFragment(int i) {
            // Each page gets a new listing fragment with clickedActionMode 1, the whole reply as a
            // string, and only its own package object from position i.
            MyPackageTestListingFragment myPackageTestListingFragment = new MyPackageTestListingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("clickedActionMode", 1);
            myPackageTestListingFragment.setArguments(bundle);
            myPackageTestListingFragment.setJsonResponse(responseObject.toString());
            myPackageTestListingFragment.setDataResponseFromParent(packageArray.optJSONObject(i));
            return myPackageTestListingFragment;

        }

        @Override
        public int getCount() {
            if (isDataRecieved && packageArray != null)
                return packageArray.length();
            else
                return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title lookup also moves the pager. A Tallentex entry is titled with
            // Tallentex_tag_name and is selected once if isFromTallentex is set. The entry
            // matching packageId is selected on every lookup of its title.
            if (responseObject.has("Tallentex_General_Info_Id") && packageArray.optJSONObject(position).optString("general_info_id").equalsIgnoreCase(responseObject.optString("Tallentex_General_Info_Id"))
                    ) {
                if (isFromTallentex) {
                    setCurrentPage(position, false);
                    isFromTallentex = false;
                }
                return responseObject.optString("Tallentex_tag_name");
            } else if (packageArray.optJSONObject(position).optString("package_id").equalsIgnoreCase(packageId)) {
                setCurrentPage(position, false);
                return packageArray.optJSONObject(position).optString("package_name");
            } else
                return packageArray.optJSONObject(position).optString("package_name");
        }
    }

    @Override
    public void onDestroy() {
        // Empties the shared click-position map in CommonUtils so saved positions don't carry over
        // to the next time this screen opens.
        super.onDestroy();
        // Clear saved click positions.
        if (CommonUtils.clickePosHashmap != null)
            CommonUtils.clickePosHashmap.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open loading dialog so it doesn't outlive the view it was shown over.
        hideLoadingDialog();
    }


    /**
     * Field initializers run after the super constructor, so super(view, ...) must already hold
     * the view for getViewById to find these children. The view pager and tab strip ids are passed
     * up for the base class to bind.
     */
    public static class ExampleFragmentViewHolderFragment extends BaseTabsViewPagerFragmentVH {
        private View viewNoTest = getViewById(R.id.viewNoTest);
        private LinearLayout viewPagerlayout = (LinearLayout) getViewById(R.id.viewPagerlayout);
        private final LinearLayout no_test_avlbl = (LinearLayout) getViewById(R.id.noTestLayout);
        private TextView btnUploadDoc = (TextView) getViewById(R.id.upload_doc_notification);
        private FloatingActionButton fabChat = (FloatingActionButton) getViewById(R.id.fab_chat);

        public ExampleFragmentViewHolderFragment(View view) {
            super(view, R.id.viewpager, R.id.sliding_tabs);
        }

    }
    /**
     * Builds a full-width dialog anchored to the bottom of the screen from layout_rate_us_dialog.
     * Title and subtitle are replaced only when non-empty values are saved in preferences. Each
     * button closes the dialog and reports "yes", "no" or "never" to UpdateRateStatusService.
     */
    public void showRateUdDialog(){
        RelativeLayout promptsView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_rate_us_dialog,null,false);
        TextView title = (TextView) promptsView.findViewById(R.id.title);
        TextView sub_title = (TextView) promptsView.findViewById(R.id.sub_title);
        TextView rate_now = (TextView) promptsView.findViewById(R.id.rate_now);
        TextView maybe_later = (TextView) promptsView.findViewById(R.id.maybe_later);
        TextView never_ask = (TextView) promptsView.findViewById(R.id.dont_ask);
        final Dialog dialog = new Dialog(mActivity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_upload_documents_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wlp.gravity = Gravity.BOTTOM;
        // Clears the blur-behind flag so content under the dialog is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Neither an outside touch nor back can close it, so the user must pick one of the three
        // buttons and a status is always reported.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(promptsView);
        dialog.show();
        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity,"rate_title"))){
            title.setText(OnlineTestPreferences.getString(mActivity,"rate_title"));
        }
        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity,"rate_sub_title"))){
            sub_title.setText(OnlineTestPreferences.getString(mActivity,"rate_sub_title"));
        }

        rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Play Store opens before the dialog closes and the "yes" status is sent.
                CommonUtils.openPlayStore(mActivity);
                dialog.dismiss();
                Intent intent = new Intent(mActivity, UpdateRateStatusService.class);
                intent.putExtra("reviewed","yes");
                mActivity.startService(intent);
            }
        });


        maybe_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivity, UpdateRateStatusService.class);
                intent.putExtra("reviewed","no");
                mActivity.startService(intent);
            }
        });


        never_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivity, UpdateRateStatusService.class);
                intent.putExtra("reviewed","never");
                mActivity.startService(intent);
            }
        });
    }
}
