/*
 * Shows a store of packages grouped by category and lets the user filter by category, add packages
 * to a cart, swap one cart package for another, and go to checkout. Once the view holder exists,
 * one POST fetches the store data. onResponse passes it to parseListingData, which loads the cart
 * id set, builds a flat list of category headers and EduStoreData rows through getStoreLisData,
 * and binds a new EduStoreViewAdapter. The adapter reports taps through the CheckoutCallback
 * methods, which call two cart endpoints; their responses update mCartAddedIdSet, the stored cart
 * count and the affected row. The filter dialog returns its choice through onDismiss, which
 * rebuilds the list from the kept categoryWisePackageList.
 */
package series.test.online.com.onlinetestseries.store;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.fragmentinterface.CheckoutCallback;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.utils.fabmenu.FloatingActionButton;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * This fragment is the Volley success listener for the store request and the error listener for
 * all three requests it sends. It is also the dismiss listener for the filter dialog and the
 * CheckoutCallback for the adapter.
 */
public class EduStoreListingFragment
        extends BaseMaterialFragment
        implements Response.Listener<String>,
        Response.ErrorListener,
        View.OnClickListener,
        BaseMaterialFragment.OnFragmentDialogDismissListener, CheckoutCallback {
    /**
     * Stays null until the first successful store response; the cart handlers and onDismiss call
     * methods on it.
     */
    private EduStoreViewAdapter adapter;
    private JSONObject cart_detailsObj;
    private FragmentActivity mActivity;
    private static final String ID_EDU_STORE_LISTING_API = "edu_store_list";
    /**
     * Keeps insertion order, so onDismiss emits categories in the order the dialog returns them.
     * onOptionsItemSelected hands this same set to the dialog when it opens.
     */
    private LinkedHashSet<String> selectedFilterValues = new LinkedHashSet<>();
    /**
     * A mixed list: String entries are category headers, and EduStoreData entries are the products
     * under the header before them. For example, category A with two products and B with one gives
     * ["A", a1, a2, "B", b1]. Positions passed in from the adapter index into this list.
     */
    ArrayList<Object> storeListingData = new ArrayList<>();
    /**
     * parseListingData points this at the same list object storeListingData holds at that moment.
     * onDismiss later assigns a new list to storeListingData, after which the two differ.
     */
    ArrayList<Object> storeListingOriginalData = new ArrayList<>();
    /**
     * Category names from the response's category_list. If a later response lacks that array, the
     * earlier names are kept.
     */
    ArrayList<String> categoryList = new ArrayList<>();
    private static final String CART_ADD_REMOVE_ID = "cart_add_remove_id";
    /**
     * Package ids currently in the server cart. parseListingData replaces its contents entirely,
     * hitAddRemoveCartApi only adds to it, and callRemoveAndAddApi removes the swapped-out id
     * before adding. After each change, its size is saved to preferences as the cart count.
     */
    private HashSet<String> mCartAddedIdSet = new HashSet<>();
    StringBuilder ids;
    /**
     * callCheckout sets this to true and callAddToCart sets it to false. The single-add response
     * reads it to decide whether to open checkout.
     */
    boolean isFromBuy = false;
    /**
     * Raw categories from the last store response, kept so onDismiss can rebuild the list without
     * another request.
     */
    JSONArray categoryWisePackageList;

    public EduStoreListingFragment() {
        setTitle("EduStore");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate in the fragment lifecycle, so mActivity is already set
        // here.
        CommonUtils.pushCustomEvent(mActivity, "student_edustore", "Student  Edu Store");
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    protected boolean isShowFilterMenu() {
        return true;
    }


    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new EduStoreListFragmentViewHolder(view);
    }

    @Override
    public EduStoreListFragmentViewHolder getFragmentViewHolder() {
        return (EduStoreListFragmentViewHolder) super.getFragmentViewHolder();
    }

    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder viewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
        getFragmentViewHolder().fabChat.setOnClickListener(this);
        makeEduStoreAPICall();
        // The request above is asynchronous. The filter set is cleared just after the request is
        // queued, so any earlier selection is dropped before the new list arrives.
        selectedFilterValues.clear();
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_edu_store;
    }

    private void makeEduStoreAPICall() {
        // Hidden again in onResponse or onErrorResponse, whichever Volley calls.
        showLoadingDialog(mActivity, getString(R.string.loading));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.GET_USER_EDU_STORE_DATA, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields are built by PostParameters.setDashboardParams when Volley sends the
                // request, not when it is created.
                return PostParameters.setDashboardParams(mActivity);
            }
        };
        stringRequest.setShouldCache(false);
        // A 90 000 ms timeout with zero retries means the request is sent once and fails after 90
        // s without a reply. With caching off, each load fetches fresh data.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, ID_EDU_STORE_LISTING_API);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // This is the shared error path. The two cart requests also pass this fragment as their
        // error listener, so their failures end here too.
        hideLoadingDialog();
        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
        errorHandler.handleError(volleyError);
    }

    @Override
    public void onResponse(String response) {
        hideLoadingDialog();
        OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
        // An empty or invalid body skips parsing and shows the generic error message instead.
        if (ValidationUtils.validateObject(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a response accepted by validateVolleyResponse is examined. A status other
                // than success or error is ignored with no message.
                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                        parseListingData(new JSONObject(response));
                    } else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
                        VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
                        errorHandler.handleErrorMessage(jsonObject.optString("msg"));

                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the listing stays as it was and the user sees no
                // message.
                e.printStackTrace();
            }
        } else
            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
    }

    @Override
    public void onClick(View view) {
        // Only the chat button is registered with this listener, in onFragmentViewHolderCreated.
        if (view.getId() == R.id.fab_chat) {
            CommonUtils.pushCustomEvent(mActivity, "support_button_pressed", "Support Button Pressed");
            CommonUtils.supportChatStart(mActivity);
        }
    }


    @Override
    public void onDismiss(BaseMaterialFragment fragment) {
        // Only EduStoreFilterFragment registers this fragment as its dismiss listener, which is
        // what makes this cast hold.
        EduStoreFilterFragment dialogFragment = (EduStoreFilterFragment) fragment;
        if (dialogFragment != null) {
            // The dialog's selection; it started from the current set passed in by
            // onOptionsItemSelected.
            selectedFilterValues = dialogFragment.getSelectedValues();
            // getStoreLisData appends to this field, so a fresh list is needed before either loop
            // runs.
            storeListingData = new ArrayList<>();
            if (selectedFilterValues != null && selectedFilterValues.size() > 0) {
                // The outer loop follows the selection order and the inner loop scans the
                // categories, matching names while ignoring case. For example, a selection of
                // ["Maths","Physics"] emits the Maths header and products first, then Physics,
                // whatever order the server used.
                for (String selectedVal : selectedFilterValues) {
                    for (int i = 0; i < categoryWisePackageList.length(); i++) {
                        JSONObject categoryObject = categoryWisePackageList.optJSONObject(i);
                        if (selectedVal.equalsIgnoreCase(categoryObject.optString(
                                "category"))) {
                            getStoreLisData(categoryWisePackageList.optJSONObject(i));

                        }
                    }


                }

            } else {
                // With no selection, every category is shown in server order, the same as the
                // first load.
                for (int i = 0; i < categoryWisePackageList.length(); i++) {
                    getStoreLisData(categoryWisePackageList.optJSONObject(i));
                }

            }
            // An empty result leaves the adapter's previous rows on screen.
            if ((storeListingData != null) && (storeListingData.size() > 0)) {
                adapter.setStoreListingData(storeListingData);
            }
        }
    }

    @Override
    public void callCheckout(String id, int position, boolean isLeafVisible, EduStoreData data) {
        isFromBuy = true;
        // If the package is already in the cart, or the adapter reports one of its leaf packages
        // as shown, checkout opens at once with the current cart. Otherwise the package is added
        // first, and the add response opens checkout.
        if (mCartAddedIdSet.contains(id) || isLeafVisible) {
            CheckoutFragment checkoutFragment = new CheckoutFragment();
            checkoutFragment.setCartItemsList(mCartAddedIdSet);
            addToBackStack(mActivity, checkoutFragment);
        } else {
            hitAddRemoveCartApi(id, "Pending", position, data);
        }

    }


    @Override
    public void callAddToCart(String id, int position, EduStoreData data) {

        isFromBuy = false;
        // A repeated add is refused locally, without a request.
        if (mCartAddedIdSet.contains(id)) {
            Toast.makeText(getActivity(), "Package already added in your cart.", Toast.LENGTH_SHORT).show();
        } else {
            // "Pending" is the action value sent for an add.
            hitAddRemoveCartApi(id, "Pending", position, data);
        }

    }

    @Override
    public void callDeleteItemFromCart(String id, EduStoreData data) {



    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void callRemoveAndAdd(String addedIdInCart, String idNeedToAdd, int currentSelectedPos, boolean isBuyClick) {

        // isBuyClick becomes the isFromBuy parameter of callRemoveAndAddApi. That parameter
        // shadows the field, so this path neither reads nor sets the field.
        callRemoveAndAddApi(addedIdInCart, idNeedToAdd, currentSelectedPos, isBuyClick);


    }

    /**
     * Swaps cart contents in one request: addedIdInCart is sent as the package to remove and
     * idNeedToAdd as the one to add. On success, the removed id is dropped locally before the cart
     * ids from the response are merged in.
     */
    private void callRemoveAndAddApi(final String addedIdInCart, final String idNeedToAdd, final int currentSelectedPos, final boolean isFromBuy) {

        showLoadingDialog(mActivity, getString(R.string.loading));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.ADD_AND_REMOVE_CART_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                if (ValidationUtils.validateObject(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                            if (jsonObject.optString("status").equalsIgnoreCase("success")) {

                                // This is removed before the merge, so if the server still lists
                                // the id, the merge puts it back.
                                mCartAddedIdSet.remove(addedIdInCart);
                                JSONArray jsonArray = jsonObject.optJSONArray("cart_package_ids");

                                for (int index = 0; index < jsonArray.length(); index++) {
                                    mCartAddedIdSet.add(jsonArray.optString(index));
                                }
                                OnlineTestPreferences.updateCartCount(mActivity, mCartAddedIdSet.size());
                                // The position comes from the adapter and must point to an
                                // EduStoreData row in storeListingData, not to a String header.
                                final EduStoreData data = storeListingData.size() > currentSelectedPos ? (EduStoreData) storeListingData.get(currentSelectedPos) : null;
                                if (storeListingData.size() > currentSelectedPos) {
                                    // The row is marked only if the swapped-in id is actually in
                                    // the cart after the merge.
                                    if (mCartAddedIdSet.contains(idNeedToAdd)) {
                                        data.setAddedToCart(true);
                                        storeListingData.set(currentSelectedPos, data);
                                        adapter.setStoreListingData(storeListingData);
                                    }

                                }


                                // A product can be in the cart through one of its leaf packages.
                                // The first match in getLeafPackages order supplies the leaf name,
                                // id and syllabus path shown on the row.
                                LeafPackage leafPackage = data != null ? isWrapperLeafAddedInCart(mCartAddedIdSet, data.getLeafPackages()) : null;


                                if (storeListingData.size() > currentSelectedPos) {
                                    if (leafPackage != null) {
                                        data.setAddedToCart(true);
                                        data.setLeafAddedToCart(true);
                                        data.setLeafProductName(leafPackage.getPackageSortName());
                                        data.setLeafProductId(leafPackage.getId());
                                        data.setSyllabusPdfPath(leafPackage.getCourseSyllabus());
                                        storeListingData.set(currentSelectedPos, data);
                                        adapter.setStoreListingData(storeListingData);
                                    }

                                }

                                // There are three outcomes. A buy tap with the package now in the
                                // cart opens checkout. If the package is still missing from the
                                // cart, the server msg goes through the error handler even though
                                // the status was success. Otherwise the msg is shown as a toast.
                                if (isFromBuy && mCartAddedIdSet.contains(idNeedToAdd)) {
                                    CheckoutFragment checkoutFragment = new CheckoutFragment();
                                    checkoutFragment.setCartItemsList(mCartAddedIdSet);
                                    addToBackStack(mActivity, checkoutFragment);
                                } else if (!mCartAddedIdSet.contains(idNeedToAdd)) {
                                    VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
                                    errorHandler.handleErrorMessage(jsonObject.optString("msg"));
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A non-success status shows the server msg as a toast and leaves
                                // the cart set unchanged.
                                Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                    }
                }
            }
        }, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Parameters are built when the request is sent, from the final arguments this
                // anonymous class captured.
                return PostParameters.setAddAndRemoveCartApiParams(mActivity, addedIdInCart, idNeedToAdd);
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Both cart requests are queued under the same CART_ADD_REMOVE_ID tag.
        AppController.getInstance().addToRequestQueue(stringRequest, CART_ADD_REMOVE_ID);

    }

    private HashSet<String> getDataForCheckout() {

        HashSet<String> set = mCartAddedIdSet;
        OnlineTestPreferences.updateCartCount(mActivity, set.size());
        Log.e("getDataForCheckout", "" + set.size());

        return set;
    }

    /**
     * Builds the screen state from a successful store response. Cart ids are loaded before the
     * categories are walked, because getStoreLisData marks rows from mCartAddedIdSet. Each call
     * creates a new adapter and attaches it.
     */
    void parseListingData(JSONObject responseObj) {
        EduStoreListFragmentViewHolder viewHolder = getFragmentViewHolder();
        storeListingData = new ArrayList<>();

        categoryWisePackageList = responseObj.optJSONArray("categoryWisePackageList");
        JSONArray jsonArray = responseObj.optJSONArray("cart_package_ids");
        // Cleared first, so the set mirrors exactly the server's cart_package_ids.
        mCartAddedIdSet.clear();
        for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
            mCartAddedIdSet.add(jsonArray.optString(index));
        }
        // If the array is missing or empty, only the empty list is bound and nothing is shown.
        if ((categoryWisePackageList != null) && (categoryWisePackageList.length() > 0)) {
            int size = categoryWisePackageList.length();
            for (int index = 0; index < size; index++) {
                getStoreLisData(categoryWisePackageList.optJSONObject(index));
            }
        }

        JSONArray categoryJArray = responseObj.optJSONArray("category_list");
        // categoryList is replaced only when the response has a non-empty array. Otherwise the
        // filter menu keeps the old names, or does nothing on a first load.
        if (categoryJArray != null && categoryJArray.length() > 0) {
            categoryList = new ArrayList<>();
            for (int i = 0; i < categoryJArray.length(); i++) {
                categoryList.add(categoryJArray.optString(i));
            }
        }

        cart_detailsObj = responseObj.optJSONObject("cart_details");
        OnlineTestPreferences.updateCartCount(mActivity, mCartAddedIdSet.size());
        // The adapter receives this fragment as its CheckoutCallback, so its taps reach
        // callCheckout, callAddToCart and callRemoveAndAdd.
        adapter = new EduStoreViewAdapter(mActivity, this);
        adapter.setStoreListingData(storeListingData);
        viewHolder.recyclerView.setAdapter(adapter);
        storeListingOriginalData = storeListingData;
        if (storeListingData != null && storeListingData.size() > 0) {
            // The impression event receives the full mixed list, category headers included.
            CommonUtils.pushProductImpressionEvent(mActivity, storeListingData);
        }
    }


    /**
     * Joins the cart ids with commas and no trailing separator. For example, {"12","7"} gives
     * "12,7" or "7,12", since HashSet order is not defined. An empty cart gives "".
     */
    private String commasSaperatePackageIds() {
        Iterator i = mCartAddedIdSet.iterator();
        StringBuilder id = new StringBuilder();
        String str = "";
        while (i.hasNext()) {
            id.append(str).append(i.next());
            // The separator is empty before the first id and a comma before each one after it.
            str = ",";
        }
        return id.toString();
    }


    /**
     * Adds package id with the given action and sends the cart as it stood before the add. On
     * success, the response's cart ids are merged into mCartAddedIdSet, the row at
     * currentSelectedPos is updated, and the field isFromBuy decides whether checkout opens.
     */
    private void hitAddRemoveCartApi(final String id, final String action, final int currentSelectedPos, final EduStoreData eduStoreData) {
        // Taken before the request is queued, so getParams sends the cart as it was at tap time,
        // not as it is once the response arrives.
        final String tempId = commasSaperatePackageIds();
        showLoadingDialog(mActivity, getString(R.string.loading));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.ADD_OR_REMOVE_CART_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                if (ValidationUtils.validateObject(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                            if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                                // The add-to-cart analytics event fires only for a success status.
                                CommonUtils.pushAddToCartEvent(mActivity, id, eduStoreData);

                                JSONArray jsonArray = jsonObject.optJSONArray("cart_package_ids");

                                // Merge only: ids already in the set stay even if this response no
                                // longer lists them.
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    mCartAddedIdSet.add(jsonArray.optString(index));
                                }
                                OnlineTestPreferences.updateCartCount(mActivity, mCartAddedIdSet.size());
                                final EduStoreData data = storeListingData.size() > currentSelectedPos ? (EduStoreData) storeListingData.get(currentSelectedPos) : null;
                                if (storeListingData.size() > currentSelectedPos) {
                                    if (mCartAddedIdSet.contains(id)) {
                                        data.setAddedToCart(true);
                                        storeListingData.set(currentSelectedPos, data);
                                        adapter.setStoreListingData(storeListingData);
                                    }

                                }

                                LeafPackage leafPackage = data != null ? isWrapperLeafAddedInCart(mCartAddedIdSet, data.getLeafPackages()) : null;

                                if (storeListingData.size() > currentSelectedPos) {
                                    if (leafPackage != null) {
                                        data.setAddedToCart(true);
                                        data.setLeafAddedToCart(true);
                                        data.setLeafProductName(leafPackage.getPackageSortName());
                                        data.setLeafProductId(leafPackage.getId());
                                        data.setSyllabusPdfPath(leafPackage.getCourseSyllabus());
                                        storeListingData.set(currentSelectedPos, data);
                                        adapter.setStoreListingData(storeListingData);
                                    }

                                }
                                // This reads the field isFromBuy, which callCheckout or
                                // callAddToCart set just before this request was queued.
                                if (isFromBuy && mCartAddedIdSet.contains(id)) {

                                    CheckoutFragment checkoutFragment = new CheckoutFragment();
                                    checkoutFragment.setCartItemsList(mCartAddedIdSet);
                                    addToBackStack(mActivity, checkoutFragment);
                                } else if (!mCartAddedIdSet.contains(id)) {
                                    VolleyResponseErrorHandler errorHandler = new VolleyResponseErrorHandler(mActivity);
                                    errorHandler.handleErrorMessage(jsonObject.optString("msg"));
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                    }
                }
            }
        }, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The last two parameters are sent as empty strings.
                return PostParameters.setAddRemoveCartApiParams(mActivity, id, action, tempId.toString(), "", "");
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, CART_ADD_REMOVE_ID);

    }


    // Returns the first leaf package whose id is in the cart, or null.
    private LeafPackage isWrapperLeafAddedInCart(HashSet<String> hashSetData, List<LeafPackage> leafPackageList) {
        for (LeafPackage leafPackage : leafPackageList) {
            // HashSet.contains uses equals, so a leaf id must match a cart id exactly, case
            // included.
            if (hashSetData.contains(leafPackage.getId()))
                return leafPackage;
        }
        return null;
    }

    public static class EduStoreListFragmentViewHolder extends BaseFragmentViewHolder {
        /**
         * Field initializers run right after BaseFragmentViewHolder's constructor returns.
         * getViewById therefore works on the inflated view here, and both fields are set before
         * the constructor body below uses recyclerView.
         */
        private FloatingActionButton fabChat = (FloatingActionButton) getViewById(R.id.fab_chat);
        private RecyclerView recyclerView = (RecyclerView) getViewById(R.id.edu_store_recycler_view);

        public EduStoreListFragmentViewHolder(View itemView) {
            super(itemView);
            // A LinearLayoutManager built from a context only lays out items vertically.
            recyclerView.setLayoutManager(new LinearLayoutManager(getRootView().getContext()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edu_list_filter) {
            // The filter dialog opens only after a response has supplied category names; before
            // that, the tap does nothing here.
            if ((categoryList != null) && (categoryList.size() > 0)) {
                EduStoreFilterFragment filterramFragment = new EduStoreFilterFragment();
                Bundle bundle = new Bundle();
                // Passes the current selection so the dialog opens with the previous choices;
                // onDismiss reads the result back.
                filterramFragment.setSelectedValues(selectedFilterValues);
                bundle.putStringArrayList("category_list", categoryList);
                filterramFragment.setArguments(bundle);
                if (categoryList != null) {
                    // Registers this fragment for the onDismiss callback, where the list is
                    // rebuilt from the chosen categories.
                    filterramFragment.setOnFragmentDialogDismissListener(this);
                    filterramFragment.show(getFragmentManager(), null);
                }

            }
        } else if (item.getItemId() == R.id.cart_menu) {
            // With an empty cart, the cart icon does nothing here.
            if (mCartAddedIdSet != null && mCartAddedIdSet.size() > 0) {
                CheckoutFragment addToCartFragment = new CheckoutFragment();
                addToCartFragment.setCartItemsList(mCartAddedIdSet);
                CommonUtils.pushCustomEvent(mActivity, "purchase_cart_icon_click", "Purchase Cart Icon Click");
                addToBackStack(mActivity, addToCartFragment);
            }
        }
        // Always passes the item to the superclass, even after handling it here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one category header, then one EduStoreData per product, to storeListingData. Rows
     * are marked from mCartAddedIdSet, so that set must be filled first. A category with no
     * products still adds its header.
     */
    private void getStoreLisData(JSONObject wrapperPackageObj) {
        String category = wrapperPackageObj.optString("category");

        storeListingData.add(category);

        JSONArray wrapperArray = wrapperPackageObj.optJSONArray("products");
        if (wrapperArray != null && wrapperArray.length() > 0) {
            int size = wrapperArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject wrapperPackageData = wrapperArray.optJSONObject(i);
                EduStoreData data = new EduStoreData(wrapperPackageData);
                // Marked directly when the product's own test id is in the cart.
                if (mCartAddedIdSet.contains(data.getTestId())) {
                    data.setAddedToCart(true);
                }

                // A product is also marked when one of its leaf packages is in the cart; the first
                // such leaf supplies the id, name and syllabus path.
                LeafPackage leafPackage = isWrapperLeafAddedInCart(mCartAddedIdSet, data.getLeafPackages());

                if (leafPackage != null) {
                    data.setAddedToCart(true);
                    data.setLeafAddedToCart(true);
                    data.setLeafProductId(leafPackage.getId());
                    data.setLeafProductName(leafPackage.getPackageSortName());
                    data.setSyllabusPdfPath(leafPackage.getCourseSyllabus());
                }

                storeListingData.add(data);
            }
        }
    }
}
