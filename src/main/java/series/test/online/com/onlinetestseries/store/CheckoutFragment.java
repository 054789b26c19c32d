/*
 * Shows the checkout screen for the cart, lets the user apply or reset a discount code, pick INR
 * or USD and a payment mode, and then place the order. When the view holder is ready,
 * getCheckoutInfo posts the cart's package ids; handleResponse stores the returned items in
 * cartItemsListMap and bindDataView fills the list and price views. buildData and setPriceView
 * recompute the totals from that map whenever the currency, the discount map or the cart changes.
 * Removing an item goes through hitAddRemoveCartApi and invalidateViewAfterDeleteItem, and a
 * successful checkout replaces this screen with a PaymentFragment. Every server call is a Volley
 * POST whose failures end in onErrorResponse or VolleyResponseErrorHandler.
 */
package series.test.online.com.onlinetestseries.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.fragmentinterface.CheckoutCallback;
import series.test.online.com.onlinetestseries.model.ProductPrice;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class CheckoutFragment extends BaseMaterialFragment implements View.OnClickListener, Response.ErrorListener, CheckoutCallback {
    /**
     * Request tags for the coupon and checkout calls, passed to addToRequestQueue alongside each
     * request.
     */
    private final String ID_APPLY_COUPON_CODE = "apply_coupon_code";
    private final String ID_CART_CHECKOUT = "cart_checkout";
    /**
     * Payment-mode codes sent to the server; the radio listener in bindDataView picks one of these
     * four from the checked button's label.
     */
    private static final String WALLET = "Wallet";
    private static final String CREDIT_CARD = "CC";
    private static final String DEBIT_CARD = "DC";
    private static final String NET_BANKING = "NB";

    /**
     * Host activity captured in onAttach and used as the Context for dialogs, toasts, request
     * params and error handling.
     */
    private FragmentActivity mActivity;
    /**
     * Cart items keyed by test id, in the order the server listed them; buildData walks this map
     * to build mListItems and the net price.
     */
    LinkedHashMap<String, EduStoreData> cartItemsListMap = new LinkedHashMap<>();
    /**
     * Comma-joined package ids, rebuilt by both getIdsList and buildData; the coupon and checkout
     * requests send whatever it holds when they run.
     */
    private StringBuilder selectedPackageIds = new StringBuilder();
    /**
     * Applied discount entries keyed by package id, filled from a successful coupon response and
     * summed by getDiscountAmount.
     */
    private HashMap<Integer, JSONObject> discountCodeMap = new HashMap<>();

    List<EduStoreData> mListItems = new ArrayList<>();
    /**
     * Package ids sent with the checkout-info request; setCartItemsList can make this the same set
     * object as mCartAddedIdSet.
     */
    HashSet<String> packageIdSet = new HashSet<>();

    /**
     * mTotalPrice is always derived in setPriceView as mNetPrice minus mDiscount.
     */
    private float mNetPrice, mDiscount, mTotalPrice;
    private CheckoutListViewAdapter mCheckoutListViewAdapter;
    /**
     * Chooses which discount field getDiscountAmount reads, so it must be changed before
     * getDiscountAmount is called.
     */
    String mCurrencyType = "INR";
    private String selectedPaymentMode = "";
    private JSONObject cartDiscountObj;
    /**
     * Index into each item's product price list: 0 with INR, 1 with USD, as set by the currency
     * toggles.
     */
    private int selectedCurrency = 0;
    /**
     * Sent as "1" with a cart removal only when the removed id was reported as already bought by a
     * failed checkout, else "0".
     */
    private String purchaseCase = "0";
    private static final String CART_ADD_REMOVE_ID = "cart_add_remove_id";
    StringBuilder ids = new StringBuilder();

    public CheckoutFragment() {
        super();
        setTitle("Checkout");
    }

    /**
     * Ids currently in the cart; commasSaperatePackageIds joins it, and an empty set after a
     * removal closes this screen.
     */
    private HashSet<String> mCartAddedIdSet = new HashSet<>();
    /**
     * Package ids the checkout response listed under send_package_bought_ids; they change
     * purchaseCase for later removals.
     */
    private HashSet<String> mBoughtPackageIdSet = new HashSet<>();

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new CheckoutFragmentViewHolder(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_checkout_screen;
    }

    /**
     * Wires the click listeners, then starts the checkout-info request at once, so the loading
     * dialog shows as soon as the screen opens.
     */
    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder holder, @Nullable Bundle savedState) {
        super.onFragmentViewHolderCreated(holder, savedState);
        CheckoutFragmentViewHolder fragmentViewHolder = (CheckoutFragmentViewHolder) holder;
        fragmentViewHolder.applyCode.setOnClickListener(this);
        fragmentViewHolder.checkScholarshipText.setOnClickListener(this);
        fragmentViewHolder.tvUsd.setOnClickListener(this);
        fragmentViewHolder.tvInr.setOnClickListener(this);
        fragmentViewHolder.rlUploadDoc.setOnClickListener(this);
        getCheckoutInfo();
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder savedStateViewHolder, Bundle bundle) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder savedStateViewHolder, Bundle bundle) {

    }

    /**
     * The cast requires the host to be a FragmentActivity; any other Context throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    /**
     * Holds the views of the checkout layout; the recycler gets a vertical LinearLayoutManager
     * here, before any adapter is attached in bindDataView.
     */
    public static class CheckoutFragmentViewHolder extends BaseFragmentViewHolder {

        private RecyclerView recyclerView;
        private TextView applyCode;
        private EditText couponCodeEditText;
        TextView checkScholarshipText;
        private TextView netPrice, discountPrice, totalPrice, productCount;
        RadioGroup paymentRadioGroup;
        TextView mPurchaseTextView;
        TextView tvInr;
        TextView tvUsd;
        RelativeLayout couponView;
        LinearLayout llNetPrice,llDiscount;
        private RelativeLayout rlUploadDoc;

        public CheckoutFragmentViewHolder(View v) {
            super(v);
            recyclerView = (RecyclerView) getViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getRootView().getContext()));
            applyCode = (TextView) v.findViewById(R.id.applyCode);
            couponCodeEditText = (EditText) v.findViewById(R.id.couponCodeEditText);
            checkScholarshipText = (TextView) v.findViewById(R.id.checkScholarshipText);
            netPrice = (TextView) v.findViewById(R.id.net_price);
            discountPrice = (TextView) v.findViewById(R.id.discount_price);
            totalPrice = (TextView) v.findViewById(R.id.total_amount);
            productCount = (TextView) v.findViewById(R.id.product_count);
            paymentRadioGroup = (RadioGroup) v.findViewById(R.id.payment_rg);
            mPurchaseTextView = (TextView) v.findViewById(R.id.purchase);
            tvInr = (TextView) v.findViewById(R.id.tv_inr);
            tvUsd = (TextView) v.findViewById(R.id.tv_usd);
            couponView = (RelativeLayout) v.findViewById(R.id.couponLayout);
            llDiscount=v.findViewById(R.id.ll_discount);
            llNetPrice=v.findViewById(R.id.ll_net_price);
            rlUploadDoc=v.findViewById(R.id.rl_upload_doc);
        }
    }

    @Override
    public CheckoutFragmentViewHolder getFragmentViewHolder() {
        return (CheckoutFragmentViewHolder) super.getFragmentViewHolder();
    }

    /**
     * A null set is ignored so the existing empty sets stay in place; otherwise both fields point
     * at the same set, so later setPackageIds calls and removals show up in both.
     */
    public void setCartItemsList(HashSet<String> ids) {
        if (ids == null) {
            return;
        }
        mCartAddedIdSet = ids;
        packageIdSet = ids;
    }

    /**
     * Adds to packageIdSet, which after setCartItemsList is the same object as mCartAddedIdSet.
     */
    public void setPackageIds(String pkId) {
        packageIdSet.add(pkId);
    }

    /**
     * Builds the id list for getCheckoutInfo from packageIdSet merged with mCartAddedIdSet, and
     * stores it in selectedPackageIds as a side effect; an empty set gives an empty builder.
     */
    private StringBuilder getIdsList() {
        if (packageIdSet == null) {
            packageIdSet = new HashSet<>();
        }
        // When both fields hold the same set, addAll adds nothing; it only matters when
        // setPackageIds filled a separate set.
        if (mCartAddedIdSet != null && mCartAddedIdSet.size() > 0) {
            packageIdSet.addAll(mCartAddedIdSet);
        }
        selectedPackageIds = new StringBuilder();
        for (String pId : packageIdSet) {
            selectedPackageIds.append(pId).append(",");
        }

        // Drops the trailing comma: ids 12 and 40 give "12,40," and then "12,40" (HashSet order,
        // so it could be "40,12").
        if (selectedPackageIds.length() > 1) {
            selectedPackageIds.deleteCharAt(selectedPackageIds.length() - 1);
        }
        return selectedPackageIds;
    }

    /**
     * Fetches item details and cart settings for the current ids; the response goes to
     * handleResponse only after the body is non-empty, parses as JSON and passes
     * validateVolleyResponse.
     */
    private void getCheckoutInfo() {
        String tag_json_obj = "GET_CHECKOUT_INFO";
        final String strReq = WebServiceConstants.GET_CHECKOUT_INFO;
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        // Post params to be sent to the server
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                strReq, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                // An empty or null body shows the generic error message; a body that is not JSON
                // is only printed and leaves the loading dialog hidden with an unfilled screen.
                if (ValidationUtils.validateObject(response)) {
                    OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
                    try {
                        JSONObject httpResponse = new JSONObject(response);
                        if (ValidationUtils.validateVolleyResponse(httpResponse, mActivity)) {
                            handleResponse(httpResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                new VolleyResponseErrorHandler(mActivity).handleError(error);
            }

        }) {
            // getParams runs when Volley builds the body, so getIdsList reads the id sets at send
            // time rather than when the request was created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.getCheckoutInfo(mActivity, getIdsList().toString());
            }
        };
        jsonObjReq.setShouldCache(false);
        // 90 second timeout and zero retries, so each POST is sent only once.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                tag_json_obj);
    }

    /**
     * Expects a "data" array of items and a "cart_details" object; if either is missing the
     * exception is printed and bindDataView is never reached, leaving the list empty.
     */
    public void handleResponse(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                EduStoreData item = new EduStoreData(jsonObject);
                // Items with the same test id overwrite each other, so the map holds one entry per
                // test id.
                cartItemsListMap.put(item.getTestId(), item);
            }

            cartDiscountObj = response.getJSONObject("cart_details");

            bindDataView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes prices first so mListItems exists before the adapter is given it, then sets up
     * payment selection and decides whether the coupon section shows.
     */
    private void bindDataView() {

        buildData(selectedCurrency);

        mCheckoutListViewAdapter = new CheckoutListViewAdapter(getActivity(), this);
        mCheckoutListViewAdapter.setCartItemStoreListingData(mListItems);
        getFragmentViewHolder().recyclerView.setAdapter(mCheckoutListViewAdapter);
        // Maps the checked button's label, ignoring case, to a payment code; a label matching none
        // of the four strings leaves the previous mode in place.
        getFragmentViewHolder().paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {

                RadioButton radioButton = (RadioButton) group.findViewById(i);
                if (radioButton.getText().toString().equalsIgnoreCase(getString(R.string.credit_card))) {
                    selectedPaymentMode = CREDIT_CARD;
                } else if (radioButton.getText().toString().equalsIgnoreCase(getString(R.string.debit_card))) {
                    selectedPaymentMode = DEBIT_CARD;
                } else if (radioButton.getText().toString().equalsIgnoreCase(getString(R.string.netbanking))) {
                    selectedPaymentMode = NET_BANKING;
                } else if (radioButton.getText().toString().equalsIgnoreCase(getString(R.string.wallet))) {
                    selectedPaymentMode = WALLET;
                }
            }
        });

        getFragmentViewHolder().mPurchaseTextView.setOnClickListener(this);
        // The coupon row and the net and discount rows start hidden and are shown only when
        // cart_details has scholarship_code with show equal to "1", whose label becomes the input
        // hint.
        getFragmentViewHolder().couponView.setVisibility(View.GONE);
        getFragmentViewHolder().llNetPrice.setVisibility(View.GONE);
        getFragmentViewHolder().llDiscount.setVisibility(View.GONE);
        if (cartDiscountObj != null && cartDiscountObj.length() > 0) {
            if (cartDiscountObj.has("scholarship_code") &&
                    cartDiscountObj.optJSONObject("scholarship_code").optString("show")
                            .equalsIgnoreCase("1")) {
                getFragmentViewHolder().couponView.setVisibility(View.VISIBLE);
                getFragmentViewHolder().llNetPrice.setVisibility(View.VISIBLE);
                getFragmentViewHolder().llDiscount.setVisibility(View.VISIBLE);
                getFragmentViewHolder().couponCodeEditText.setHint(cartDiscountObj.
                        optJSONObject("scholarship_code").optString("label"));
            }
        }

    }

    /**
     * Writes the price views from the current fields; for example net 798 and discount 100 show "
     * 798.00" and total "698.00", while the discount uses %s and shows " 100.0".
     */
    private void setPriceView() {
        getFragmentViewHolder().netPrice.setText(String.format(" %.2f", mNetPrice));
        getFragmentViewHolder().discountPrice.setText(String.format(" %s", mDiscount));
        mTotalPrice = mNetPrice - mDiscount;
        getFragmentViewHolder().totalPrice.setText(String.format("%.2f", mTotalPrice));
        getFragmentViewHolder().productCount.setText(String.format("%d Product(s) added", mListItems.size()));

        getFragmentViewHolder().rlUploadDoc.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds mListItems, selectedPackageIds and mNetPrice from cartItemsListMap using the price
     * at the given currency index, then refreshes the price views.
     */
    private void buildData(int currency) {
        mNetPrice = 0.0f;
        try {
            selectedPackageIds = new StringBuilder();
            mListItems = new ArrayList<>();
            for (String testId : cartItemsListMap.keySet()) {
                EduStoreData item = cartItemsListMap.get(testId);

                // Any failure here, such as a missing price entry or a non-numeric MRP, jumps to
                // the catch, leaving mListItems partial and the price views not updated.
                mNetPrice += Float.valueOf(((ProductPrice) item.getProductPrices().get(currency)).getProductMrp());
                mListItems.add(item);
                selectedPackageIds.append(testId).append(",");
            }

            // Same trailing-comma removal as getIdsList: "12,40," becomes "12,40".
            if (selectedPackageIds.length() > 1) {
                selectedPackageIds.deleteCharAt(selectedPackageIds.length() - 1);
            }

            setPriceView();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches clicks on the coupon button, scholarship link, purchase button, upload-doc row
     * and the two currency toggles.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button's text acts as its state: "apply" sends the typed code, "reset"
            // re-enables the input and clears the discount.
            case R.id.applyCode:
                if (getFragmentViewHolder().applyCode.getText().toString().equalsIgnoreCase
                        (getString(R.string.apply))) {
                    if (ValidationUtils.validateObject(getFragmentViewHolder().couponCodeEditText.getText().toString())) {
                        applyCouponCodeRequest();
                    } else {
                        Toast.makeText(mActivity, "Please enter valid code.", Toast.LENGTH_LONG).show();
                    }
                } else if (getFragmentViewHolder().applyCode.getText().toString().equalsIgnoreCase
                        (getString(R.string.reset))) {
                    getFragmentViewHolder().couponCodeEditText.setEnabled(true);
                    getFragmentViewHolder().applyCode.setBackgroundResource(R.drawable.background_rounded_green);
                    resetCouponCode();
                }
                break;
            // Opens the scholarship list with the current cart ids joined by commas.
            case R.id.checkScholarshipText:
                ScholarshipListFragment fragment = new ScholarshipListFragment();
                Bundle arg = new Bundle();
                arg.putString("package_ids", commasSaperatePackageIds());
                fragment.setArguments(arg);
                addToBackStack(mActivity, fragment);
                break;
            case R.id.purchase:
                callPurchaseApiRequest();
                break;
            case R.id.rl_upload_doc:
                showUploadDocInstructionDialog();
                break;
            // Restyles the toggles, sets the currency before recomputing the discount so INR
            // amounts are summed, then rebuilds prices at index 0.
            case R.id.tv_inr:
                getFragmentViewHolder().tvInr.setTextColor(getResources().getColor(R.color.White));
                getFragmentViewHolder().tvUsd.setTextColor(getResources().getColor(R.color.c_unselected_currency_checkout_text));
                getFragmentViewHolder().tvInr.setBackgroundColor(getResources().getColor(R.color.theme_accent));
                getFragmentViewHolder().tvUsd.setBackgroundColor(getResources().getColor(R.color.c_unselected_currency_checkout_background));
                selectedCurrency = 0;
                mCurrencyType = "INR";
                mDiscount = getDiscountAmount();
                buildData(0);
                break;
            // Same steps as the INR toggle, using the USD discount fields and price index 1.
            case R.id.tv_usd:
                getFragmentViewHolder().tvUsd.setTextColor(getResources().getColor(R.color.White));
                getFragmentViewHolder().tvInr.setTextColor(getResources().getColor(R.color.c_unselected_currency_checkout_text));
                getFragmentViewHolder().tvUsd.setBackgroundColor(getResources().getColor(R.color.theme_accent));
                getFragmentViewHolder().tvInr.setBackgroundColor(getResources().getColor(R.color.c_unselected_currency_checkout_background));
                selectedCurrency = 1;
                mCurrencyType = "USD";
                mDiscount = getDiscountAmount();
                buildData(1);
                break;

        }
    }

    /**
     * Only removal is handled from the adapter; the add, checkout and remove-and-add callbacks do
     * nothing on this screen.
     */
    @Override
    public void callDeleteItemFromCart(String testId, EduStoreData storeData) {
        hitAddRemoveCartApi(testId, "Remove", storeData);
    }

    @Override
    public void callAddToCart(String testId, int position, EduStoreData storeData) {
    }

    @Override
    public void callCheckout(String testId, int position, boolean isBuyNow, EduStoreData storeData) {

    }

    @Override
    public void callRemoveAndAdd(String testId, String state, int position, boolean isBuyNow) {

    }

    /**
     * Colors the whole string with the given color resource; used for the dialog title and button
     * labels.
     */
    private Spannable getSpannableString(int cId, String valu) {
        Spannable message = new SpannableString(valu);
        message.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(cId)), 0, valu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return message;
    }

    /**
     * Non-cancelable confirmation shown when checkout returns atmpt-session-error; the message is
     * parsed as HTML.
     */
    private void showSimpleDialog(String title, String message, final String paymentUrl, final String reviewPopup) {
        // build the builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(getSpannableString(R.color.c_alert_title_checkout, title))
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(getSpannableString(R.color.c_alert_ok_cancel_checkout, "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK pops this screen and pushes a PaymentFragment with the given URL, the
                        // review flag and the current item list, the same navigation a successful
                        // checkout takes.
                        BaseMaterialFragment.popBackStack(getFragmentManager());

                        PaymentFragment paymentFragment = new PaymentFragment();
                        paymentFragment.setPaymentUrl(paymentUrl, reviewPopup);
                        paymentFragment.setItemList(mListItems);
                        BaseMaterialFragment.addToBackStack(mActivity, paymentFragment);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getSpannableString(R.color.c_alert_ok_cancel_checkout, "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // create the dialog
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Updates local state after the server confirms a removal: drops the item, closes the screen
     * when the cart is empty, then rechecks coupon visibility, discount and prices.
     */
    private void invalidateViewAfterDeleteItem(String testId) {
        if (cartItemsListMap.containsKey(testId)) {
            cartItemsListMap.remove(testId);
        }

        if (mCartAddedIdSet.contains(testId)) {
            mCartAddedIdSet.remove(testId);
        }
        // popBackStack is only requested here; the rest of the method still runs on the views
        // below.
        if (mCartAddedIdSet.size() == 0) {
            popBackStack(getFragmentManager());
        }

        // The coupon section stays visible only while at least one remaining item reports
        // isDiscountAvailabl.
        boolean isDiscountAvailable = false;
        for (String tstId : cartItemsListMap.keySet()) {
            EduStoreData item = cartItemsListMap.get(tstId);
            if (item.isDiscountAvailabl()) {
                isDiscountAvailable = true;
                break;
            }
        }
        if (isDiscountAvailable) {
            getFragmentViewHolder().couponView.setVisibility(View.VISIBLE);
            getFragmentViewHolder().llNetPrice.setVisibility(View.VISIBLE);
            getFragmentViewHolder().llDiscount.setVisibility(View.VISIBLE);
        } else {
            getFragmentViewHolder().couponView.setVisibility(View.GONE);
            getFragmentViewHolder().llNetPrice.setVisibility(View.GONE);
            getFragmentViewHolder().llDiscount.setVisibility(View.GONE);
        }

        // The discount map is keyed by integer package id, so testId must parse as an integer
        // here; removing an item with an applied discount drops its amount from the total.
        if (discountCodeMap.containsKey(Integer.valueOf(testId))) {
            discountCodeMap.remove(Integer.valueOf(testId));
            mDiscount = getDiscountAmount();
        }

        // buildData creates a new mListItems list, so the adapter has to be given the new list
        // again.
        buildData(selectedCurrency);
        mCheckoutListViewAdapter.setCartItemStoreListingData(mListItems);

    }

    /**
     * Joins mCartAddedIdSet with commas and no trailing comma: {3, 9} gives "3,9" in set order,
     * and an empty set gives "".
     */
    private String commasSaperatePackageIds() {
        String pkIds = "";
        Iterator<String> keys = mCartAddedIdSet.iterator();
        String separator = "";
        StringBuilder builder = new StringBuilder();

        while (keys.hasNext()) {
            builder.append(separator);
            builder.append(keys.next());
            separator = ",";
        }
        pkIds = builder.toString();
        return pkIds;
    }

    /**
     * Sends a cart removal for testId with the ids computed now; on success it merges the server's
     * cart ids, updates the view and shows the server message.
     */
    private void hitAddRemoveCartApi(final String testId, final String state, final EduStoreData storeData) {
        final String pkIds = commasSaperatePackageIds();
        purchaseCase = "0";
        // purchaseCase is a field read later by getParams, so it reflects the most recent call
        // when the body is built.
        if (mBoughtPackageIdSet.contains(testId)) {
            purchaseCase = "1";
        }
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                WebServiceConstants.ADD_OR_REMOVE_CART_API, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (ValidationUtils.validateObject(response)) {
                    try {
                        JSONObject httpResponse = new JSONObject(response);
                        if (ValidationUtils.validateVolleyResponse(httpResponse, mActivity)) {
                            if (httpResponse.optString("status").equalsIgnoreCase("success")) {
                                CommonUtils.pushRmoveFromCartEvent(mActivity, testId, storeData);
                                // The returned ids are merged before
                                // invalidateViewAfterDeleteItem, so the removal of testId and the
                                // empty-cart check work on the merged set.
                                JSONArray packageArray = httpResponse.optJSONArray("cart_package_ids");
                                for (int i = 0; i < packageArray.length(); i++) {
                                    mCartAddedIdSet.add(packageArray.optString(i));
                                }
                                invalidateViewAfterDeleteItem(testId);
                                Toast.makeText(getActivity(), httpResponse.optString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), httpResponse.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }, CheckoutFragment.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.setAddRemoveCartApiParams
                        (mActivity, testId, state, pkIds.toString(), purchaseCase, selectedPaymentMode);
            }
        };
        jsonObjReq.setShouldCache(false);

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                CART_ADD_REMOVE_ID);
    }

    /**
     * Checks that a payment mode was chosen and the cart is not empty before posting the checkout
     * with the ids, the typed code and the mode.
     */
    private void callPurchaseApiRequest() {
        if (TextUtils.isEmpty(selectedPaymentMode)) {
            Toast.makeText(mActivity, "Please select your payment mode.", Toast.LENGTH_LONG).show();
        } else if (selectedPackageIds.length() == 0) {
            Toast.makeText(mActivity, "There is no package(s) added", Toast.LENGTH_LONG).show();
        } else {
            showLoadingDialog(mActivity, getString(R.string.please_wait));
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    WebServiceConstants.CHECKOUT, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    handleCheckoutApiResponse(response);

                }
            }, CheckoutFragment.this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The text in the coupon field is sent as typed, whether or not it was
                    // applied.
                    return PostParameters.checkoutParams(mActivity, selectedPackageIds.toString(),
                            getFragmentViewHolder().couponCodeEditText.getText().toString(), selectedPaymentMode);
                }
            };
            jsonObjReq.setShouldCache(false);

            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq,
                    ID_CART_CHECKOUT);
        }
    }

    /**
     * Handles three statuses: success opens payment, atmpt-session-error asks the user first, and
     * error records bought ids and shows the message.
     */
    private void handleCheckoutApiResponse(String response) {
        hideLoadingDialog();
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject httpResponse = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(httpResponse, mActivity)) {
                    // reviewPopup stays null unless the field equals "yes" ignoring case, in which
                    // case the server's string is passed on as is.
                    String reviewPopup = null;
                    if (!TextUtils.isEmpty(httpResponse.optString("review_popup")) &&
                            httpResponse.optString("review_popup").equalsIgnoreCase("yes")) {
                        reviewPopup = httpResponse.optString("review_popup");
                    }

                    // On success an analytics event is sent for a non-empty cart, then this screen
                    // is replaced by a PaymentFragment on the payment_url.
                    if (httpResponse.optString("status").equalsIgnoreCase("success")) {
                        if (mListItems != null && mListItems.size() > 0) {
                            CommonUtils.pushCheckoutEvent(mActivity, mListItems, selectedPaymentMode);
                        }
                        popBackStack(getFragmentManager());
                        PaymentFragment paymentFragment = new PaymentFragment();
                        paymentFragment.setPaymentUrl(httpResponse.optString("payment_url"), reviewPopup);
                        paymentFragment.setItemList(mListItems);
                        addToBackStack(mActivity, paymentFragment);
                    } else if (httpResponse.optString("status").equalsIgnoreCase("atmpt-session-error")) {
                        showSimpleDialog("Alert !", httpResponse.optString("msg"), httpResponse.optString("payment_url"), reviewPopup);
                    } else if (httpResponse.optString("status").equalsIgnoreCase("error")) {
                        // Ids listed as already bought are kept so later removals of those items
                        // send purchaseCase "1".
                        JSONArray array = httpResponse.optJSONArray("send_package_bought_ids");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                mBoughtPackageIdSet.add(array.optString(i));
                            }
                        }
                        new VolleyResponseErrorHandler(mActivity).handleErrorMessage(httpResponse.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
        }
    }

    /**
     * Clears the discount locally without a server call and restores the Apply label, then
     * refreshes prices at the current net price.
     */
    private void resetCouponCode() {
        mDiscount = 0.0f;
        discountCodeMap.clear();
        getFragmentViewHolder().couponCodeEditText.setText("");
        getFragmentViewHolder().applyCode.setText(getString(R.string.apply));
        setPriceView();
    }

    /**
     * Posts the typed code with the current package ids; the keyboard is hidden before the
     * response is handled.
     */
    private void applyCouponCodeRequest() {
        final String strReq = WebServiceConstants.APPLY_DISCOUNT_CODE;
        showLoadingDialog(mActivity, getString(R.string.please_wait));
        // Post params to be sent to the server
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                strReq, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.hideKeypad(getActivity(),getFragmentViewHolder().couponCodeEditText);
                applyCouponCodeResponse(response);
            }

        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams reads the field when the body is built, which is the same text onClick
                // checked just before.
                return PostParameters.applyDiscountCodeParams(mActivity, selectedPackageIds.toString(),
                    getFragmentViewHolder().couponCodeEditText.getText().toString());
            }
        };
        jsonObjReq.setShouldCache(false);

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                ID_APPLY_COUPON_CODE);
    }

    /**
     * Shared error listener for the removal, checkout and coupon requests: hides the loading
     * dialog and reports the Volley error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        new VolleyResponseErrorHandler(mActivity).handleError(error);
    }

    /**
     * On success stores each discounted package, switches the button to Reset, locks the input and
     * recomputes the total; an error status only shows the message.
     */
    private void applyCouponCodeResponse(String response) {
        hideLoadingDialog();
        if (ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject httpResponse = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(httpResponse, mActivity)) {
                    if (httpResponse.optString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(mActivity, httpResponse.optString("msg"), Toast.LENGTH_LONG).show();

                        // getJSONArray throws when package_discount is missing, which the catch
                        // below prints, leaving the discount unchanged and the button on Apply.
                        JSONArray array = httpResponse.optJSONObject("package_discount_list").getJSONArray("package_discount");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Entries with the same id overwrite, so each package contributes
                                // at most one discount.
                                discountCodeMap.put(obj.getInt("id"), obj);
                            }

                            getFragmentViewHolder().applyCode.setText(getString(R.string.reset));
                            getFragmentViewHolder().applyCode.setBackgroundResource(R.drawable.background_rounded_red);
                            getFragmentViewHolder().couponCodeEditText.setEnabled(false);
                            getFragmentViewHolder().couponCodeEditText.setTextColor(getResources().getColor(R.color.black));
                            // The sum uses the currency selected at this moment; switching
                            // currency later recomputes it from the stored entries.
                            mDiscount = getDiscountAmount();
                            setPriceView();
                        }

                    } else if (httpResponse.optString("status").equalsIgnoreCase("error")) {
                        new VolleyResponseErrorHandler(mActivity).handleErrorMessage(httpResponse.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            new VolleyResponseErrorHandler(mActivity).handleErrorMessage(getString(R.string.error_msg));
        }
    }

    /**
     * Sums one amount per stored package, reading inr_discount_amount when mCurrencyType is INR
     * and usd_discount_amount otherwise; for example 50 and 25 give 75, and an empty map gives 0.
     * It also writes the sum into mDiscount itself.
     */
    private float getDiscountAmount() {
        mDiscount = 0.0f;
        float discountAmount = 0.0f;
        for (Integer packageId : discountCodeMap.keySet()) {
            if (mCurrencyType.equalsIgnoreCase("INR")) {
                discountAmount = Float.valueOf(discountCodeMap.get(packageId).optString("inr_discount_amount"));
            } else {
                discountAmount = Float.valueOf(discountCodeMap.get(packageId).optString("usd_discount_amount"));
            }

            mDiscount += discountAmount;
        }
        return mDiscount;
    }

    /**
     * Despite its name this returns the smallest non-zero deadline among cart items, since 0
     * doubles as "not set yet". Example: deadlines 3, 7, 2 give 2. An empty cart gives 0. Items
     * whose deadline is 0 are skipped.
     */
    private int getNoOfDays() {
        int maxDay = 0;
        for (String id : cartItemsListMap.keySet()) {
            EduStoreData item = cartItemsListMap.get(id);
            if (maxDay == 0) {
                maxDay = item.getDocumentDeadlineDays();
            } else {
                if (item.getDocumentDeadlineDays() != 0 && maxDay > item.getDocumentDeadlineDays()) {
                    maxDay = item.getDocumentDeadlineDays();
                }
            }
        }
        return maxDay;
    }

    /**
     * Shows a bottom-anchored, full-width dialog saying how long after purchase the declaration
     * form must be submitted, using getNoOfDays.
     */
    public void showUploadDocInstructionDialog() {
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_upload_documents_dialog, null, false);
        ImageView imgCloseDialog = (ImageView) contentView.findViewById(R.id.iv_close);
        TextView tv_title = (TextView) contentView.findViewById(R.id.title);
        TextView tv_labelText = (TextView) contentView.findViewById(R.id.upload_doc_lable);

        // The views found above belong to contentView, which replaces the layout set below at the
        // second setContentView, so the text and close listener act on what is shown.
        final Dialog alertDialog = new Dialog(mActivity, R.style.DialogSlideAnim);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.layout_upload_documents_dialog);
        Window mainWindow = alertDialog.getWindow();

        WindowManager.LayoutParams lp = mainWindow.getAttributes();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.gravity = Gravity.BOTTOM;

        // Clears the blur flag and pins the window to the bottom; the background is made
        // transparent so only the layout's own shape shows.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        mainWindow.setAttributes(lp);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        int days = getNoOfDays();
        // One day is shown as " 24 hours ", any other count as that many days, so an empty cart or
        // all-zero deadlines read as " 0 days ".
        if (days == 1) {
            tv_labelText.setText(getString(R.string.its_mandatory_to_submit_declaration_form) +
                    " 24 hours " + getString(R.string.after_purchase));
        } else {
            tv_labelText.setText(getString(R.string.its_mandatory_to_submit_declaration_form) +
                    " " + days + " days " + getString(R.string.after_purchase));
        }
        alertDialog.setContentView(contentView);
        alertDialog.show();

        // Closing also hides the keyboard for the coupon field.
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                CommonUtils.hideKeypad(getActivity(),getFragmentViewHolder().couponCodeEditText);
            }
        });

    }
}
