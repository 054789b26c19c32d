package series.test.online.com.onlinetestseries;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONObject;

import java.util.Arrays;

import series.test.online.com.onlinetestseries.utils.OnlineTestLog;

/**
 * Base of the screens that offer social login (login and sign-up). googleSignIn() runs the Google
 * account picker and getFacebookAccessToken() the Facebook login; both end in one of the hooks
 * below with the user's e-mail and names, or in the matching fail hook (cancelled or not, with
 * the error text).
 */
public abstract class BaseLoginFragment extends BaseMaterialFragment {

    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private static final String FACEBOOK_FIELDS = "email,first_name,last_name,gender";

    private CallbackManager mCallbackManager;

    /**
     * Google sign-in succeeded: e-mail, first name, last name (empty when Google has none).
     */
    protected abstract void onGooglePlusConnectionSuccess(String emailId, String firstName, String lastName);

    protected abstract void onGooglePlusConnectionFail(boolean isCancelled, String errorMessage);

    /**
     * Facebook login succeeded: e-mail, Facebook user id, first name, last name, gender (empty
     * when the user did not share one).
     */
    protected abstract void onFacebookConnectionSuccess(String email, String facebookId, String firstName, String lastName, String gender);

    protected abstract void onFacebookConnectionFail(boolean isCancelled, String errorMessage);

    /**
     * Called when the Facebook flow is over (profile read, cancelled or failed).
     */
    protected abstract void fbDialogDismiss();

    /**
     * Opens the Google account picker; the result arrives in onActivityResult.
     */
    public void googleSignIn() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        Intent signInIntent = GoogleSignIn.getClient(getActivity(), options).getSignInIntent();
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * Reads the Facebook profile with the current access token, logging in first when there is
     * none (or it has expired).
     */
    public void getFacebookAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            requestFacebookProfile(accessToken);
            return;
        }
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFacebookProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                fbDialogDismiss();
                onFacebookConnectionFail(true, null);
            }

            @Override
            public void onError(FacebookException error) {
                OnlineTestLog.e("Facebook login failed: " + error);
                fbDialogDismiss();
                onFacebookConnectionFail(false, error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    private void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                fbDialogDismiss();
                if (object != null) {
                    onFacebookConnectionSuccess(object.optString("email"), object.optString("id"),
                            object.optString("first_name"), object.optString("last_name"), object.optString("gender"));
                } else {
                    String error = response != null && response.getError() != null ? response.getError().getErrorMessage() : null;
                    onFacebookConnectionFail(false, error);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", FACEBOOK_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                onGooglePlusConnectionSuccess(nonNull(account.getEmail()), nonNull(account.getGivenName()), nonNull(account.getFamilyName()));
            } catch (ApiException e) {
                OnlineTestLog.e("Google sign-in failed: " + e.getStatusCode());
                onGooglePlusConnectionFail(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED, e.getMessage());
            }
        } else if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
