/*
 * Builds a form of spinners from a JSON array of items passed in the fragment arguments, collects
 * the user's choices into one JSON object, checks them, and POSTs that object with Volley.
 * onCreate parses the array and gets the inflater. After the view holder exists,
 * makeMoreInfoLayout adds one row per item and tags each spinner with its item name, values and
 * "other" position. The shared onItemSelected reads those tags, writes into
 * moreDetailsUpdateObjForBE and shows or hides dependent rows. The update button runs
 * validateFields, which uses flags set while the rows were built. A successful reply pops this
 * screen and pushes either a mobile confirmation screen or a dashboard-type screen.
 */
package series.test.online.com.onlinetestseries.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.DashboardFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.ThirdPartyActivationFragment;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.CustomSpinnerAdapter;
import series.test.online.com.onlinetestseries.utils.MultiSelectionSpinner;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * This fragment is shown after signup to let the user
 * fill in certain more profile details
 */

public class DetailsAfterSignupFragment extends BaseMaterialFragment implements View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * The same key names the bundle entry that holds the JSON array of items (read in onCreate)
     * and tags the update request when it is queued.
     */
    protected final String ID_UPDATE_DETAILS = "update_more_details";
    /**
     * Key used to get isVerificationRequired from bundle
     * if this key value is true, then on update mobile confirmation is shown to user
     */
    public static final String KEY_EXTRA_IS_MOB_VERIFICATION_REQ = "is_mobile_verification_required";
    /**
     * Set in onAttach and used as the context for toasts, spinner adapters, the loading dialog and
     * the request parameters.
     */
    private FragmentActivity mActivity;

    /**
     * educationSpinner is reused in makeMoreInfoLayout as the spinner of whichever row is being
     * built. domainSpinner and sessionSpinner keep the rows named "domain" and
     * "attempting_session", and stay null when those items are not in the array.
     */
    private Spinner educationSpinner, domainSpinner, sessionSpinner;
    Spinner exAllenYearSpinner;
    TextView tvSessionHeading, tvPrepareForHeading;
    LayoutInflater inflater;
    TextInputLayout otherLayout,allenYearAppNumber;
    /**
     * preparingforKeySpinnerArray holds the keys behind the single-choice domain spinner. The
     * BelowTen array holds the keys behind the multi-selection spinner. educationSpinnerArray
     * holds the display values of the row built last.
     */
    private String[] preparingforKeySpinnerArray, educationSpinnerArray, preparingforKeySpinnerBelowTenArray;
    EditText allenAppNumberEDt;
    /**
     * makeMoreInfoLayout sets the "present" flags when it finds the matching item name.
     * isALlenExFormPresent is switched on and off by the ex-student selection. validateFields
     * reads all of them.
     */
    private boolean isMobileVerificationRequired, isDomainPresent, isALlenExFormPresent, isExAllenPresent,isAttemptingSession;
    /**
     * The item array from the arguments. If it stays empty, no rows are built and validation
     * passes straight to the request.
     */
    private JSONArray moreInfoJson = new JSONArray();
    /**
     * The "attempting_session" item itself. Its arrays "pre_nurture", "XI_Undergoing" and
     * "XII_Undergoing" are switched into the session spinner according to the education position.
     */
    private JSONObject appearingSessionJsonObj = new JSONObject();
    /**
     * validateFields treats position 0 of every spinner as "nothing chosen". X_UndergoingPos is a
     * fixed threshold: education positions above it choose a different session list and the
     * single-choice domain spinner.
     */
    private int selectededEducationPos, X_UndergoingPos = 10, selectededPreparingPos, selectededSessionPos;
    /**
     * The request body. Its keys are item names such as "education" or "domain", and its values
     * are the entries picked for them.
     */
    private JSONObject moreDetailsUpdateObjForBE = new JSONObject();
    private MultiSelectionSpinner preparingForMutiSpinnerBelowTen;
    private boolean isEducationPresent,isOtherlayoutPresent;

    private boolean isFromActivationCode;
    /**
     * xOtherPos is scratch space while rows are built. exALlenPos is the index of "Yes" in the
     * ex-student item's values and defaults to 0. selectedExAllenJoiningYearPos is 0 until a year
     * is picked.
     */
    private int xOtherPos = -1, exALlenPos = 0,selectedExAllenJoiningYearPos =0;
    /**
     * The position picked in the "ex_allen_student" spinner. validateFields rejects 0 when that
     * item is present.
     */
    private int isExALlenPos = 0;


    /**
     * The title and navigation icon value are passed to the base class before any view exists.
     */
    public DetailsAfterSignupFragment() {
        setTitle("More Details ");
        setNavigationIcon(-1);
    }

    /**
     * Populates a listener for ex allen Joining year spinner selection changes.
     */
    AdapterView.OnItemSelectedListener exAlleJoiningYearSelection = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
            // Stores the position for validateFields, where 0 means no year was picked. The year
            // array comes from the tag set in makeMoreInfoLayout. If that tag were null, the put
            // would be skipped and the key would keep any earlier value.
            selectedExAllenJoiningYearPos = pos;
            String[] joiningyear = (String[]) parentView.getTag(R.id.joiningArray);
            if(joiningyear!=null){
                try {
                    // Every position is written, including 0; rejecting position 0 is left to
                    // validateFields.
                    moreDetailsUpdateObjForBE.put("ex_allen_student_academic_session",joiningyear[pos].toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
        // Reads the three tags that makeMoreInfoLayout sets on every spinner that uses this
        // listener. Those spinners are the item name, the values array and the "other" index.
        String spinnerTag = (String) parentView.getTag(R.id.spinnerTag);
        String[] arrayValues = (String[]) parentView.getTag(R.id.valuesArray);
        // The otherPos tag must be set before selections arrive, because unboxing a missing
        // Integer tag throws a NullPointerException.
        int others = (Integer) parentView.getTag(R.id.otherPos);
        DetailsAfterSignupFragmentViewHolder holder = getFragmentViewHolder();

        // This view is tagged only on the ex-student spinner, so for every other row it is null.
        View isExAllenFormNumberPresent = (View) parentView.getTag(R.id.exAllenFormNumberView);
        otherLayout = (TextInputLayout) holder.getViewById(R.id.input_layout_other);
        try {

            // For the ex-student item the stored value is lowercased, so "Yes" is sent as "yes";
            // other items are stored unchanged. Each selection, including position 0, overwrites
            // the key.
            if ("ex_allen_student".equalsIgnoreCase(spinnerTag)) {
                moreDetailsUpdateObjForBE.put(spinnerTag, (arrayValues[pos].toString().toLowerCase()));

            } else {
                moreDetailsUpdateObjForBE.put(spinnerTag, arrayValues[pos].toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Changing education resets the dependent choices. Domain and session positions go back to
        // 0 and their JSON values to "", so the user must choose them again before validation
        // passes.
        if ("education".equalsIgnoreCase(spinnerTag)) {
            // Looks up the session row by the tag set in makeMoreInfoLayout. If no
            // "attempting_session" item was sent, this lookup yields null and no session list
            // is loaded.
            LinearLayout linearLayout = (LinearLayout) holder.detailsLinearLayout.findViewWithTag("attempting_session");
            Spinner attemptingSpinner = linearLayout != null ? (Spinner) linearLayout.findViewById(R.id.myProfileSpinner) : null;
            selectededEducationPos = pos;
            selectededPreparingPos = 0;
            selectededSessionPos = 0;
            // The domain spinners are reset only when both exist, that is, when a "domain" item
            // was built.
            if (domainSpinner != null && preparingForMutiSpinnerBelowTen != null) {
                domainSpinner.setSelection(selectededPreparingPos);
                preparingForMutiSpinnerBelowTen.setSelection(-1);
            }
            try {
                moreDetailsUpdateObjForBE.put("domain", "");
                moreDetailsUpdateObjForBE.put("attempting_session", "");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Position 0 leaves the headings and spinners as they were, so they stay hidden until
            // a real education is chosen.
            if (pos > 0) {
                if (sessionSpinner != null) {
                    sessionSpinner.setVisibility(View.VISIBLE);
                    tvSessionHeading.setVisibility(View.VISIBLE);
                }
                if (tvPrepareForHeading != null) {
                    tvPrepareForHeading.setVisibility(View.VISIBLE);
                }
                // The single-choice spinner is shown when the education position is above
                // X_UndergoingPos or any domain piece is missing. Otherwise the multi-selection
                // spinner is shown. Example: position 5 shows the multi-selection spinner, and
                // position 11 shows the single-choice spinner.
                if (!isDomainPresent || educationSpinnerArray == null || selectededEducationPos > X_UndergoingPos || preparingForMutiSpinnerBelowTen == null || domainSpinner == null) {
                    if (preparingForMutiSpinnerBelowTen != null && domainSpinner != null) {
                        preparingForMutiSpinnerBelowTen.setVisibility(View.GONE);
                        domainSpinner.setVisibility(View.VISIBLE);
                    }
                } else {
                    preparingForMutiSpinnerBelowTen.setVisibility(View.VISIBLE);
                    domainSpinner.setVisibility(View.GONE);
                }
            }
            // others is -1 for a row with no "other" entry, so the free-text box then always stays
            // hidden.
            if (selectededEducationPos == others) {
                isOtherlayoutPresent = true;
                otherLayout.setVisibility(View.VISIBLE);
            }else {
                isOtherlayoutPresent = false;
                otherLayout.setVisibility(View.GONE);
            }
            // The session list follows the education position: 11 gives "XI_Undergoing", 12 or
            // more gives "XII_Undergoing", and 10 or less (including 0) gives "pre_nurture". The
            // valuesArray tag is replaced with the new array so later session selections read from
            // the list now shown.
            if (attemptingSpinner != null && selectededEducationPos > X_UndergoingPos) {


                if (selectededEducationPos == X_UndergoingPos + 1) {
                    String[] xi_undergoing = getStringArrayFromJsonObject(appearingSessionJsonObj, "XI_Undergoing");
                    attemptingSpinner.setAdapter(new CustomSpinnerAdapter(xi_undergoing, R.layout.list_item_custom_spinner, mActivity));
                    attemptingSpinner.setTag(R.id.valuesArray, xi_undergoing);
                } else {
                    String[] xii_undergoing = getStringArrayFromJsonObject(appearingSessionJsonObj, "XII_Undergoing");
                    attemptingSpinner.setAdapter(new CustomSpinnerAdapter(xii_undergoing, R.layout.list_item_custom_spinner, mActivity));
                    attemptingSpinner.setTag(R.id.valuesArray, xii_undergoing);

                }
            } else if (attemptingSpinner != null) {
                String[] prenurture = getStringArrayFromJsonObject(appearingSessionJsonObj, "pre_nurture");
                attemptingSpinner.setAdapter(new CustomSpinnerAdapter(prenurture, R.layout.list_item_custom_spinner, mActivity));
                attemptingSpinner.setTag(R.id.valuesArray, prenurture);

            }


        }
        // These positions are kept only for validateFields; the JSON value was already stored
        // above.
        if ("domain".equals(spinnerTag)) {


            selectededPreparingPos = pos;
        } else if ("attempting_session".equals(spinnerTag)) {

            selectededSessionPos = pos;
        } else if ("ex_allen_student".equals(spinnerTag)) {
            // Keeps the answer position. The dependent view is toggled only when it was attached
            // in makeMoreInfoLayout.
            isExALlenPos = pos;

            if (isExAllenFormNumberPresent != null) {
                Spinner staySpinner = (Spinner) isExAllenFormNumberPresent.findViewById(R.id.exAllenJoingSpinner);
                allenYearAppNumber = (TextInputLayout) isExAllenFormNumberPresent.findViewById(R.id.input_layout_joiningyear);
                // The year spinner and form-number field appear only when the "Yes" position is
                // chosen. Any other answer removes both dependent keys from the body, so an
                // earlier answer is not sent.
                if(exALlenPos == isExALlenPos){
                    isALlenExFormPresent = true;
                    staySpinner.setVisibility(View.VISIBLE);
                    allenYearAppNumber.setVisibility(View.VISIBLE);
                }else {
                    if(moreDetailsUpdateObjForBE.optString("ex_allen_student_academic_session")!=null){
                        moreDetailsUpdateObjForBE.remove("ex_allen_student_academic_session");
                    }
                    if(moreDetailsUpdateObjForBE.optString("ex_allen_student_app_number")!=null){
                        moreDetailsUpdateObjForBE.remove("ex_allen_student_app_number");
                    }
                    allenYearAppNumber.setVisibility(View.GONE);
                    staySpinner.setVisibility(View.GONE);
                    isALlenExFormPresent = false;
                }

            }
        }
    }

    /**
     * Copies the string array stored under the trimmed key into a Java array. A missing key or
     * non-array value is logged and returns null, and an empty JSON array gives a zero-length
     * array.
     */
    private String[] getStringArrayFromJsonObject(JSONObject jsonObject, String key) {
        String[] prenurture = null;
        JSONArray jsonArray;
        try {
            jsonArray = jsonObject.getJSONArray(key.trim());
            prenurture = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                prenurture[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prenurture;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * A change in either watched field (the "other" box or the form number) clears the error on
     * both input layouts, so a shown error disappears as soon as the user types.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (allenYearAppNumber != null) {
            allenYearAppNumber.setErrorEnabled(false);
        }
        TextInputLayout inputLayout = (TextInputLayout) getFragmentViewHolder().getViewById(R.id.input_layout_other);
        inputLayout.setErrorEnabled(false);

    }

    @Override
    public void afterTextChanged(Editable s) {


    }


    /**
     * Caches the container that receives the generated rows and the update button.
     */
    public class DetailsAfterSignupFragmentViewHolder extends BaseFragmentViewHolder {
        private LinearLayout detailsLinearLayout;

        protected Button btn_update_details;

        public DetailsAfterSignupFragmentViewHolder(View v) {
            super(v);
            // makeMoreInfoLayout appends the rows here, and onItemSelected finds the session row
            // in it by its name tag.
            detailsLinearLayout = (LinearLayout) getViewById(R.id.detailsLinearLayout);
            btn_update_details = (Button) getViewById(R.id.btn_update_details);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity for later use as a context.
        mActivity = getActivity();
    }

    @Override
    public void onClick(View view) {
        getFragmentViewHolder();
        switch (view.getId()) {
            case R.id.btn_update_details:
                // Hides the soft keyboard, then runs the checks. A request is sent only when every
                // check passes.
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                validateFields();
                break;

            default:
                break;
        }
    }

    /**
     * Validate user input details fields data
     */
    private void validateFields() {
        // The checks run in a fixed order and stop at the first failure, which shows one toast or
        // field error. Any exception is logged and nothing is sent.
        try {
            // Position 0 of the education spinner counts as unset.
            if (isEducationPresent && selectededEducationPos == 0) {
                Toast.makeText(mActivity, "Please select your education", Toast.LENGTH_LONG).show();
            } else if (isOtherlayoutPresent && ((EditText) getFragmentViewHolder().getViewById(R.id.otherEditText)).getText().toString().trim().isEmpty()) {
                ((TextInputLayout) getFragmentViewHolder().getViewById(R.id.input_layout_other)).setError("Please input your education");
                requestFocus((EditText) getFragmentViewHolder().getViewById(R.id.otherEditText));
            } else if (isDomainPresent && moreDetailsUpdateObjForBE.optString("domain").trim().isEmpty()) {
                // An empty domain value fails here. That value is empty after an education change
                // or after the multi-selection finished with nothing picked.
                Toast.makeText(mActivity, "Please select what you are preparing for?", Toast.LENGTH_LONG).show();
            } else if (isDomainPresent && domainSpinner.getVisibility() == View.VISIBLE && selectededPreparingPos == 0) {
                // The single-choice spinner stores the key of position 0 as a possibly non-empty
                // value, so when it is visible its position is checked as well.
                Toast.makeText(mActivity, "Please select what you are preparing for?", Toast.LENGTH_LONG).show();
            } else if (selectededSessionPos == 0 && isAttemptingSession) {
                // This check applies only when an "attempting_session" row exists.
                Toast.makeText(mActivity, "Please select your exam appearing session", Toast.LENGTH_LONG).show();
            }else if(isExALlenPos == 0 && isExAllenPresent){
                Toast.makeText(mActivity, "Please select are you an Ex-ALLEN Student", Toast.LENGTH_LONG).show();
            }
            else if (isALlenExFormPresent) {
                // When "Yes" was answered, the form number must be non-empty and the year position
                // must not be 0 before the request is made.
                if (allenYearAppNumber != null) {
                    if (allenAppNumberEDt.getText().toString().trim().isEmpty()) {
                        allenYearAppNumber.setError("Please input your allen form number");
                        requestFocus(allenAppNumberEDt);
                    } else if(selectedExAllenJoiningYearPos == 0){
                        Toast.makeText(mActivity, "Select Academic Year", Toast.LENGTH_LONG).show();
                    }else {
                        makeMoreDetailsUpdateRequest();
                    }
                }
            }
            else {
                makeMoreDetailsUpdateRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Make more details update api request
     */
    private void makeMoreDetailsUpdateRequest() {
        String testUrl = WebServiceConstants.GET_UPDATE_VERIFICATION_DETAILS_API;
        try {
            // When the "other" box is showing, its trimmed text replaces the "education" value in
            // the body.
            if(isOtherlayoutPresent){
                moreDetailsUpdateObjForBE.put("education", ((EditText) getFragmentViewHolder().getViewById(R.id.otherEditText)).getText().toString().trim());
            }
            // The form number is added only when the dependent form is showing and the text is
            // non-blank.
            if (isALlenExFormPresent && allenAppNumberEDt != null && allenAppNumberEDt.getText().toString().trim().length()>0) {
                moreDetailsUpdateObjForBE.put("ex_allen_student_app_number", allenAppNumberEDt.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        OnlineTestLog.d("Post:" + moreDetailsUpdateObjForBE.toString());
        // This fragment receives both the success and error callbacks. The POST parameters are
        // built from the body's JSON string by PostParameters when Volley asks for them.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, testUrl, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.updateVerificationDetails(mActivity, moreDetailsUpdateObjForBE.toString());
            }
        };
        // Volley's response cache is turned off for this request.
        stringRequest.setShouldCache(false);
        // DefaultRetryPolicy takes the timeout, the retry count and the backoff multiplier. With a
        // 90,000 ms timeout and 0 retries, the request is sent once and waits up to 90 seconds.
        int socketTimeout = 90000;//90 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Queued through the app-wide controller under the ID_UPDATE_DETAILS tag.
        AppController.getInstance().addToRequestQueue(stringRequest, ID_UPDATE_DETAILS);
    }

    @Override
    public int getFragmentLayout() {
        // Layout that holds the row container and the update button.
        return R.layout.material_more_details_aftr_signup;
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View v) {
        return new DetailsAfterSignupFragmentViewHolder(v);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
        ((DetailsAfterSignupFragmentViewHolder) viewHolder).btn_update_details.setOnClickListener(this);
        // The rows are built after the base call, from moreInfoJson and the inflater that onCreate
        // prepared.
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        makeMoreInfoLayout(moreInfoJson);
    }

    /**
     * For each item, inflates a row, fills its spinner, tags the spinner with its values, "other"
     * index and item name, and handles the special names. It then appends the row under its name
     * tag. A null or empty array builds nothing.
     */
    private void makeMoreInfoLayout(JSONArray moreInfoJson) {
        DetailsAfterSignupFragmentViewHolder holder = getFragmentViewHolder();
        if (moreInfoJson != null && moreInfoJson.length() > 0) {
            for (int i = 0; i < moreInfoJson.length(); i++) {
                JSONObject jsonObject = moreInfoJson.optJSONObject(i);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_more_details, null);
                TextView profileTextView = linearLayout.findViewById(R.id.profileTextView);
                if (jsonObject != null) {
                    // Sets the row heading from the item's "label".
                    CommonUtils.setMandateFieldsTextProfilePreText(jsonObject.optString("label"), mActivity, profileTextView);
                }

                // The spinner of the current row. It is also kept as domainSpinner or
                // sessionSpinner when the row's name matches.
                educationSpinner = (Spinner) linearLayout.findViewById(R.id.myProfileSpinner);
                // The session row starts with the "pre_nurture" list and stays hidden until a
                // non-zero education position is chosen.
                if (jsonObject.optString("name").equals("attempting_session")) {
                    appearingSessionJsonObj = jsonObject;
                    try {
                        JSONArray prenurture = jsonObject.getJSONArray("pre_nurture");
                        educationSpinnerArray = new String[prenurture.length()];
                        for (int x = 0; x < prenurture.length(); x++) {
                            educationSpinnerArray[x] = prenurture.getString(x);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sessionSpinner = educationSpinner;
                    sessionSpinner.setVisibility(View.GONE);
                    tvSessionHeading = profileTextView;
                    tvSessionHeading.setVisibility(View.GONE);

                } else {
                    // Other items take their display values from the map returned by
                    // CommonUtils.getDynamicValueArrayList, in that map's iteration order.
                    educationSpinnerArray = CommonUtils.getDynamicValueArrayList(jsonObject).
                            values().toArray(new String[CommonUtils.getDynamicValueArrayList(jsonObject).size()]);
                }
                educationSpinner.setAdapter(new CustomSpinnerAdapter(educationSpinnerArray, R.layout.list_item_custom_spinner, mActivity));
                // xOtherPos is a single field shared by all items and is reset for each item. An
                // item without an "other" entry gets -1 in its otherPos tag.
                xOtherPos = -1;
                // The last entry equal to "other" (case ignored) wins. For example, ["Select",
                // "X", "Other"] gives 2.
                for (int x = 0; x < educationSpinnerArray.length; x++) {
                    if (educationSpinnerArray[x].equalsIgnoreCase("other")) {
                        xOtherPos = x;
                    }
                }
                // Every spinner starts on position 0, which validation treats as unset.
                educationSpinner.setSelection(0);
                educationSpinner.setTag(R.id.otherPos, xOtherPos);
                educationSpinner.setTag(R.id.valuesArray, educationSpinnerArray);
                // onItemSelected uses the name tag to decide which JSON key to write and which
                // special handling applies.
                educationSpinner.setTag(R.id.spinnerTag, jsonObject.optString("name"));

                EditText etOtherText = (EditText) linearLayout.findViewById(R.id.otherEditText);
                etOtherText.addTextChangedListener(this);
                // The domain row shows the labels but tags the keys as values, so onItemSelected
                // stores a key rather than a label. Entries marked "both" or "above_ten" go to the
                // single-choice spinner, and entries marked "below_ten" go to the multi-selection
                // spinner.
                if (jsonObject.optString("name").equalsIgnoreCase("domain")) {
                    isDomainPresent = true;
                    preparingforKeySpinnerArray = getPreparingForListKeys(jsonObject, false);
                    String[] preparingForListValue = getPreparingForListValue(jsonObject, false);
                    educationSpinner.setAdapter(new CustomSpinnerAdapter(preparingForListValue, R.layout.list_item_custom_spinner, mActivity));
                    educationSpinner.setTag(R.id.valuesArray, preparingforKeySpinnerArray);
                    domainSpinner = educationSpinner;
                    // The multi-selection spinner is added to the same row and starts hidden with
                    // no selection.
                    preparingForMutiSpinnerBelowTen = (MultiSelectionSpinner) inflater.inflate(R.layout.layout_profile_multi_spinner, null);
                    String[] preparingForListValueBelowTen = getPreparingForListValue(jsonObject, true);
                    preparingForMutiSpinnerBelowTen.setItems(preparingForListValueBelowTen);
                    preparingforKeySpinnerBelowTenArray = getPreparingForListKeys(jsonObject, true);
                    preparingForMutiSpinnerBelowTen.setVisibility(View.GONE);
                    preparingForMutiSpinnerBelowTen.setSelection(-1);
                    linearLayout.addView(preparingForMutiSpinnerBelowTen);

                    preparingForMutiSpinnerBelowTen.setMultiSpinnerDoneClickListener(
                            new MultiSelectionSpinner.MultiSpinnerDoneClickListener() {
                                @Override
                                public void onDoneClick() {
                                    // Joins the keys of the picked indices with commas. For
                                    // example, indices [0, 2] with keys ["a", "b", "c"] give
                                    // "a,c". Indices beyond the key array are skipped. Picking
                                    // nothing stores "", which validateFields rejects.
                                    try {
                                        StringBuilder test = new StringBuilder();
                                        List<Integer> selectedIndicies = preparingForMutiSpinnerBelowTen.getSelectedIndicies();
                                        boolean isFirstToPut = false;
                                        if (selectedIndicies == null || selectedIndicies.size() == 0) {
                                            moreDetailsUpdateObjForBE.put("domain", "");
                                            preparingForMutiSpinnerBelowTen.setSelection(-1);
                                        } else {
                                            for (int x = 0; x < selectedIndicies.size(); x++) {
                                                if (selectedIndicies.get(x) < preparingforKeySpinnerBelowTenArray.length) {
                                                    if (isFirstToPut)
                                                        test.append(",");
                                                    test.append(preparingforKeySpinnerBelowTenArray[selectedIndicies.get(x)]);
                                                    isFirstToPut = true;
                                                }
                                            }
                                            moreDetailsUpdateObjForBE.put("domain", test.toString());

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new MultiSelectionSpinner.MultiSpinnerShowMoreClickListener() {
                                // The show-more callback does nothing.
                                @Override
                                public void onShowMoreClick() {
                                }
                            });
                    // The domain heading and both domain spinners stay hidden until a non-zero
                    // education position is chosen.
                    domainSpinner.setVisibility(View.GONE);
                    tvPrepareForHeading = profileTextView;
                    tvPrepareForHeading.setVisibility(View.GONE);

                } else if (jsonObject.optString("name").equalsIgnoreCase("education")) {
                    // This flag makes validateFields require a non-zero education position.
                    isEducationPresent = true;


                } else if (jsonObject.optString("name").equalsIgnoreCase("attempting_session")) {
                    // This flag makes validateFields require a non-zero session position.
                    isAttemptingSession = true;

                }else if (jsonObject.optString("name").equalsIgnoreCase("ex_allen_student")) {
                    // The ex-student row gets an extra view with the year spinner and the
                    // form-number field. That view is tagged on the answer spinner so
                    // onItemSelected can show or hide it.
                    isExAllenPresent = true;
                    View exAllenFormNumberView = inflater.inflate(R.layout.layout_exallen_form, null);
                    exAllenYearSpinner = exAllenFormNumberView.findViewById(R.id.exAllenJoingSpinner);
                    allenAppNumberEDt = exAllenFormNumberView.findViewById(R.id.allenFomNumberEdt);
                    allenAppNumberEDt.addTextChangedListener(this);
                    // The year list comes from resources. Its position 0 is treated as "no year
                    // picked".
                    String[] arrayYear = getActivity().getResources().getStringArray(R.array.ex_allen_array);
                    exAllenYearSpinner.setAdapter(new CustomSpinnerAdapter(arrayYear, R.layout.list_item_custom_spinner, mActivity));
                    exAllenYearSpinner.setOnItemSelectedListener(exAlleJoiningYearSelection);
                    exAllenYearSpinner.setSelection(0);
                    exAllenYearSpinner.setTag(R.id.spinnerTag, "ex_allen_student_academic_session");
                    exAllenYearSpinner.setTag(R.id.joiningArray, arrayYear);

                    educationSpinner.setTag(R.id.exAllenFormNumberView, exAllenFormNumberView);
                    linearLayout.addView(exAllenFormNumberView);
                    // Finds the last "Yes" entry (case ignored). Selecting that position is what
                    // opens the dependent form.
                    for(int s = 0;s<educationSpinnerArray.length;s++){
                        if(educationSpinnerArray[s].equalsIgnoreCase("Yes")){
                            exALlenPos = s;
                        }
                    }

                }


                // The row's tag is the item name, which is how onItemSelected finds the
                // "attempting_session" row.
                linearLayout.setTag(jsonObject.optString("name"));
                holder.detailsLinearLayout.addView(linearLayout);
                // The listener is attached after all tags are set, because each callback reads
                // them.
                educationSpinner.setOnItemSelectedListener(this);

            }
        }
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        // This screen shows no overflow menu.
        return false;
    }

    /**
     * Nothing is restored; the choices live only in this fragment's fields.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder savedViewHolder, Bundle savedInstanceState) {

    }

    /**
     * Nothing is saved here.
     */
    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above, tints the host window's status bar.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }
        // The inflater must be ready before makeMoreInfoLayout runs, since every row is inflated
        // with it.
        inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without this argument, moreInfoJson stays empty, no rows are built, and all flags stay
        // false.
        if (getArguments() != null && getArguments().containsKey(ID_UPDATE_DETAILS)) {
            try {
                // If parsing throws, the two boolean arguments after it are not read and keep
                // their false defaults.
                moreInfoJson = new JSONArray(getArguments().getString(ID_UPDATE_DETAILS));
                isMobileVerificationRequired = getArguments().getBoolean(KEY_EXTRA_IS_MOB_VERIFICATION_REQ, false);
                isFromActivationCode = getArguments().getBoolean("from_activation_code", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On "success", shows the message, pops this screen, and pushes the next one. On "error", the
     * message goes to the error handler. Any other status does nothing.
     */
    private void handleResponse(JSONObject response) {
        if (response.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(mActivity, "" + response.optString("msg"), Toast.LENGTH_SHORT).show();
            popBackStack(getFragmentManager());
            // The mobile confirmation screen gets the "countries" argument, when present, and the
            // activation flag. A preference is also set to true.
            if (isMobileVerificationRequired) {
                OnlineTestPreferences.putBoolean(mActivity, "show_mobile_confirmation_screen", true);
                MobileConfirmationFragment mobileConfirmationFragment = new MobileConfirmationFragment();
                Bundle args = new Bundle();
                if (getArguments() != null && getArguments().containsKey("countries")) {
                    args.putString("countries", getArguments().getString("countries"));
                }
                args.putBoolean("from_activation_code", isFromActivationCode);
                mobileConfirmationFragment.setArguments(args);
                addToBackStack(mActivity, mobileConfirmationFragment);

            } else {
                // Without mobile verification, the next screen is the third-party activation
                // screen when the arguments said so, and the dashboard otherwise.
                BaseMaterialFragment dashboardFragment = isFromActivationCode ? new ThirdPartyActivationFragment()
                        : new DashboardFragment();
                addToBackStack(mActivity, dashboardFragment);
            }


        } else if (response.optString("status").equalsIgnoreCase("error")) {
            VolleyResponseErrorHandler errorhandler = new VolleyResponseErrorHandler(mActivity);
            errorhandler.handleErrorMessage(response.optString("msg"));
        }
    }

    @Override
    public DetailsAfterSignupFragmentViewHolder getFragmentViewHolder() {

        return (DetailsAfterSignupFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onDetach() {
        // Hides the soft keyboard before the fragment detaches.
        CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        super.onDetach();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the loading dialog first, then passes the Volley error to the shared handler.
        hideLoadingDialog();
        VolleyResponseErrorHandler errorhandler = new VolleyResponseErrorHandler(mActivity);
        errorhandler.handleError(error);
    }

    @Override
    public void onResponse(String response) {
        // The dialog is hidden before any checks, so it also closes when parsing fails. A JSON
        // parse failure is only logged. handleResponse runs only after ValidationUtils accepts the
        // parsed object.
        hideLoadingDialog();
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            JSONObject jSonObj;
            try {
                jSonObj = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(jSonObj, mActivity)) {
                    handleResponse(jSonObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            VolleyResponseErrorHandler errorhandler = new VolleyResponseErrorHandler(mActivity);
            errorhandler.handleErrorMessage(getString(R.string.error_msg));
        }
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns the keys of the entries whose "show_for" matches the mode, in server order. Example:
     * entries a "both", b "below_ten" and c "above_ten" give [a, c] for false and [b] for true. A
     * repeated key keeps its first position.
     */
    private String[] getPreparingForListKeys(JSONObject value, boolean isBelowTenClass) {
        Map<String, String> infoKeyValues = new LinkedHashMap<>();
        JSONArray valuesArray = value.optJSONArray("values");
        if (valuesArray != null && valuesArray.length() > 0) {
            for (int x = 0; x < valuesArray.length(); x++) {
                JSONObject values = valuesArray.optJSONObject(x);
                if (isBelowTenClass) {
                    if (values.optString("show_for").equalsIgnoreCase("below_ten"))
                        infoKeyValues.put(values.optString("key"), values.optString("value"));

                } else {
                    if (values.optString("show_for").equalsIgnoreCase("both"))
                        infoKeyValues.put(values.optString("key"), values.optString("value"));
                    if (values.optString("show_for").equalsIgnoreCase("above_ten"))
                        infoKeyValues.put(values.optString("key"), values.optString("value"));


                }
            }
        }

        return infoKeyValues.keySet().toArray(new String[infoKeyValues.size()]);
    }

    /**
     * Uses the same filter and map as getPreparingForListKeys but returns the labels. Index i here
     * therefore matches index i of the keys, which is what makes a picked position map to the
     * right key.
     */
    private String[] getPreparingForListValue(JSONObject value, boolean isBelowTenClass) {
        Map<String, String> infoKeyValues = new LinkedHashMap<>();
        JSONArray valuesArray = value.optJSONArray("values");
        if (valuesArray != null && valuesArray.length() > 0) {
            for (int x = 0; x < valuesArray.length(); x++) {
                JSONObject values = valuesArray.optJSONObject(x);
                if (isBelowTenClass) {
                    if (values.optString("show_for").equalsIgnoreCase("below_ten"))
                        infoKeyValues.put(values.optString("key"), values.optString("value"));

                } else {
                    if (values.optString("show_for").equalsIgnoreCase("both"))
                        infoKeyValues.put(values.optString("key"), values.optString("value"));
                    if (values.optString("show_for").equalsIgnoreCase("above_ten"))
                        infoKeyValues.put(values.optString("key"), values.optString("value"));

                }
            }
        }

        return infoKeyValues.values().toArray(new String[infoKeyValues.size()]);
    }

}
