/*
 * Lets a user ask for a password reset by entering an email address. Tapping the reset button
 * hides the keypad and checks the trimmed address. A valid address shows a loading dialog and is
 * posted as a one-attempt Volley request, with this fragment receiving both the reply and the
 * error. Either callback hides the dialog. A parsed "success" status shows the server message as a
 * toast and leaves the screen, while "error" shows it in an alert. mActivity, set in onAttach, is
 * the context every one of these steps uses.
 */
package series.test.online.com.onlinetestseries.signup;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Implements both Volley listener interfaces so that `this` can be passed as the success and error
 * callback of the reset request built in makeForgetPasswordRequest.
 */
public class ForgetPasswordFragment extends BaseMaterialFragment implements View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener {

    /**
     * Assigned in onAttach and used as the context for keypad hiding, the loading dialog, toasts,
     * alerts and the error handler; it stays null until the fragment is attached.
     */
    private FragmentActivity mActivity;

    public ForgetPasswordFragment() {
        setTitle("Forgot Password?");
    }

    @Override
    public BaseMaterialFragment.BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new ResetPasswordFragmentViewHolder(view);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder baseFragmentViewHolder, Bundle savedInstanceState) {
        ((ResetPasswordFragmentViewHolder) baseFragmentViewHolder).btn_proceed.setOnClickListener(this);
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_reset_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the window is told to draw system bar backgrounds, which
        // setStatusBarColor needs in order to take effect; older versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }
    }

    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {

        ResetPasswordFragmentViewHolder viewholder = getFragmentViewHolder();
        switch (v.getId()) {
            // Hides the keypad, then validates and possibly sends; clicks from any other view id
            // do nothing.
            case R.id.btn_reset_password: {
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                submitForm();
                break;
            }

        }
    }

    /**
     * Tag handed to AppController together with the request when it is queued.
     */
    protected final String ID_FORGET_PASSWORD = "forget_password";

    private void makeForgetPasswordRequest() {

        // The dialog shown here is hidden again in onResponse or onErrorResponse, whichever one
        // Volley calls.
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.GET_FORGOT_PASSWORD_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Params are read when Volley builds the body, not when the request is queued, so
                // this sends whatever the field holds at send time, trimmed as validation checked
                // it.
                return PostParameters.forgetPassword(getFragmentViewHolder().resetPasswordEditText.getText().toString().trim());
            }
        };

        // Adding request to request queue
        stringRequest.setShouldCache(false);
        // A 90000 ms timeout with 0 retries means Volley makes exactly one attempt and reports a
        // timeout error after 90 seconds without a reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, ID_FORGET_PASSWORD);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The loading dialog shown before the request is hidden on this path as well as in
        // onResponse.
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
        errorHandler.handleError(error);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // A body that ValidationUtils.validateObject rejects gets the generic error message
        // without any parsing.
        if (!ValidationUtils.validateObject(response)) {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
            errorHandler.handleErrorMessage(getString(R.string.error_msg));
        } else {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                // A body that is not a JSON object throws here and the generic error message is
                // shown; the loading dialog is already gone.
                JSONObject responseObj = new JSONObject(response);
                // handleResponse runs only when validateVolleyResponse accepts the parsed object;
                // otherwise nothing further happens in this method.
                if (ValidationUtils.validateVolleyResponse(responseObj, mActivity)) {
                    handleResponse(responseObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
                errorHandler.handleErrorMessage(getString(R.string.error_msg));
            }
        }
    }

    private void handleResponse(JSONObject response) {

        // optString yields "" for a missing status, which matches neither branch, so an absent or
        // unknown status shows nothing. The comparison ignores case, so "SUCCESS" also counts.
        String status = response.optString("status");
        if (status.equalsIgnoreCase("success")) {
            Toast.makeText(mActivity, response.optString("msg"), Toast.LENGTH_LONG).show();
            // After the toast, the fragment leaves through the back stack and the previous screen
            // returns.
            popBackStack(getFragmentManager());

        } else if (status.equalsIgnoreCase("error")) {
            AlertDialogHelper.showAlertDialog(mActivity, response.optString("msg"));
        }


    }

    private void submitForm() {
        if (!validateEmail()) {
            return;
        }
        else{
            makeForgetPasswordRequest();
        }
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder baseFragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder baseFragmentViewHolder, Bundle outState) {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;

    }

    @Override
    public ResetPasswordFragmentViewHolder getFragmentViewHolder() {
        return (ResetPasswordFragmentViewHolder) super.getFragmentViewHolder();
    }

    private boolean validateEmail() {
        ResetPasswordFragmentViewHolder viewholder = getFragmentViewHolder();
        String email = viewholder.resetPasswordEditText.getText().toString().trim();
        if (email.isEmpty() || !CommonUtils.isValidEmail(email)) {
            viewholder.inputLayoutEmailReset.setError(getString(R.string.err_msg_email));
            requestFocus(viewholder.resetPasswordEditText);
            return false;
        } else {
            // Disabling the error removes any message left from an earlier failed attempt.
            viewholder.inputLayoutEmailReset.setErrorEnabled(false);
        }

        return true;
    }


    private void requestFocus(View view) {
        // The soft-input mode changes only when the view actually took focus; the keypad is then
        // forced visible so the field can be corrected.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public class ResetPasswordFragmentViewHolder extends BaseMaterialFragment.BaseFragmentViewHolder {

        protected DrawShadowFrameLayout toolbar;
        /**
         * Field initialisers run after the BaseFragmentViewHolder constructor returns, so each
         * lookup happens once per holder, using whatever the base constructor set up.
         */
        protected EditText resetPasswordEditText = (EditText) getViewById(R.id.resetPasswordEditText);
        private TextInputLayout inputLayoutEmailReset = (TextInputLayout) getViewById(R.id.input_layout_email_reset);
        protected Button btn_proceed = ((Button) getViewById(R.id.btn_reset_password));

        public ResetPasswordFragmentViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onDetach() {
        // The keypad is hidden before super.onDetach, while getActivity still returns the host.
        CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        super.onDetach();
    }
}
