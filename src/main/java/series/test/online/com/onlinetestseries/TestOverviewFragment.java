/*
 * Shows the per-question analysis of a finished test. A Volley POST fetches the overview JSON,
 * which is parsed into an ordered map of QuestionData. Each question and its options are drawn in
 * WebViews, with right, wrong and user-answer markers. A spinner switches language, a filter
 * dialog narrows the question list, and previous and next buttons step through it. Popups show the
 * solution or the marks and timing, a seekbar zooms the text, and an error-report dialog posts a
 * second request. questionIdex always indexes keyList, so keyList must be rebuilt whenever the
 * displayed map (full or filtered) changes. Each render copies the current question's error-report
 * fields into fragment fields, which the report dialog and request then read.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.MarkedAnswersData;
import series.test.online.com.onlinetestseries.model.OtherLang;
import series.test.online.com.onlinetestseries.model.QuestionData;
import series.test.online.com.onlinetestseries.parser.TestOverviewParser;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Receives the overview response directly. Both requests share onErrorResponse. Clicks on the
 * solution, filter and navigation views arrive in onClick, and the filter dialog's dismissal
 * arrives in onDismiss.
 */
public class TestOverviewFragment extends BaseMaterialFragment implements Response.Listener<String>,
        Response.ErrorListener, View.OnClickListener, BaseMaterialFragment.OnFragmentDialogDismissListener {

    /**
     * Tags under which the two requests are added to the shared request queue.
     */
    private static final String ID_OVERVIEW_DATA_API = "test_overview";
    private static final String ID_ERROR_REPORT_API = "error_report";
    /**
     * The last successful overview response of this instance. It is reset only on a fresh start
     * (no saved state), which lets a re-created view redraw from memory without calling the API
     * again.
     */
    private JSONObject responseDatObj;
    /**
     * Screen density, a factor in every WebView initial scale computed here.
     */
    float density;
    /**
     * Subset of questiondataHashmap rebuilt from the filter dialog's chosen ids. Navigation uses
     * it instead of the full map while isFilterOn is true.
     */
    LinkedHashMap<String, QuestionData> filterHasmap;
    /**
     * Position of user_default_language in languages. List.indexOf gives -1 when that value is
     * null or not listed.
     */
    private int defaultSelectLangPos;
    private List<String> languages;
    /**
     * Error-report state of the question on screen. setDataFromQuestionHashMap fills it from
     * QuestionData, and a successful report response overwrites it.
     */
    private String imageUrlErrorReport;
    private FragmentActivity mActivity;
    private String metaId;
    private String fromPage;
    private String questionId;
    private String pageType;
    private String titleDialogErrorReportong;
    private String messageErrorReport;

    /**
     * The cast holds because createFragmentViewHolder always builds a TestOverviewViewHolder.
     */
    @Override
    public TestOverviewViewHolder getFragmentViewHolder() {
        return (TestOverviewViewHolder) super.getFragmentViewHolder();
    }

    /**
     * The "test" object of the last response. The filter dialog receives it as a JSON string.
     */
    private JSONObject testObj;
    /**
     * Question ids in the order of the map being shown. setDataFromQuestionHashMap looks up
     * keyList.get(questionIdex), so a stale list shows the wrong question or goes out of range.
     */
    private List<String> keyList;

    private ProgressDialog pDialog;
    private LayoutInflater inflater;

    /**
     * Values picked in the filter dialog, handed back to it so it reopens with them selected.
     */
    private Set<String> selectedFilterValues = new HashSet<>();
    private HashMap<String, String> mapOfSelectedValues = new HashMap<>();

    private String testId = "";
    private String packageId = "";
    private String type = "";
    private LinkedHashMap<String, QuestionData> questiondataHashmap = new LinkedHashMap<>();
    /**
     * Zero-based position of the current question within keyList.
     */
    private int questionIdex = 0;

    /**
     * Question ids the filter dialog returned on its last dismissal.
     */
    public LinkedHashSet<String> selectedQuestionsSet = new LinkedHashSet<>();

    private boolean isFilterOn = false;
    /**
     * User's default language from the response, or null when absent.
     */
    private String selectedLang = null;
    private String paperPrimaryLanguage = "";
    /**
     * The error-report icon is visible only when the current question sets this to 1.
     */
    private Integer showErrorReport = 0;
    /**
     * Multiplier for WebView initial scale; setData falls back to 2.
     */
    float zoomPercentScale;
    /**
     * Last progress the zoom seekbar applied. It starts at -1, so the first user change always
     * differs and is applied.
     */
    int preProgress = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());

        // A fresh start clears the cached response; a view recreated for this instance reuses it
        // in onFragmentViewHolderCreated.
        if (savedInstanceState == null) {
            responseDatObj = new JSONObject();
        }

        // Without arguments, testId, packageId and type keep their empty-string defaults for the
        // request parameters.
        if (null != getArguments()) {
            testId = getArguments().getString("test_id");
            packageId = getArguments().getString("package_id");
            type = getArguments().getString("type");
        }

        density = getActivity().getResources().getDisplayMetrics().density;
        // mActivity is already set here because onAttach runs before onCreate.
        CommonUtils.pushCustomEvent(mActivity,"test_analysis_overview","test_analysis_overview");
    }

    @Override
    public TestOverviewViewHolder createFragmentViewHolder(View view) {
        return new TestOverviewViewHolder(view);
    }

    /**
     * The host must be a FragmentActivity, or the cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Shows the loading dialog, then posts the overview request. The response comes back to this
     * fragment's onResponse, and any error to onErrorResponse.
     */
    private void callTestOverViewAPI() {
        showLoadingDialog(getActivity(), "Loading...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.TEST_OVERVIEW_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Body parameters are built when Volley sends the request, from the ids read in
                // onCreate.
                return PostParameters.makeTestOverviewParams(mActivity, testId, packageId, type);
            }
        };

        // Volley's response cache is turned off, so every call goes to the network.
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, ID_OVERVIEW_DATA_API);
    }

    /**
     * Navigation clicks are wired first. The request is sent only when no response is held;
     * otherwise the held response is drawn again.
     */
    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
        getFragmentViewHolder().nextImageview.setOnClickListener(this);
        getFragmentViewHolder().previousImageview.setOnClickListener(this);
        if (responseDatObj == null || responseDatObj.length() == 0) {
            callTestOverViewAPI();
        } else {
            setData(responseDatObj);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any loading dialog still showing, so it does not outlive the view.
        hideLoadingDialog();
    }

    /**
     * Serves both the overview and the error-report requests. An alert is shown only when the
     * device has no connection; any other failure just closes the loader.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        if (!CommonUtils.isConnectionAvailable(mActivity)) {
            CommonUtils.createErrorMessageAlertDialog(mActivity);
        }
    }

    /**
     * A response passing validateVolleyResponse with status "success" is kept in responseDatObj
     * and drawn. Any other status text is shown in a dialog. Unparseable JSON is only printed.
     */
    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        if (response != null) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", response.toString()));
            try {
                JSONObject jResponse = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(jResponse, getActivity())) {
                    if (jResponse.optString("status").equalsIgnoreCase("success")) {
                        responseDatObj = jResponse;
                        setData(jResponse);
                    } else {
                        String message = jResponse.optString("status");
                        CommonUtils.showStatusMessageDialog(message, "", mActivity, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the language list, zoom factor and question map from the "test" object, then renders
     * through the spinner or directly. Any exception, such as a missing "language" array, is
     * printed and ends the method early.
     */
    private void setData(JSONObject jRsp) {
        try {
            if (jRsp != null && jRsp.optJSONObject("test") != null) {
                testObj = jRsp.optJSONObject("test");
                languages = new ArrayList<>();
                JSONArray lang = testObj.optJSONArray("language");
                for (int i = 0; i < lang.length(); i++) {
                    String language = lang.getString(i);
                    languages.add(language);
                }

                selectedLang = testObj.optString("user_default_language", null);
                paperPrimaryLanguage = testObj.optString("primary_paper_language");
                // optDouble yields NaN for a missing key. Since NaN > 0 is false, a missing, zero
                // or negative zoom_level all become 2.
                zoomPercentScale = (float) testObj.optDouble("zoom_level");
                if (!(zoomPercentScale > 0)) {
                    zoomPercentScale = 2;
                }
                defaultSelectLangPos = languages.indexOf(selectedLang);

                JSONObject questionObj = testObj.optJSONObject("question_data");
                if (questionObj != null && questionObj.length() > 0) {
                    // The parsed map is sorted, and keyList is then taken from the sorted order so
                    // positions match what navigation walks.
                    questiondataHashmap = TestOverviewParser.getParsedQuestionsData(questionObj);
                    questiondataHashmap = CommonUtils.sortByComparator(questiondataHashmap);
                    keyList = new ArrayList<>(questiondataHashmap.keySet());
                    // With languages present, setting the spinner selection lets its listener
                    // render the question. Without languages, the spinner is hidden and rendering
                    // is called directly.
                    if (!languages.isEmpty()) {
                        setLanguageSpinner();
                        getFragmentViewHolder().languageSpinner.setSelection(defaultSelectLangPos);
                    } else {
                        getFragmentViewHolder().languageSpinner.setVisibility(GONE);
                        getFragmentViewHolder().ivLanguage.setVisibility(GONE);
                        setQuestionDataUI(questiondataHashmap, questionIdex, selectedLang);
                    }
                }
                // The filter icon appears only when filter_data has at least one entry.
                if (testObj.optJSONObject("filter_data") != null && testObj.optJSONObject("filter_data").length() > 0) {
                    getFragmentViewHolder().filterQuestionsImageview.setOnClickListener(this);
                    getFragmentViewHolder().filterQuestionsImageview.setVisibility(VISIBLE);
                } else {
                    getFragmentViewHolder().filterQuestionsImageview.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with the response languages. Choosing one re-renders the current question
     * from the active map, either filtered or full.
     */
    private void setLanguageSpinner() {
        ArrayAdapter<String> lngArrayAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.language_spinner_item, languages);
        lngArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getFragmentViewHolder().languageSpinner.setAdapter(lngArrayAdapter);
        getFragmentViewHolder().languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String language = languages.get(position);
                // The paper's primary language is passed as null, which makes
                // setDataFromQuestionHashMap use the base content. For example, with primary "A",
                // choosing "A" passes null and choosing "B" passes "B".
                String selectedLanguage = (language.equalsIgnoreCase(paperPrimaryLanguage) ? null : language);
                setDataFromQuestionHashMap(isFilterOn ? filterHasmap : questiondataHashmap, questionIdex, selectedLanguage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * When a default language exists and the spinner is not on it, the spinner is reset and the
     * method returns. The spinner listener then draws the question, so each navigation snaps back
     * to the default language.
     */
    public void setQuestionDataUI(LinkedHashMap<String, QuestionData> questiondataHashmap, int questionIdex,
                                  String selectedLanguage) {
        if (selectedLang != null) {
            int selectedItemPos = getFragmentViewHolder().languageSpinner.getSelectedItemPosition();
            if (selectedItemPos != defaultSelectLangPos) {
                getFragmentViewHolder().languageSpinner.setSelection(defaultSelectLangPos);
                return;
            }
        }
        setDataFromQuestionHashMap(questiondataHashmap, questionIdex, selectedLanguage);
    }

    /**
     * Draws the question at questionIdex of keyList from the given map, then fills the solution
     * link, the error-report icon, the position text and the answer area.
     */
    public void setDataFromQuestionHashMap(LinkedHashMap<String, QuestionData> questiondataHashmap,
                                           int questionIdex, String selectedLang) {
        try {
            final QuestionData questionData = questiondataHashmap.get(keyList.get(questionIdex));
            String content;
            String options;
            TestOverviewViewHolder holder = getFragmentViewHolder();

            // A null language, or one missing from otherLangHashMap, falls back to the question's
            // base content and options.
            if (questionData.getOtherLangHashMap() == null || !questionData.getOtherLangHashMap().containsKey(selectedLang)) {
                content = questionData.getContent();
                options = questionData.getOptions();
            } else {
                OtherLang otherLang = questionData.getOtherLangHashMap().get(selectedLang);
                content = otherLang.getContent();
                options = otherLang.getOptions();
            }
            // initWebView resets webViewList to the question WebView, so it must run before the
            // option WebViews are appended for the zoom seekbar.
            holder.initWebView(content, holder.webview_contaner);
            holder.overviewQuestionSerialnumber.setText(questionData.getSequenceId() + "");
            // The solution link shows only for a non-empty solution that is not the literal text
            // "null".
            if (questionData.getSolution() != null && questionData.getSolution().length() > 0 && !
                    questionData.getSolution().equalsIgnoreCase("null")) {
                holder.solutionTextView.setVisibility(VISIBLE);
                holder.solutionTextView.setOnClickListener(this);
                // The solution HTML rides on the view tag, and onClick reads it back to open the
                // popup.
                holder.solutionTextView.setTag(R.id.soltuionVal, questionData.getSolution());
            } else {
                holder.solutionTextView.setVisibility(GONE);
            }

            // These fields feed the error-report icon, its dialog and the report request
            // parameters for this question.
            metaId = questionData.getMetaID();
            fromPage = questionData.getFromPage();
            questionId = keyList.get(questionIdex);
            pageType = questionData.getPageType();
            titleDialogErrorReportong = questionData.getTitleDialogErrorReport();
            messageErrorReport = questionData.getMsgErrorReport();
            imageUrlErrorReport = questionData.getImageErrorReport();
            showErrorReport = questionData.getShowErrorReport();

            if (showErrorReport != null && showErrorReport == 1) {
                getFragmentViewHolder().ivErrorReport.setVisibility(VISIBLE);
            } else {
                getFragmentViewHolder().ivErrorReport.setVisibility(GONE);
            }

            // A non-empty image URL replaces the error-report icon's image through Picasso.
            if (!TextUtils.isEmpty(imageUrlErrorReport)) {
                Picasso.get().load(imageUrlErrorReport).into(getFragmentViewHolder().ivErrorReport);
            }

            // Position is one-based over the map shown; index 2 of 10 questions reads "3 of 10".
            holder.questionsNumberTextView.setText((questionIdex + 1) + " of " + questiondataHashmap.size());
            // Numerical and integer questions use the numeric-answer layout. Every other subtype
            // parses options into a JSONArray for one row per option.
            if (questionData.getSubType().equalsIgnoreCase("numerical") || questionData.getSubType().equalsIgnoreCase("integer")) {
                inflateNumericalAnswer(questionData);
                holder.solutionImageview.setOnClickListener(this);
                holder.solutionImageview.setTag(R.id.soltionPopupJson, questionData);
            } else {
                inflateAnswerViewItems(questionData.getMarkedAnswerList(), questionData, new JSONArray(options));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the error-report dialog from the current question's heading, message and image.
     * Report sends the request and closes the dialog; dismiss only closes it.
     */
    public void showDialog(Activity activity, String msg, String title){
        final View layout = inflater.inflate(R.layout.layout_dialog_error_report,null);
        final AlertDialog alertDialog  = new AlertDialog.Builder(getActivity()).create();
        final TextView tv_dismiss = layout.findViewById(R.id.tv_dismiss);
        final TextView tv_report = layout.findViewById(R.id.tv_report);
        final TextView tv_msg = layout.findViewById(R.id.tv_msg);
        final TextView tv_title = layout.findViewById(R.id.tv_title);
        final ImageView iv_error_report_title = layout.findViewById(R.id.iv_error_report_title);

        tv_msg.setText(msg);
        tv_title.setText(titleDialogErrorReportong);
        // The button reads "Unreport" when pageType equals "EUR" ignoring case, and "Report"
        // otherwise.
        if (!TextUtils.isEmpty(pageType) && pageType.equalsIgnoreCase("EUR")){
            tv_report.setText("Unreport");
        } else {
            tv_report.setText("Report");
        }

        if (!TextUtils.isEmpty(imageUrlErrorReport)) {
            Picasso.get().load(imageUrlErrorReport).into(iv_error_report_title);
        }

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hitErrorReportApi();
                alertDialog.dismiss();
            }
        });

        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(layout);
        alertDialog.show();
    }

    /**
     * Replaces the answer area with the numeric layout. Nothing is filled unless the question has
     * at least one multiple-answer entry and a non-empty answer.
     */
    private void inflateNumericalAnswer(QuestionData questionData) {
        TestOverviewViewHolder holder = getFragmentViewHolder();
        holder.answersLayout.removeAllViews();
        LinearLayout inflateLayout = (LinearLayout) inflater.inflate(R.layout.layout_numerical_answer, null, false);
        holder.answersLayout.addView(inflateLayout);

        LinearLayout llUserQns = (LinearLayout) inflateLayout.findViewById(R.id.ll_user_answer);
        LinearLayout llExactAnswers = (LinearLayout) inflateLayout.findViewById(R.id.ll_exact_answer);
        LinearLayout llRangeAnswers = (LinearLayout) inflateLayout.findViewById(R.id.ll_range_answer);
        TextView rightAnswerTextView = (TextView) inflateLayout.findViewById(R.id.rightAnswerTextView);
        TextView tvRangeAns = (TextView) inflateLayout.findViewById(R.id.tv_range_answer);
        TextView tvExactAnswer = (TextView) inflateLayout.findViewById(R.id.tv_exact_answer);
        ImageView answerStatusImageView = (ImageView) inflateLayout.findViewById(R.id.answerStatusImageView);

        int size = questionData.getMultipleAnswerList().size();
        if (size > 0) {
            String multipleAnswerList = questionData.getMultipleAnswerList().get(0);
            try {
                if (!TextUtils.isEmpty(questionData.getAnswer())) {
                    // An empty user answer hides the user row. Otherwise the icon depends on
                    // whether the status is "correct", ignoring case.
                    if (TextUtils.isEmpty(questionData.getUserAnswer())) {
                        llUserQns.setVisibility(GONE);
                    } else {
                        if (questionData.getQuestionAnalysisStatus().equalsIgnoreCase("correct")) {
                            answerStatusImageView.setBackgroundResource(R.drawable.your_right_answer);
                            rightAnswerTextView.setText(questionData.getUserAnswer());
                        } else {
                            answerStatusImageView.setBackgroundResource(R.drawable.wrong_answer);
                            rightAnswerTextView.setText(questionData.getUserAnswer());
                        }
                    }

                    // For range answers, the range row shows the answer, and the exact row hides
                    // when there is no correct answer. Other types show the answer in the exact
                    // row.
                    if (!TextUtils.isEmpty(questionData.getAnswerType())
                            && questionData.getAnswerType().equalsIgnoreCase("range")) {
                        llRangeAnswers.setVisibility(View.VISIBLE);
                        tvRangeAns.setText(questionData.getAnswer());
                        if (TextUtils.isEmpty(questionData.getCorrectAnswer())) {
                            llExactAnswers.setVisibility(View.GONE);
                        }
                    } else {
                        llRangeAnswers.setVisibility(View.GONE);
                        llExactAnswers.setVisibility(View.VISIBLE);
                        tvExactAnswer.setText(questionData.getAnswer());
                    }

                    // A correct answer, when given, overrides the exact row. For example, a range
                    // type with answer "2-5" and correct answer "3" shows both rows: "2-5" in
                    // range and "3" in exact.
                    if (!TextUtils.isEmpty(questionData.getCorrectAnswer())) {
                        llExactAnswers.setVisibility(VISIBLE);
                        tvExactAnswer.setText(questionData.getCorrectAnswer());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * WebViews the zoom seekbar rescales. initWebView resets it to the question view, and
     * inflateAnswerViewItems appends one per option.
     */
    private List<WebView> webViewList = new LinkedList<>();

    /**
     * Adds one row per marked answer, loading option HTML at the same index from optionsArray.
     * optString gives "" where the array is shorter.
     */
    private void inflateAnswerViewItems(LinkedHashSet<MarkedAnswersData> markedAnswerList, QuestionData
            questionData, JSONArray optionsArray) {
        TestOverviewViewHolder holder = getFragmentViewHolder();

        if (holder.answersLayout.getChildCount() > 0) {
            holder.answersLayout.removeAllViews();
        }

        // The numeric layout is prepared for every question but attached only for the "or" answer
        // type below.
        LinearLayout inflateNumAns = (LinearLayout) inflater.inflate(R.layout.layout_numerical_answer, null, false);
        LinearLayout llUserQns = (LinearLayout) inflateNumAns.findViewById(R.id.ll_user_answer);
        LinearLayout llExactAnswers = (LinearLayout) inflateNumAns.findViewById(R.id.ll_exact_answer);
        LinearLayout llRangeAnswers = (LinearLayout) inflateNumAns.findViewById(R.id.ll_range_answer);
        TextView rightAnswerTextView = (TextView) inflateNumAns.findViewById(R.id.rightAnswerTextView);
        TextView tvRangeAns = (TextView) inflateNumAns.findViewById(R.id.tv_range_answer);
        TextView tvExactAnswer = (TextView) inflateNumAns.findViewById(R.id.tv_exact_answer);
        ImageView answerStatusImageView = (ImageView) inflateNumAns.findViewById(R.id.answerStatusImageView);

        // Copied into a list for index access, in the set's iteration order, which lines up with
        // optionsArray.
        List<MarkedAnswersData> answerDataList = new ArrayList<>(markedAnswerList);
        for (int i = 0; i < answerDataList.size(); i++) {
            MarkedAnswersData markedAnswersData = answerDataList.get(i);

            LinearLayout inflateLayout = (LinearLayout) inflater.inflate(R.layout.layout_item_answer, null, false);
            holder.answersLayout.addView(inflateLayout);
            RelativeLayout relativeLayout = (RelativeLayout) inflateLayout.findViewById(R.id.fourthAnswerTextLL);
            TextView answerSerialnumber = (TextView) inflateLayout.findViewById(R.id.answerSerialnumber);
            ImageView answerImageStatview = (ImageView) inflateLayout.findViewById(R.id.answerStatusImageview);

            // "or" questions show their result in the numerical answer layout instead
            if (TextUtils.isEmpty(questionData.getAnswerType())
                    || !questionData.getAnswerType().equalsIgnoreCase("or")) {
                // Precedence is right answer, then user answer, then wrong answer. An option that
                // is both right and user-marked shows as right.
                if (markedAnswersData.isRightAnswer()) { /**Right Answer*/
                    answerImageStatview.setBackgroundResource(R.drawable.right_answer);
                    answerImageStatview.setVisibility(VISIBLE);
                    answerSerialnumber.setBackgroundResource(R.drawable.right_answer_bg);
                } else if (markedAnswersData.isUserAnswer()) { /**User Answer*/
                    answerSerialnumber.setBackgroundResource(R.drawable.right_answer_bg);
                    answerImageStatview.setVisibility(VISIBLE);
                    answerImageStatview.setBackgroundResource(R.drawable.your_right_answer);
                } else if (markedAnswersData.isWrongAnswer()) { /**Wrong Answer*/
                    answerSerialnumber.setBackgroundResource(R.drawable.wrong_answer_bg);
                    answerImageStatview.setVisibility(VISIBLE);
                    answerImageStatview.setBackgroundResource(R.drawable.wrong_answer);
                } else { /**Nothing */
                    answerImageStatview.setVisibility(GONE);
                    answerSerialnumber.setBackgroundResource(R.drawable.no_answer_bg);
                }
            }

            // The row's tag carries its zero-based option index.
            relativeLayout.setTag(i);

            WebView answerWebView = (WebView) inflateLayout.findViewById(R.id.answerWebView);
            webViewList.add(answerWebView);
            // Returning true consumes long presses, so the WebView starts no long-press handling
            // of its own.
            answerWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            // Each new page starts at the default zoom of 50. With zoom 2 and density 2, the
            // initial scale is (50 × 2) × 2 = 200 percent.
            getFragmentViewHolder().sbQnsAnsSize.setProgress(50);
            answerWebView.setInitialScale((int) ((50 * zoomPercentScale) * density));
            answerWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            answerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // A null base URL loads the option HTML with no page origin.
            answerWebView.loadDataWithBaseURL(null, optionsArray.optString(i), "text/html", "utf-8", null);
            answerSerialnumber.setText("" + (i + 1));
            relativeLayout.setOnClickListener(this);
        }
        // Range answers never apply to option questions, so the range row is always hidden here.
        llRangeAnswers.setVisibility(GONE);

        if (!TextUtils.isEmpty(questionData.getAnswerType())
                && questionData.getAnswerType().equalsIgnoreCase("or")) {
            // An empty user answer or "0" hides the user row. Otherwise the icon follows status
            // "correct", then "Partial Correct", then any other status as wrong.
            if (TextUtils.isEmpty(questionData.getUserAnswer()) || questionData.getUserAnswer().equals("0")) {
                llUserQns.setVisibility(GONE);
            } else {
                if (questionData.getQuestionAnalysisStatus().equalsIgnoreCase("correct")) {
                    answerStatusImageView.setBackgroundResource(R.drawable.your_right_answer);
                    rightAnswerTextView.setText(questionData.getUserAnswer());
                } else if (questionData.getQuestionAnalysisStatus().equalsIgnoreCase("Partial Correct")) {
                    answerStatusImageView.setBackgroundResource(R.drawable.ic_partial_correct);
                    rightAnswerTextView.setText(questionData.getUserAnswer());
                } else {
                    answerStatusImageView.setBackgroundResource(R.drawable.wrong_answer);
                    rightAnswerTextView.setText(questionData.getUserAnswer());
                }
            }
            tvExactAnswer.setText(questionData.getAnswer());
            // Appended after all option rows, so it shows beneath them.
            holder.answersLayout.addView(inflateNumAns);
        }

        // The stats popup reads this QuestionData from the tag when the icon is tapped.
        holder.solutionImageview.setOnClickListener(this);
        holder.solutionImageview.setTag(R.id.soltionPopupJson, questionData);
    }

    @Override
    public void onClick(View v) {
        TestOverviewViewHolder holder = getFragmentViewHolder();
        if (v.getId() == R.id.solutionTextView) {
            showAlertDialog((String) (v.getTag(R.id.soltuionVal)), true);
        } else if (v.getId() == R.id.solutionImageview) {
            String solution = "";
            QuestionData questionData = (QuestionData) (v.getTag(R.id.soltionPopupJson));
            if (questionData != null) {
                // Builds a plain-text summary; marks 2 of 4 start it as "Marks : 2 / 4". Topic and
                // section lines are added only when non-empty.
                solution = "Marks : " + questionData.getMarksObtained() + " / " + questionData.getMarks() + "\n\n" +
                        "Status : " + questionData.getQuestionAnalysisStatus() + "\n\n" +
                        "Difficulty Level : " + questionData.getDificultyLevelAnalysis() + "\n\n";
                if (questionData.getTopicAnalysis() != null && questionData.getTopicAnalysis().length() > 0) {
                    solution = solution + "Topic : " + questionData.getTopicAnalysis() + "\n\n";
                }
                if (questionData.getSectionAnalysis() != null && questionData.getSectionAnalysis().length() > 0) {
                    solution = solution + "Section : " + questionData.getSectionAnalysis() + "\n\n";
                }
                if (String.valueOf(questionData.getTimeTaken()) != null && String.valueOf(questionData.getTimeTaken()).length() > 0) {
                    // The time gets an "s" suffix; a time of 45 reads "Time Taken : 45s".
                    solution = solution + "Time Taken : " + String.valueOf(questionData.getTimeTaken() + "s");
                }
            }
            showAlertDialog(solution, false);

        } else if (v.getId() == R.id.filterQuestionsImageview) {
            // The filter dialog gets the current selections and the test JSON. It opens only when
            // filter data exists, and isFilterOn is cleared until onDismiss decides again.
            final OverViewFilterFragment filterFragment = new OverViewFilterFragment();
            Bundle bundle = new Bundle();
            filterFragment.setSelectedValues(selectedFilterValues);
            bundle.putString("overViewTestJson", testObj.toString());
            filterFragment.setArguments(bundle);
            if (testObj.optJSONObject("filter_data") != null && testObj.optJSONObject("filter_data").length() > 0) {
                isFilterOn = false;
                filterFragment.setOnFragmentDialogDismissListener(this);
                filterFragment.show(getFragmentManager(), null);
            }
        } else if (v.getId() == R.id.nextImageview) {
            // The limit is the size of the map being navigated, either filtered or full.
            int limit;
            if (isFilterOn) {
                limit = filterHasmap.size();
            } else {
                limit = questiondataHashmap.size();
            }
            holder.previousImageview.setClickable(true);
            holder.sbQnsAnsSize.setProgress(50);
            holder.previousCardView.setCardBackgroundColor(getResources().getColor(R.color.correct_answer_bg));
            // questionIdex is incremented only while a later question exists. The button is disabled
            // once the new position is the last one. For example, with 5 questions it is disabled
            // after moving to index 4.
            if (questionIdex + 1 < limit) {
                questionIdex++;
                if (isFilterOn) {
                    // In filter mode, keyList is rebuilt from the sorted filter map. The full list
                    // keeps the keyList built earlier from the same sorted map.
                    filterHasmap = CommonUtils.sortByComparator(filterHasmap);
                    keyList = new ArrayList<>(filterHasmap.keySet());
                    setQuestionDataUI(filterHasmap, questionIdex, selectedLang);
                } else {
                    questiondataHashmap = CommonUtils.sortByComparator(questiondataHashmap);
                    setQuestionDataUI(questiondataHashmap, questionIdex, selectedLang);
                }
                if (questionIdex + 1 == limit) {
                    holder.nextImageview.setClickable(false);
                    holder.nextCardView.setCardBackgroundColor(getResources().getColor(R.color.disabled_green));
                } else {
                    holder.nextImageview.setClickable(true);
                    holder.nextCardView.setCardBackgroundColor(getResources().getColor(R.color.correct_answer_bg));
                }
            }
        } else if (v.getId() == R.id.previousImageview) {
            // Moving back always makes next available again, and the zoom resets to 50.
            holder.nextImageview.setClickable(true);
            holder.nextCardView.setCardBackgroundColor(getResources().getColor(R.color.correct_answer_bg));
            holder.sbQnsAnsSize.setProgress(50);
            if (questionIdex > 0) {
                // Previous is disabled when stepping from index 1 to 0, since no earlier question
                // remains.
                if (questionIdex == 1) {
                    holder.previousImageview.setClickable(false);
                    holder.previousCardView.setCardBackgroundColor(getResources().getColor(R.color.disabled_green));
                } else {
                    holder.previousImageview.setClickable(true);
                    holder.previousCardView.setCardBackgroundColor(getResources().getColor(R.color.correct_answer_bg));
                }
                questionIdex--;
                if (isFilterOn) {
                    filterHasmap = CommonUtils.sortByComparator(filterHasmap);
                    keyList = new ArrayList<>(filterHasmap.keySet());
                    setQuestionDataUI(filterHasmap, questionIdex, selectedLang);
                } else {
                    questiondataHashmap = CommonUtils.sortByComparator(questiondataHashmap);
                    setQuestionDataUI(questiondataHashmap, questionIdex, selectedLang);
                }
            }
        }
    }

    /**
     * Every dismissal restarts at the first question. Chosen values and matching ids build a
     * filtered list; chosen values with no ids show the empty view; no values restore the full
     * list.
     */
    @Override
    public void onDismiss(BaseMaterialFragment fragment) {
        // The dismissed dialog is the question filter; its selected question ids decide what is shown.
        OverViewFilterFragment endTestConfirmationFragment = (OverViewFilterFragment) fragment;

        if (endTestConfirmationFragment != null) {
            selectedQuestionsSet = endTestConfirmationFragment.getSelectedQuestionsSet();
            selectedFilterValues = endTestConfirmationFragment.getSelectedValues();

            questionIdex = 0;
            getFragmentViewHolder().previousImageview.setClickable(false);
            getFragmentViewHolder().nextImageview.setClickable(true);

            if (selectedFilterValues != null && selectedFilterValues.size() > 0) {
                isFilterOn = true;

                if (selectedQuestionsSet != null && selectedQuestionsSet.size() > 0) {
                    Object[] selectedQuestionIdArray = selectedQuestionsSet.toArray();
                    // Entries follow the selected-id order and are then sorted. keyList is rebuilt
                    // before rendering so position 0 indexes the new map.
                    filterHasmap = new LinkedHashMap<>();
                    if (selectedQuestionIdArray != null && selectedQuestionIdArray.length > 0) {
                        for (int i = 0; i < selectedQuestionIdArray.length; i++) {
                            filterHasmap.put(selectedQuestionIdArray[i].toString(),
                                    questiondataHashmap.get((selectedQuestionIdArray[i])));
                        }
                        filterHasmap = CommonUtils.sortByComparator(filterHasmap);
                        keyList = new ArrayList<>(filterHasmap.keySet());
                        setQuestionDataUI(filterHasmap, 0, selectedLang);
                        getFragmentViewHolder().test_question_view.setVisibility(VISIBLE);
                        getFragmentViewHolder().viewNoTest.setVisibility(GONE);
                        getFragmentViewHolder().bottomBtnLL.setVisibility(VISIBLE);
                    }
                } else {
                    getFragmentViewHolder().bottomBtnLL.setVisibility(GONE);
                    getFragmentViewHolder().viewNoTest.setVisibility(VISIBLE);
                    getFragmentViewHolder().test_question_view.setVisibility(GONE);
                }
            } else {
                getFragmentViewHolder().test_question_view.setVisibility(VISIBLE);
                getFragmentViewHolder().bottomBtnLL.setVisibility(VISIBLE);
                getFragmentViewHolder().viewNoTest.setVisibility(GONE);
                questiondataHashmap = CommonUtils.sortByComparator(questiondataHashmap);
                keyList = new ArrayList<>(questiondataHashmap.keySet());
                setQuestionDataUI(questiondataHashmap, 0, selectedLang);
            }
        }
    }

    /**
     * Posts a report for the current question's meta id, question id, page and page type. On
     * success, the response's image, message, page type and heading replace the current fields and
     * are stored back on that question.
     */
    private void hitErrorReportApi() {
        showLoadingDialog(getActivity(), "Loading...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.TEST_ERROR_REPORT_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hideLoadingDialog();
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject jResponse = new JSONObject(response);
                    if (ValidationUtils.validateVolleyResponse(jResponse, mActivity)) {
                        if (jResponse.optString("status").equalsIgnoreCase("success")) {
                            imageUrlErrorReport = jResponse.optString("image_url");
                            messageErrorReport = jResponse.optString("ER_message");
                            pageType = jResponse.optString("pageType");
                            titleDialogErrorReportong = jResponse.optString("ER_heading");

                            if (!TextUtils.isEmpty(imageUrlErrorReport)) {
                                Picasso.get().load(imageUrlErrorReport).into(getFragmentViewHolder().ivErrorReport);
                            }

                            // A page type of "m", ignoring case, toasts the returned report
                            // message; any other value toasts status_message.
                            if (!TextUtils.isEmpty(pageType) && pageType.equalsIgnoreCase("m")) {
                                Toast toast = Toast.makeText(getActivity(), messageErrorReport, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                String message = jResponse.optString("status_message");
                                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            // questionId is the key last drawn. Re-putting an existing key keeps
                            // its LinkedHashMap position, so navigation order is unchanged.
                            QuestionData questionData = questiondataHashmap.get(questionId);
                            questionData.setPageType(pageType);
                            questionData.setMsgErrorReport(messageErrorReport);
                            questionData.setImageErrorReport(imageUrlErrorReport);
                            questiondataHashmap.put(questionId, questionData);
                        } else {
                            String message = jResponse.optString("status");
                            CommonUtils.showStatusMessageDialog(message, "", mActivity, true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Parameters are read when Volley sends, so they reflect the question shown at
                // that moment.
                return PostParameters.makeTestOverviewErrorReportParams(mActivity, testId, packageId, metaId, questionId,
                        fromPage, pageType);
            }
        };

        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, ID_ERROR_REPORT_API);
    }

    /**
     * Shows a popup with either solution HTML in a WebView or plain text in a TextView. The OK
     * button only closes it.
     */
    void showAlertDialog(String msg, boolean isSolution) {

        View dialogView = inflater.inflate(R.layout.layout_solution_desc_popup, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setView(dialogView);
        TextView solutionDesctTextView = (TextView) dialogView.findViewById(R.id.solutionDesctTextView);
        WebView solitonWebview = (WebView) dialogView.findViewById(R.id.solutionWebView);
        solitonWebview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        if (isSolution) {
            solutionDesctTextView.setVisibility(View.GONE);
            solitonWebview.setVisibility(View.VISIBLE);
            // Rewrites one character sequence to another before loading, the same rewrite
            // initWebView applies to question text.
            String data = msg.replaceAll("Ï•", "Ï†");
            solitonWebview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } else {
            solutionDesctTextView.setVisibility(View.VISIBLE);
            solitonWebview.setVisibility(View.GONE);
            solutionDesctTextView.setText(msg);
        }

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_overview;
    }

    /**
     * Nothing is saved or restored here. A redraw after view recreation relies on responseDatObj
     * held by this instance.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder, Bundle outState) {
    }


    /**
     * Inner class, so its listeners reach fragment state such as pageType, density and
     * webViewList. Field initializers call getViewById after super(view) has run.
     */
    public class TestOverviewViewHolder extends BaseFragmentViewHolder {
        WebView mainQuestionTextView;
        LinearLayout answersLayout = (LinearLayout) getViewById(R.id.answersLl);
        View viewDevider = (View) getViewById(R.id.view_devider);
        private Spinner languageSpinner = (Spinner) getViewById(R.id.language_spinner);
        LinearLayout langauageContaner = (LinearLayout) getViewById(R.id.lng_container);
        private final ImageView ivLanguage = (ImageView) getViewById(R.id.iv_language);
        private final TextView overviewQuestionSerialnumber = (TextView) getViewById(R.id.overviewQuestionSerialnumber);
        private final TextView solutionTextView = (TextView) getViewById(R.id.solutionTextView);
        private final ImageView solutionImageview = (ImageView) getViewById(R.id.solutionImageview);
        private final ImageView nextImageview = (ImageView) getViewById(R.id.nextImageview);
        private final ImageView previousImageview = (ImageView) getViewById(R.id.previousImageview);
        private final TextView questionsNumberTextView = (TextView) getViewById(R.id.questionsNumberTextView);
        private final ImageView filterQuestionsImageview = (ImageView) getViewById(R.id.filterQuestionsImageview);
        private final LinearLayout webview_contaner;
        CardView previousCardView, nextCardView;
        private final ScrollView test_question_view;
        private final RelativeLayout viewNoTest;
        LinearLayout bottomBtnLL;
        SeekBar sbQnsAnsSize;
        private final ImageView ivErrorReport = (ImageView) getViewById(R.id.iv_error_report);
        private final ImageView ivZoom = (ImageView) getViewById(R.id.iv_zoom);

        public TestOverviewViewHolder(View view) {
            super(view);
            // The first question is index 0, so previous starts disabled with its disabled colour.
            previousImageview.setClickable(false);
            webview_contaner = (LinearLayout) getViewById(R.id.webview_contaner);
            previousCardView = (CardView) getViewById(R.id.previousCardView);
            nextCardView = (CardView) getViewById(R.id.nextCardview);
            previousCardView.setCardBackgroundColor(getResources().getColor(R.color.disabled_green));
            test_question_view = (ScrollView) getViewById(R.id.test_question_view);
            viewNoTest = (RelativeLayout) getViewById(R.id.viewNoTest);
            // The empty-state view stays hidden until a filter matches no questions.
            viewNoTest.setVisibility(View.GONE);
            bottomBtnLL = (LinearLayout) getViewById(R.id.bottomBtnLL);
            sbQnsAnsSize = (SeekBar) getViewById(R.id.sb_qns_ans_size);

            // A page type of "m" shows the report message as a toast. Any other value opens the
            // report dialog.
            ivErrorReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(pageType) && pageType.equalsIgnoreCase("m")) {
                        Toast toast = Toast.makeText(getActivity(), messageErrorReport, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        showDialog(getActivity(),messageErrorReport,"Report an error");
                    }
                }
            });

            sbQnsAnsSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                    // Only user drags that differ from the last applied value rescale. The
                    // setProgress calls inside arrive with fromUser false and are skipped.
                    if (fromUser && preProgress != newProgress) {
                        Log.e("Density==", "" + density);
                        for (WebView webView : webViewList) {
                            // Progress has a floor of 20. With zoom 2 and density 2, progress 30
                            // gives (2 × 2) × 30 = 120 percent, and progress 10 snaps to 20 for
                            // (20 × 2) × 2 = 80 percent.
                            if (newProgress <= 20) {
                                seekBar.setProgress(20);
                                preProgress = 20;
                                webView.setInitialScale((int) ((20 * zoomPercentScale) * density));
                            } else {
                                preProgress = newProgress;
                                webView.setInitialScale((int) ((zoomPercentScale * density) * (newProgress)));
                                seekBar.setProgress(newProgress);
                            }
                            // The first loop enables overview mode and wide viewport on each
                            // WebView as it is rescaled; the next loop disables both again on
                            // every WebView.
                            webView.getSettings().setLoadWithOverviewMode(true);
                            webView.getSettings().setUseWideViewPort(true);
                        }
                        for (WebView webView : webViewList) {
                            webView.getSettings().setLoadWithOverviewMode(false);
                            webView.getSettings().setUseWideViewPort(false);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The zoom icon toggles whether the seekbar is visible.
            ivZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(sbQnsAnsSize.getVisibility()  == View.VISIBLE){
                        sbQnsAnsSize.setVisibility(View.GONE);
                    } else {
                        sbQnsAnsSize.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Replaces the container's content with a fresh question WebView. It also empties
         * webViewList and puts that WebView first, so option rows appended later are zoomed with
         * it.
         */
        public WebView initWebView(String mainQuestion, LinearLayout webContainer) {
            webContainer.removeAllViews();
            View webview_item;
            inflater = LayoutInflater.from(mActivity);
            webview_item = inflater.inflate(R.layout.webview_item, null, false);
            WebView mainQuestionTextView = (WebView) webview_item.findViewById(R.id.mainQuestionTextView);
            if (webViewList.size() > 0) {
                webViewList.clear();
            }

            webViewList.add(mainQuestionTextView);
            getFragmentViewHolder().sbQnsAnsSize.setProgress(50);
            mainQuestionTextView.setInitialScale((int) ((50 * zoomPercentScale) * density));
            mainQuestionTextView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mainQuestionTextView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mainQuestionTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            // Alpha 1 out of 255 makes the WebView background almost fully transparent.
            mainQuestionTextView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            mainQuestionTextView.loadDataWithBaseURL(null, mainQuestion.replaceAll("Ï•", "Ï†"), "text/html", "utf-8", null);
            webContainer.addView(webview_item);
            return this.mainQuestionTextView;
        }
    }
}
