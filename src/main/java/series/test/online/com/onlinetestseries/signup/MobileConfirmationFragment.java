/*
 * Runs the screen that verifies a mobile number, by an SMS code or by a missed call, after the
 * user picks a country and enters or is shown the number. The "verify via SMS" button posts a
 * request for a code, and the reply reveals the code entry; the code is then posted for checking.
 * The "verify via call" button works only when the country code is "in": it fetches a number to
 * ring and a session id, and a later confirmation post completes the check. The
 * isClassRoomActivation and isTattenexActivation flags, set from the fragment arguments, pick one
 * of three endpoint sets, lock the shown number and fix the country. Fields such as mobileCode,
 * countryCodeValue, sessionId, returnData and resend are shared by every request and are read only
 * when Volley builds each request body, and the verification result leads back to the previous
 * screen, to login, to sign-up or to the next screen.
 */
package series.test.online.com.onlinetestseries.signup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.DashboardFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.ThirdPartyActivationFragment;
import series.test.online.com.onlinetestseries.adapter.CountryArrayAdapter;
import series.test.online.com.onlinetestseries.constant.Constants;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.DrawShadowFrameLayout;
import series.test.online.com.onlinetestseries.utils.OTTextView;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Handles its own button clicks and is the Volley success listener for the code-sending request
 * and the shared error listener for all four requests it queues; the other three requests pass
 * their own success listeners.
 */
public class MobileConfirmationFragment extends BaseMaterialFragment implements View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener {

    /**
     * Request code constant; the shown code does not pass it to any permission request.
     */
    public static final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 101;
    /**
     * Raw JSON text from the "return_data" or "return_data_tallentex" argument, sent unchanged
     * with every request and passed on to SignUpFragment on a "moveforward" reply.
     */
    private String returnData;
    /**
     * Country list parsed in onCreate; after onCreate it always begins with a "Select" placeholder
     * at index 0 whose country_code and mobile_code are empty, so spinner positions match array
     * indexes.
     */
    private JSONArray mCountriesJson;
    /**
     * ISO country code such as "IN", compared case-insensitively with "in" to decide whether call
     * verification is offered, and sent with every request.
     */
    private String countryCodeValue;

    private CountDownTimer countDownTimer;
    ProgressDialog pDialog;
    /**
     * Volley tags used when queueing each request, so onDetach can cancel each kind separately;
     * each request kind uses a different tag.
     */
    protected final String ID_MOBILE_CONFIRMATION = "mobile_confirmation";

    protected final String ID_GET_NUMBER = "get_number";
    protected final String ID_OTP_CONFIRMATION = "opt_confirmation";
    protected final String ID_RING_CONFIRMATION = "ring_confirmation";
    private RelativeLayout rldialogMobile;

    private Dialog builder;
    private boolean isUpdateMobileFromProfile;
    /**
     * Copied from the "source_string" and "compare_string" fields of a successful code-sending
     * reply; the shown code only stores them.
     */
    private String senderId, prefix;
    /**
     * Stays null until a ring-number reply succeeds and supplies "session_id"; from then on every
     * request sends it, including code requests.
     */
    private String sessionId = null;
    /**
     * Host activity captured in onAttach; dialogs, toasts, preferences and request parameters use
     * it instead of getActivity().
     */
    private FragmentActivity mActivity;
    private long resendTimeout = 45 * 1000;
    /**
     * Set by the resend link and sent with the code, ring-number and missed-call requests; it goes
     * back to false on a successful code-sending reply or on any Volley error, so only the next
     * request after a resend is flagged.
     */
    boolean resend = false;
    /**
     * True when the "return_data" argument is present; it selects the classroom endpoints, masks
     * and locks the number, fixes the country to "IN" and hides the change button.
     */
    private boolean isClassRoomActivation;
    private boolean isBuilderShowing;
    /**
     * Same role as isClassRoomActivation for the "return_data_tallentex" argument; only
     * onFragmentViewHolderCreated sets it, whereas isClassRoomActivation is also set in onCreate.
     */
    private boolean isTattenexActivation;
    /**
     * Read from the "from_activation_code" argument; after a plain verification it chooses
     * ThirdPartyActivationFragment over DashboardFragment as the next screen.
     */
    private boolean isFromActivationCode;

    public MobileConfirmationFragment() {
        setTitle("Verify Mobile Number");
        setNavigationIcon(-1);
    }

    /**
     * Dialling code of the chosen country, such as "91"; it starts as "" so the isEmpty and trim
     * checks never see null, and it stays empty while the "Select" placeholder is chosen, which
     * the click handlers treat as no country picked.
     */
    private String mobileCode = "";

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new MobileConfirmationFragmentViewHolder(view);
    }

    @Override
    public void onFragmentViewHolderCreated(final BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {
        // Wires every clickable view to onClick, then hides both the missed-call and code-entry
        // sections until a server reply reveals one of them.
        final MobileConfirmationFragmentViewHolder viewHolder = (MobileConfirmationFragmentViewHolder) fragmentViewHolder;
        viewHolder.btnChange.setOnClickListener(this);
        viewHolder.missedCallLayout.setOnClickListener(this);
        viewHolder.otpConfirmationButton.setOnClickListener(this);
        viewHolder.missedConfirmationBtn.setOnClickListener(this);
        viewHolder.btnVerifyViaCall.setOnClickListener(this);
        viewHolder.btnVerifyViaSMS.setOnClickListener(this);
        viewHolder.tvResend.setOnClickListener(this);
        // for calling the ring number
        viewHolder.misscallPhoneNumberView.setOnClickListener(this);
        viewHolder.missedCallLayout.setVisibility(View.GONE);
        viewHolder.otpLayout.setVisibility(View.GONE);

        // Everything below, including the spinner setup, runs only when arguments exist; the
        // spinner then depends on mCountriesJson having been built in onCreate.
        if (getArguments() != null) {
            try {
                // The classroom case masks the whole returnData text first, and then, if it parses
                // as JSON, replaces it with its masked "mobile" field.
                if (getArguments().containsKey("return_data")) {
                    returnData = getArguments().getString("return_data", "");
                    isClassRoomActivation = true;
                    setNavigationIcon(0);
                    String mobile = "";
                    setActivationData(viewHolder.mobileNoEditText, returnData);
                    viewHolder.inputLayoutMobileNo.setHint("Classroom Mobile Number");
                    try {
                        JSONObject jsonObject = new JSONObject(returnData);
                        mobile = jsonObject.optString("mobile");
                        setActivationData(viewHolder.mobileNoEditText, mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (getArguments().containsKey("return_data_tallentex")) {
                    returnData = getArguments().getString("return_data_tallentex", "");
                    setNavigationIcon(0);
                    setSubTitle("Contact TALLENTEX support if not your Mobile");
                    isTattenexActivation = true;
                    viewHolder.inputLayoutMobileNo.setHint("TALLENTEX Mobile Number");
                    String mobile = "";
                    try {
                        JSONObject jsonObject = new JSONObject(returnData);
                        mobile = jsonObject.optString("mobile_no");
                        setActivationData(viewHolder.mobileNoEditText, mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For a normal sign-up the country is guessed from the network's ISO code, then from
            // the device locale, then defaults to "IN"; any exception here also falls back to
            // "IN".
            if (!isTattenexActivation && !isClassRoomActivation) {
                try {
                    TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    countryCodeValue = tm.getNetworkCountryIso();
                    if (TextUtils.isEmpty(countryCodeValue)) {
                        countryCodeValue = getActivity().getResources().getConfiguration().locale.getCountry();
                    }
                    if (TextUtils.isEmpty(countryCodeValue))
                        countryCodeValue = "IN";
                } catch (Exception e) {
                    e.printStackTrace();
                    countryCodeValue = "IN";
                }
            } else {
                // Activation flows always use "IN" and grey out the number, which
                // setActivationData has already disabled.
                countryCodeValue = "IN";
                viewHolder.mobileNoEditText.setTextColor(getResources().getColor(R.color.c_non_edit_view));
            }

            // The adapter gets the list with the placeholder at position 0, so no remembered index
            // needs shifting.
            viewHolder.spnCountry.setAdapter(new CountryArrayAdapter(getActivity(), R.layout.item_country_mobile, mCountriesJson));
            // Stays 0, the placeholder, when no entry matches; for example countryCodeValue "IN"
            // matching the entry at index 5 selects 5 and sets mobileCode from that entry, while
            // no match leaves mobileCode as "".
            int selectedCountrtyIndex = 0;
            for (int i = 0; i < mCountriesJson.length(); i++) {
                try {
                    if (mCountriesJson.getJSONObject(i).optString("country_code").equalsIgnoreCase(countryCodeValue)) {
                        selectedCountrtyIndex = i;
                        mobileCode = mCountriesJson.getJSONObject(i).optString("mobile_code");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            viewHolder.spnCountry.setSelection(selectedCountrtyIndex);
            // disable country selection for classroom or TALLENTEX activation
            if (!isTattenexActivation && !isClassRoomActivation) {
                viewHolder.spnCountry.setEnabled(true);
            } else {
                viewHolder.spnCountry.setEnabled(false);
            }

            // Each selection overwrites both mobileCode and countryCodeValue, so a manual choice
            // replaces the detected country.
            viewHolder.spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        mobileCode = mCountriesJson.getJSONObject(position).optString("mobile_code");
                        countryCodeValue = mCountriesJson.getJSONObject(position).optString("country_code");
                        // Position 0 is the placeholder whose code is empty, so no "+" is added;
                        // any other position shows, for example, "91" as "+91".
                        if (position == 0)
                            viewHolder.etMobileCode.setText(mobileCode);
                        else
                            viewHolder.etMobileCode.setText("+" + mobileCode);

                        // Only "in" gets the active colour for the call button and hides the
                        // availability note; other countries get the inactive colour, and the note
                        // is shown only when that button is pressed.
                        if (!TextUtils.isEmpty(countryCodeValue) && countryCodeValue.equalsIgnoreCase("in")) {
                            viewHolder.btnVerifyViaCall.setBackgroundResource(R.color.btn_active);
                            viewHolder.tvServiceAvailability.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.btnVerifyViaCall.setBackgroundResource(R.color.btn_inactive);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        super.onFragmentViewHolderCreated(fragmentViewHolder, savedInstanceState);
    }

    /**
     * Looks up every view of the layout once, in field initialisers, when the holder is built from
     * the inflated view.
     */
    public class MobileConfirmationFragmentViewHolder extends BaseFragmentViewHolder {

        protected DrawShadowFrameLayout toolbar;
        protected EditText mobileNoEditText = ((EditText) getViewById(R.id.mobileNoEditText));
        protected EditText etMobileCode = ((EditText) getViewById(R.id.et_mobile_code));
        protected EditText otpEditText = ((EditText) getViewById(R.id.otpEditText));

        private TextInputLayout inputLayoutMobileNo = ((TextInputLayout) getViewById(R.id.input_layout_mobile_no));
        private TextInputLayout inputLayoutMobileCode = ((TextInputLayout) getViewById(R.id.input_layout_mobile_code));
        private TextInputLayout inputLayoutOTP = ((TextInputLayout) getViewById(R.id.input_layout_otp));
        protected OTTextView btnChange = (OTTextView) getViewById(R.id.btn_change);
        private Spinner spnCountry = (Spinner) getViewById(R.id.spn_country);

        protected OTTextView oneRingNumberTv = (OTTextView) getViewById(R.id.oneRingNumberTv);
        protected OTTextView verfiyMsgTv = (OTTextView) getViewById(R.id.verify_msg);

        AppCompatButton otpConfirmationButton = (AppCompatButton) getViewById(R.id.otp_confirmation_btn);
        AppCompatButton missedConfirmationBtn = (AppCompatButton) getViewById(R.id.missed_call_confirmation_btn);
        private TextView tvServiceAvailability = (OTTextView) getViewById(R.id.tv_service_availability_msg);

        AppCompatButton btnVerifyViaCall = (AppCompatButton) getViewById(R.id.btn_verify_via_call);
        AppCompatButton btnVerifyViaSMS = (AppCompatButton) getViewById(R.id.btn_verify_via_otp);

        LinearLayout OTPAndMissedCallLayout;
        LinearLayout otpLayout = (LinearLayout) getViewById(R.id.otpLayout);
        LinearLayout missedCallLayout = (LinearLayout) getViewById(R.id.misscallLayout);
        RelativeLayout misscallPhoneNumberView = (RelativeLayout) getViewById(R.id.missed_call_layout);
        protected OTTextView tvResend = (OTTextView) getViewById(R.id.tv_resend);

        public MobileConfirmationFragmentViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Replaces the first six characters with 'X' and keeps the rest, then disables the field:
     * "1234567890" becomes "XXXXXX7890", a five-character value becomes "XXXXX", and an empty
     * value stays empty.
     */
    private void setActivationData(EditText editText, String activationCode) {
        try {
            // mask the first six digits
            char mobileNumberCharArr[] = activationCode.toCharArray();
            for (int i = 0; i < activationCode.length(); i++) {
                if (i < 6)
                    mobileNumberCharArr[i] = 'X';
            }
            editText.setText(new String(mobileNumberCharArr));
            editText.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send a code by SMS for the typed number; the reply arrives in onResponse,
     * which reveals the code entry.
     */
    private void sendOtpRequest() {
        getFragmentViewHolder().otpEditText.setText("");
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        getFragmentViewHolder().otpEditText.setText("");
        CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        // The default endpoint is replaced by the classroom one or by the other activation
        // endpoint; the classroom flag is checked first.
        String url = WebServiceConstants.GET_MOBILE_CONFIRMATION_API;
        if (isClassRoomActivation) {
            url = WebServiceConstants.CLASSROOM_MOBILE_VERIFICATION_GET_CODE_API;
        } else if (isTattenexActivation) {
            url = WebServiceConstants.TALLENTEX_MOBILE_VERIFICATION_GET_CODE_API;
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams only when it builds the body, so the number, code,
                // session id and resend flag are read at that moment, not when the request is
                // queued.
                return PostParameters.getMobileConfirmationParams(mActivity,
                        getFragmentViewHolder().mobileNoEditText.getText()
                                .toString(), mobileCode, sessionId, returnData, TimeZone
                                .getDefault().getID(), countryCodeValue, resend);

            }
        };

        request.setShouldCache(false);
        // 90-second timeout with zero retries, so a request that times out is not posted again on
        // its own.
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Tagged ID_MOBILE_CONFIRMATION so onDetach can cancel it if the screen goes away.
        AppController.getInstance().addToRequestQueue(request, this.ID_MOBILE_CONFIRMATION);
    }

    /**
     * Posts the code the user typed, together with the number, session id and returnData; the
     * reply goes to verificationResponse, and errors go to onErrorResponse.
     */
    private void makeOTPConfirmationRequest() {

        showLoadingDialog(mActivity, getString(R.string.please_wait));

        String url = WebServiceConstants.CONFIRMATION_MOBILE_CODE_API;
        if (isClassRoomActivation) {

            url = WebServiceConstants.CLASSROOM_MOBILE_VERIFY_CODE_API;
        } else if (isTattenexActivation) {
            url = WebServiceConstants.TALLENTEX_MOBILE_VERIFY_CODE_API;
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        verificationResponse(response);
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.getOTPConfirmationParams(mActivity,
                        getFragmentViewHolder().mobileNoEditText.getText()
                                .toString(), mobileCode, getFragmentViewHolder().otpEditText.getText()
                                .toString(), sessionId, returnData, TimeZone
                                .getDefault().getID(), countryCodeValue);
            }
        };

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, ID_OTP_CONFIRMATION);
    }

    /**
     * Shared reply handler for both final verification requests, by code and by missed call; it
     * always hides the loading dialog first.
     */
    private void verificationResponse(String response) {
        hideLoadingDialog();

        // An empty or invalid reply shows the generic error message; a reply that does not parse
        // as JSON is only logged.
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String
                    .format(" Response handled: (%s)", response + ""));
            try {
                JSONObject responseObj = new JSONObject(response);

                // handleOTPResponse runs only when ValidationUtils.validateVolleyResponse accepts
                // the parsed object.
                if (ValidationUtils.validateVolleyResponse(responseObj,
                        mActivity)) {
                    handleOTPResponse(responseObj);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            VolleyResponseErrorHandler responseErrorHandler = new VolleyResponseErrorHandler(
                    mActivity);
            responseErrorHandler
                    .handleErrorMessage(getString(R.string.error_msg));
        }
    }

    /**
     * Asks the server to confirm that the user rang the fetched number; it uses the same
     * parameters as the code-sending request, including sessionId from the ring-number reply.
     */
    private void makeMissedCallConfirmationRequest() {

        showLoadingDialog(mActivity, getString(R.string.please_wait));

        String url = WebServiceConstants.CONFIRMATION_MISSED_CALL_API;
        if (isClassRoomActivation) {

            url = WebServiceConstants.CLASSROOM_MOBILE_VERIFY_MISSED_CALL_API;
        } else if (isTattenexActivation) {
            url = WebServiceConstants.TALLENTEX_MOBILE_VERIFY_MISSED_CALL_API;
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        verificationResponse(response);
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.getMobileConfirmationParams(mActivity,
                        getFragmentViewHolder().mobileNoEditText.getText()
                                .toString(), mobileCode, sessionId, returnData, TimeZone
                                .getDefault().getID(), countryCodeValue, resend);
            }
        };

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, ID_RING_CONFIRMATION);
    }

    /**
     * Builds the country list and reads the mode flags from the arguments before the view holder
     * is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours the status bar, which needs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }
        try {
            // A missing, null or unparseable "countries" argument leaves mCountriesJson null.
            if (getArguments() != null && getArguments().containsKey("countries")) {
                if (getArguments().getString("countries") != null)
                    mCountriesJson = new JSONArray(getArguments().getString("countries"));
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // With no country list, the method returns here, so the update-mobile, classroom and
        // activation-code flags below are not set either.
        if (mCountriesJson == null) {
            return;
        }
        // prepend a "Select" placeholder entry to the country list
        JSONArray tempCountryJson = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("country", "Select");
            object.put("country_code", "");
            object.put("mobile_code", "");
            tempCountryJson.put(object);
            for (int i = 0; i < mCountriesJson.length(); i++) {
                tempCountryJson.put(mCountriesJson.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Swaps in the copy, so index 0 is the placeholder and the server's entries shift up by
        // one.
        mCountriesJson = tempCountryJson;

        // The update-mobile flag changes the title and, after a successful code check, sends the
        // user back instead of to the next screen.
        if (getArguments() != null) {
            if (getArguments().containsKey(Constants.KEY_UPDATE_MOBILE)) {
                isUpdateMobileFromProfile = getArguments().getBoolean(
                        Constants.KEY_UPDATE_MOBILE, false);
                setTitle("Mobile Updation and Verification");
                setNavigationIcon(0);
            }

            if (getArguments().containsKey("return_data")) {
                returnData = getArguments().getString("return_data", "");
                isClassRoomActivation = true;
            }
            if (getArguments().containsKey("from_activation_code")) {
                isFromActivationCode = getArguments().getBoolean("from_activation_code",false);
            }
        }
    }

    /**
     * Each view id maps to one step of the flow; only the resend case falls through into the next
     * case.
     */
    @Override
    public void onClick(View v) {

        MobileConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
        switch (v.getId()) {
            // Unlocks the number for editing, greys and disables the change button, and hides both
            // verification sections so both verify buttons show again.
            case R.id.btn_change:
                viewHolder.mobileNoEditText.setEnabled(true);
                viewHolder.btnChange.setEnabled(false);
                viewHolder.btnChange.setTextColor(getResources().getColor(R.color.c_non_edit_view));
                viewHolder.mobileNoEditText.setTextColor(getResources().getColor(R.color.black));
                viewHolder.otpLayout.setVisibility(View.GONE);
                viewHolder.missedCallLayout.setVisibility(View.GONE);
                viewHolder.btnVerifyViaSMS.setVisibility(View.VISIBLE);
                viewHolder.btnVerifyViaCall.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_verify_via_call:

                // Call verification runs only for "in": the number is validated, then a ring
                // number is fetched.
                if (!TextUtils.isEmpty(countryCodeValue) && countryCodeValue.equalsIgnoreCase("in")) {
                    viewHolder.tvServiceAvailability.setVisibility(View.INVISIBLE);


                    if (validateMobileNo()) {
                        CommonUtils.hideKeypad(getActivity(), viewHolder.mobileNoEditText);
                        getOneRingNumberRequest();
                    }
                } else {
                    // Outside "in", an empty mobileCode means the placeholder is still chosen, so
                    // a toast asks for a country; otherwise the availability note is shown and
                    // nothing is sent.
                    if (TextUtils.isEmpty(mobileCode)) {
                        Toast toast = Toast.makeText(getActivity(), "Please select country", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    } else {
                        viewHolder.tvServiceAvailability.setVisibility(View.VISIBLE);
                    }

                }
                break;

            case R.id.tv_resend:
                // Marks the next request as a resend and clears the old code before the SMS path
                // below runs.
                resend = true;
                getFragmentViewHolder().otpEditText.setText("");
                // falls through to request the OTP again
            case R.id.btn_verify_via_otp:
                // The number is validated before the country check, so an empty number gets the
                // field error even when no country is chosen.
                if (!validateMobileNo()) {
                    return;
                }
                CommonUtils.hideKeypad(mActivity, viewHolder.mobileNoEditText);
                if (TextUtils.isEmpty(mobileCode)) {
                    Toast toast = Toast.makeText(getActivity(), "Please select country", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;

                } else {
                    sendOtpRequest();
                }
                break;


            // Sends the missed-call confirmation without validating again; the number was already
            // validated and locked when the ring number was fetched.
            case R.id.missed_call_confirmation_btn:
                makeMissedCallConfirmationRequest();
                break;

            // Tapping the shown number opens the dialer with it filled in.
            case R.id.missed_call_layout:
                ringNumber();
                break;

            // The code is checked only when the field has a value; without a match for this case
            // nothing else happens.
            case R.id.otp_confirmation_btn:
                if (validateOTPNo()) {
                    CommonUtils.hideKeypad(getActivity(), getFragmentViewHolder().otpEditText);
                    makeOTPConfirmationRequest();
                }

        }
    }

    /**
     * Fetches the number the user must ring, posting the same parameters as the code request; a
     * successful reply stores a session id and reveals the missed-call section.
     */
    private void getOneRingNumberRequest() {

        showLoadingDialog(mActivity, getString(R.string.please_wait));

        String url = WebServiceConstants.GET_RING_NUMBER;
        if (isClassRoomActivation) {
            url = WebServiceConstants.CLASSROOM_GET_RING_NUMBER_API;
        } else if (isTattenexActivation) {
            url = WebServiceConstants.TALLENTEX_GET_RING_NUMBER_API;
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        handleGetRingNumberResponse(response);
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // sessionId is still null on the first fetch, since only this request's reply sets
                // it.
                return PostParameters.getMobileConfirmationParams(mActivity,
                        getFragmentViewHolder().mobileNoEditText.getText()
                                .toString(), mobileCode, sessionId, returnData, TimeZone
                                .getDefault().getID(), countryCodeValue, resend);
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, ID_GET_NUMBER);
    }

    /**
     * Shows the missed-call section on a "success" status; "error" shows the "msg" field and any
     * other status shows the "message" field.
     */
    private void handleGetRingNumberResponse(String response) {
        MobileConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
        JSONObject responseJson = null;
        try {
            responseJson = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply that does not parse as JSON is dropped with no message; the loading dialog is
        // already hidden by the caller.
        if (responseJson == null) {
            return;
        }
        if (responseJson.optString("status").equalsIgnoreCase("success")) {
            // Kept for all later requests, which send it as a parameter.
            sessionId = responseJson.optString("session_id");

            // The ring number is shown in a view that ringNumber reads back when tapped.
            viewHolder.oneRingNumberTv.setText(responseJson.optString("oneRingNumber"));
            viewHolder.otpLayout.setVisibility(View.GONE);
            viewHolder.missedCallLayout.setVisibility(View.VISIBLE);
            viewHolder.btnVerifyViaSMS.setVisibility(View.VISIBLE);
            viewHolder.btnVerifyViaCall.setVisibility(View.GONE);
            viewHolder.mobileNoEditText.setEnabled(false);
            viewHolder.mobileNoEditText.setTextColor(getResources().getColor(R.color.c_non_edit_view));
            viewHolder.btnChange.setEnabled(true);
            viewHolder.btnChange.setTextColor(getResources().getColor(R.color.c_change_mob_blue));
        } else if (responseJson.optString("status").equalsIgnoreCase("error")) {
            VolleyResponseErrorHandler responseErrorHandler = new VolleyResponseErrorHandler(
                    mActivity);
            responseErrorHandler.handleErrorMessage(responseJson.optString("msg"));
        } else {
            VolleyResponseErrorHandler responseErrorHandler = new VolleyResponseErrorHandler(
                    mActivity);
            responseErrorHandler.handleErrorMessage(responseJson.optString("message"));
        }

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call; a
     * blank number does nothing.
     */
    private void ringNumber() {
        String number = getFragmentViewHolder().oneRingNumberTv.getText().toString();

        if (ValidationUtils.validateObject(number)) {
            Uri call = Uri.parse("tel:" + number);
            Intent surf = new Intent(Intent.ACTION_DIAL, call);
            try {
                startActivity(surf);
            } catch (Exception e) {
                Toast.makeText(mActivity,
                        "There is no calling supported activity available.",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * A blank number is rejected. If mobileCode, trimmed, equals "91" (India), the number
     * must also be exactly 10 characters long. Other codes have no length rule.
     */
    private boolean validateMobileNo() {

        // On failure the number field gets the error text, the code layout only has its error
        // turned on, and focus moves to the number; for example, code "91" with "98765" fails
        // because the length is 5, while code "44" with "98765" passes. The length is counted on
        // the untrimmed text.
        MobileConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
        if (viewHolder.mobileNoEditText.getText().toString().trim().isEmpty()
                || (mobileCode.trim().equalsIgnoreCase("91") && viewHolder.mobileNoEditText.getText().length() != 10)) {
            viewHolder.inputLayoutMobileNo
                    .setError(getString(R.string.err_msg_phone));
            viewHolder.inputLayoutMobileCode.setErrorEnabled(true);
            requestFocus(viewHolder.mobileNoEditText);
            return false;
        } else {
            viewHolder.inputLayoutMobileNo.setErrorEnabled(false);
            viewHolder.inputLayoutMobileCode.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Checks only that ValidationUtils.validateObject accepts the code text; on failure it shows
     * the error and focuses the code field.
     */
    private boolean validateOTPNo() {
        MobileConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
        if (!ValidationUtils.validateObject(getFragmentViewHolder().otpEditText.getText().toString())) {
            viewHolder.inputLayoutOTP
                    .setError(getString(R.string.err_msg_code));
            requestFocus(viewHolder.otpEditText);
            return false;
        } else {
            viewHolder.inputLayoutOTP.setErrorEnabled(false);
        }

        return true;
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
     * Shared error path for all four requests; it clears the resend flag so a later request is not
     * sent as a resend.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        resend = false;
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(
                mActivity);
        errorHandler.handleError(error);
    }

    /**
     * Success listener for the code-sending request only; a "success" status clears resend and
     * reveals the code entry, and other statuses show the "msg" or "message" field.
     */
    @Override
    public void onResponse(String response) {

        hideLoadingDialog();

        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String
                    .format(" Response handled: (%s)", response + ""));
            try {
                JSONObject responseObj = new JSONObject(response);

                if (responseObj.optString("status").equalsIgnoreCase("success")) {
                    resend = false;
                    handleResponse(responseObj);
                } else if (responseObj.optString("status").equalsIgnoreCase(
                        "error")) {
                    VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(
                            mActivity);
                    errorHandler.handleErrorMessage(responseObj
                            .optString("msg"));
                } else {
                    VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(
                            mActivity);
                    errorHandler.handleErrorMessage(responseObj
                            .optString("message"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(
                    mActivity);
            errorHandler.handleErrorMessage(getString(R.string.error_msg));
        }

    }

    /**
     * Locks the number, shows the server's message, stores the sender fields, shows the code
     * entry, hides the SMS button and shows the call button, and enables the change button.
     */
    private void handleResponse(JSONObject response) {

        if (response.optString("status").equalsIgnoreCase("success")) {

            getFragmentViewHolder().mobileNoEditText.setEnabled(false);
            if (response.has("msg"))
                getFragmentViewHolder().verfiyMsgTv.setText("" + response.optString("msg"));
            if (response.has("source_string"))
                senderId = response.optString("source_string");
            if (response.has("compare_string"))
                prefix = response.optString("compare_string");

            MobileConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
            viewHolder.otpLayout.setVisibility(View.VISIBLE);
            viewHolder.missedCallLayout.setVisibility(View.GONE);
            viewHolder.btnVerifyViaSMS.setVisibility(View.GONE);
            viewHolder.btnVerifyViaCall.setVisibility(View.VISIBLE);
            viewHolder.mobileNoEditText.setEnabled(false);
            viewHolder.mobileNoEditText.setTextColor(getResources().getColor(R.color.c_non_edit_view));
            viewHolder.btnChange.setEnabled(true);
            viewHolder.btnChange.setTextColor(getResources().getColor(R.color.c_change_mob_blue));
        } else if (response.optString("status").equalsIgnoreCase("error")) {
            AlertDialogHelper.showAlertDialog(mActivity, response.optString("msg"));
        }

    }

    /**
     * Final step after a code or missed-call check; a status other than "success", "error" or
     * "moveforward" is ignored.
     */
    private void handleOTPResponse(JSONObject response) {
        if (response.optString("status").equalsIgnoreCase("success")) {

            // The three success branches are checked in order, so the update-mobile flag wins over
            // either activation flag.
            if (isUpdateMobileFromProfile) {
                BaseMaterialFragment.popBackStack(getFragmentManager());
            } else if (isClassRoomActivation || isTattenexActivation) {
                AlertDialogHelper.showSingleActionAlertDialog(mActivity, response.optString("msg") + "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A null "authToken" preference sends the user to login; otherwise this
                        // screen is popped.
                        if (OnlineTestPreferences.getString(mActivity, "authToken") == null) {
                            CommonUtils.TakeUserToLogin(mActivity);
                        } else
                            BaseMaterialFragment.popBackStack(getFragmentManager());

                    }
                });
            } else {
                Toast.makeText(mActivity, getString(R.string.verify_success_msg), Toast.LENGTH_SHORT).show();
                sendToDashboard();
            }
        } else if (response.optString("status").equalsIgnoreCase("error")) {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(
                    mActivity);
            errorHandler.handleErrorMessage("" + response.optString("msg"));
        } else if (response.optString("status").equalsIgnoreCase("moveforward")) {
            Toast.makeText(mActivity, response.optString("msg"), Toast.LENGTH_SHORT).show();
            BaseMaterialFragment.popBackStack(getFragmentManager());
            BaseMaterialFragment newFragment = new SignUpFragment();
            Bundle mArgs = new Bundle();
            if (isTattenexActivation)
                mArgs.putString("return_data_tallentex", returnData);
            else
                mArgs.putString("return_data", returnData);
            newFragment.setArguments(mArgs);
            BaseMaterialFragment.addToBackStack(mActivity, newFragment);
        }
    }

    private void sendToDashboard() {
        OnlineTestPreferences.putBoolean(mActivity, "is_user_activated", true);
        OnlineTestPreferences.putBoolean(mActivity, "show_mobile_confirmation_screen", false);
        // Pops this screen before adding the next one, so back does not return here.
        BaseMaterialFragment.popBackStack(getFragmentManager());
        BaseMaterialFragment baseFragment;
        if (isFromActivationCode)
            baseFragment = new ThirdPartyActivationFragment();
        else
            baseFragment = new DashboardFragment();
        BaseMaterialFragment.addToBackStack(mActivity, baseFragment);
    }

    /**
     * Keeps the activity for use in callbacks and dialogs; the cast assumes a FragmentActivity
     * host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Every call also resets the change button's visibility, visible for a normal sign-up and gone
     * for either activation flow.
     */
    @Override
    public MobileConfirmationFragmentViewHolder getFragmentViewHolder() {
        MobileConfirmationFragmentViewHolder viewHolder = (MobileConfirmationFragmentViewHolder) super.getFragmentViewHolder();
        // the number can't be changed for classroom or TALLENTEX activation
        if (!isClassRoomActivation && !isTattenexActivation) {
            viewHolder.btnChange.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnChange.setVisibility(View.GONE);
        }
        return viewHolder;
    }

    /**
     * Left empty, so no field or view state is restored here.
     */
    @Override
    protected void onRestoreInstanceState(
            BaseFragmentViewHolder fragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragmentViewHolder,
                                       Bundle outState) {

    }

    /**
     * The keypad is hidden while getActivity() is still attached, before the four request tags are
     * cancelled.
     */
    @Override
    public void onDetach() {
        CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        // A reply that comes after the screen has gone has no view or context to go to.
        AppController.getInstance().cancelPendingRequests(ID_MOBILE_CONFIRMATION);
        AppController.getInstance().cancelPendingRequests(ID_OTP_CONFIRMATION);
        AppController.getInstance().cancelPendingRequests(ID_RING_CONFIRMATION);
        AppController.getInstance().cancelPendingRequests(ID_GET_NUMBER);
        super.onDetach();

    }

    /**
     * This screen shows no overflow menu.
     */
    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    /**
     * Layout inflated for this fragment, whose view ids the view holder looks up.
     */
    @Override
    public int getFragmentLayout() {
        return R.layout.material_mobile_confirmation;
    }
}
