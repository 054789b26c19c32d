/*
 * Takes an activation code from a text field and posts it to the third-party activation service. A
 * success reply shows the server message and replaces this screen with the package list; an error
 * reply shows its message in an alert. A second button leaves for the dashboard instead. When
 * opened with first_time set, onCreate also sends a last-login update whose reply is not read, and
 * the view setup recolors the status bar.
 */
package series.test.online.com.onlinetestseries;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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

import series.test.online.com.onlinetestseries.utils.AlertDialogHelper;
import series.test.online.com.onlinetestseries.utils.DrawShadowFrameLayout;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class ThirdPartyActivationFragment extends BaseMaterialFragment implements View.OnClickListener
        , Response.Listener<String>, Response.ErrorListener {

    /**
     * Queue tags for the two requests this screen sends.
     */
    private final String ID_THIRD_PARTY_ACTIVATE = "third_party_activate";
    private String ID_LAST_UPDATE_API = "last_login_update_api";
    /**
     * True only when the arguments carry first_time as true; it decides whether onCreate sends the
     * last-login update.
     */
    private boolean isFromSplash = false;

    public ThirdPartyActivationFragment() {
        super();
        setTitle("Activate Code");
        setNavigationIcon(-1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("first_time")) {
                isFromSplash = getArguments().getBoolean("first_time", false);
            }
        }
        if (isFromSplash) {
            hitLastLoginUpdate();
        }
    }

    /**
     * Posts the last-login update with empty success and error listeners, so the screen never
     * waits on it or reports its outcome.
     */
    private void hitLastLoginUpdate() {
        StringRequest userLastLoginUpdateRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.UPDATE_USER_LAST_LOGIN,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = PostParameters.lastLoginUpdateParams(getActivity());

                return params;
            }
        };
        userLastLoginUpdateRequest.setShouldCache(false);
        // Volley DefaultRetryPolicy: a 90-second timeout, up to 5 retries, and a backoff
        // multiplier of 1.0, so every attempt gets the same timeout.
        userLastLoginUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 5,
                1.0f));
        AppController.getInstance().addToRequestQueue(userLastLoginUpdateRequest, ID_LAST_UPDATE_API);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder fragViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder fragViewHolder, Bundle outState) {

    }

    /**
     * Dispatches by view id. Activate validates and sends the code; the dashboard button pops the
     * back stack, then adds DashboardFragment with first_time set to false.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_activate) {
            hitThirdPartyActivate();
        } else if (id == R.id.btn_goto_dashboard) {
            popBackStack(getFragmentManager());
            Bundle bundle = new Bundle();
            BaseMaterialFragment fragment = new DashboardFragment();
            bundle.putBoolean("first_time", false);
            fragment.setArguments(bundle);
            addToBackStack(getActivity(), fragment);
        }
    }

    /**
     * An empty code field sets an inline error on the input layout and returns before any loading
     * dialog or request. Otherwise it posts the code, with this fragment receiving both the reply
     * and the error.
     */
    private void hitThirdPartyActivate() {
        final ThirdPartyFragmentViewHolder viewHolder = (ThirdPartyFragmentViewHolder) getFragmentViewHolder();

        if (TextUtils.isEmpty(viewHolder.etActivateCode.getText())) {

            viewHolder.ilActivateCode.setError("Please enter code");
            return;
        }

        showLoadingDialog(getActivity(), getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, WebServiceConstants.GET_THIRD_PARTY_ACTIVATE_API, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The code text is read when Volley builds the body, so the request carries the
                // field's content at send time.
                return PostParameters.thirdPartyActivateParams(getActivity(), viewHolder.etActivateCode.getText().toString());
            }
        };
        request.setShouldCache(false);
        // Zero retries, so a slow activation is attempted once with a 90-second timeout and is not
        // resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                0, 1.0f));
        AppController.getInstance().addToRequestQueue(request, ID_THIRD_PARTY_ACTIVATE);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder fragViewHolder, @Nullable Bundle savedInstanceState) {
        ThirdPartyFragmentViewHolder viewHolder = (ThirdPartyFragmentViewHolder) fragViewHolder;
        viewHolder.btnActivate.setOnClickListener(this);
        viewHolder.btnGoDashboard.setOnClickListener(this);

        // FLAG_TRANSLUCENT_STATUS must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to take effect. The color call itself exists only from Lollipop, hence
        // the version check.
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.dark_theme));
        }
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new ThirdPartyFragmentViewHolder(view);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_third_party_activation;
    }

    /**
     * Dismisses the loading dialog and passes the Volley error to the shared error handler.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(getActivity());
        errorHandler.handleError(error);
    }

    /**
     * Dismisses the loading dialog first. An invalid response string or text that is not JSON both
     * end in the generic error message, while parsed JSON must pass the shared validation before
     * handleResponse runs.
     */
    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject json = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(json, getActivity())) {
                    handleResponse(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new VolleyResponseErrorHandler(getActivity()).handleErrorMessage(getString(R.string.error_msg));
            }

        } else {
            new VolleyResponseErrorHandler(getActivity()).handleErrorMessage(getString(R.string.error_msg));
        }
    }

    /**
     * A status of success (any case) shows msg as a long toast, pops the back stack, and adds
     * MyPackagePagerFragment with the activation flags. A status of error shows msg in an alert.
     * Any other status does nothing.
     */
    private void handleResponse(JSONObject json) {
        if (json.optString("status").equalsIgnoreCase("success")) {
            Toast.makeText(getActivity(), json.optString("msg"), Toast.LENGTH_LONG).show();
            popBackStack(getFragmentManager());
            MyPackagePagerFragment myPackageFragment = new MyPackagePagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("clickedActionMode", 1);
            bundle.putBoolean("tallentex", false);
            bundle.putBoolean("from_activation_code", true);
            myPackageFragment.setArguments(bundle);
            addToBackStack(getActivity(), myPackageFragment);
        } else if (json.optString("status").equalsIgnoreCase("error")) {
            AlertDialogHelper.showAlertDialog(getActivity(), json.optString("msg"));
        }

    }

    /**
     * Holds the code field, its input layout used for the empty-code error, and the two buttons
     * that onFragmentViewHolderCreated wires to onClick.
     */
    public class ThirdPartyFragmentViewHolder extends BaseFragmentViewHolder {
        protected EditText etActivateCode;
        private TextInputLayout ilActivateCode;
        protected Button btnActivate;
        protected Button btnGoDashboard;
        protected DrawShadowFrameLayout toolbar;

        public ThirdPartyFragmentViewHolder(View view) {
            super(view);
            etActivateCode = getViewById(R.id.etActivationCode);
            ilActivateCode = getViewById(R.id.il_activation_code);
            btnActivate = getViewById(R.id.btn_activate);
            btnGoDashboard = getViewById(R.id.btn_goto_dashboard);
        }
    }
}
