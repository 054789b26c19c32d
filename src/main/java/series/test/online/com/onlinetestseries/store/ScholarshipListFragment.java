/*
 * Lists the scholarship and offer codes for a set of packages, and shows their terms on request.
 * onCreate reads the "package_ids" argument, and view setup posts it to the scholarship endpoint
 * while a loading dialog is shown. Both callbacks close that dialog; onResponse parses the JSON
 * and parseListingData builds Scholarship objects for the RecyclerView and keeps the terms text.
 * Tapping the terms link shows that text as HTML in a WebView inside an alert dialog.
 */
package series.test.online.com.onlinetestseries.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class ScholarshipListFragment extends BaseMaterialFragment
        implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener {

    /**
     * Tag under which the request is added to the app-wide queue.
     */
    private static final String ID_SCHOLARSHIP_LISTING_API = "scholarship_list";
    CheckScholarshipAdapter adapter;
    /**
     * Stays null when no arguments bundle is supplied, and is sent as the request parameter at
     * send time.
     */
    String ids;
    /**
     * Stays null until a response is parsed; when the key is missing, optString gives empty text.
     */
    String termsConditionString;
    private FragmentActivity mActivity;
    /**
     * Starts empty, so the adapter always gets a list even when the response carries no codes.
     */
    private ArrayList<Scholarship> setScholarshipList = new ArrayList<>();

    public ScholarshipListFragment() {
        super();
        //Set fragment title
        setTitle("Offer(s) and Scholarship(s)");
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_check_scholarship_list;
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            ids = getArguments().getString("package_ids");
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        this.mActivity = (FragmentActivity) ac;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        new VolleyResponseErrorHandler(mActivity).handleError(error);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        // The "" + concatenation turns a null response into the text "null" rather than throwing.
        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
        // A response that fails validation or holds malformed JSON shows the generic error and
        // leaves the list as it was.
        if (ValidationUtils.validateObject(response)) {
            try {
                JSONObject responseObject = new JSONObject(response);
                parseListingData(responseObject);
            } catch (JSONException e) {
                e.printStackTrace();
                new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
            }
        } else {
            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
        }
    }

    private void parseListingData(JSONObject jsonObject) {
        // codes_data may be missing from the response; the list is replaced only when a non-empty
        // codes array exists, otherwise the previous list is shown again.
        if (jsonObject.optJSONObject("codes_data") != null && jsonObject.optJSONObject("codes_data").length() > 0) {
            // Example: {"codes_data":{"codes":[{...},{...}]},"terms-and-conditions":"<p>...</p>"}
            // yields two Scholarship objects plus the terms HTML.
            JSONArray jsonArray = jsonObject.optJSONObject("codes_data").optJSONArray("codes");
            if (jsonArray != null && jsonArray.length() > 0) {
                // A new list is built rather than clearing the old one, so the list held by any
                // earlier adapter is left unchanged.
                setScholarshipList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Scholarship scholarship = new Scholarship(jsonArray.optJSONObject(i));
                    setScholarshipList.add(scholarship);
                }
            }
        }
        termsConditionString = jsonObject.optString("terms-and-conditions");
        // A new adapter is set on each response, whether or not the list changed.
        adapter = new CheckScholarshipAdapter(mActivity, setScholarshipList);
        getFragmentViewHolder().recyclerView.setAdapter(adapter);
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new ScholarshipFragmentViewHolder(view);
    }

    @Override
    public ScholarshipFragmentViewHolder getFragmentViewHolder() {
        return (ScholarshipFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, @Nullable Bundle savedInstanceState) {
        // The base class runs first, so that getFragmentViewHolder returns this holder before the
        // click listener is attached.
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        getFragmentViewHolder().termTextView.setOnClickListener(this);
        makeScholarshipAPICall();
    }

    private void makeScholarshipAPICall() {
        showLoadingDialog(mActivity, getString(R.string.loading));
        // The fragment serves as both the success and the error listener, so onResponse or
        // onErrorResponse closes the loading dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServiceConstants.SCHOLARSHIP, ScholarshipListFragment.this, ScholarshipListFragment.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The parameters are built when Volley sends the request, using the ids read in
                // onCreate.
                return PostParameters.setScholarCodeListParams(mActivity, ids);
            }
        };
        // No caching and a 90-second timeout with zero retries, so a slow POST is neither served
        // from cache nor sent again.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, ID_SCHOLARSHIP_LISTING_API);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.termConditionTextView) {
            showTermsConditionWebview();
        }
    }

    void showTermsConditionWebview() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout termsWebLayout = (LinearLayout) inflater.inflate(R.layout.layout_terms_webview, null, false);
        WebView termsWebView = (WebView) termsWebLayout.findViewById(R.id.termsWebView);

        termsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The terms are loaded from the stored string with no base URL and no cache, so each tap
        // shows the text from the latest response.
        termsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        termsWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        final AlertDialog.Builder alertDiaglog = new AlertDialog.Builder(mActivity);
        termsWebView.loadDataWithBaseURL(null, CommonUtils.getFormattedHtmlText(termsConditionString), "text/html", "utf-8", null);
        alertDiaglog.setView(termsWebLayout);
        alertDiaglog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDiaglog.create().show();
    }

    class ScholarshipFragmentViewHolder extends BaseFragmentViewHolder {
        private final RecyclerView recyclerView;
        TextView termTextView;


        public ScholarshipFragmentViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) getViewById(R.id.check_scholarship_recycler_view);
            // The vertical layout manager is set once here; each response replaces only the
            // adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(getRootView().getContext()));

            termTextView = (TextView) getViewById(R.id.termConditionTextView);

        }
    }


}
