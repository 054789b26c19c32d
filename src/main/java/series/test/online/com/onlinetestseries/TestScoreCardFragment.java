/*
 * Shows a test's scorecard. It posts the test, package and type ids to the scorecard service,
 * caches a successful reply in responseDatObj, and hands it to setData. setData fills the rank,
 * date and total-time header, then appends one row per section plus a final Overall row into the
 * view holder's container, and inflateSectionsScoreCard fills each row from a JSON object with
 * shared keys. When the reply asks for it, a dialog offers an incremental-analysis test: either
 * button posts a create-quiz request, and one also opens the incremental fragment. A recreated
 * view redraws from the cached reply instead of calling the service again.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class TestScoreCardFragment extends BaseMaterialFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Queue tag for the create-quiz request sent from either dialog button.
     */
    private static String CREATE_QUIZ_ID = "create_quiz_id";
    LayoutInflater layoutInflater;
    private FragmentActivity mActivity;
    /**
     * Queue tag for the scorecard request sent by callTestOverViewAPI.
     */
    private static final String ID_SCORECARD_DATA_API = "test_scorecard";
    /**
     * Section key mapped to its section JSON; a LinkedHashMap keeps the order in which keys were
     * read from the reply, so rows are added in that order.
     */
    LinkedHashMap<String, JSONObject> sectionHashmap = new LinkedHashMap<>();
    /**
     * Copied from the arguments in onCreate, then sent in both the scorecard and create-quiz
     * requests and forwarded to the incremental fragment.
     */
    private String testId = "", packageId = "", type = "";
    /**
     * Set by setData from the reply so the incremental dialog button can forward them to the next
     * fragment.
     */
    private String maxMarks = "";
    private String marks = "";
    private String testName = "";
    private String packageName = "";
    /**
     * Caller tag; the value scored_marks_flow suppresses the incremental popup.
     */
    private String from = "";
    /**
     * The last successful response of this instance, kept so a recreated view can be redrawn.
     */
    private JSONObject responseDatObj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start clears the cached response so a new scorecard is always fetched; a view
        // recreated for this instance keeps it and redraws without a network call.
        if (null == savedInstanceState) responseDatObj = new JSONObject();
        // Kept for inflating the score rows and the dialog layout later.
        layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (getArguments() != null) {
            testId = getArguments().getString("test_id");
            packageId = getArguments().getString("package_id");
            type = getArguments().getString("type");
            packageName = getArguments().getString("package_name");
            // When the key is absent, from keeps its empty default and so never matches
            // scored_marks_flow.
            if (getArguments().containsKey("from"))
                from = getArguments().getString("from");
        }
        // mActivity is already set here because onAttach runs before onCreate.
        CommonUtils.pushCustomEvent(mActivity, "test_analysis_scoreboard", "test_analysis_scoreboard");
    }

    @Override
    public void onFragmentViewHolderCreated(final BaseFragmentViewHolder fragViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragViewHolder, savedInstanceState);
        // A fresh start resets the cache to an empty object, so only a non-empty cache is redrawn.
        // Passing false keeps the popup from reopening on a redraw.
        if (null != responseDatObj && !(responseDatObj.length() == 0)) {
            setData(responseDatObj, false);
        } else
            callTestOverViewAPI();

    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragViewHolder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragViewHolder, Bundle outState) {
    }

    @Override
    public ScoreFragmentViewHolder getFragmentViewHolder() {
        return (ScoreFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public ScoreFragmentViewHolder createFragmentViewHolder(View view) {
        return new ScoreFragmentViewHolder(view);
    }

    /**
     * Dismisses the loading dialog shown by callTestOverViewAPI, then picks the message by
     * connectivity: no connection gets the connection alert, otherwise the generic error text.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        if (!CommonUtils.isConnectionAvailable(mActivity)) {
            CommonUtils.createErrorMessageAlertDialog(mActivity);

        } else {
            CommonUtils.showStatusMessageDialog(getString(R.string.error_msg), "", mActivity, true);
        }
    }

    /**
     * Handles the scorecard reply after the shared validation. A status of success in any case is
     * cached for redraws and drawn with isResponseHandled true, which allows the popup. Any other
     * status text is shown in a dialog, and unparseable text is only logged.
     */
    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        Log.e(getClass().getSimpleName(), String.format(" Response handled: (%s)", response.toString()));
        try {
            JSONObject json = new JSONObject(response);
            if (ValidationUtils.validateVolleyResponse(json, getActivity())) {
                if (json.optString("status").equalsIgnoreCase("success")) {
                    responseDatObj = json;
                    setData(json, true);

                } else {
                    CommonUtils.showStatusMessageDialog(json.optString("status"), "", mActivity, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header and appends score rows to scoreInfoLinearLayout without clearing it first.
     * isResponseHandled is true only for a fresh network reply, so the popup can appear once per
     * fetch and never on a redraw. A reply without static_text throws JSONException before any
     * view is touched; it is caught and logged.
     */
    public void setData(JSONObject obj, boolean isResponseHandled) {
        ScoreFragmentViewHolder fragViewHolder = getFragmentViewHolder();


        if (obj != null)
            try {
                if ((null != obj) && (obj.length() > 0)) {
                    JSONObject staticText = obj.getJSONObject("static_text");
                    // The popup needs all four: the flag equal to 1, a fresh reply, a caller other
                    // than scored_marks_flow, and an activity that is not finishing, since a
                    // dialog cannot be shown on a finishing activity.
                    if (staticText.optString("show_incremental_analysis_popup").equalsIgnoreCase("1") && isResponseHandled && !from.equalsIgnoreCase("scored_marks_flow") && !mActivity.isFinishing()) {
                        showIncremetalTestDialog(staticText);
                    }
                    testName = obj.optString("test_name");
                    JSONObject objTest = obj.optJSONObject("test");
                    if (objTest != null && objTest.length() > 0) {
                        maxMarks = objTest.optString("max_marks");
                        marks = objTest.optString("marks");
                        // The rank is shown only when it is non-empty and not the text null, which
                        // optString yields for a JSON null. Otherwise NA is shown and rankTextView
                        // is left as it was.
                        if (objTest.optString("rank") != null && !objTest.optString("rank").equalsIgnoreCase("null") && !TextUtils.isEmpty(objTest.optString("rank"))) {
                            fragViewHolder.rankNumberTextView.setText(objTest.optString("rank"));
                            fragViewHolder.rankTextView.setVisibility(View.VISIBLE);
                        } else {
                            fragViewHolder.rankNumberTextView.setText("NA");
                        }
                        // The same check as for rank, except that a missing date hides the view
                        // entirely.
                        if (objTest.optString("test_taken_date") != null && !objTest.optString("test_taken_date").equalsIgnoreCase("null") && !TextUtils.isEmpty(objTest.optString("test_taken_date"))) {
                            fragViewHolder.dateTextView.setText(objTest.optString("test_taken_date"));
                            fragViewHolder.dateTextView.setVisibility(View.VISIBLE);
                        } else {
                            fragViewHolder.dateTextView.setVisibility(View.GONE);
                        }

                        // The header shows the test's allowed time (test_max_time), while each row
                        // shows its time_taken; a missing value reads as 0.
                        fragViewHolder.totalTimeTakenTextView.setText("Total Time: " + CommonUtils.getCountDownStringInMinutes(objTest.optInt("test_max_time")));
                        JSONObject sectionObj = objTest.optJSONObject("sections");
                        if (sectionObj != null && sectionObj.length() > 0) {

                            // Keys are first copied into sectionHashmap. Each entry then gets a
                            // freshly inflated row, which is attached to the container before it
                            // is filled.
                            Iterator<String> keys = sectionObj.keys();
                            while (keys.hasNext()) {
                                String currentSectionKey = keys.next();
                                sectionHashmap.put(currentSectionKey, sectionObj.optJSONObject(currentSectionKey));
                            }

                            for (String key : sectionHashmap.keySet()) {
                                View v = layoutInflater.inflate(R.layout.layout_item_scoreboard, null);
                                getFragmentViewHolder().scoreInfoLinearLayout.addView(v);
                                inflateSectionsScoreCard(v, key, sectionHashmap.get(key));

                            }
                        }
                        // The Overall row reuses inflateSectionsScoreCard by copying test-level
                        // fields into an object with the same keys a section carries. Missing
                        // fields become empty strings, or 0 for test_max_time.
                        JSONObject objOverall = new JSONObject();
                        try {
                            objOverall.put("test_taken_date", objTest.optString("test_taken_date"));
                            objOverall.put("test_max_time", objTest.optInt("test_max_time"));
                            objOverall.put("max_marks", objTest.optString("max_marks"));
                            objOverall.put("time_taken", objTest.optString("time_taken"));
                            objOverall.put("positive_marks", objTest.optString("positive_marks"));
                            objOverall.put("percentage", objTest.optString("percentage"));
                            objOverall.put("correct", objTest.optString("correct"));
                            objOverall.put("incorrect", objTest.optString("incorrect"));
                            objOverall.put("unattempted", objTest.optString("unattempted"));
                            objOverall.put("neg_marks", objTest.optString("neg_marks"));
                            objOverall.put("marks", objTest.optString("marks"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Added after any section rows, so Overall is always the last row.
                        View v = layoutInflater.inflate(R.layout.layout_item_scoreboard, null);
                        getFragmentViewHolder().scoreInfoLinearLayout.addView(v);
                        inflateSectionsScoreCard(v, "Overall", objOverall);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    /**
     * Fills one inflated score row from object. Each of neg_marks, positive_marks, percentage and
     * marks that contains a decimal point is parsed and shown with one decimal, for example 12.345
     * becomes 12.3; values without a point, such as 40, are shown as sent. time_taken is formatted
     * by CommonUtils, and the three answer counts get text labels.
     */
    private void inflateSectionsScoreCard(View view, String title, JSONObject object) {
        TextView sectionNameTextview = view.findViewById(R.id.sectionNameTextview);
        TextView sectionTimeTakenTextView = view.findViewById(R.id.sectionTimeTakenTextView);
        TextView maxMarksTextView = view.findViewById(R.id.maxMarksTextView);
        TextView toatlMarks = view.findViewById(R.id.toatlMarksValTextView);
        TextView perecntageValTextview = view.findViewById(R.id.perecntageValTextView);
        TextView postiveMarksValTextView = view.findViewById(R.id.postiveMarksValTextView);
        TextView negativeMarksValTextView = view.findViewById(R.id.negativeMarksValTextView);
        sectionNameTextview.setText(title);

        TextView correct = view.findViewById(R.id.correctAnswerTextView);
        TextView Unattempted = view.findViewById(R.id.unattemptedAnswerTextView);
        TextView incorrect = view.findViewById(R.id.inCorrectAnswerTextView);
        if (object.optString("neg_marks").contains(".")) {
            negativeMarksValTextView.setText(String.format("%.1f", Float.valueOf(object.optString("neg_marks"))));
        } else {
            negativeMarksValTextView.setText(object.optString("neg_marks"));
        }
        if (object.optString("positive_marks").contains(".")) {
            postiveMarksValTextView.setText(String.format("%.1f", Float.valueOf(object.optString("positive_marks"))));
        } else {
            postiveMarksValTextView.setText(object.optString("positive_marks"));
        }

        if (object.optString("percentage").contains(".")) {
            perecntageValTextview.setText(String.format("%.1f", Float.valueOf(object.optString("percentage"))));
        } else {
            perecntageValTextview.setText(object.optString("percentage"));
        }


        if (object.optString("marks").contains(".")) {
            toatlMarks.setText(String.format("%.1f", Float.valueOf(object.optString("marks"))));
        } else {
            toatlMarks.setText(object.optString("marks"));
        }


        // Max marks and the answer counts are shown as raw strings, so a missing key shows as an
        // empty value after its label.
        maxMarksTextView.setText("Max Marks : " + object.optString("max_marks"));
        sectionTimeTakenTextView.setText(CommonUtils.getCountDownStringInMinutes(object.optInt("time_taken")));
        incorrect.setText("Incorrect " + object.optString("incorrect"));
        Unattempted.setText("Unattempted " + object.optString("unattempted"));
        correct.setText("Correct " + object.optString("correct"));

    }

    /**
     * Holds the header views and the container that setData appends score rows to.
     */
    public class ScoreFragmentViewHolder extends BaseFragmentViewHolder {
        private final LinearLayout scoreInfoLinearLayout;
        private final TextView rankNumberTextView;
        private final TextView rankTextView;
        private final TextView dateTextView;
        private final TextView totalTimeTakenTextView;

        public ScoreFragmentViewHolder(View view) {
            super(view);

            scoreInfoLinearLayout = getViewById(R.id.scoreInfoLinearLayout);
            rankNumberTextView = getViewById(R.id.rankNumberTextView);
            rankTextView = getViewById(R.id.rankTextView);
            dateTextView = getViewById(R.id.dateTextView);
            totalTimeTakenTextView = getViewById(R.id.totalTimeTakenTextView);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_scorecard;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mActivity = (FragmentActivity) context;
    }

    /**
     * Builds a non-cancelable dialog, so the user must press one of its two buttons to close it.
     * Its title, message and button labels all come from static_text. Both buttons post
     * createQuiz; only the incremental button also navigates.
     */
    void showIncremetalTestDialog(JSONObject staticText) {
        View dialogLayout = layoutInflater.inflate(R.layout.layout_dialog_overview_incremental_test, null);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setCancelable(false);
        TextView tv_msg = dialogLayout.findViewById(R.id.tv_msg);
        TextView tv_title = dialogLayout.findViewById(R.id.tv_title);
        TextView tv_incremental_test = dialogLayout.findViewById(R.id.tv_incremental_test);
        TextView tv_analysis = dialogLayout.findViewById(R.id.tv_analysis);
        tv_title.setText(staticText.optString("heading"));
        tv_analysis.setText(staticText.optString("skip_btn_text"));
        tv_incremental_test.setText(staticText.optString("click_btn_text"));
        tv_msg.setText(staticText.optString("heading_msg"));
        tv_incremental_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle values are read at click time, after setData has stored testName,
                // marks and maxMarks. This matters because the dialog is shown before those
                // assignments run.
                dialog.dismiss();
                IncrementalAnalysisPagerTestFragment incrementalAnalysisPagerTestFragment = new IncrementalAnalysisPagerTestFragment();
                Bundle bundle = new Bundle();
                bundle.putString("selected_test_name", testName);
                bundle.putString("test_id", testId);
                bundle.putString("package_id", packageId);
                bundle.putString("type", type);
                bundle.putString("resume_id", "98998");
                bundle.putString("marks", marks);
                bundle.putString("max_marks", maxMarks);
                bundle.putString("package_name", packageName);
                bundle.putString("from", "analysis_flow");

                incrementalAnalysisPagerTestFragment.setArguments(bundle);
                addToBackStack(getActivity(), incrementalAnalysisPagerTestFragment);
                // The create-quiz request is sent after the fragment is pushed, and its reply does
                // not affect the navigation.
                createQuiz(testId, packageId, type);
                CommonUtils.pushCustomEvent(mActivity, "test_analysis_incremental_mark_ex_start", "test_analysis_incremental_mark_ex_start");

            }
        });
        tv_analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createQuiz(testId, packageId, type);
                dialog.dismiss();
                CommonUtils.pushCustomEvent(mActivity, "test_start_mark_for_review_later", "Test Start Mark For Review Later");

            }
        });
        dialog.setView(dialogLayout);
        dialog.show();
    }

    /**
     * Posts a create-quiz request built from the given ids. The reply only passes through the
     * shared validation and the error listener is empty, so this screen does not change either
     * way. Caching is off, so each button press sends a new request.
     */
    void createQuiz(final String testId, final String packageId, final String type) {

        StringRequest createquiz = new StringRequest(Request.Method.POST, WebServiceConstants.CREATE_NEW_QUIZ_API,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);
                            ValidationUtils.validateVolleyResponse(json, getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the ids captured by this
                // method are the ones sent.
                Map<String, String> params = PostParameters.makeGetIncrementalTestParams(getActivity(), testId, packageId, type);

                return params;
            }
        };

        createquiz.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(createquiz, CREATE_QUIZ_ID);


    }

    /**
     * Shows the loading dialog, then posts the scorecard request with this fragment as both
     * listeners, so whichever of onResponse or onErrorResponse runs dismisses the dialog.
     */
    private void callTestOverViewAPI() {
        showLoadingDialog(mActivity, "Loading...");
        StringRequest overviewReq = new StringRequest(Request.Method.POST,
                WebServiceConstants.TEST_SCORECARD_API,
                this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = PostParameters.makeTestOverviewParams(mActivity, testId, packageId, type);

                return params;
            }
        };

        // Caching is off so each fetch returns the current scorecard rather than a stored reply.
        overviewReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(overviewReq, ID_SCORECARD_DATA_API);
    }
}
