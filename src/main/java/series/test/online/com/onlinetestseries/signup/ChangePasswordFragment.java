/*
 * Runs a change-password screen. Tapping the proceed button hides the keypad, then checks the old,
 * new and confirm fields in that order, and posts the old and new passwords only when all three
 * checks pass. This fragment is both the success and the error listener for that request.
 * onResponse parses the reply as JSON and passes it to handleResponse, which shows the server
 * message and leaves the screen on "success", or shows the message as an error on "error".
 * mActivity is set in onAttach and is used for the request parameters, dialogs, toasts and the
 * keypad, so the request flow expects the fragment to be attached.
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
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.DrawShadowFrameLayout;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class ChangePasswordFragment extends BaseMaterialFragment implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Tag passed to AppController along with the request when it is queued.
     */
    protected final String ID_CHANGE_PASSWORD = "change_password";
    /**
     * Host activity, captured in onAttach and used as the context for the loading dialog, request
     * parameters, toasts and the error handler.
     */
    private FragmentActivity mActivity;
    private String validationMessage;

    public ChangePasswordFragment() {
        // Set in the constructor, so the title is in place before any view is created.
        setTitle("Change Password?");

    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View rootView) {
        return new ChangePasswordFragmentViewHolder(rootView);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder holder, Bundle savedInstanceState) {
        ChangePasswordFragmentViewHolder viewHolder = (ChangePasswordFragmentViewHolder) holder;
        // Only the proceed button gets a listener, so validation runs only when it is tapped and
        // never while the user types.
        viewHolder.btn_proceed.setOnClickListener(this);
        super.onFragmentViewHolderCreated(holder, savedInstanceState);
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
        ChangePasswordFragmentViewHolder viewHolder = getFragmentViewHolder();
        switch (v.getId()) {
            // This is the only id handled; any other view routed here falls through to default and
            // does nothing.
            case R.id.btn_change_password:
                // The keypad is hidden before validation, and a failing validator can show it
                // again through requestFocus.
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                submitForm();
                break;
            default:
                break;
        }
    }

    private void makeChangePasswordRequest() {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        // Passing this twice makes this fragment both the success listener (onResponse) and the
        // error listener (onErrorResponse).
        StringRequest changePasswordRequest = new StringRequest(Request.Method.POST, WebServiceConstants.GET_CHANGE_PAASWORD_API,
                this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the fields are read
                // at send time. The confirm field is never sent; it is only checked locally.
                return PostParameters.getChangePasswordParams(mActivity, getFragmentViewHolder().oldPasswordEditText.getText().
                        toString(), getFragmentViewHolder().newPassowrdEditText.getText().toString());
            }
        };
        changePasswordRequest.setShouldCache(false);
        // The timeout is 90000 ms with 0 retries, so the POST is attempted once. With no retries
        // the backoff multiplier has no effect.
        changePasswordRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(changePasswordRequest, ID_CHANGE_PASSWORD);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismisses the dialog that makeChangePasswordRequest opened; the success path does the
        // same in onResponse.
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
        errorHandler.handleError(error);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // If ValidationUtils rejects the raw string, no parsing is tried and the generic error
        // message is shown.
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject responseObject = new JSONObject(response);
                // When validateVolleyResponse returns false, this method does nothing more with
                // the reply.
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
        // optString returns "" for a missing key, so a reply with no status, or any status other
        // than success or error, matches neither branch and gives the user no feedback.
        if (responseObject.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(mActivity, responseObject.optString("msg"), Toast.LENGTH_LONG).show();
            // On success the user is sent back to the previous screen, after the server message is
            // shown as a long toast.
            popBackStack(getFragmentManager());
        } else if (responseObject.optString("status").equalsIgnoreCase("error")) {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
            errorHandler.handleErrorMessage("" + responseObject.optString("msg"));
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one field shows an error and
     * takes focus per tap. The request is sent only when all three pass.
     */
    private void submitForm() {
        if (!validateOldPassword()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (!validateConfirmPassword()) {
            return;
        }
        makeChangePasswordRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs a FragmentActivity host; any other Activity throws ClassCastException
        // here.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public ChangePasswordFragmentViewHolder getFragmentViewHolder() {
        return (ChangePasswordFragmentViewHolder) super.getFragmentViewHolder();
    }

    private boolean validateOldPassword() {
        ChangePasswordFragmentViewHolder viewHolder = getFragmentViewHolder();
        // The text is trimmed only for this check, so a field holding only spaces, such as "   ",
        // counts as empty.
        if (viewHolder.oldPasswordEditText.getText().toString().trim().isEmpty()) {
            viewHolder.inputLayoutOldPassword.setError(getString(R.string.err_msg_password));
            requestFocus(viewHolder.oldPasswordEditText);
            return false;
        } else {
            viewHolder.inputLayoutOldPassword.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePassword() {
        ChangePasswordFragmentViewHolder viewHolder = getFragmentViewHolder();
        if (viewHolder.newPassowrdEditText.getText().toString().trim().isEmpty()) {
            viewHolder.inputLayoutPassword.setError(getString(R.string.err_msg_password));
            requestFocus(viewHolder.newPassowrdEditText);
            return false;
        } else {
            // The length is measured after trimming, so "  abc  " counts as 3 characters and fails
            // the 6-character minimum. The request still sends the untrimmed text.
            if (viewHolder.newPassowrdEditText.getText().toString().trim().length() < 6) {
                viewHolder.inputLayoutPassword.setError(getString(R.string.err_msg_password_length));
                requestFocus(viewHolder.newPassowrdEditText);
                return false;
            }
            // Clearing the error here removes a message left over from an earlier failed tap.
            viewHolder.inputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateConfirmPassword() {
        ChangePasswordFragmentViewHolder viewHolder = getFragmentViewHolder();
        if (viewHolder.confirmPasswordEditText.getText().toString().trim().isEmpty()) {
            viewHolder.inputLayoutConfirmPassword.setError(getString(R.string.err_msg_confirm));
            requestFocus(viewHolder.confirmPasswordEditText);
            return false;
        } else {
            // Both values are trimmed before comparing, so a confirm value of "abcdef " matches a
            // new password of "abcdef".
            if (!viewHolder.confirmPasswordEditText.getText().toString().trim().
                    equals(viewHolder.newPassowrdEditText.getText().toString().trim())) {
                viewHolder.inputLayoutConfirmPassword.setError(getString(R.string.err_msg_confirm_no_match));
                requestFocus(viewHolder.confirmPasswordEditText);
                return false;
            }
            viewHolder.inputLayoutConfirmPassword.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The soft-input mode is changed only if the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        // Hides the keypad before calling super, while the activity can still be reached through
        // getActivity.
        CommonUtils.hideKeypad(getActivity(), getActivity().getCurrentFocus());
        super.onDetach();
    }

    /**
     * Looks up the form's views by id once, when the fragment creates its view. Errors are shown
     * on the TextInputLayouts and text is read from the EditTexts.
     */
    public class ChangePasswordFragmentViewHolder extends BaseFragmentViewHolder {

        protected DrawShadowFrameLayout toolbar;
        protected EditText oldPasswordEditText, newPassowrdEditText, confirmPasswordEditText;
        private TextInputLayout inputLayoutOldPassword, inputLayoutConfirmPassword, inputLayoutPassword;
        protected Button btn_proceed;

        public ChangePasswordFragmentViewHolder(View view) {
            super(view);
            oldPasswordEditText = (EditText) getViewById(R.id.oldPasswordEditText);
            newPassowrdEditText = (EditText) getViewById(R.id.newPasswordEditText);
            confirmPasswordEditText = (EditText) getViewById(R.id.changeConfirmEditText);
            inputLayoutOldPassword = (TextInputLayout) getViewById(R.id.input_layout_old_password);
            inputLayoutConfirmPassword = (TextInputLayout) getViewById(R.id.input_layout_change_confirm_password);
            inputLayoutPassword = (TextInputLayout) getViewById(R.id.input_layout_new_password);
            btn_proceed = (Button) getViewById(R.id.btn_change_password);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_change_password;
    }

    /**
     * Left empty: the fragment saves and restores no state of its own.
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
