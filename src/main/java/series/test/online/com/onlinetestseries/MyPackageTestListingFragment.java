/*
 * Shows the tests of one purchased package as a sorted list and sends each row's button taps to
 * download, test instructions, roll-number capture, language choice, syllabus or upgrade screens.
 * The package JSON arrives through setData or setDataResponseFromParent and the full listing
 * through setJsonResponse. onFragmentViewHolderCreated then sets up the partial-payment and
 * upgrade banners, adds a class spinner when the package's general_info_id equals the listing's
 * Tallentex_General_Info_Id, and builds the list with setTestAdapter. Picking a spinner entry
 * swaps in another package object through setData, which rebuilds the list. The tapped row is
 * remembered in the shared CommonUtils.clickePosHashmap so that a rebuilt list can restore it.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.store.CheckoutFragment;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Acts as its own Volley listener for the download-count POST, so both callbacks below serve only
 * that request.
 */
public class MyPackageTestListingFragment extends BaseMaterialFragment implements Response.ErrorListener, Response.Listener<String> {
    TestPackageItemCustomAdapter adapter;
    /**
     * Tag under which the download-count request is added to the app's request queue.
     */
    public static final String DOWNLOAD_COUNT_API_ID = "download_count_api";
    /**
     * Package currently shown. It starts as an empty object so has and optString calls made before
     * data arrives return defaults instead of failing; with it empty, is_package_lock reads as ""
     * and setTestAdapter takes its locked branch.
     */
    private JSONObject myPackageListResponse = new JSONObject();
    /**
     * Full listing parsed by setJsonResponse. While it is null, onFragmentViewHolderCreated
     * returns early, so no spinner, click listeners or first list are set up.
     */
    private JSONObject responseObject;
    /**
     * Rebuilt on each setTestAdapter call and sorted in place; adapter click positions index into
     * this sorted list.
     */
    ArrayList<TestPackageObjectItem> arraylist = new ArrayList<>();
    public static final int DOWNLOAD_REQUEST = 100;
    ProgressDialog pDialog;
    /**
     * Static, so one value is shared by every instance of this fragment; it is handed to the
     * adapter and reset in onDestroy.
     */
    private static int selectedPos = -1;
    private EnterRollNUmberDialog dialog;
    Dialog builder;
    /**
     * Maps a language name to the value passed to moveToNextScreen. Entries persist between
     * dialogs, and a later item with the same language key overwrites the value; insertion order
     * is kept for display.
     */
    LinkedHashMap<String, String> languageMap = new LinkedHashMap<>();
    /**
     * Index of the spinner entry whose id equals the package's package_id, or 0 when none match.
     */
    int selectedPosition = 0;
    private LayoutInflater inflater;
    private FragmentActivity mActivity;
    /**
     * Set only when the package is locked; passed to PartialPaymentFragment by both
     * partial-payment click handlers.
     */
    String orderId;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog left by an unfinished request and clears the shared selection
        // so the next instance starts without one.
        hideLoadingDialog();
        selectedPos = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the shown package and rebuilds the list at once. It reads the view holder, so the
     * view must already exist; the spinner handler calls it.
     */
    public void setData(JSONObject mMyPackageListResponse) {
        myPackageListResponse = mMyPackageListResponse;
        setTestAdapter();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the loading dialog before the error handler shows its own feedback.
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
        errorHandler.handleError(error);
    }

    @Override
    public void onResponse(String response) {
        // The response body is not read; the request exists only to be counted.
        hideLoadingDialog();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_test_package_list;
    }

    @Override
    public MyListingPackageFragmentViewHolder createFragmentViewHolder(View rootView) {
        return new MyListingPackageFragmentViewHolder(rootView);
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {
    }

    @Override
    public MyListingPackageFragmentViewHolder getFragmentViewHolder() {
        return (MyListingPackageFragmentViewHolder) super.getFragmentViewHolder();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, otherwise this cast throws when the fragment is
        // attached.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * On malformed JSON the exception is only printed and responseObject keeps its previous value,
     * which is null before the first successful parse.
     */
    public void setJsonResponse(String jsonResponse) {
        try {
            responseObject = new JSONObject(jsonResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view once so the fragment can toggle them without repeated searches. The
     * recyclerView field initializer runs after super(rootView), so getViewById already has the
     * root view.
     */
    public static class MyListingPackageFragmentViewHolder extends BaseMaterialFragment.BaseFragmentViewHolder {
        private RecyclerView recyclerView = (RecyclerView) getViewById(R.id.testPackageRecycleView);
        private View viewNoTest;
        private LinearLayout upgradeContainerLayout;
        private LinearLayout spinnerLL, llPartialPayemnt;
        private Spinner spnTallentex;
        private TextView tvTallentexNoData, tvPartialPayment;
        private RelativeLayout rlTallentexSpinner;
        private FloatingActionButton fabChat;
        private ImageView ivPartialPayment;

        public MyListingPackageFragmentViewHolder(View rootView) {
            super(rootView);
            // Vertical linear layout with default add and remove animations for the test rows.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getRootView().getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            viewNoTest = getViewById(R.id.viewNoTest);
            // The shadow frame in this shared layout is not used here, so it is hidden at once.
            getViewById(R.id.shadow_frame_layout).setVisibility(View.GONE);
            upgradeContainerLayout = (LinearLayout) getViewById(R.id.upgrade_ll);
            llPartialPayemnt = (LinearLayout) getViewById(R.id.llPartialPayemnt);
            ivPartialPayment = (ImageView) getViewById(R.id.ivPartialPayment);
            spnTallentex = (Spinner) getViewById(R.id.myPackageSpinner);
            tvTallentexNoData = (TextView) getViewById(R.id.tv_tallentex_no_relavent_class);
            tvPartialPayment = (TextView) getViewById(R.id.tvPartialPayment);
            rlTallentexSpinner = (RelativeLayout) getViewById(R.id.rl_my_package_spinner);
            rlTallentexSpinner = (RelativeLayout) getViewById(R.id.rl_my_package_spinner);
            fabChat = (FloatingActionButton) getViewById(R.id.fab_chat);

        }
    }

    /**
     * Cached view holder; setTestAdapter assigns it again before use.
     */
    MyListingPackageFragmentViewHolder holder;

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        holder = getFragmentViewHolder();

        // The upgrade banner appears only for a partial_order payment type; a missing key hides
        // it.
        if (myPackageListResponse.has("payment_type") && myPackageListResponse.optString("payment_type").equalsIgnoreCase("partial_order")) {
            holder.upgradeContainerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.upgradeContainerLayout.setVisibility(View.GONE);
        }

        // For a locked package the partial-payment notice shows the server's HTML text, and the
        // order id is kept for the payment screen.
        if (myPackageListResponse.optString("is_package_lock").equalsIgnoreCase("yes")) {
            holder.llPartialPayemnt.setVisibility(View.VISIBLE);
            holder.tvPartialPayment.setText(Html.fromHtml(myPackageListResponse.optString("package_lock_info")));
            orderId = myPackageListResponse.optString("order_id");
        } else {
            holder.llPartialPayemnt.setVisibility(View.GONE);
        }
        final List<JSONObject> jsonObjects = new ArrayList<>();
        MyPackageTallentexArrayAdapter adapter;
        // Reset before the scan so an index from an earlier view creation is not reused.
        selectedPosition = 0;
        try {
            // Without a parsed listing nothing below runs, including the first setTestAdapter
            // call.
            if (responseObject == null) {
                return;
            }
            JSONArray jsonArray = null;
            if (responseObject.has("package_class_mapping")) {
                jsonArray = responseObject.optJSONArray("package_class_mapping");
            }
            if (jsonArray != null) {
                // Example: package_id "12" and mapping ids ["10", "12"] give selectedPosition 1.
                // If several entries match, the last one wins.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObjects.add((JSONObject) jsonArray.get(i));
                    if (myPackageListResponse.optString("package_id").equalsIgnoreCase(((JSONObject) jsonArray.get(i)).optString("id"))) {
                        selectedPosition = i;
                    }
                }
            }
            // Built even when package_class_mapping is missing, in which case the spinner has no
            // entries.
            adapter = new MyPackageTallentexArrayAdapter(getActivity(), R.layout.list_item_custom_spinner, jsonObjects);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the spinner receives a null adapter.
            adapter = null;
        }


        // The spinner is shown only for the package whose general_info_id equals
        // Tallentex_General_Info_Id, and the partial-payment notice is hidden for it.
        if (myPackageListResponse.has("general_info_id") && myPackageListResponse.optString("general_info_id").equalsIgnoreCase(responseObject.optString("Tallentex_General_Info_Id"))) {
            holder.llPartialPayemnt.setVisibility(View.GONE);
            holder.rlTallentexSpinner.setVisibility(View.VISIBLE);
            holder.spnTallentex.setAdapter(adapter);
            holder.spnTallentex.setSelection(selectedPosition);
            holder.spnTallentex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Scans packages for the one whose package_id equals the chosen entry's id. A
                    // match goes to setData, which rebuilds the list, and the scan stops. An entry
                    // with an empty id shows the default message and stops. Any other package
                    // restores list visibility and the scan goes on. Example: chosen id "7" with
                    // packages ["5", "7"]: i=0 takes the visibility branch, and i=1 calls setData.
                    for (int i = 0; i < responseObject.optJSONArray("packages").length(); i++) {
                        try {
                            if (((JSONObject) responseObject.optJSONArray("packages").get(i)).optString("package_id").equalsIgnoreCase(jsonObjects.get(position).optString("id"))) {
                                setData((JSONObject) responseObject.optJSONArray("packages").get(i));
                                break;
                            } else if (TextUtils.isEmpty(jsonObjects.get(position).optString("id"))) {
                                holder.recyclerView.setVisibility(View.GONE);
                                holder.tvTallentexNoData.setVisibility(View.VISIBLE);
                                holder.viewNoTest.setVisibility(View.GONE);
                                holder.tvTallentexNoData.setText(Html.fromHtml(responseObject.optString("tallentex_default_msg")));
                                break;
                            } else {
                                holder.recyclerView.setVisibility(View.VISIBLE);
                                holder.tvTallentexNoData.setVisibility(View.GONE);
                                holder.viewNoTest.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            holder.rlTallentexSpinner.setVisibility(View.GONE);
        }
        // Logs a support event before opening the support chat.
        holder.fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.pushCustomEvent(mActivity, "support_button_pressed", "Support Button Pressed");
                CommonUtils.supportChatStart(mActivity);
            }
        });
        // Opens the partial-payment screen for orderId, which is null if the package was never
        // locked in this view.
        holder.tvPartialPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PartialPaymentFragment fragment = new PartialPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                fragment.setArguments(bundle);
                addToBackStack(mActivity, fragment);
            }
        });

        // Runs after the banner setup because it may hide the partial-payment notice again.
        setTestAdapter();

        // Same action as tapping the partial-payment text, so the icon and the text lead to one
        // screen.
        holder.ivPartialPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PartialPaymentFragment fragment = new PartialPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                fragment.setArguments(bundle);
                addToBackStack(mActivity, fragment);
            }
        });

    }

    /**
     * Builds the list only when is_package_lock is "no"; any other value, including a missing key,
     * just shows the existing list. Each test object gets the package name and a restored click
     * position, the items are sorted by sequence id, and the adapter and click routing are
     * installed. With no tests it shows the default message for the spinner package, and for any
     * other package it hides the list.
     */
    private void setTestAdapter() {
        holder = getFragmentViewHolder();
        if (myPackageListResponse.optString("is_package_lock").equalsIgnoreCase("no")) {
            holder.llPartialPayemnt.setVisibility(View.GONE);
            arraylist = new ArrayList<TestPackageObjectItem>();
            JSONArray array = myPackageListResponse.optJSONArray("tests");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    try {
                        // Writes the package name into the test object itself, so the item built
                        // from it carries the name to later screens.
                        object.put("package_name", myPackageListResponse.optString("package_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Restores the remembered row only when the map is not empty. The key is
                    // test_id + "_" + package_id; every other row gets -1, and when the map is
                    // empty no clickedPos is set.
                    if (CommonUtils.clickePosHashmap != null && CommonUtils.clickePosHashmap.size() > 0) {
                        try {
                            String id = object.optString("test_id") + "_" + object.optString("package_id");
                            if (CommonUtils.clickePosHashmap.containsKey(id)) {
                                object.put("clickedPos", CommonUtils.clickePosHashmap.get(id));
                            } else {
                                object.put("clickedPos", -1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Requires fragment arguments; getInt gives 0 when clickedActionMode is
                    // absent.
                    TestPackageObjectItem listItem = new TestPackageObjectItem(object, getArguments().getInt("clickedActionMode"));
                    // On a fresh list, adding at index i is the same as appending, since i equals
                    // the current size.
                    arraylist.add(i, listItem);
                }
            }

            if (arraylist != null && arraylist.size() > 0) {
                // Numeric sequence ids sort as numbers and come before non-numeric ones, which
                // sort as text ignoring case. Positions given by the adapter refer to this sorted list.
                Collections.sort(arraylist, new Comparator<TestPackageObjectItem>() {
                    // Example: ids "10", "2", "B", "a" sort to 2, 10, a, B. Surrounding spaces are
                    // trimmed before parsing, so " 3" counts as the number 3.
                    public int compare(TestPackageObjectItem key1, TestPackageObjectItem key2) {
                        Long n1 = parseSequenceId(key1.getTestSequenceId());
                        Long n2 = parseSequenceId(key2.getTestSequenceId());
                        if (n1 != null && n2 != null) {
                            return n1.compareTo(n2);
                        }
                        if (n1 != null || n2 != null) {
                            return n1 != null ? -1 : 1;
                        }
                        return key1.getTestSequenceId().compareToIgnoreCase(key2.getTestSequenceId());
                    }
                });

                holder.viewNoTest.setVisibility(View.GONE);
                holder.tvTallentexNoData.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                // The adapter receives the sorted list, the action mode and the shared
                // selectedPos.
                adapter = new TestPackageItemCustomAdapter(mActivity, arraylist, getArguments().getInt("clickedActionMode"), selectedPos);
                holder.recyclerView.setAdapter(adapter);
                // The upgrade banner leads to checkout for this package; its listener is only
                // attached when the list has items.
                holder.upgradeContainerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        proceedToUpgrade();
                    }
                });
                adapter.SetOnItemClickListener(new TestPackageItemCustomAdapter.OnItemClickListener() {
                    @Override

                    public void onItemClick(View view, int position) {
                        Log.e("Position", position + "");
                        final TestPackageObjectItem item = arraylist.get(position);
                        if (CommonUtils.clickePosHashmap != null) {
                            // Clearing first keeps at most one remembered row: the one just
                            // tapped, stored under the same key format used when the list is
                            // built.
                            CommonUtils.clickePosHashmap.clear();
                        }
                        CommonUtils.clickePosHashmap.put(item.getTestId() + "_" + item.getPackageId(), position);
                        // The count request is sent and the viewer opens at once, without waiting
                        // for the count response.
                        if (view.getId() == R.id.tv_download) {
                            if (CommonUtils.isConnectionAvailable(mActivity)) {
                                hitDownloadCountApi(item.getTestId());
                                // The PDF path is wrapped in an embedded document-viewer address
                                // and opened with ACTION_VIEW in whatever app handles it.
                                String url = "http://docs.google.com/gview?embedded=true&url=" + item.getPdfPath();

                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } else {
                                AlertDialogHelper.showAlertDialog(mActivity, "No internet! ", "Please connect to internet");
                            }
                        } else if (view.getId() == R.id.tv_take_test && !TextUtils.isEmpty(item.getQuizId()) && !TextUtils.isEmpty(item.getSecondAttempt()) && !item.getSecondAttempt().equalsIgnoreCase("0")) {
                            if (CommonUtils.isConnectionAvailable(mActivity)) {
                                TestInstructionsFragment fragment = new TestInstructionsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("selected_test_name", item.getName());
                                bundle.putString("test_id", item.getTestId());
                                bundle.putString("package_id", item.getPackageId());
                                bundle.putString("resume_id", item.getResumeId());
                                bundle.putString("package_name", item.getPackageName());
                                bundle.putString("quiz_id", item.getQuizId());

                                // Repeats the outer condition, so the second-attempt event is
                                // pushed every time this branch runs.
                                if (!TextUtils.isEmpty(item.getQuizId()) && !TextUtils.isEmpty(item.getSecondAttempt()) && !item.getSecondAttempt().equalsIgnoreCase("0")) {
                                    CommonUtils.pushCustomEvent(mActivity, "test_2nd_attempt", "Test 2nd Attempt Button Pressed");
                                }
                                fragment.setArguments(bundle);
                                // Skips navigation if the fragment has been detached while the tap
                                // was handled.
                                if (getActivity() != null) {
                                    addToBackStack(getActivity(), fragment);
                                }
                            } else {
                                AlertDialogHelper.showAlertDialog(mActivity, "No internet! ", "Please connect to internet");
                            }
                        } else if (!item.getTestStatusText().equalsIgnoreCase("Upgrade") && (view.getId() == R.id.tv_take_test || view.getId() == R.id.tv_analysis)) {
                            if (CommonUtils.isConnectionAvailable(mActivity)) {
                                if (myPackageListResponse.has("capture_details")) {
                                    showRollNumberCaptureDialog(item);
                                } else {
                                    CommonUtils.moveToNextScreen(item, item.getTestId(), mActivity);
                                }
                            } else {
                                AlertDialogHelper.showAlertDialog(mActivity, "No internet! ", "Please connect to internet");
                            }
                        } else {
                            // Remaining taps: view syllabus, any tap on an upgrade row, or a
                            // multilingual row not in analysis state, which opens the language
                            // choice, after roll-number capture if required. Other taps do
                            // nothing.
                            if (view.getId() == R.id.tv_viewSyllabus) {
                                // Viewing a syllabus forgets the remembered row, so a rebuilt list
                                // restores no row.
                                if (CommonUtils.clickePosHashmap != null) {
                                    CommonUtils.clickePosHashmap.clear();
                                }
                                if (!TextUtils.isEmpty(item.getIsAioot()) && item.getIsAioot().equalsIgnoreCase("yes")) {
                                    viewSyllabus(item.getSyllabus(), item.getTestPatternHeading(), item.getTestPattern(), item.getName());
                                } else {
                                    viewSyllabus(item.getSyllabus(), item.getTestPatternHeading(), item.getTestPattern(), item.getName());
                                }
                            } else if (item.getTestStatusText().equalsIgnoreCase("Upgrade")) {
                                proceedToUpgrade();
                            } else if (item.isMultiLingual() && !item.getTestStatusText().equalsIgnoreCase("Analysis")) {
                                if (myPackageListResponse.has("capture_details")) {
                                    showRollNumberCaptureDialog(item);
                                } else {
                                    showLanguageDialog(item);
                                }
                            }
                        }

                    }
                });
            } else {
                // With no tests, the spinner package shows the server's default message, and any
                // other package shows an empty screen.
                if (responseObject.has("Tallentex_General_Info_Id") && responseObject.optString("Tallentex_General_Info_Id").equalsIgnoreCase(myPackageListResponse.optString("general_info_id"))) {
                    holder.tvTallentexNoData.setText(Html.fromHtml(responseObject.optString("tallentex_default_msg")));
                    holder.tvTallentexNoData.setVisibility(View.VISIBLE);
                    holder.viewNoTest.setVisibility(View.GONE);
                    holder.recyclerView.setVisibility(View.GONE);
                } else {
                    holder.tvTallentexNoData.setVisibility(View.GONE);
                    holder.recyclerView.setVisibility(View.GONE);
                    holder.tvTallentexNoData.setVisibility(View.GONE);
                }

            }
        } else {
            // Locked packages keep the list visible without rebuilding it, so the rows from before
            // stay in place.
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.tvTallentexNoData.setVisibility(View.GONE);
        }

    }

    /**
     * Returns null for text that is not a whole number in long range, so such ids sort as text.
     * Example: " 12 " gives 12, while "12a" and "" give null.
     */
    private static Long parseSequenceId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Shows the loading dialog, then posts the test id with the parameters from PostParameters;
     * onResponse or onErrorResponse hides the dialog.
     */
    private void hitDownloadCountApi(final String testId) {
        showLoadingDialog(getActivity(), "Loading...");

        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.TEST_DOWNLOAD_COUNT, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return PostParameters.makeDounloadCountParams(mActivity, testId);
            }
        };
        // A 90-second timeout with zero retries, so a slow request is not sent a second time, and
        // caching is off so each download is posted.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, DOWNLOAD_COUNT_API_ID);
    }


    /**
     * Returns without a dialog when there is no syllabus. With no pattern heading the title is
     * "Syllabus of " plus the test name and the pattern lines are hidden. With heading "Pattern"
     * and name "Mock 1" the title is "Pattern of Mock 1", followed by a bulleted pattern when one
     * exists and a "Syllabus" subheading.
     */
    private void viewSyllabus(JSONObject syllabusJsonObject, String patternHeading, String patternSyllabus, String testName) {
        if (syllabusJsonObject == null) {
            return;
        }
        Iterator<String> keys = syllabusJsonObject.keys();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_view_syllabus, null);
        LinearLayout linearLayout = dialogLayout.findViewById(R.id.ll_view_syllabus_container);
        ImageView ivClose = dialogLayout.findViewById(R.id.iv_syllabus_close);
        TextView tvHeading1 = dialogLayout.findViewById(R.id.tv_test_name_heading);
        TextView tvpattern = dialogLayout.findViewById(R.id.tv_pattern);
        TextView tvHeading2 = dialogLayout.findViewById(R.id.tv_test_name_heading2);

        if (TextUtils.isEmpty(patternHeading)) {
            tvHeading1.setText("Syllabus of " + testName);
            tvpattern.setVisibility(View.GONE);
            tvHeading2.setVisibility(View.GONE);
        } else {
            tvHeading1.setText(patternHeading + " of " + testName);
            if (TextUtils.isEmpty(patternSyllabus)) {
                tvpattern.setVisibility(View.GONE);
            } else {
                tvpattern.setVisibility(View.VISIBLE);
                tvpattern.setText(Html.fromHtml("\u2022 " + patternSyllabus));
            }
            tvHeading2.setVisibility(View.VISIBLE);
            tvHeading2.setText("\u2022 Syllabus");
        }
        // Adds one row per subject key, in the order keys() gives, each showing that subject
        // object's syllabus HTML.
        while (keys.hasNext()) {
            String key = keys.next();
            View view = getLayoutInflater().inflate(R.layout.item_view_syllabus, null);
            TextView title = view.findViewById(R.id.tv_heading_subject);
            TextView description = view.findViewById(R.id.tv_syllabus);
            title.setText(key);
            description.setText(Html.fromHtml(syllabusJsonObject.optJSONObject(key).optString("syllabus")));
            linearLayout.addView(view);
        }
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The close icon cancels the dialog; it is wired after show, using the dialog instance
        // created above.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }


    /**
     * Only radio buttons react. Their tag holds the language name and the itemObj tag holds the
     * row item; the dialog is dismissed before moving on with that language's mapped value.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof RadioButton) {
                if (builder != null) {
                    builder.dismiss();
                }
                String language = (String) view.getTag();
                CommonUtils.moveToNextScreen((TestPackageObjectItem) view.getTag(R.id.itemObj), languageMap.get(language), mActivity);
            }
        }
    };

    /**
     * Fills languageMap and an ordered name list from the item's multilingual object, then shows
     * the choice dialog and keeps it so the radio listener can dismiss it. Nothing happens when
     * the object is null or empty.
     */
    private void showLanguageDialog(TestPackageObjectItem item) {
        if (item.getMultiLingualArray() != null) {
            if (item.getMultiLingualArray().length() > 0) {
                ArrayList<String> testLanguage = new ArrayList<>();
                Iterator<String> keys = item.getMultiLingualArray().keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    languageMap.put(key, item.getMultiLingualArray().optString(key));
                    testLanguage.add(key);
                }
                builder = CommonUtils.showMultiLanguageAlert(inflater, languageMap, testLanguage, item, mActivity, listener);
            }
        }
    }

    /**
     * Shows a roll-number dialog that cannot be cancelled. Continue dismisses it and then opens
     * the language choice for multilingual tests or goes straight to the next screen; any
     * exception while building it is printed and no dialog appears.
     */
    private void showRollNumberCaptureDialog(final TestPackageObjectItem item) {
        try {
            dialog = new EnterRollNUmberDialog(mActivity, new EnterRollNUmberDialog.onContinueClickListener() {
                @Override
                public void onContinue() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (item.isMultiLingual()) {
                        showLanguageDialog(item);
                    } else {
                        CommonUtils.moveToNextScreen(item, item.getTestId(), mActivity);
                    }
                }
            }, myPackageListResponse.optJSONObject("capture_details"), myPackageListResponse.optString("package_id"));
            dialog.setCancelable(false);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens checkout for the current package; without a package_id nothing happens, and errors are
     * only printed.
     */
    private void proceedToUpgrade() {
        try {
            if (myPackageListResponse.has("package_id")) {
                String packageId = myPackageListResponse.getString("package_id");
                CheckoutFragment checkoutFragment = new CheckoutFragment();
                checkoutFragment.setPackageIds(packageId);
                addToBackStack(mActivity, checkoutFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Replaces the package without rebuilding the list; it takes effect at the next
     * onFragmentViewHolderCreated or setTestAdapter.
     */
    public void setDataResponseFromParent(JSONObject mMyPackageListResponse) {
        myPackageListResponse = mMyPackageListResponse;
    }

}
