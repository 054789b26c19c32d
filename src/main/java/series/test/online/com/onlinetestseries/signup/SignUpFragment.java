/*
 * Collects first name, last name, email, password and a confirmation, and validates them in
 * on-screen order. The form is then posted through Volley to the sign-up endpoint, or to the
 * enrollment endpoint when the fragment was opened with a "return_data_tallentex" argument.
 * onCreate reads the arguments into returnData. That value prefills the names, hides the link to
 * the sign-in screen and is sent along with the form. The fragment receives both the reply and the
 * error, and each hides the loading dialog. A "success" status leads to a one-button dialog that
 * pops the back stack, while an "error" status goes through the shared error handler. The
 * social-login hooks inherited from BaseLoginFragment are left empty.
 */
package series.test.online.com.onlinetestseries.signup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import series.test.online.com.onlinetestseries.BaseLoginFragment;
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

/**
 * Besides the two Volley listeners, the fragment is a DialogInterface.OnClickListener whose click
 * also pops the back stack.
 */
public class SignUpFragment extends BaseLoginFragment implements View.OnClickListener, Response.Listener<String>
        , Response.ErrorListener, DialogInterface.OnClickListener {

    /**
     * Assigned in onAttach and used as the context for keypad hiding, dialogs and the error
     * handler; it stays null until attachment.
     */
    private FragmentActivity mActivity;

    public SignUpFragment() {

        setTitle("SignUp");
    }

    @Override
    public BaseMaterialFragment.BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new SignInWithEmailFragmentViewHolder(view);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder baseFragmentViewHolder, Bundle savedInstanceState) {
        SignInWithEmailFragmentViewHolder viewholder = (SignInWithEmailFragmentViewHolder) baseFragmentViewHolder;
        // Both the sign-up button and the already-have-an-account link route to onClick, which
        // tells them apart by view id.
        viewholder.btn_signup.setOnClickListener(this);
        viewholder.alreadyAccountExist.setOnClickListener(this);

        // returnData comes from the arguments read in onCreate. A non-empty value marks an
        // activation flow, so the sign-in link is hidden before parsing and stays hidden even if
        // the JSON then fails.
        if (returnData != null && !returnData.equals((""))) {
            try {
                viewholder.alreadyAccountExist.setVisibility(View.GONE);
                JSONObject userObject = new JSONObject(returnData);
                // split with limit 2 cuts only at the first space: "A B C" gives "A" and "B C". A
                // missing name gives [""], which leaves the first name blank and the last name
                // untouched.
                String[] firstNameLastName = userObject.optString("name").split(" ", 2);
                if (firstNameLastName.length >= 0) {
                    viewholder.firstNameEditText.setText(firstNameLastName[0]);
                }
                if (firstNameLastName.length > 1) {
                    viewholder.lastNameEditText.setText(firstNameLastName[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_signup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }

        // return_data is checked first, so if both keys are present only it is used and only
        // isClassRoomActivation is set. The tallentex key also switches the request URL in
        // makeSignupAPIRequest.
        if(getArguments()!=null ) {
            if(getArguments().containsKey("return_data")) {
                returnData = getArguments().getString("return_data","");
                isClassRoomActivation = true;
            }
            else if(getArguments().containsKey("return_data_tallentex"))
            {
                returnData = getArguments().getString("return_data_tallentex","");
                isTallentexActivation = true;
            }
        }
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    /**
     * The checks stop at the first failure, so each tap marks and focuses at most one field.
     * Fields after it keep any error from an earlier tap until they are reached.
     */
    private void submitForm() {
        if (!validateName()) {
            return;
        }
        if (!validateLastName()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }

        if (!validateConfirmPassword()) {
            return;
        }

        makeSignupAPIRequest();
    }

    private boolean validateName() {
        SignUpFragment.SignInWithEmailFragmentViewHolder viewholder = getFragmentViewHolder();
        String settletitle = viewholder.firstNameEditText.getText().toString().trim();

        // Only emptiness is checked after trimming: a name made only of spaces fails, and any
        // other text passes.
        if (settletitle.isEmpty()) {
            viewholder.inputLayoutName.setError(getString(R.string.err_msg_name));
            requestFocus(viewholder.firstNameEditText);
            return false;
        } else {
            viewholder.inputLayoutName.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateLastName() {
        SignUpFragment.SignInWithEmailFragmentViewHolder viewholder = getFragmentViewHolder();
        String settletitle = viewholder.lastNameEditText.getText().toString().trim();

        if (settletitle.isEmpty()) {
            // Reuses the first-name error string.
            viewholder.inputLayoutLastName.setError(getString(R.string.err_msg_name));
            requestFocus(viewholder.lastNameEditText);
            return false;
        } else {
            viewholder.inputLayoutLastName.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmail() {
        SignUpFragment.SignInWithEmailFragmentViewHolder viewholder = getFragmentViewHolder();
        String email = viewholder.emailEditText.getText().toString().trim();
        // Empty and badly formed addresses get the same message.
        if (email.isEmpty() || !CommonUtils.isValidEmail(email)) {
            viewholder.inputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(viewholder.emailEditText);
            return false;
        } else {
            viewholder.inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePassword() {
        SignUpFragment.SignInWithEmailFragmentViewHolder viewholder = getFragmentViewHolder();
        String password = viewholder.passwordEditText.getText().toString().trim();
        // Length is measured after trimming: "abc12" and "  abc12  " both count 5 and fail, while
        // "abc123" passes.
        if (password.isEmpty()) {
            viewholder.inputLayoutPassword.setError(getString(R.string.err_msg_password));
            requestFocus(viewholder.passwordEditText);
            return false;
        } else if (viewholder.passwordEditText.getText().toString().trim().length() < 6) {
            viewholder.inputLayoutPassword.setError(getString(R.string.err_msg_password_length));
            requestFocus(viewholder.passwordEditText);
            return false;
        } else {
            viewholder.inputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateConfirmPassword() {
        SignUpFragment.SignInWithEmailFragmentViewHolder viewholder = getFragmentViewHolder();
        String confirmpassword = viewholder.confirmpasswordEditText.getText().toString().trim();
        if (confirmpassword.isEmpty()) {
            viewholder.inputLayoutConfirmPassword.setError(getString(R.string.err_msg_confirm));
            requestFocus(viewholder.confirmpasswordEditText);
            return false;
        } else if (!confirmpassword.equals(viewholder.passwordEditText.getText().toString().trim())) {
            viewholder.inputLayoutConfirmPassword.setError(getString(R.string.err_msg_confirm_no_match));
            requestFocus(viewholder.confirmpasswordEditText);
            return false;
        } else {
            viewholder.inputLayoutConfirmPassword.setErrorEnabled(false);
        }

        return true;
    }


    private void requestFocus(View view) {
        // The soft-input mode changes only when the view took focus; the keypad is then forced
        // visible for correcting that field.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        SignUpFragment.SignInWithEmailFragmentViewHolder viewholder = getFragmentViewHolder();
        switch (v.getId()) {

            // Hides the keypad, then runs the full validation chain; a request is sent only when
            // all five checks pass.
            case R.id.btn_signup: {
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                submitForm();
                break;
            }
            // Leaves by popping the back stack rather than opening a new screen.
            case R.id.btn_already_account_signin: {
                popBackStack(getFragmentManager());
                break;
            }
        }
    }

    /**
     * Tag passed with the sign-up request to AppController's queue.
     */
    protected final String ID_SIGN_UP = "signup";
    /**
     * Holds the JSON string from the arguments, or "". It drives the name prefill and is sent as
     * the last sign-up parameter.
     */
    private String returnData = "";
    private boolean isClassRoomActivation;
    /**
     * When true, the request goes to the enrollment endpoint instead of the sign-up one.
     */
    private boolean isTallentexActivation;



    private void makeSignupAPIRequest() {

        showLoadingDialog(mActivity, getString(R.string.please_wait));
        String url = WebServiceConstants.GET_SIGNUP_API;
        // The default sign-up API is used unless the fragment was opened with
        // return_data_tallentex.
        if(isTallentexActivation==true)
        {
            url = WebServiceConstants.TALLENTEX_STUDENT_ENROLLMENT_API;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Values are read from the fields when Volley builds the body and are not trimmed
                // here. For example, a password typed as "abc123 " passes the checks and is sent
                // with its trailing space.
                return PostParameters.userNewSignup(getFragmentViewHolder().emailEditText.getText().toString()
                        , getFragmentViewHolder().passwordEditText.getText().toString()
                        , getFragmentViewHolder().lastNameEditText.getText().toString()
                        , getFragmentViewHolder().firstNameEditText.getText().toString(),returnData);
            }
        };

        // Adding request to request queue
        stringRequest.setShouldCache(false);
        // A 90000 ms timeout with 0 retries gives a single attempt that fails with a timeout after
        // 90 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, ID_SIGN_UP);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The loading dialog is hidden on this path as well as in onResponse.
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
        errorHandler.handleError(error);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // A body that ValidationUtils.validateObject rejects gets the generic error message
        // without parsing.
        if (!ValidationUtils.validateObject(response)) {
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
            errorHandler.handleErrorMessage(getString(R.string.error_msg));
        } else {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                // A body that is not JSON is printed and reported to the user with the generic
                // error message.
                JSONObject responseObj = new JSONObject(response);
                // handleResponse runs only when validateVolleyResponse accepts the parsed object.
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

        // Status is compared ignoring case; a missing status becomes "", which matches neither
        // branch, so nothing is shown.
        String status = response.optString("status");
        if (status.equalsIgnoreCase("success")) {
            // On success the server message appears in a one-button dialog, and the screen is left
            // only from that button's listener.
            AlertDialogHelper.showSingleActionAlertDialog(mActivity, "" +
                    response.optString("msg"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseMaterialFragment.popBackStack(getFragmentManager());
                }
            });
        } else if (status.equalsIgnoreCase("error")) {
            // On an error status the server's message goes through the shared error handler rather
            // than an alert.
            VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);

            errorHandler.handleErrorMessage("" + response.optString("msg"));
        }


    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Pops the back stack when a dialog using this fragment as its listener is clicked; the
        // success dialog above uses its own anonymous listener with the same effect.
        popBackStack(getFragmentManager());
    }

    /**
     * The social-login hooks required by BaseLoginFragment are empty here, so sign-up does nothing
     * on those callbacks.
     */
    @Override
    protected void fbDialogDismiss() {

    }

    @Override
    protected void onFacebookConnectionSuccess(String fbId, String fbName, String fbEmail, String firstName, String lastName) {

    }

    @Override
    protected void onFacebookConnectionFail(boolean cancelled, String error) {

    }

    @Override
    protected void onGooglePlusConnectionSuccess(String gmailId, String gmailName, String gmailEmail) {

    }

    @Override
    protected void onGooglePlusConnectionFail(boolean isCanceled, String error) {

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
    public SignInWithEmailFragmentViewHolder getFragmentViewHolder() {
        return (SignInWithEmailFragmentViewHolder) super.getFragmentViewHolder();
    }


    public class SignInWithEmailFragmentViewHolder extends BaseMaterialFragment.BaseFragmentViewHolder {

        protected DrawShadowFrameLayout toolbar;
        protected EditText emailEditText = (EditText) getViewById(R.id.emailEditText);
        protected EditText confirmpasswordEditText = (EditText) getViewById(R.id.confirmpasswordEditText);
        protected EditText passwordEditText = (EditText) getViewById(R.id.passwordEditText);
        protected EditText firstNameEditText = (EditText) getViewById(R.id.firstNameEditText);
        protected EditText lastNameEditText = (EditText) getViewById(R.id.lastNameEditText);
        private TextInputLayout inputLayoutName = (TextInputLayout) getViewById(R.id.input_layout_name);
        private TextInputLayout inputLayoutLastName = (TextInputLayout) getViewById(R.id.input_layout_last_name);
        private TextInputLayout inputLayoutEmail = (TextInputLayout) getViewById(R.id.input_layout_email);
        private TextInputLayout inputLayoutPassword = (TextInputLayout) getViewById(R.id.input_layout_password);
        private TextInputLayout inputLayoutConfirmPassword = (TextInputLayout) getViewById(R.id.input_layout_confirm_password);
        /**
         * Cast to OTTextView, so the layout's view with this id must be of that type or a
         * ClassCastException is thrown.
         */
        protected TextView alreadyAccountExist = (OTTextView) getViewById(R.id.btn_already_account_signin);


        Button btn_signup = ((Button) getViewById(R.id.btn_signup));

        public SignInWithEmailFragmentViewHolder(View view) {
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
