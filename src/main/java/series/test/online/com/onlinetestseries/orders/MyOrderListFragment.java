/*
 * Shows a list of orders. Once the fragment's view holder exists, it posts a request to
 * GET_USER_ORDER_STORE_DATA, and the fragment itself receives the Volley success and error
 * callbacks. A successful body is parsed into MyOrdersItem objects that feed a new
 * MyOrderItemAdapter, whose link callback opens the link in a browser activity; an empty list
 * shows a no-orders card instead. The same response decides whether a document-upload notice is
 * shown above the list. Taps on that notice, the no-orders card and the chat button open the
 * upload-documents screen, the store listing and support chat.
 */
package series.test.online.com.onlinetestseries.orders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.constant.Constants;
import series.test.online.com.onlinetestseries.store.EduStoreListingFragment;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class MyOrderListFragment extends BaseMaterialFragment implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener {

    /**
     * Tag under which the request is queued in AppController; every call made by this fragment
     * uses this one name.
     */
    private static final String ID_MY_ORDER_LIST = "my_order_list";
    /**
     * Replaced by a new list on each parse. The adapter built from it holds this same list.
     */
    ArrayList<MyOrdersItem> arraylist;
    private LayoutInflater inflater;
    private LinkedHashMap<String, String> languageMap;
    private FragmentActivity mActivity;
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    MyOrderItemAdapter adapter;
    private int selectedPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        String title = getResources().getString(R.string.my_orders);
        setTitle(title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws. mActivity is then used for
        // dialogs, request parameters, analytics and fragment transactions.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Left empty, as is the save method below, so no state is kept; the list comes only from the
     * request.
     */
    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder baseFragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder baseFragmentViewHolder, Bundle outState) {

    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new MyOrderListFragmentViewHolder(view);
    }

    @Override
    public MyOrderListFragmentViewHolder getFragmentViewHolder() {
        // The cast holds because createFragmentViewHolder returns a MyOrderListFragmentViewHolder.
        return (MyOrderListFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_my_order_list;
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder holder, @Nullable Bundle saveInstanceState) {
        super.onFragmentViewHolderCreated(holder, saveInstanceState);
        MyOrderListFragmentViewHolder orderListViewHolder = getFragmentViewHolder();
        orderListViewHolder.viewNoTest.setOnClickListener(this);
        orderListViewHolder.updateTextNotification.setOnClickListener(this);
        orderListViewHolder.fabChat.setOnClickListener(this);
        // Click listeners are attached before the request, so the buttons respond while the list
        // is loading. A new request is sent each time a view holder is created.
        makeMyOrderListAPICall();
    }

    private void makeMyOrderListAPICall() {

        // Both onResponse and onErrorResponse hide this dialog before doing anything else.
        showLoadingDialog(mActivity, getString(R.string.loading));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.GET_USER_ORDER_STORE_DATA, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form fields are built by PostParameters.setDashboardParams when Volley asks
                // for them at send time.
                return PostParameters.setDashboardParams(mActivity);
            }
        };

        // Caching is off, so each request goes to the server instead of reusing an earlier body.
        stringRequest.setShouldCache(false);
        // A 90 * 1000 = 90000 ms timeout with 0 retries and a 1.0 multiplier means one attempt
        // that waits up to 90 seconds before onErrorResponse runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90 * 1000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, ID_MY_ORDER_LIST);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        hideLoadingDialog();

        VolleyResponseErrorHandler volleyResponseErrorHandler =
                new VolleyResponseErrorHandler(mActivity);

        volleyResponseErrorHandler.handleError(volleyError);
    }

    @Override
    public void onResponse(String response) {
        // The dialog is hidden before parsing, so a JSON error still leaves the screen usable,
        // and an error message is shown for it.
        hideLoadingDialog();
        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));

        // Only a body that passes ValidationUtils.validateObject is parsed. Any other body gets
        // the generic error_msg.
        if (ValidationUtils.validateObject(response)) {

            try {
                JSONObject jsonObject = new JSONObject(response);

                // If validateVolleyResponse rejects the object, nothing further happens here.
                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {

                    // Status matching ignores case. "success" fills the list and "error" shows the
                    // server's msg. Any other status leaves the screen as it was, with only the
                    // loading dialog hidden.
                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        parseListingData(jsonObject1);
                    } else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
                        VolleyResponseErrorHandler volleyResponseErrorHandler =
                                new VolleyResponseErrorHandler(mActivity);

                        volleyResponseErrorHandler.handleErrorMessage(jsonObject.optString("msg"));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                VolleyResponseErrorHandler volleyResponseErrorHandler =
                        new VolleyResponseErrorHandler(mActivity);

                volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg));
            }
        } else {
            VolleyResponseErrorHandler volleyResponseErrorHandler =
                    new VolleyResponseErrorHandler(mActivity);

            volleyResponseErrorHandler.handleErrorMessage(getString(R.string.error_msg));
        }
    }

    public static class MyOrderListFragmentViewHolder extends BaseFragmentViewHolder {
        /**
         * This field initializer runs right after super(rootView) returns, so getViewById can
         * already find the RecyclerView. The constructor body then sets its layout manager.
         */
        private RecyclerView recyclerView = (RecyclerView) getViewById(R.id.ordersRecycleView);
        private CardView viewNoTest;
        TextView updateTextNotification;
        private FloatingActionButton fabChat;

        public MyOrderListFragmentViewHolder(View rootView) {
            super(rootView);
            LinearLayoutManager llm = new LinearLayoutManager(getRootView().getContext());
            recyclerView.setLayoutManager(llm);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            viewNoTest = (CardView) getViewById(R.id.viewNoOrders);
            updateTextNotification = (TextView) getViewById(R.id.upload_doc_notification);
            fabChat = (FloatingActionButton) getViewById(R.id.fab_chat);
        }
    }

    @Override
    public void onClick(View view) {
        // The notice's tag stored under the orderListObj key is cast to JSONObject; a tag of any
        // other type throws ClassCastException.
        if (view.getId() == R.id.upload_doc_notification) {
            UploadDocumentsFragment uploadDocFrag = new UploadDocumentsFragment();
            uploadDocFrag.setOrderJsonObj((JSONObject) view.getTag(R.id.orderListObj));
            CommonUtils.addFragment(uploadDocFrag, mActivity);
        } else if (view.getId() == R.id.viewNoOrders) {
            EduStoreListingFragment eduStoreListingFragment = new EduStoreListingFragment();
            // The store listing is added to the back stack, so going back returns to this list.
            addToBackStack(mActivity, eduStoreListingFragment);
        } else if (view.getId() == R.id.fab_chat) {
            CommonUtils.pushCustomEvent(mActivity, "support_button_pressed", "Support Button Pressed");
            CommonUtils.supportChatStart(mActivity);
        }
    }

    /**
     * Runs only from onResponse after a "success" status, when the view holder already exists.
     */
    void parseListingData(JSONObject jsonObject) {
        MyOrderListFragmentViewHolder fragmentViewHolder = getFragmentViewHolder();
        //Show the document upload notification when documents are required
        if (jsonObject.has("is_doc_required") && jsonObject.optBoolean("is_doc_required")) {
            fragmentViewHolder.updateTextNotification.setVisibility(View.VISIBLE);
            fragmentViewHolder.updateTextNotification.setText(jsonObject.optString("doc_required_message"));
        } else {
            fragmentViewHolder.updateTextNotification.setVisibility(View.GONE);
        }

        //Handle Normal flow from here
        if (jsonObject != null && jsonObject.length() > 0) {
            // A new list is built on every parse, so a later response replaces the earlier orders
            // rather than adding to them.
            arraylist = new ArrayList<>();
            //Parsing the Order List
            if (jsonObject.optJSONArray("order_list") != null && jsonObject.optJSONArray("order_list").length() > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("order_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.optJSONObject(i);
                    MyOrdersItem item = new MyOrdersItem(jObj);
                    // i always equals the list's current size, so each item is appended in the
                    // server's order.
                    arraylist.add(i, item);
                }
            }

            //Show the order list and hide the no orders layout
            if (arraylist != null && arraylist.size() > 0) {
                CommonUtils.pushCustomEvent(mActivity, "student_my_orders", "Student My Orders");
                fragmentViewHolder.viewNoTest.setVisibility(View.GONE);
                fragmentViewHolder.recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is created on each parse; the RecyclerView drops the previous one.
                adapter = new MyOrderItemAdapter(getActivity(), arraylist);
                fragmentViewHolder.recyclerView.setAdapter(adapter);
                adapter.SetOnItemClickListener(new MyOrderItemAdapter.OnOrderItemClickListener() {
                    @Override
                    public void onItemClick(View view, String applicationFormLink) {
                        try {
                            // An empty or null link does nothing, so an order whose link is
                            // missing opens no browser.
                            if (TextUtils.isEmpty(applicationFormLink))
                                return;
                            String appFormLink = applicationFormLink;
                            if (!appFormLink.toLowerCase().contains(Constants.HTTPS)
                                    && !appFormLink.trim().toLowerCase().startsWith("http://")) {
                                appFormLink = Constants.HTTPS + appFormLink;
                            }
                            // Only the scheme is normalised; case-sensitive paths and query values
                            // are kept as given.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appFormLink.trim()).normalizeScheme());
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Shown when the response held no orders. Tapping this card opens the store
                // listing through onClick.
                fragmentViewHolder.viewNoTest.setVisibility(View.VISIBLE);
                fragmentViewHolder.recyclerView.setVisibility(View.GONE);
            }
        }
    }

}
