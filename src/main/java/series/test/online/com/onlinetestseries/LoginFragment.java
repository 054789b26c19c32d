/*
 * Runs the login screen, with an email and password form, Google and Facebook sign-in started
 * through the base class, and links to sign-up, password reset, activation screens and a tour
 * dialog. Building the view holder wires every listener and sends a check-app-update request,
 * whose reply shows or hides the activation links and may show an update dialog. All three login
 * requests report to this fragment's own onResponse and onErrorResponse. A success stores the auth
 * token, starts the push-token refresh service, and replaces this screen with extra details,
 * mobile confirmation, the dashboard or third-party activation. The arguments read in onCreate and
 * the activity captured in onAttach are shared by all of these steps.
 */
package series.test.online.com.onlinetestseries;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONObject;

import series.test.online.com.onlinetestseries.push.RefreshDeviceTokenService;
import series.test.online.com.onlinetestseries.signup.DetailsAfterSignupFragment;
import series.test.online.com.onlinetestseries.signup.ForgetPasswordFragment;
import series.test.online.com.onlinetestseries.signup.MobileConfirmationFragment;
import series.test.online.com.onlinetestseries.signup.SignUpFragment;
import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.DrawShadowFrameLayout;
import series.test.online.com.onlinetestseries.utils.OTEditText;
import series.test.online.com.onlinetestseries.utils.OTTextView;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Serves as its own click listener, Volley listener and text watcher, so the email, Google and
 * Facebook login requests all share onResponse and onErrorResponse below.
 */
public class LoginFragment extends BaseLoginFragment implements View.OnClickListener,
        Response.Listener<String>, Response.ErrorListener, TextWatcher {
    /**
     * Set in onAttach and used as the context for dialogs, preferences, services and fragment
     * transactions; it is null until the fragment is attached.
     */
    private FragmentActivity mActivity;
    ProgressDialog pDialog;
    /**
     * Both this and facebookId are filled only by the Facebook success callback, just before the
     * Facebook request is sent.
     */
    private String emailId;
    private String facebookId;
    /**
     * Read from the "from_splash" argument; the update dialog is offered only when it is true.
     */
    private boolean isAskToUpdateApp;
    /**
     * Read from the "from_activation_code" argument; it hides both activation links, is passed on
     * to the next screens and picks ThirdPartyActivationFragment over the dashboard.
     */
    private boolean isFromActivationCode;
    /**
     * Keeps its last value across clicks, because the proceed handler writes it to the error view
     * on every press.
     */
    private String validationMessage;
    /**
     * Tags passed with each request when it is queued through AppController.
     */
    protected final String ID_SIGN_UP = "signup";
    protected final String ID_SIGN_UP_GOGGLE = "google_signup";
    protected final String ID_SIGN_UP_FACEBOOK = "facebook_signup";
    protected final String ID_CHECK_APP_UPDATES = "app_updates";

    /**
     * Tracks the show-password toggle; the field starts masked.
     */
    private boolean isPasswordVisible = false;

    /**
     * Set true by the Google and Facebook buttons and false by the email proceed button;
     * handleLoginFLow saves the typed username only when it is false.
     */
    private boolean isSocialLogin = false;

    /**
     * Title and navigation icon are set in the constructor, before any view exists.
     */
    public LoginFragment() {
        setTitle("Login");
        setNavigationIcon(-1);
    }

    @Override
    public BaseMaterialFragment.BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new SignInWithEmailFragmentViewHolder(view);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
        // The holder is the one built by createFragmentViewHolder, so this cast holds.
        SignInWithEmailFragmentViewHolder temp = (SignInWithEmailFragmentViewHolder) viewHolder;
        temp.mChkShowPwd.setOnClickListener(this);
        temp.btn_proceed.setOnClickListener(this);
        temp.facebookTextView.setOnClickListener(this);
        temp.googleTextView.setOnClickListener(this);
        temp.signInEmailIDEditText.addTextChangedListener(this);
        temp.signInPwdEditText.addTextChangedListener(this);
        temp.registeredText.setOnClickListener(this);
        temp.classRoomActivation.setOnClickListener(this);
        temp.tallentexActivation.setOnClickListener(this);
        temp.takeTourBtnCardView.setOnClickListener(this);
        temp.forgetPasswordTextView.setOnClickListener(this);
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        // Runs each time the view holder is built, so the activation links and the update dialog
        // always follow the latest server reply.
        makeCheckUpdatedVersionAPiCall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.
                    LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.login_status_color));
        }
        if (getArguments() != null) {
            // A missing key gives false, and with no arguments at all both flags keep their
            // default false.
            isAskToUpdateApp = getArguments().containsKey("from_splash") ?
                    getArguments().getBoolean("from_splash") : false;
            isFromActivationCode = getArguments().containsKey("from_activation_code") ?
                    getArguments().getBoolean("from_activation_code") : false;
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.material_login;
    }

    @Override
    public void onClick(View view) {
        SignInWithEmailFragmentViewHolder temp = getFragmentViewHolder();

        switch (view.getId()) {
            case R.id.googleTextView:
                isSocialLogin = true;
                googleSignIn();
                break;
            case R.id.facebookTextView:
                isSocialLogin = true;
                getFacebookAccessToken();
                break;
            case R.id.registeredText:
                SignUpFragment signUpFragment = new SignUpFragment();
                addToBackStack(mActivity, signUpFragment);
                break;
            case R.id.btn_proceed:
                CommonUtils.hideKeypad(mActivity, mActivity.getCurrentFocus());
                // Email is checked before password, and the request is sent only when both fields
                // are non-empty; for example, email "a@b" with an empty password shows the
                // empty-password message and sends nothing.
                if (TextUtils.isEmpty(temp.signInEmailIDEditText.getText().toString())) {
                    validationMessage = getString(R.string.txt_empty_email);
                    temp.textViewErrorMessageEmail.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(temp.signInPwdEditText.getText().toString())) {
                    validationMessage = getString(R.string.txt_empty_password);
                    temp.textViewErrorMessageEmail.setVisibility(View.VISIBLE);
                } else {
                    temp.textViewErrorMessageEmail.setVisibility(View.GONE);
                    makeLoginAPIRequest();
                }
                // Runs after every branch; when both fields are filled the view is already hidden,
                // so the text it gets is not seen.
                temp.textViewErrorMessageEmail.setText(validationMessage);
                // Marks the attempt as an email login so a success saves the typed username.
                isSocialLogin = false;
                break;
            case R.id.chkHidePwd:
                // Switching the transformation method lets the password show as plain text or as
                // dots, and the icon is swapped to match.
                if (!isPasswordVisible) {
                    temp.signInPwdEditText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    // Moves the cursor to the trimmed text length; for "abc  " (length 5) the
                    // cursor lands at 3.
                    temp.signInPwdEditText.setSelection(getFragmentViewHolder().signInPwdEditText.getText().toString().trim().length());
                    temp.mChkShowPwd.setImageResource(R.drawable.material_login_showpassword_active);
                    isPasswordVisible = true;
                } else {
                    temp.signInPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    temp.signInPwdEditText.setSelection(getFragmentViewHolder().signInPwdEditText.getText().toString().trim().length());
                    temp.mChkShowPwd.setImageResource(R.drawable.material_login_showpassword_unactive);
                    isPasswordVisible = false;
                }

                break;
            case R.id.classroom_activation:
                ClassroomActivationFragment activationFragment = new ClassroomActivationFragment();
                addToBackStack(mActivity, activationFragment);
                break;
            case R.id.tallentex_activation:
                TallentexActivationFragment TTNActivationFragment = new TallentexActivationFragment();
                addToBackStack(mActivity, TTNActivationFragment);
                break;
            case R.id.takeTourBtnCardView:
                showIntroSliderDialog();
                break;
            case R.id.forgetPasswordTextView:
                ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
                addToBackStack(mActivity, forgetPasswordFragment);
                break;
        }
    }

    /**
     * Shows a loading dialog and POSTs the app version name; success and failure replies go to the
     * anonymous listener below, while network errors go to this fragment's onErrorResponse.
     */
    protected void makeCheckUpdatedVersionAPiCall() {
        showLoadingDialog(mActivity, getString(R.string.loading));
        StringRequest postReq = new StringRequest(Request.Method.POST,
                WebServiceConstants.CHECK_APP_UPDATE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();

                        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));

                        // Only a response that passes ValidationUtils.validateObject is parsed;
                        // any other response shows the generic error message.
                        if (ValidationUtils.validateObject(response)) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The status is compared ignoring case; a missing status gives ""
                                // and falls to the else branch, which shows nothing when there is
                                // no "msg".
                                if (obj.optString("status").equalsIgnoreCase("success")) {
                                    handAppUpdateResponse(obj);
                                } else {
                                    if (obj.has("msg")) {
                                        String message = "" + obj.optString("msg");
                                        AlertDialogHelper.showAlertDialog(mActivity, message);
                                    }
                                }

                            } catch (Exception e) {
                                // A body that is not valid JSON, or any exception while handling
                                // it, ends in the generic error message.
                                e.printStackTrace();
                                new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                            }
                        } else {
                            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                        }
                    }
                }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Parameters are built when Volley prepares the request body, using the current
                // version name.
                return PostParameters.setCheckAppUpdateParams(mActivity, CommonUtils.getVersionName(mActivity));
            }
        };
        // add the request object to the queue to be executed
        AppController.getInstance().addToRequestQueue(postReq, ID_CHECK_APP_UPDATES);

    }

    /**
     * Applies the update-check reply: it shows each activation link only when the flag is true and
     * this screen was not opened from an activation code, with the link text rendered from HTML.
     */
    private void handAppUpdateResponse(JSONObject obj) {
        SignInWithEmailFragmentViewHolder temp = getFragmentViewHolder();
        if (isFromActivationCode == false) {
            // A missing or false "show_ccp" hides the classroom link.
            if (obj.has("show_ccp") && obj.optBoolean("show_ccp") == true){
                temp.classRoomActivation.setVisibility(View.VISIBLE);
                temp.classRoomActivation.setText(Html.fromHtml(obj.optString("ccp_text")));
            }else{
                temp.classRoomActivation.setVisibility(View.GONE);
            }

            if (obj.has("show_tallentex") && obj.optBoolean("show_tallentex") == true){
                temp.tallentexActivation.setVisibility(View.VISIBLE);
                temp.tallentexActivation.setText(Html.fromHtml(obj.optString("tallentex_text")));
            }else{
                temp.tallentexActivation.setVisibility(View.GONE);
            }

        }else{
            temp.classRoomActivation.setVisibility(View.GONE);
            temp.tallentexActivation.setVisibility(View.GONE);
        }
        // The update dialog appears only when opened from the splash and the server reports an
        // update; "isUpdateRequired" is passed to the dialog unchanged.
        if (isAskToUpdateApp && obj.optBoolean("isUpdateAvailable")) {
            AlertDialogHelper.showAppUpdateDialog(mActivity,obj.optString("appUpdateTitle"),obj.optString("appUpdateMessage"),obj.optBoolean("isUpdateRequired"),new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog,int which){
            }
        });

        }
    }


    /**
     * getParams reads both fields when Volley builds the body, not when the button is pressed, so
     * later edits before sending are included.
     */
    private void makeLoginAPIRequest() {
        showLoadingDialog(mActivity, getString(R.string.loading));
        StringRequest InitiateTestRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.GET_LOGIN_TOKEN, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.userSignIn(getFragmentViewHolder().signInEmailIDEditText.getText().toString(), getFragmentViewHolder().signInPwdEditText.getText().toString());
            }
        };

        // add the request object to the queue to be executed
        InitiateTestRequest.setShouldCache(false);
        // A 90-second timeout with 0 retries means the login POST is sent only once.
        InitiateTestRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(InitiateTestRequest, ID_SIGN_UP);
    }

    /**
     * Sends the values from the Google callback; no retry policy is set here, so Volley's default
     * applies.
     */
    private void makeGoogleLoginAPIRequest(final String emailId, final String firstName, final String lastName) {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest postOfflineModeRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.GET_GOOGLE_LOGIN_TOKEN, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.userGoogleSignup(emailId, firstName, lastName);
            }
        };
        postOfflineModeRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postOfflineModeRequest, ID_SIGN_UP_GOGGLE);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every request queued with this fragment as error listener ends here, so the loading
        // dialog is hidden before the error is reported.
        hideLoadingDialog();
        new VolleyResponseErrorHandler(mActivity).handleError(error);
    }


    /**
     * Shared by the email, Google and Facebook login requests; all three go through the same
     * success routing.
     */
    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // the login response carries the auth token, so its body is not logged
        OnlineTestLog.d(" Response handled");

        if (ValidationUtils.validateObject(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optString("status").equalsIgnoreCase("success")) {
                    handleLoginFLow(obj);
                } else {
                    if (obj.has("msg")) {
                        String message = "" + obj.optString("msg");
                        AlertDialogHelper.showAlertDialog(mActivity, message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
            }
        } else {
            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
        }
    }

    /**
     * Saves the session, then picks the next screen from two flags. For example,
     * other_details_required true with mobile_verification_required true opens
     * DetailsAfterSignupFragment with is_mobile_verification_required set to true.
     */
    private void handleLoginFLow(JSONObject obj) {
        //Refresh the device push token
        Intent intent = new Intent(mActivity, RefreshDeviceTokenService.class);
        // Starts the push-token refresh before any preference is written or any screen changes.
        mActivity.startService(intent);
        if (!isSocialLogin) {
            // After a social login the email field may be empty, so the username is stored only
            // for email logins.
            OnlineTestPreferences.putString(mActivity, "username", getFragmentViewHolder().signInEmailIDEditText.getText().toString());
        }
        OnlineTestPreferences.putString(mActivity, "authToken", obj.optString("authToken"));
        boolean otherDetailsRequired = obj.optBoolean("other_details_required", false);
        boolean mobileVerificationRequired = obj.optBoolean("mobile_verification_required", false);
        // The user is marked active only when neither further step is needed.
        if (otherDetailsRequired == false && mobileVerificationRequired == false) {
            //Set is active from here
            OnlineTestPreferences.putBoolean(mActivity, "is_user_activated", true);
        }
        if (otherDetailsRequired) {
            DetailsAfterSignupFragment signupFragment = new DetailsAfterSignupFragment();
            // Arguments are attached only when "info" is a non-empty array; otherwise
            // DetailsAfterSignupFragment gets no bundle.
            if (obj.optJSONArray("info") != null && obj.optJSONArray("info").length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_mobile_verification_required", mobileVerificationRequired);
                bundle.putBoolean("from_activation_code", isFromActivationCode);
                // The JSON array is passed as its string form.
                bundle.putString("update_more_details", "" + obj.optJSONArray("info"));
                //Add Country Wise Mobile Code Here
                if (obj.has("country_wise_mobile_code") && obj.optJSONArray("country_wise_mobile_code") != null && obj.optJSONArray("country_wise_mobile_code").length() > 0) {
                    bundle.putString("countries", "" + obj.optJSONArray("country_wise_mobile_code"));
                    bundle.putBoolean("from_activation_code", isFromActivationCode);
                }
                signupFragment.setArguments(bundle);
            }
            // Each branch pops the back stack before adding the next screen.
            LoginFragment.this.popBackStack(getFragmentManager());
            addToBackStack(mActivity, signupFragment);
        } else if (mobileVerificationRequired) {
            MobileConfirmationFragment mobileConfirmationFragment = new MobileConfirmationFragment();
            // A bundle is attached only when a non-empty country code list is present.
            if (obj.has("country_wise_mobile_code") && obj.optJSONArray("country_wise_mobile_code") != null && obj.optJSONArray("country_wise_mobile_code").length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("countries", "" + obj.optJSONArray("country_wise_mobile_code"));
                bundle.putBoolean("from_activation_code", isFromActivationCode);
                mobileConfirmationFragment.setArguments(bundle);
            }
            LoginFragment.this.popBackStack(getFragmentManager());
            addToBackStack(mActivity, mobileConfirmationFragment);
        } else {
            // With no pending step, an activation-code entry goes to ThirdPartyActivationFragment
            // and any other entry goes to the dashboard.
            BaseMaterialFragment fragment = isFromActivationCode ? new ThirdPartyActivationFragment() : new DashboardFragment();
            LoginFragment.this.popBackStack(getFragmentManager());
            addToBackStack(mActivity, fragment);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing in either field hides the error, but clearing a field does not show it again.
        if (s.length() > 0) {
            getFragmentViewHolder().textViewErrorMessageEmail.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    protected void onGooglePlusConnectionSuccess(String emailID, String fullName, String url) {
        // Passes the three values from the Google callback straight into the request parameters.
        makeGoogleLoginAPIRequest(emailID, fullName, url);
    }

    @Override
    protected void onGooglePlusConnectionFail(boolean connectionResult, String errorMessage) {

    }

    @Override
    protected void onFacebookConnectionSuccess(String emailID,
                                               String userId, String fullName, String url, String male) {
        facebookId = userId;
        emailId = emailID;
        // The Facebook callback may arrive after the fragment is detached; in that case no request
        // is sent.
        if (mActivity != null && isAdded())
            makefacebookLoginAPIRequest(emailId, facebookId, fullName, url, male);
    }

    @Override
    protected void onFacebookConnectionFail(boolean connectionResult, String errorMessage) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a FragmentActivity, otherwise this cast throws.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * No form state is restored here.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder holder, Bundle savedInstanceState) {

    }

    /**
     * No form state is saved here.
     */
    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder holder, Bundle outState) {

    }

    /**
     * Sends the Facebook profile values; like the Google request, it keeps Volley's default retry
     * policy.
     */
    private void makefacebookLoginAPIRequest(final String emailID,
                                             final String userId, final String fullName, final String url, final String male) {
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        StringRequest postOfflineModeRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.GET_FACEBOOK_LOGIN_TOKEN, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.userFacebookSignup(emailID, userId, fullName, url, male);

            }
        };
        postOfflineModeRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(postOfflineModeRequest, ID_SIGN_UP_FACEBOOK);

    }


    @Override
    public SignInWithEmailFragmentViewHolder getFragmentViewHolder() {
        // Narrows the base holder type so callers get the login fields without casting.
        return (SignInWithEmailFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    protected void fbDialogDismiss() {

    }

    /**
     * Looks up each login screen view once by id when the fragment view is created.
     */
    public class SignInWithEmailFragmentViewHolder extends BaseFragmentViewHolder {
        protected DrawShadowFrameLayout toolbar;
        private RelativeLayout facebookTextView;
        private RelativeLayout googleTextView;
        private TextView takeTourBtnCardView;
        protected TextView textViewErrorMessageEmail;
        protected EditText signInEmailIDEditText;
        protected EditText signInPwdEditText;
        protected TextView btn_proceed;
        protected ImageView mChkShowPwd;
        private TextView registeredText;
        private TextView classRoomActivation;
        private TextView tallentexActivation;
        protected TextView forgetPasswordTextView;

        public SignInWithEmailFragmentViewHolder(View baseContainer) {
            super(baseContainer);
            facebookTextView = (RelativeLayout) getViewById(R.id.facebookTextView);
            googleTextView = (RelativeLayout) getViewById(R.id.googleTextView);
            takeTourBtnCardView = (TextView) getViewById(R.id.takeTourBtnCardView);
            textViewErrorMessageEmail = (TextView) getViewById(R.id.textViewErrorMessageEmail);
            signInEmailIDEditText = (EditText) getViewById(R.id.signInEmailIDEditText);
            // The field is typed as EditText, but the view with this id must be an OTEditText for
            // the cast to work.
            signInPwdEditText = (OTEditText) getViewById(R.id.signInPasswordEditText);
            btn_proceed = (TextView) getViewById(R.id.btn_proceed);
            mChkShowPwd = (ImageView) getViewById(R.id.chkHidePwd);
            registeredText = (TextView) getViewById(R.id.registeredText);
            classRoomActivation = (TextView) getViewById(R.id.classroom_activation);
            tallentexActivation = (TextView) getViewById(R.id.tallentex_activation);
            // The view with this id must be an OTTextView for this cast to work.
            forgetPasswordTextView = (OTTextView) getViewById(R.id.forgetPasswordTextView);
        }
    }

    /**
     * Opens the tour as a dialog fragment with the tag "Take Tour" on this fragment's manager.
     */
    private void showIntroSliderDialog() {
        FragmentManager fm = getFragmentManager();
        TakeATourFragment tourFragment = TakeATourFragment.newInstance();
        tourFragment.show(fm, "Take Tour");
    }
}
