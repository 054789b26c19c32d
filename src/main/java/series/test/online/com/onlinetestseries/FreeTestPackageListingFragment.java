/*
 * Fetches a list of free tests from the server with a Volley POST, turns the JSON into
 * TestPackageObjectItem rows and shows them in a RecyclerView. Taps on a row lead to a PDF
 * download, a test instruction screen, a state-choice dialog or the next test screen. Tests
 * flagged SAT (1) or MAT (2) are grouped so that each group shows a single row, picked from resume
 * progress and the user's purchased state; the full groups and their id/state tables stay in
 * fields for the state dialog. The fragment is its own response, error and click listener: the API
 * call started when the view holder is ready ends in parseListingData, which rebuilds the adapter.
 * A response flag can also trigger a delayed rate-us dialog that reports the user's choice to
 * UpdateRateStatusService.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.UpdateRateStatusService;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class FreeTestPackageListingFragment extends BaseMaterialFragment implements
        Response.Listener<String>, Response.ErrorListener, View.OnClickListener {

    /**
     * Volley tag for the listing request, so the queue can find or cancel it by this tag.
     */
    private static final String ID_FREE_TEST_LISTING_API = "free_test_list";
    TestPackageItemCustomAdapter adapter;
    /**
     * Tap feedback played on a tapped row: fades from fully opaque to 80% alpha.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    private FragmentActivity mActivity;
    private ProgressDialog pDialog;
    private LayoutInflater inflater;
    private Dialog builder;
    /**
     * Set once the first SAT or MAT test of the current parse has become that group's slot row;
     * later tests of the group then go only into the group list and get no row of their own.
     */
    private boolean isNotFirstSatTest;
    private boolean isNotFirstMatTest;
    /**
     * Group captions from the response, used as the display name of whichever test ends up filling
     * a group's slot row.
     */
    private String ntseSatTestCaption;
    private String ntseMatTestCaption;
    private String ntseSatOriginalTestName;
    private String ntseMatOriginalTestName;

    /**
     * satStateTestsList and matStateTestsList hold every test of each group in response order;
     * satStateList and matStateList hold each group's raw id/state entries. All four are read
     * again later by showRadioButtonsDialog when a row is tapped.
     */
    ArrayList<TestPackageObjectItem> satStateTestsList;
    ArrayList<JSONObject> satStateList;
    ArrayList<JSONObject> matStateList;
    ArrayList<TestPackageObjectItem> matStateTestsList;
    ArrayList<TestPackageObjectItem> normalTestsList;
    /**
     * Purchased state taken from user_ntse_pack_state; empty means none. It is kept across parses
     * and only overwritten when a response contains that key.
     */
    private String purchasedNtseState = "";
    private LinkedHashMap<String, String> languageMap;
    /**
     * Position of the last tapped row, -1 before any tap; it is handed to each newly built
     * adapter.
     */
    private int selectedPos = -1;

    /**
     * Radio-button click handler: dismisses builder when it is set, then opens the test stored
     * under R.id.itemObj, using the languageMap value for the button's string tag.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof RadioButton) {
                if (builder != null) {
                    builder.dismiss();
                }
                String tag = (String) v.getTag();
                CommonUtils.moveToNextScreen((TestPackageObjectItem) v.getTag(R.id.itemObj),
                        languageMap.get(tag), mActivity);
            }
        }
    };

    public FreeTestPackageListingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // Missing arguments or a missing key give 0; only mode 0 sets the mock-test title.
        int clickedActionMode = getArguments() != null ? getArguments().getInt("clickedActionMode"):0;
        if (clickedActionMode == 0)
            setTitle(getActivity().getResources().getString(R.string.mock_test_papers_string));
        //analytics
        CommonUtils.pushCustomEvent(mActivity, "student_sample_mocks_&_PYP",
                "Student Sample Mocks & PYP");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs a FragmentActivity host. onAttach runs before onCreate, so mActivity is
        // already set for the analytics call made there.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Stores only the is_test_listing_clicked flag; the argument reads elsewhere in this class use
     * the clickedActionMode key, which Bundle.getInt returns as 0 when it is absent.
     */
    public static FreeTestPackageListingFragment newInstance(boolean isTestListingClicked) {
        FreeTestPackageListingFragment fragment = new FreeTestPackageListingFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_test_listing_clicked", isTestListingClicked);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public BaseMaterialFragment.BaseFragmentViewHolder createFragmentViewHolder(View rootView) {
        // BaseMaterialFragment builds the holder through this method, and getFragmentViewHolder
        // casts it back to this type.
        return new FreeTestPackageListingFragment.TestListingPackageFragmentViewHolder(rootView);
    }

    /**
     * Nothing is restored here; the list comes from a fresh API call each time the view holder is
     * created.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder,
                                          Bundle savedInstanceState) {
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_test_package_list;
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }

    @Override
    public FreeTestPackageListingFragment.TestListingPackageFragmentViewHolder getFragmentViewHolder() {
        return (FreeTestPackageListingFragment.TestListingPackageFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder,
                                            @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        FreeTestPackageListingFragment.TestListingPackageFragmentViewHolder viewholder = getFragmentViewHolder();
        // The package spinner row is hidden on this screen.
        viewholder.spinnerLL.setVisibility(View.GONE);
        // The request starts before the click listeners are wired; its callbacks only touch the
        // list views, not these buttons.
        makeFreeTestListingAPICall();
        viewholder.packegeNameSpinnerText.setOnClickListener(this);
        viewholder.fabChat.setOnClickListener(this);
    }

    /**
     * Shows the loading dialog, then queues an uncached POST carrying the dashboard params. Both
     * listeners are this fragment, and each of the two callbacks hides the dialog again.
     */
    private void makeFreeTestListingAPICall() {
        showLoadingDialog(getActivity(), "Loading...");
        StringRequest customStringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.GET_FREE_TEST_API, this, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = PostParameters.setDashboardParams(mActivity);
                return params;
            }

        };
        customStringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(customStringRequest,
                ID_FREE_TEST_LISTING_API);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only loss of connectivity produces a message; any other Volley error just closes the
        // loading dialog.
        hideLoadingDialog();
        if (mActivity != null && !CommonUtils.isConnectionAvailable(mActivity)) {
            CommonUtils.createErrorMessageAlertDialog(mActivity);
        }
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        JSONObject obj = null;
        OnlineTestLog.d(String.format(" Response handled: (%s)", response.toString()));
        try {
            // A parse error is only printed; obj stays null and is still passed to the validator
            // below.
            obj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ValidationUtils.validateVolleyResponse(obj, mActivity)) {
            parseListingData(obj);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the package name reveals the spinner; the fab logs an analytics event and then
        // opens support chat.
        if (v.getId() == R.id.packegeNameSpinnerText) {
            getFragmentViewHolder().myPackageSpinner.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.fab_chat) {
            //analytics
            CommonUtils.pushCustomEvent(mActivity, "support_button_pressed",
                    "Support Button Pressed");
            CommonUtils.supportChatStart(mActivity);

        }
    }

    /**
     * Looks up the list, empty-state view, spinner row and buttons once per inflated layout; the
     * RecyclerView gets a vertical LinearLayoutManager and default item animations.
     */
    public static class TestListingPackageFragmentViewHolder extends BaseFragmentViewHolder {
        private final Spinner myPackageSpinner;
        private View viewNoTest;
        private RecyclerView recyclerView;
        private LinearLayout spinnerLL;
        private TextView packegeNameSpinnerText;
        private RadioButton[] radioButtons;
        private View[] radioButtonsView;
        private FloatingActionButton fabChat;

        public TestListingPackageFragmentViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) getViewById(R.id.testPackageRecycleView);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getRootView().getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            spinnerLL = (LinearLayout) getViewById(R.id.spinnerLL);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            viewNoTest = (View) getViewById(R.id.viewNoTest);
            myPackageSpinner = (Spinner) getViewById(R.id.myPackageSpinner);
            packegeNameSpinnerText = (TextView) getViewById(R.id.packegeNameSpinnerText);
            fabChat = (FloatingActionButton) getViewById(R.id.fab_chat);

        }
    }

    /**
     * Rebuilds every list from one listing response. Tests with other flags are appended in order.
     * For each SAT and MAT group, only the first test gets a row, which acts as a slot whose index
     * is remembered, and all group members go into the group lists. Later blocks then swap a
     * different group member into each slot, or remove both slots, depending on which member has a
     * resume id and whether the purchased state appears in the state tables. The adapter is then
     * replaced.
     */
    void parseListingData(JSONObject jsonObjectResp) {
        try {
            // Reset on each parse so the first SAT and MAT tests of this response open new group
            // lists instead of appending to the previous ones.
            isNotFirstSatTest = false;
            isNotFirstMatTest = false;
            TestListingPackageFragmentViewHolder viewholder = getFragmentViewHolder();
            // A status other than success falls to the else branch at the end, which shows the
            // status text in a dialog.
            if (ValidationUtils.validateVolleyResponse(jsonObjectResp, getActivity())) {
                String status = jsonObjectResp.optString("status");

                if (status.equalsIgnoreCase("success")) {
                    if (jsonObjectResp != null && jsonObjectResp.length() > 0) {
                        String idSatId = "";
                        String idMatId = "";
                        // Stays true unless some SAT or MAT state entry matches the purchased
                        // state case-insensitively. Combined with a non-empty purchased state,
                        // true means the user's state is in neither table, which later triggers
                        // pairing or slot removal.
                        Boolean satOrMatPackChanged = true;
                        JSONArray ntse_testids = jsonObjectResp.optJSONArray("ntse_free_testids");
                        if (ntse_testids != null && ntse_testids.length() > 0) {
                            // Only the first element of ntse_free_testids is read.
                            JSONObject jsonObjectNtse_testids = ntse_testids.getJSONObject(0);
                            if (jsonObjectNtse_testids != null) {
                                //check for state
                                if (jsonObjectNtse_testids.has("user_ntse_pack_state"))
                                    purchasedNtseState = jsonObjectNtse_testids.optString("user_ntse_pack_state");
                                // Each test_ids entry is a JSON object with an id and a state. The
                                // whole array is copied into satStateList for the state dialog and
                                // for the id/state lookups below.
                                if (jsonObjectNtse_testids.has("ntse_sat")) {
                                    ntseSatTestCaption = jsonObjectNtse_testids.optJSONObject("ntse_sat").optString("caption");
                                    JSONArray ntse_sat_test_ids = jsonObjectNtse_testids
                                            .optJSONObject("ntse_sat").optJSONArray("test_ids");
                                    satStateList = new ArrayList<>();
                                    for (int j = 0; j < ntse_sat_test_ids.length(); j++) {
                                        satStateList.add(ntse_sat_test_ids.getJSONObject(j));
                                        if (ntse_sat_test_ids.getJSONObject(j).optString("state").equalsIgnoreCase(purchasedNtseState))
                                            satOrMatPackChanged = false;
                                    }
                                }
                                // Same as the SAT block, for the MAT table; either loop can clear
                                // satOrMatPackChanged.
                                if (jsonObjectNtse_testids.has("ntse_mat")) {
                                    ntseMatTestCaption = jsonObjectNtse_testids.optJSONObject("ntse_mat").optString("caption");
                                    JSONArray ntse_mat_test_ids = jsonObjectNtse_testids
                                            .optJSONObject("ntse_mat").optJSONArray("test_ids");
                                    matStateList = new ArrayList<>();
                                    for (int j = 0; j < ntse_mat_test_ids.length(); j++) {
                                        matStateList.add(ntse_mat_test_ids.getJSONObject(j));
                                        if (ntse_mat_test_ids.getJSONObject(j).optString("state").equalsIgnoreCase(purchasedNtseState))
                                            satOrMatPackChanged = false;
                                    }
                                }

                            }
                        }

                        normalTestsList = new ArrayList<TestPackageObjectItem>();

                        //making sat & mat id according to state
                        if (!TextUtils.isEmpty(purchasedNtseState)) {
                            // An id stays empty when the purchased state has no entry in that
                            // table, which skips the later state-based slot replacement for that
                            // group.
                            idSatId = getIdFromState(satStateList, purchasedNtseState);
                            idMatId = getIdFromState(matStateList, purchasedNtseState);
                        }

                        if (jsonObjectResp.optJSONArray("tests") != null
                                && jsonObjectResp.optJSONArray("tests").length() > 0) {
                            JSONArray tests = jsonObjectResp.optJSONArray("tests");
                            // The first two track indexes into the group lists of the test holding
                            // a resume id (the last such test wins); the others track indexes into
                            // normalTestsList of the SAT and MAT slot rows. -1 means not found.
                            int posOfResumeSatNtse = -1;
                            int posOfNormalSatNtse = -1;
                            int posofNormalMatNtse = -1;
                            int posofResumeMatNtse = -1;
                            // Example: tests A(flag 0), S1(1), S2(1), M1(2), B(0), M2(2) give
                            // normalTestsList [A, S1, M1, B] with SAT slot 1 and MAT slot 2,
                            // satStateTestsList [S1, S2] and matStateTestsList [M1, M2]; if only
                            // S2 has a resume id, posOfResumeSatNtse is 1.
                            for (int i = 0; i < tests.length(); i++) {
                                JSONObject selectedObj = tests.optJSONObject(i);
                                TestPackageObjectItem item = new TestPackageObjectItem(selectedObj, getArguments().getInt("clickedActionMode"));
                                // Later SAT members are kept only in the group list and are not
                                // shown as rows.
                                if (item.getSatMatFlag() == 1 && isNotFirstSatTest) {
                                    // A resume id that is empty or the literal text "null" counts
                                    // as no progress.
                                    if (!TextUtils.isEmpty(item.getResumeId()) && !item.getResumeId().equals("null")) {
                                        posOfResumeSatNtse = satStateTestsList.size();
                                    }
                                    satStateTestsList.add(item);
                                } else if (item.getSatMatFlag() == 2 && isNotFirstMatTest) {
                                    if (!TextUtils.isEmpty(item.getResumeId()) && !item.getResumeId().equals("null")) {
                                        posofResumeMatNtse = matStateTestsList.size();
                                    }
                                    matStateTestsList.add(item);
                                } else {
                                    // First SAT test: it starts a fresh group list and becomes the
                                    // visible slot row, labelled with the group caption.
                                    if (item.getSatMatFlag() == 1 && !isNotFirstSatTest) {
                                        satStateTestsList = new ArrayList<>();
                                        if (!TextUtils.isEmpty(item.getResumeId()) && !item.getResumeId().equals("null"))
                                            posOfResumeSatNtse = satStateTestsList.size();
                                        satStateTestsList.add(item);
                                        item.setSatMatTestName(ntseSatTestCaption);
                                        isNotFirstSatTest = true;
                                        // Taken before the add at the end of this branch, so it
                                        // equals the row's index in normalTestsList.
                                        posOfNormalSatNtse = normalTestsList.size();
                                    }
                                    if (item.getSatMatFlag() == 2 && !isNotFirstMatTest) {
                                        matStateTestsList = new ArrayList<>();
                                        if (!TextUtils.isEmpty(item.getResumeId()) && !item.getResumeId().equals("null"))
                                            posofResumeMatNtse = matStateTestsList.size();
                                        matStateTestsList.add(item);
                                        item.setSatMatTestName(ntseMatTestCaption);
                                        isNotFirstMatTest = true;
                                        posofNormalMatNtse = normalTestsList.size();
                                    }
                                    // Reached for the first SAT test, the first MAT test and every
                                    // test with another flag value.
                                    normalTestsList.add(item);
                                }
                            }

                            // No purchased state and a SAT test in progress: the resumed test
                            // takes the SAT slot with flag 0, so tapping it skips the state
                            // dialog. The MAT slot gets the MAT test of the same state. Example:
                            // the resumed id maps to state X in satStateList, X maps to MAT id m
                            // in matStateList, and the MAT test with id m fills the MAT slot.
                            if (posOfResumeSatNtse != -1 && TextUtils.isEmpty(purchasedNtseState)) {
                                TestPackageObjectItem satTestItem = satStateTestsList.get(posOfResumeSatNtse);
                                satTestItem.setSatMatFlag(0);
                                satTestItem.setSatMatTestName(ntseSatTestCaption);
                                normalTestsList.set(posOfNormalSatNtse, satTestItem);

                                String satStateName = getSateFromId(satStateList, satTestItem.getTestId());
                                String matId = getIdFromState(matStateList, satStateName);
                                TestPackageObjectItem matnormalItem = getTestItemFromId(matStateTestsList, matId);
                                matnormalItem.setSatMatFlag(0);
                                matnormalItem.setSatMatTestName(ntseMatTestCaption);
                                normalTestsList.set(posofNormalMatNtse, matnormalItem);
                            }

                            // Mirror of the block above for a resumed MAT test. Because it runs
                            // later, it can overwrite the SAT slot filled above; the final
                            // no-state block writes the resumed tests back.
                            if (posofResumeMatNtse != -1 && TextUtils.isEmpty(purchasedNtseState)) {
                                TestPackageObjectItem matTestItem = matStateTestsList.get(posofResumeMatNtse);
                                matTestItem.setSatMatFlag(0);
                                matTestItem.setSatMatTestName(ntseMatTestCaption);
                                normalTestsList.set(posofNormalMatNtse, matTestItem);

                                String matStateName = getSateFromId(matStateList, matTestItem.getTestId());
                                String satId = getIdFromState(satStateList, matStateName);
                                TestPackageObjectItem satnormalItem = getTestItemFromId(satStateTestsList, satId);
                                satnormalItem.setSatMatFlag(0);
                                satnormalItem.setSatMatTestName(ntseSatTestCaption);
                                normalTestsList.set(posOfNormalSatNtse, satnormalItem);
                            }

                            // Purchased state set and a SAT test in progress: the resumed test
                            // always takes the SAT slot. The MAT slot also gets the MAT test of
                            // the resumed test's state, but only when the purchased state is in
                            // neither table and that MAT test has no progress of its own.
                            if (posOfResumeSatNtse != -1 && !TextUtils.isEmpty(purchasedNtseState)) {

                                TestPackageObjectItem satTestItem = satStateTestsList.get(posOfResumeSatNtse);
                                satTestItem.setSatMatFlag(0);
                                satTestItem.setSatMatTestName(ntseSatTestCaption);
                                normalTestsList.set(posOfNormalSatNtse, satTestItem);

                                if (satOrMatPackChanged) {
                                    String satStateName = getSateFromId(satStateList, satTestItem.getTestId());
                                    String matId = getIdFromState(matStateList, satStateName);
                                    TestPackageObjectItem matnormalItem = getTestItemFromId(matStateTestsList, matId);
                                    matnormalItem.setSatMatFlag(0);
                                    matnormalItem.setSatMatTestName(ntseMatTestCaption);
                                    if (TextUtils.isEmpty(matnormalItem.getResumeId()) || matnormalItem.getResumeId().equals("null"))
                                        normalTestsList.set(posofNormalMatNtse, matnormalItem);

                                }
                            }
                            // Mirror of the block above for a resumed MAT test, pairing the SAT
                            // test of its state into the SAT slot under the same conditions.
                            if (posofResumeMatNtse != -1 && !TextUtils.isEmpty(purchasedNtseState)) {
                                TestPackageObjectItem matTestItem = matStateTestsList.get(posofResumeMatNtse);
                                matTestItem.setSatMatFlag(0);
                                matTestItem.setSatMatTestName(ntseMatTestCaption);
                                normalTestsList.set(posofNormalMatNtse, matTestItem);

                                if (satOrMatPackChanged) {
                                    String matStateName = getSateFromId(matStateList, matTestItem.getTestId());
                                    String satId = getIdFromState(satStateList, matStateName);
                                    TestPackageObjectItem satnormalItem = getTestItemFromId(satStateTestsList, satId);
                                    satnormalItem.setSatMatFlag(0);
                                    satnormalItem.setSatMatTestName(ntseSatTestCaption);
                                    if (TextUtils.isEmpty(satnormalItem.getResumeId()) || satnormalItem.getResumeId().equals("null"))
                                        normalTestsList.set(posOfNormalSatNtse, satnormalItem);

                                }
                            }

                            // The purchased state's own SAT test fills the slot unless the slot
                            // already holds a test with a resume id, so progress wins over the
                            // purchased state.
                            if (!TextUtils.isEmpty(idSatId)) {
                                TestPackageObjectItem item = normalTestsList.get(posOfNormalSatNtse);
                                if (TextUtils.isEmpty(item.getResumeId()) || item.getResumeId().equals("null")) {
                                    TestPackageObjectItem satStateNameItem = getTestItemFromId(satStateTestsList, idSatId);
                                    satStateNameItem.setSatMatFlag(0);
                                    satStateNameItem.setSatMatTestName(ntseSatTestCaption);
                                    normalTestsList.set(posOfNormalSatNtse, satStateNameItem);
                                }
                            }

                            // Same rule for the MAT slot: the purchased state's MAT test is used
                            // only when the current slot test has no resume id.
                            if (!TextUtils.isEmpty(idMatId)) {
                                TestPackageObjectItem item = normalTestsList.get(posofNormalMatNtse);
                                if (TextUtils.isEmpty(item.getResumeId()) || item.getResumeId().equals("null")) {
                                    TestPackageObjectItem matStateNameItem = getTestItemFromId(matStateTestsList, idMatId);
                                    matStateNameItem.setSatMatFlag(0);
                                    matStateNameItem.setSatMatTestName(ntseMatTestCaption);
                                    normalTestsList.set(posofNormalMatNtse, matStateNameItem);
                                }
                            }
                            // Purchased state missing from both tables: with no progress in either
                            // group, both slots are dropped; otherwise the resumed tests are
                            // placed again.
                            if (!TextUtils.isEmpty(purchasedNtseState) && satOrMatPackChanged) {
                                if (posOfResumeSatNtse == -1 && posofResumeMatNtse == -1) {
                                    // Removing the SAT slot first shifts a later MAT slot down by
                                    // one. Example: SAT slot 1 and MAT slot 3 give remove(1) then
                                    // remove(2); SAT slot 3 and MAT slot 1 give remove(3) then
                                    // remove(1).
                                    normalTestsList.remove(posOfNormalSatNtse);
                                    if (posOfNormalSatNtse < posofNormalMatNtse)
                                        normalTestsList.remove(posofNormalMatNtse - 1);
                                    else
                                        normalTestsList.remove(posofNormalMatNtse);

                                }
                                if (posOfResumeSatNtse != -1) {
                                    TestPackageObjectItem satTestItem = satStateTestsList.get(posOfResumeSatNtse);
                                    satTestItem.setSatMatFlag(0);
                                    satTestItem.setSatMatTestName(ntseSatTestCaption);
                                    normalTestsList.set(posOfNormalSatNtse, satTestItem);
                                }
                                if (posofResumeMatNtse != -1) {
                                    TestPackageObjectItem matTestItem = matStateTestsList.get(posofResumeMatNtse);
                                    matTestItem.setSatMatFlag(0);
                                    matTestItem.setSatMatTestName(ntseMatTestCaption);
                                    normalTestsList.set(posofNormalMatNtse, matTestItem);
                                }
                            }
                            // Without a purchased state, the resumed tests are written last so
                            // they win over any pairing done above, e.g. when SAT and MAT progress
                            // belong to different states.
                            if (TextUtils.isEmpty(purchasedNtseState)) {
                                if (posOfResumeSatNtse != -1) {
                                    TestPackageObjectItem satTestItem = satStateTestsList.get(posOfResumeSatNtse);
                                    satTestItem.setSatMatFlag(0);
                                    satTestItem.setSatMatTestName(ntseSatTestCaption);
                                    normalTestsList.set(posOfNormalSatNtse, satTestItem);
                                }
                                if (posofResumeMatNtse != -1) {
                                    TestPackageObjectItem matTestItem = matStateTestsList.get(posofResumeMatNtse);
                                    matTestItem.setSatMatFlag(0);
                                    matTestItem.setSatMatTestName(ntseMatTestCaption);
                                    normalTestsList.set(posofNormalMatNtse, matTestItem);
                                }
                            }

                        }

                        // An empty list, including a response without tests, shows the no-test
                        // view instead.
                        if (normalTestsList != null
                                && normalTestsList.size() > 0) {
                            viewholder.viewNoTest.setVisibility(View.GONE);
                            viewholder.recyclerView.setVisibility(View.VISIBLE);
                            // A new adapter is built on every parse; selectedPos carries the last
                            // tapped row into it.
                            adapter = new TestPackageItemCustomAdapter(getActivity(), normalTestsList, getArguments().getInt("clickedActionMode"), selectedPos);
                            viewholder.recyclerView.setAdapter(adapter);
                            adapter.SetOnItemClickListener(new TestPackageItemCustomAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // The position is saved before the connectivity check, so it
                                    // is recorded even when the tap is refused.
                                    selectedPos = position;
                                    v.startAnimation(buttonClick);
                                    Log.e("TAG", "position selected : " + position);
                                    TestPackageObjectItem selectedItem = normalTestsList.get(position);
                                    if (!CommonUtils.isConnectionAvailable(mActivity)) {
                                        AlertDialogHelper.showAlertDialog(mActivity, "No internet! ", "Please connect to internet");
                                        return;
                                    }
                                    // Download: counts the download on the server without waiting
                                    // for the result, then opens the PDF path inside a web
                                    // document viewer URL through an ACTION_VIEW intent.
                                    if (v.getId() == R.id.tv_download) {
                                        hitDownloadCountApi(selectedItem.getTestId());
                                        String url = "http://docs.google.com/gview?embedded=true&url=" + selectedItem.getPdfPath();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    } else if (v.getId() == R.id.tv_take_test && !TextUtils.isEmpty(selectedItem.getQuizId()) && !TextUtils.isEmpty(selectedItem.getSecondAttempt())
                                            && !selectedItem.getSecondAttempt().equalsIgnoreCase("0")) {

                                        // Second attempt: a quiz id and a second-attempt value
                                        // other than "0" open the instruction screen, with the
                                        // test's ids and names passed as arguments.
                                        TestInstructionsFragment fragment = new TestInstructionsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("selected_test_name", selectedItem.getName());
                                        bundle.putString("test_id", selectedItem.getTestId());
                                        bundle.putString("package_id", selectedItem.getPackageId());
                                        bundle.putString("resume_id", selectedItem.getResumeId());
                                        bundle.putString("package_name", selectedItem.getPackageName());
                                        bundle.putString("quiz_id", selectedItem.getQuizId());


                                        //analytics
                                        if (!TextUtils.isEmpty(selectedItem.getQuizId()) && !TextUtils.isEmpty(selectedItem.getSecondAttempt())
                                                && !selectedItem.getSecondAttempt().equalsIgnoreCase("0") ) {
                                            CommonUtils.pushCustomEvent(mActivity, "test_2nd_attempt", "Test 2nd Attempt Button Pressed");
                                        }
                                        fragment.setArguments(bundle);
                                        // addToBackStack needs an attached activity; a detached
                                        // fragment skips the navigation.
                                        if (null != getActivity()) {
                                            addToBackStack(getActivity(), fragment);
                                        }

                                    } else if (v.getId() == R.id.tv_take_test || v.getId() == R.id.tv_analysis) {
                                        // Rows still flagged SAT or MAT (slots not replaced above)
                                        // first ask for the appearing state; rows with flag 0 and
                                        // tests with other flags go straight on.
                                        if (selectedItem.getSatMatFlag() == 1)
                                            showRadioButtonsDialog(satStateList, 1, selectedItem);
                                        else if (selectedItem.getSatMatFlag() == 2)
                                            showRadioButtonsDialog(matStateList, 2, selectedItem);
                                        else
                                            CommonUtils.moveToNextScreen(selectedItem, selectedItem.getTestId(), mActivity);
                                    }
                                }
                            });
                        } else {
                            viewholder.viewNoTest.setVisibility(View.VISIBLE);
                            viewholder.recyclerView.setVisibility(View.GONE);
                        }
                    }
                    // Shown only when this fragment is the one in fragment_container and the
                    // response carries review_popup "yes". The dialog is posted 600 ms later on a
                    // Handler bound to the calling thread's looper.
                    if (mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FreeTestPackageListingFragment && !TextUtils.isEmpty(jsonObjectResp.optString("review_popup"))
                            && jsonObjectResp.optString("review_popup").equalsIgnoreCase("yes")) {
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        showRateUdDialog();

                                    }
                                },
                                600);

                    }

                } else {
                    // A finishing activity skips the status dialog.
                    if (!mActivity.isFinishing())
                        CommonUtils.showStatusMessageDialog(jsonObjectResp.optString("status"), "", mActivity, true);
                }
            }
        } catch (JSONException ex) {
            // A JSON error, e.g. a test_ids entry that is not an object, stops the rest of the
            // parse and leaves the UI as it was at that point.
            ex.printStackTrace();
        }
    }

    /**
     * Linear search comparing ids case-insensitively. Without a break the last match wins, and
     * null is returned when no test matches.
     */
    private TestPackageObjectItem getTestItemFromId(ArrayList<TestPackageObjectItem> list, String id) {
        TestPackageObjectItem item = null;
        for (TestPackageObjectItem testItem : list) {
            if (testItem.getTestId().equalsIgnoreCase(id))
                item = testItem;
        }
        return item;
    }

    /**
     * Finds the state of a state-table entry by id; returns "" when none matches, and the last
     * match wins.
     */
    private String getSateFromId(ArrayList<JSONObject> list, String id) {
        String state = "";
        for (JSONObject jsonObject : list) {
            if (jsonObject.optString("id").equalsIgnoreCase(id))
                state = jsonObject.optString("state");
        }
        return state;
    }


    /**
     * Reverse of getSateFromId. The empty result when the state is absent is how idSatId and
     * idMatId signal that there is no entry.
     */
    private String getIdFromState(ArrayList<JSONObject> list, String state) {
        String id = "";
        for (JSONObject jsonObject : list) {
            if (jsonObject.optString("state").equalsIgnoreCase(state))
                id = jsonObject.optString("id");
        }
        return id;
    }

    /**
     * Reports a download for one test. Both listeners ignore the outcome, so the download flow
     * neither waits on it nor reacts to it.
     */
    private void hitDownloadCountApi(final String testId) {
        StringRequest customStringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.TEST_DOWNLOAD_COUNT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The test id is captured from the enclosing call and sent with the request
                // params.
                Map<String, String> params = PostParameters.makeDounloadCountParams(mActivity, testId);
                return params;
            }

        };
        // long timeout, no retries
        customStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                1f));
        // Uncached and tagged, like the listing request.
        customStringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(customStringRequest,
                "download_count_api");
    }


    /**
     * Builds a non-cancelable dialog with one radio button per state-table entry, labelled by
     * state and tagged with the entry's test id. Picking one opens the matching test from the SAT
     * (flag 1) or MAT (flag 2) group list. The close icon is the only way out without a choice,
     * since back is disabled.
     */
    private void showRadioButtonsDialog(ArrayList<JSONObject> jsonArray, final int satMatFlag, final TestPackageObjectItem selectedItem) {
        final View view = mActivity.getLayoutInflater().inflate(R.layout.layout_dialog_wrapper_choose, null);
        final AlertDialog boxDialog = new AlertDialog.Builder(mActivity).create();
        boxDialog.setCancelable(false);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_wrapper);
        TextView dialogTitle = (TextView) view.findViewById(R.id.tv_title);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        dialogTitle.setText("Choose Appearing State");
        TextView viewSelectedLangTxt = (TextView) view.findViewById(R.id.tv_description);
        viewSelectedLangTxt.setVisibility(View.GONE);
        final LinearLayout btnLinearLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_ok);

        ivClose.setVisibility(View.VISIBLE);
        // Invisible rather than gone, so the OK/Cancel row keeps its space but is not used; a tap
        // on a radio button acts at once.
        btnLinearLayout.setVisibility(View.INVISIBLE);
        for (int i = 0; i < jsonArray.size(); i++) {
            final RadioButton rb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radio_button_reasons, null);
            rb.setTag(jsonArray.get(i).optString("id"));
            rg.addView(rb);
            rb.setText(jsonArray.get(i).optString("state"));
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxDialog.cancel();
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag is the test id from the state table. A state whose id
                // has no test in the group list does nothing and leaves the dialog open.
                RadioButton rb = (RadioButton) view.findViewById(checkedId);
                String id = (String) rb.getTag();
                TestPackageObjectItem selectedItem = null;
                if (satMatFlag == 1) {
                    for (int i = 0; i < satStateTestsList.size(); i++) {
                        if (satStateTestsList.get(i).getTestId().equalsIgnoreCase(id)) {
                            selectedItem = satStateTestsList.get(i);
                            break;
                        }
                    }
                } else if (satMatFlag == 2) {
                    for (int i = 0; i < matStateTestsList.size(); i++) {
                        if (matStateTestsList.get(i).getTestId().equalsIgnoreCase(id)) {
                            selectedItem = matStateTestsList.get(i);
                            break;
                        }
                    }
                }
                if (selectedItem == null)
                    return;
                CommonUtils.moveToNextScreen(selectedItem, selectedItem.getTestId(), mActivity);
                boxDialog.cancel();

            }
        });


        boxDialog.setView(view);
        boxDialog.show();


    }

    /**
     * Shows the rate-us panel at the bottom of the screen; any of its three buttons closes it and
     * reports the user's answer.
     */
    public void showRateUdDialog() {
        RelativeLayout viewDialog = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_rate_us_dialog, null, false);
        final TextView title = (TextView) viewDialog.findViewById(R.id.title);
        final TextView subTitle = (TextView) viewDialog.findViewById(R.id.sub_title);
        TextView rateNow = (TextView) viewDialog.findViewById(R.id.rate_now);
        TextView maybeLater = (TextView) viewDialog.findViewById(R.id.maybe_later);
        TextView dontAsk = (TextView) viewDialog.findViewById(R.id.dont_ask);
        final Dialog builder = new Dialog(mActivity, R.style.DialogSlideAnim);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This content is replaced by viewDialog before the dialog is shown.
        builder.setContentView(R.layout.layout_upload_documents_dialog);

        Window window = builder.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Bottom gravity, full width, a transparent background and no blur make the custom view
        // appear as a panel along the bottom edge.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither back nor an outside tap closes the dialog, so the user must pick one of the
        // three actions.
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.setContentView(viewDialog);
        builder.show();
        // Texts stored in preferences replace the layout's defaults only when they are non-empty.
        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "rate_title")))
            title.setText(OnlineTestPreferences.getString(mActivity, "rate_title"));

        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "rate_sub_title")))
            subTitle.setText(OnlineTestPreferences.getString(mActivity, "rate_sub_title"));

        // Each button dismisses the dialog and reports the choice to UpdateRateStatusService as
        // reviewed = yes, no or never; rate-now opens the store first.
        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openPlayStore(mActivity);
                builder.dismiss();
                Intent service = new Intent(mActivity, UpdateRateStatusService.class);
                service.putExtra("reviewed", "yes");
                mActivity.startService(service);
            }
        });
        maybeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Intent service = new Intent(mActivity, UpdateRateStatusService.class);
                service.putExtra("reviewed", "no");
                mActivity.startService(service);

            }
        });

        dontAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Intent service = new Intent(mActivity, UpdateRateStatusService.class);
                service.putExtra("reviewed", "never");
                mActivity.startService(service);
            }
        });
    }


}
