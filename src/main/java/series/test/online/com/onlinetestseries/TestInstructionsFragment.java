/*
 * Shows a test's instructions and decides when the test may start. Once the view holder exists,
 * the fragment posts a start-test request built from its arguments. A successful response is
 * parsed into a TestData model that fills a WebView with the instructions and, when the test has
 * languages, two spinners: one for the test language and one for the instruction translation.
 * Tapping the start layout pushes TestMainFragment with the model, but only after the data has
 * arrived and, where languages exist, one has been chosen. A countdown from the model can hold the
 * button disabled, and onDestroyView cancels the timer, the request and the dialog.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.model.TestData;
import series.test.online.com.onlinetestseries.parser.TestDataParser;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class TestInstructionsFragment extends BaseMaterialFragment implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener {

    /**
     * Tag under which the request is added to the app's request queue.
     */
    private static final String ID_START_TEST__API = "start_test";
    private StringRequest startTestRequest;
    private FragmentActivity mActivity;
    private ProgressDialog pDialog;
    TestData testDataModel;
    /**
     * Empty by default; onCreate overwrites them with Bundle.getString results, which are null
     * when a key is absent.
     */
    private String resumeId = "", testID = "", packageID = "";
    /**
     * A non-empty value switches the request body to the second-attempt parameters in getParams.
     */
    private String quizId = "";
    private String from = "";
    /**
     * Created only by handleSpecialTest and cancelled in onDestroyView.
     */
    CountDownTimer timer;
    /**
     * Hours, minutes and seconds, each padded to two digits.
     */
    private static final String FORMAT = "%02d:%02d:%02d";


    /**
     * Reads the arguments once. The title is set only when a test name was passed, and quiz_id and
     * from keep their empty defaults when absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("selected_test_name"))
            setTitle(getArguments().getString("selected_test_name"));
        if (getArguments() != null) {
            testID = getArguments().getString("test_id");
            packageID = getArguments().getString("package_id");
            resumeId = getArguments().getString("resume_id");
            if(getArguments().containsKey("quiz_id"))
                quizId = getArguments().getString("quiz_id");
            if(getArguments().containsKey("from"))
                from = getArguments().getString("from");
        }
    }

    @Override
    public TestInstructionsFragment.TestInstructionsViewHolder getFragmentViewHolder() {
        return (TestInstructionsFragment.TestInstructionsViewHolder)super.getFragmentViewHolder();
    }

    /**
     * The request starts as soon as the views exist so the response handlers can write into the
     * holder. The click listener is attached at once, but onClick does nothing until testDataModel
     * is set.
     */
    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        makeStartTestAPICall();
        getFragmentViewHolder().testStartLayout.setOnClickListener(this);
    }

    @Override
    public TestInstructionsViewHolder createFragmentViewHolder(View rootView) {
        return new TestInstructionsViewHolder(rootView);
    }


    /**
     * The stored activity is the context for dialogs, toasts and request parameters; onDetach sets
     * it back to null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.mActivity = null;
    }

    /**
     * The progress dialog is not cancelable, so it stays until onResponse, onErrorResponse or
     * onDestroyView dismisses it. The request is kept so onDestroyView can cancel it.
     */
    private void makeStartTestAPICall() {
        pDialog = new ProgressDialog(mActivity);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.START_TEST_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A non-empty quizId sends package and quiz ids for a second attempt; otherwise
                // test, package and resume ids are sent.
                if (!TextUtils.isEmpty(quizId)) {
                    return PostParameters.makeSecondAttemptTestParams(mActivity, packageID, quizId);
                } else {
                    return PostParameters.makeStartTestParams(mActivity, testID, packageID, resumeId);
                }
            }

        };
        // A 90-second timeout with zero retries means one attempt before onErrorResponse fires.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        90000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // Caching is off, so each opening of the screen fetches a fresh response.
        stringRequest.setShouldCache(false);
        AppController.getInstance().
                addToRequestQueue(
                        stringRequest,
                        ID_START_TEST__API);
        startTestRequest = stringRequest;
    }

    /**
     * Clicks are ignored until a model with non-empty instructions exists, and the literal text
     * "null" in any case also blocks the start. When the model lists languages, a chosen language
     * is required. For example, with languages [English, Hindi] and the spinner still on "Select",
     * only the toast appears.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startTestButtonLayout) {
            if (testDataModel != null && !TextUtils.isEmpty(testDataModel.getTestInstruction())) {
                if(!TextUtils.isEmpty(testDataModel.getTestInstruction()) && testDataModel.getTestInstruction().equalsIgnoreCase("null"))
                    return;
                else if(testDataModel.getLanguages() != null && !testDataModel.getLanguages().isEmpty()){
                    if (testDataModel.getSelectedLang() == null) {
                        Toast.makeText(mActivity, "Choose your default language", Toast.LENGTH_LONG).show();
                        return;
                    }
                    addMainTestFragment();
                }
                else
                    addMainTestFragment();
            }
        }
    }

    /**
     * Passes the model, index 1 and the original argument ids to TestMainFragment. Nothing happens
     * if the arguments or the model are missing. The analytics event is pushed before the fragment
     * is added.
     */
    private void addMainTestFragment() {
        TestMainFragment testMainFrag = new TestMainFragment();
        if (getArguments() != null && testDataModel != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("testmodel", testDataModel);
            bundle.putInt("index", 1);
            bundle.putString("selected_test_name", getArguments().getString("selected_test_name"));
            bundle.putString("package_id", getArguments().getString("package_id"));
            bundle.putString("test_id", getArguments().getString("test_id"));
            if(!TextUtils.isEmpty(from))
                bundle.putString("from", from);
            testMainFrag.setArguments(bundle);
            CommonUtils.pushCustomEvent(mActivity, "test_start_test", "Test Start");
            addToBackStack(mActivity, testMainFrag);
        }
    }

    /**
     * After a network failure the start layout is disabled, and this fragment makes no further
     * request.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if(pDialog != null)
            pDialog.dismiss();
        CommonUtils.createErrorMessageAlertDialog(mActivity);
        getFragmentViewHolder().testStartLayout.setEnabled(false);
    }

    @Override
    public void onResponse(String response) {

        // The dialog is dismissed first so that no return path below leaves it on screen.
        if(pDialog != null)
            pDialog.dismiss();

        // A null body is ignored. Malformed JSON shows the error dialog and leaves the button hidden.
        if (null == response) {
            return;
        }
        OnlineTestLog.d(String.format(" Response handled: (%s)", response));

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            parsingTestData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.createErrorMessageAlertDialog(mActivity);
        }

    }


    /**
     * Acts only on non-empty JSON that passes ValidationUtils; any status other than "success" is
     * shown in a dialog. On success the model records the test id this fragment was opened with.
     * The instructions then go either through the language spinners or straight into the WebView.
     */
    private void parsingTestData(JSONObject responseReceived) {
        TestInstructionsViewHolder viewHolder = getFragmentViewHolder();
        if (responseReceived != null && responseReceived.length() > 0) {
            if (ValidationUtils.validateVolleyResponse(responseReceived, getActivity())) {
                if (responseReceived.optString("status").equals("success")) {
                    testDataModel = new TestDataParser(responseReceived).parseTestData();
                    testDataModel.setOriginalTestId(testID);
                    if(testDataModel.getLanguages() != null && !testDataModel.getLanguages().isEmpty())
                        setLanguageInstructions(testDataModel);
                    else
                        viewHolder.instructionWebView.loadDataWithBaseURL(null, getFormattedHtmlText(testDataModel.getTestInstruction()), "text/html", "utf-8",null);
                    viewHolder.testStartLayout.setVisibility(View.VISIBLE);

                    // A positive countdown keeps the start disabled until the timer finishes. With
                    // no countdown, the start is enabled, and an Aioot test gets a default
                    // language and clicks start itself, which goes on to TestMainFragment.
                    if(testDataModel.getAiootCountDownTimer() > 0){
                        getFragmentViewHolder().testStartLayout.setEnabled(false);
                        handleSpecialTest();
                    } else {
                        getFragmentViewHolder().testStartLayout.setEnabled(true);
                        if(testDataModel.isAioot()){
                            setAiootDefaultLanguage();
                            getFragmentViewHolder().testStartLayout.performClick();
                        }
                    }

                    // Null instructions disable the button again, overriding the branch above.
                    if(testDataModel.getTestInstruction() == null) {
                        getFragmentViewHolder().testStartLayout.setEnabled(false);
                    }
                    // A second-attempt title replaces the name passed in the arguments.
                    if(!TextUtils.isEmpty(testDataModel.getSecondAttemptTitle())){
                        setTitle(testDataModel.getSecondAttemptTitle());
                    }
                } else {
                    CommonUtils.showStatusMessageDialog(responseReceived.optString("status"), "", mActivity, true);
                }
            }
        }
    }

    /**
     * The language spinner begins with a "Select" entry, so its position p maps to languages[p-1].
     * For example, with [English, Hindi], position 2 selects Hindi. Position 0 clears the choice,
     * except for Aioot tests, where it falls back to the first language so a choice always exists.
     */
    private void setLanguageInstructions(final TestData testDataModel) {
        final TestInstructionsViewHolder viewHolder = getFragmentViewHolder();
        viewHolder.lngDropDownContainer.setVisibility(View.VISIBLE);
        viewHolder.llChooseLanguage.setVisibility(View.VISIBLE);
        List<String> orig_lang_list = new ArrayList<>();
        orig_lang_list.add("Select");
        orig_lang_list.addAll(testDataModel.getLanguages());
        ArrayAdapter<String> langSpinnerAdapter = new ArrayAdapter<>(mActivity, R.layout.language_spinner_item, orig_lang_list);
        viewHolder.languageSpinner.setAdapter(langSpinnerAdapter);
        langSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewHolder.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(position > 0) {
                    testDataModel.setSelectedLang(testDataModel.getLanguages().get(position - 1));
                    CommonUtils.pushCustomEvent(mActivity, "test_start_choose_language", "Test Choose Language");
                } else {
                    if(testDataModel.isAioot()) {
                        testDataModel.setSelectedLang(testDataModel.getLanguages().get(0));
                    } else {
                        testDataModel.setSelectedLang(null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });



        // The translation spinner has no placeholder, so its position indexes the languages
        // directly. That language's instructions are read from the map and loaded into the
        // WebView.
        langSpinnerAdapter = new ArrayAdapter<>(mActivity, R.layout.language_spinner_item, testDataModel.getLanguages());
        langSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewHolder.insrTransSpinner.setAdapter(langSpinnerAdapter);
        viewHolder.insrTransSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                viewHolder.instructionWebView.loadDataWithBaseURL(null, getFormattedHtmlText(testDataModel.getInstructionsLangMap().get(testDataModel.getLanguages().get(position))), "text/html", "utf-8",null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The info icon shows a fixed explanation string in an alert dialog.
        viewHolder.languageInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showAlertDialog(mActivity, null, getString(R.string.languae_info));
            }
        });

        // If the model already carries a language, both spinners are moved to it. indexOf on
        // orig_lang_list already includes the offset of the "Select" entry.
        if (testDataModel.getSelectedLang() != null) {
            viewHolder.insrTransSpinner.setSelection(testDataModel.getLanguages().indexOf(testDataModel.getSelectedLang()));
            viewHolder.languageSpinner.setSelection(orig_lang_list.indexOf(testDataModel.getSelectedLang()));
        }
    }

    /**
     * The countdown is given in seconds and converted to milliseconds, ticking once per second.
     * For example, 3725 seconds becomes 3,725,000 ms.
     */
    private void handleSpecialTest() {
        long millis = testDataModel.getAiootCountDownTimer() * 1000;
        timer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Each field subtracts the whole larger unit. For 3,725,000 ms: hours 1, minutes
                // 62−60=2, seconds 3725−3720=5, shown as 01:02:05.
                getFragmentViewHolder().startTest.setText("" + String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // When the countdown ends, the label and button are restored, and Aioot tests start on
            // their own, as in parsingTestData.
            public void onFinish() {
                getFragmentViewHolder().startTest.setText("Start Test");
                getFragmentViewHolder().testStartLayout.setEnabled(true);
                if(testDataModel.isAioot()) {
                    setAiootDefaultLanguage();
                    getFragmentViewHolder().testStartLayout.performClick();
                }
            }
        };
        timer.start();
    }

    /**
     * Wraps the HTML fragment in a page whose body uses a font loaded from the app's assets. The
     * fragment is inserted as is, so a null argument becomes the text "null".
     */
    private String getFormattedHtmlText(String title) {
        String font = "<html><head><style>" +
                "@font-face {" +
                "font-family: 'HelveticaNeueLTCom_MdCn';" +
                "src: url('file:///android_asset/HelveticaNeueLTCom_MdCn.ttf');" +
                "}" +
                "body {" +
                "font-family: 'HelveticaNeueLTCom_MdCn';" +
                "}" +
                "</style></head><body>" + title + "</body></html>";
        return font;
    }

    /**
     * Dismissing the dialog here covers a request that is cancelled before either response handler
     * runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled so onTick and onFinish never touch the view holder after the view
        // is gone. A pending start-test request is cancelled for the same reason.
        cancelTimeCounter();
        if (startTestRequest != null) {
            startTestRequest.cancel();
            startTestRequest = null;
        }
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Only a countdown started by handleSpecialTest can exist to cancel.
     */
    private void cancelTimeCounter() {
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Fills in the paper's primary language only when languages exist and none is chosen, so a
     * choice made in the spinner is kept. The toast tells the user where to change it.
     */
    private void setAiootDefaultLanguage() {
        if(testDataModel.getLanguages() != null && !testDataModel.getLanguages().isEmpty() && testDataModel.getSelectedLang() == null) {
            Toast.makeText(mActivity, "Change default language from Instructions", Toast.LENGTH_LONG).show();
            testDataModel.setSelectedLang(testDataModel.getPaperPrimaryLanguage());
        }
    }

    /**
     * Nothing is restored, and nothing is saved below. A recreated view fetches the data again
     * through onFragmentViewHolderCreated.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }

    /**
     * The layout must contain every id that the view holder looks up.
     */
    @Override
    public int getFragmentLayout() {
        return R.layout.layout_test_instructions;
    }

    /**
     * Looks up the views once from the layout; the fragment's handlers read these fields.
     */
    public class TestInstructionsViewHolder extends BaseFragmentViewHolder {

        TextView startTest;
        Spinner languageSpinner, insrTransSpinner;
        WebView instructionWebView;
        LinearLayout testStartLayout;
        LinearLayout lngDropDownContainer;
        ImageView languageInfoIcon;
        LinearLayout llChooseLanguage;

        public TestInstructionsViewHolder(View itemView) {
            super(itemView);
            startTest = (TextView) getViewById(R.id.startTestTextView);
            languageSpinner = (Spinner) getViewById(R.id.language_spinner);
            testStartLayout = (LinearLayout) getViewById(R.id.startTestButtonLayout);
            lngDropDownContainer = (LinearLayout) getViewById(R.id.ll_lng_spinner);
            instructionWebView = (WebView) getViewById(R.id.instruction_web_view);
            insrTransSpinner = (Spinner) getViewById(R.id.instr_language_spinner);
            languageInfoIcon = (ImageView) getViewById(R.id.language_info_icon);
            llChooseLanguage = (LinearLayout) getViewById(R.id.ll_lng_choose);
            // Consuming long clicks stops the WebView's default long-press handling, such as text
            // selection.
            instructionWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns 'true' to consume long click event
                    return (true);
                }
            });
        }
    }

}
