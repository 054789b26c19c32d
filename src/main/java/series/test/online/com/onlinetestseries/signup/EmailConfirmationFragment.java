/*
 * Verifies an email address in two steps. In step one, the send control checks the address format
 * and posts it; on success the email field is locked, the control is relabelled "Change", and the
 * code-entry section appears. In step two, the confirmation button checks that a code was entered
 * and posts the code with the email to a second endpoint. That reply goes through an anonymous
 * listener to verificationResponse and handleOTPResponse, which shows a toast and leaves the
 * screen on success. Errors from both requests arrive at onErrorResponse. The send control's own
 * label acts as the step flag: tapping it while it reads "Change" resets the form to step one
 * instead of sending.
 */
package series.test.online.com.onlinetestseries.signup;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.DrawShadowFrameLayout;
import series.test.online.com.onlinetestseries.utils.OTTextView;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class EmailConfirmationFragment extends BaseMaterialFragment implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Tag used when queuing both the email request and the code request.
     */
    protected final String ID_EMAIL_CONFIRMATION = "mobile_confirmation";
    protected final String ID_EMAIL_OTP_CONFIRMATION = "mobile_confirmation";
    /**
     * Host activity, captured in onAttach and used for the dialogs, request parameters, toasts and
     * the error handler.
     */
    private FragmentActivity mActivity;

    public EmailConfirmationFragment() {
        // The title is set in the constructor, before any view exists.
        setTitle("Email Updation and Verification");
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View rootView) {
        return new EmailConfirmationFragmentViewHolder(rootView);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder holder, Bundle savedInstanceState) {
        EmailConfirmationFragmentViewHolder viewHolder = (EmailConfirmationFragmentViewHolder) holder;

        // Both controls route to onClick, which tells them apart by view id.
        viewHolder.btn_send.setOnClickListener(this);
        viewHolder.otpConfirmationButton.setOnClickListener(this);

        super.onFragmentViewHolderCreated(holder, savedInstanceState);
    }

    private void makeEmailConfirmationRequest() {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        // Passing this twice sends the step-one success reply to onResponse and failures to
        // onErrorResponse.
        StringRequest mobileVerifcationRequest = new StringRequest(Request.Method.POST, WebServiceConstants.GET_EMAIL_CONFIRMATION_API,
                this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the address is read at send
                // time.
                return PostParameters.getEmailConfirmationParams(mActivity,  getFragmentViewHolder().emailEditText.getText().toString());
            }
        };
        mobileVerifcationRequest.setShouldCache(false);
        // The timeout is 90000 ms with 0 retries, so the POST is attempted once; with no retries
        // the backoff multiplier has no effect.
        mobileVerifcationRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(mobileVerifcationRequest, ID_EMAIL_CONFIRMATION);
    }

    private void makeOTPConfirmationRequest() {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        // A separate success listener sends the code reply to verificationResponse rather than
        // onResponse. Failures still go to this fragment's onErrorResponse.
        StringRequest mobileOtpConfirmationRequest = new StringRequest(Request.Method.POST, WebServiceConstants.CONFIRMATION_EMAIL_CODE_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        verificationResponse(response);
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends both the code and the email. After step one succeeds the email field is
                // disabled, so it still holds the address that was submitted.
                return PostParameters.getEmailOTPConfirmationParams(
                        mActivity, getFragmentViewHolder().otpEditText.getText().toString(),getFragmentViewHolder().emailEditText.getText().toString());
            }
        };
        mobileOtpConfirmationRequest.setShouldCache(false);
        mobileOtpConfirmationRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same tag as the step-one request.
        AppController.getInstance().addToRequestQueue(mobileOtpConfirmationRequest, ID_EMAIL_CONFIRMATION);
    }

    /**
     * Follows the same checks as onResponse: the dialog is dismissed, the string is validated,
     * then parsed. The result goes to handleOTPResponse.
     */
    private void verificationResponse(String response) {
        hideLoadingDialog();
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject responseObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(responseObject, mActivity)) {
                    handleOTPResponse(responseObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
                errorHandler.handleErrorMessage(getString(R.string.error_msg));
            }
        } else {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
            errorHandler.handleErrorMessage(getString(R.string.error_msg));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the status bar colour needs API 21 or later; older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_send:
                EmailConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
                // The label is the step flag. After a successful send, handleResponse sets it to
                // "Change", which matches here ignoring case. Any other label, such as the initial
                // send text, means validate and send.
                if (!viewHolder.btn_send.getText().toString().equalsIgnoreCase("change")) {
                    if (validateEmailId()) {
                        // getActivity is null once the fragment is detached, so hiding the keypad
                        // is skipped in that case.
                        if (getActivity() != null) {
                            CommonUtils.hideKeypad(getActivity(), viewHolder.emailEditText);
                        }
                        makeEmailConfirmationRequest();
                    }
                } else {
                    // Returns to step one: hides the code section, re-enables and clears the email
                    // field, clears the code, restores the send label and clears the email error.
                    viewHolder.OTPAndMissedCallLayout.setVisibility(View.GONE);
                    viewHolder.emailEditText.setEnabled(true);
                    viewHolder.emailEditText.setText("");
                    viewHolder.otpEditText.setText("");
                    viewHolder.btn_send.setText(R.string.messenger_send_button_text);
                    viewHolder.inputLayoutEmailId.setErrorEnabled(false);
                }

                break;
            case R.id.otp_confirmation_btn:
                // The code is only checked for presence; its format and length are left to the
                // server.
                if (validateOTPNo()) {
                    if (getActivity() != null) {
                        CommonUtils.hideKeypad(getActivity(), getFragmentViewHolder().otpEditText);
                    }
                    makeOTPConfirmationRequest();
                }
                break;

        }
    }

    private boolean validateEmailId() {
        EmailConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
        // The format check is done by CommonUtils.isValidEmail. A failure puts the message on the
        // EditText itself, while a pass clears the TextInputLayout's error.
        if (!CommonUtils.isValidEmail(viewHolder.emailEditText.getText().toString())) {
            viewHolder.emailEditText.setError("Please enter valid email id");
            requestFocus(viewHolder.emailEditText);
            return false;
        } else {
            viewHolder.inputLayoutEmailId.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateOTPNo() {
        EmailConfirmationFragmentViewHolder viewHolder = getFragmentViewHolder();
        // Whether the code counts as entered is decided by ValidationUtils.validateObject on the
        // untrimmed text.
        if (!ValidationUtils.validateObject(getFragmentViewHolder().otpEditText.getText().toString())) {
            viewHolder.inputLayoutOTP.setError(getString(R.string.err_msg_code));
            requestFocus(viewHolder.otpEditText);
            return false;
        } else {
            viewHolder.inputLayoutOTP.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft-input mode changes only if the view took focus and the fragment is still
        // attached.
        if (view.requestFocus()) {
            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared failure path for both requests; it dismisses whichever loading dialog is showing.
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
        errorHandler.handleError(error);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // If ValidationUtils rejects the raw string, the generic error message is shown without
        // parsing.
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject responseObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(responseObject, mActivity)) {
                    handleResponse(responseObject);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON ends in the same generic error message as a
                // rejected string.
                e.printStackTrace();
                VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
                errorHandler.handleErrorMessage(getString(R.string.error_msg));
            }
        } else {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
            errorHandler.handleErrorMessage(getString(R.string.error_msg));
        }
    }

    private void handleResponse(JSONObject responseObject) {
        // A success reply moves the screen to step two: the email is locked, the label changes to
        // "Change", the server message is shown, and the code section appears.
        if (responseObject.optString("status").equalsIgnoreCase("success")) {
            getFragmentViewHolder().emailEditText.setEnabled(false);
            getFragmentViewHolder().btn_send.setText("Change");
            // The has check keeps the existing verification text when the server sends no msg.
            if (responseObject.has("msg")) {
                getFragmentViewHolder().verfiyMsgTv.setText("" + responseObject.optString("msg"));
            }
            getFragmentViewHolder().OTPAndMissedCallLayout.setVisibility(View.VISIBLE);
        } else if (responseObject.optString("status").equalsIgnoreCase("error")) {

            // A step-one error is shown in an alert dialog, while a step-two error goes through
            // VolleyResponseErrorHandler. Because optString turns a missing key into "", an absent
            // status matches neither branch.
            AlertDialogHelper.showAlertDialog(mActivity, responseObject.optString("msg"));
        }
        // Runs for every status, including one that matches neither branch.
        if (getActivity() != null)
            CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
    }
    private void handleOTPResponse(JSONObject responseObject) {
        if (responseObject.optString("status").equalsIgnoreCase("success")) {

            // The toast uses a fixed string resource, not the server's msg, and the screen then
            // returns to the previous one.
            Toast.makeText(mActivity, getString(R.string.verify_success_msg), Toast.LENGTH_SHORT).show();
            popBackStack(getFragmentManager());
        } else if (responseObject.optString("status").equalsIgnoreCase("error")) {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
            errorHandler.handleErrorMessage("" + responseObject.optString("msg"));
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs a FragmentActivity host; any other Activity throws ClassCastException
        // here.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public EmailConfirmationFragmentViewHolder getFragmentViewHolder() {
        return (EmailConfirmationFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onDetach() {
        // Guarded because getActivity can already be null here; the keypad is hidden before super
        // detaches the fragment.
        if (getActivity() !=null)
            CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        super.onDetach();
    }

    /**
     * Looks up the form's views by id once, when the fragment creates its view.
     */
    public class EmailConfirmationFragmentViewHolder extends BaseFragmentViewHolder {

        protected DrawShadowFrameLayout toolbar;
        protected EditText emailEditText, otpEditText;
        private TextInputLayout inputLayoutEmailId, inputLayoutOTP;
        /**
         * btn_send is a text view, not a button; its label is read back in onClick as the step
         * flag.
         */
        protected OTTextView btn_send, verfiyMsgTv;
        /**
         * OTPAndMissedCallLayout holds the step-two controls and is made visible only after step
         * one succeeds.
         */
        LinearLayout OTPAndMissedCallLayout,missedCallLayout;
        AppCompatButton otpConfirmationButton;
        public EmailConfirmationFragmentViewHolder(View view) {
            super(view);
            emailEditText = (EditText) getViewById(R.id.emailEditText);
            otpEditText = (EditText) getViewById(R.id.otpEditText);
            inputLayoutEmailId = (TextInputLayout) getViewById(R.id.input_layout_email_id);
            inputLayoutOTP = (TextInputLayout) getViewById(R.id.input_layout_otp);
            btn_send = (OTTextView) getViewById(R.id.btn_send);
            OTPAndMissedCallLayout = (LinearLayout) getViewById(R.id.otpAndMissedCallLayout);
            verfiyMsgTv = (OTTextView) getViewById(R.id.verify_msg);
            otpConfirmationButton = (AppCompatButton) getViewById(R.id.otp_confirmation_btn);
        }
    }

    @Override
    public int getFragmentLayout() {
        // Layout that supplies every view id looked up in the view holder.
        return R.layout.material_email_confirmation;
    }

    /**
     * Left empty: the fragment saves and restores nothing, so the step flag lives only in the
     * current label.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder holder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder holder, Bundle outState) {

    }

    @Override
    protected boolean isShowOverFlowMenu() {
        // The overflow menu is turned off for this screen.
        return false;
    }

}
