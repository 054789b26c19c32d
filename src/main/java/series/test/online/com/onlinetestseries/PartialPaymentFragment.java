/*
 * Shows an upgrade from an old test package to a new one and starts its checkout. Once the view
 * holder exists, it posts the order id to the package-info service, keeps the raw reply in
 * savedResponse and fills the paired old/new package views and the payable total. The INR/USD
 * toggles reread the amount array from savedResponse. A radio group sets the payment mode.
 * Purchase posts the new package id and mode to checkout, and on success this screen is replaced
 * by a PaymentFragment. Click and radio listeners are attached only after the package-info reply
 * is handled, so nothing can be tapped before the data it reads exists.
 */
package series.test.online.com.onlinetestseries;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.fragmentinterface.CheckoutCallback;
import series.test.online.com.onlinetestseries.store.CheckoutListViewAdapter;
import series.test.online.com.onlinetestseries.store.EduStoreData;
import series.test.online.com.onlinetestseries.store.PaymentFragment;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.ValidationUtils;
import series.test.online.com.onlinetestseries.webservices.PostParameters;
import series.test.online.com.onlinetestseries.webservices.VolleyResponseErrorHandler;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

/**
 * Serves as its own click listener for the currency toggles and purchase button, and as the Volley
 * error listener for the checkout request.
 */
public class PartialPaymentFragment extends BaseMaterialFragment implements View.OnClickListener, Response.ErrorListener, CheckoutCallback {

    private static final String CART_ADD_REMOVE_ID = "cart_add_remove_id";
    private final String ID_APPLY_COUPON_CODE = "apply_coupon_code";
    /**
     * Tag under which the checkout request is queued in AppController.
     */
    private final String ID_CART_CHECKOUT = "cart_checkout";


    /**
     * Set in onAttach. Used as the Context for toasts, dialogs, requests and the fragment back
     * stack.
     */
    private FragmentActivity mActivity;

    LinkedHashMap<String, EduStoreData> cartItemsListMap = new LinkedHashMap<>();

    private CheckoutListViewAdapter mCheckoutListViewAdapter;

    private HashMap<Integer, JSONObject> discountCodeMap = new HashMap<>();
    List<EduStoreData> mListItems = new ArrayList<>();


    private JSONObject cartDiscountObj;
    HashSet<String> packageIdSet = new HashSet<>();


    private LayoutInflater inflater;

    private float mTotalPrice, mDiscount, mNetPrice;
    String mCurrencyType = "INR";


    /**
     * Payment mode codes sent to the checkout service, chosen from the radio group's button labels
     * in handleResponse.
     */
    private static final String WALLET = "Wallet";
    private static final String NET_BANKING = "NB";
    private static final String DEBIT_CARD = "DC";
    private static final String CREDIT_CARD = "CC";
    /**
     * Stays empty until a radio button is checked, and callPurchaseApiRequest refuses to send
     * while it is empty.
     */
    private String selectedPaymentMode = "";
    /**
     * Has no initial value. It is filled from the new package's id when handleResponse runs.
     */
    private String selectedPackageId;

    private int selectedCurrency= 0;

    /**
     * Read from the arguments in onCreate, sent with the package-info request and appended to the
     * payment URL after a successful checkout.
     */
    String order_id;

    /**
     * Full package-info reply, kept so the currency toggles can reread data.amount without another
     * request. It is assigned before validateVolleyResponse runs.
     */
    JSONObject savedResponse;


    private String purchaseCase = "0";

    private HashSet<String> mCartAddedIdSet = new HashSet<>();
    /**
     * Receives the package ids listed in send_package_bought_ids when checkout answers with status
     * error.
     */
    private HashSet<String> mBoughtPackageIdSet = new HashSet<>();



    @Override
    public void callAddToCart(String addId, int pos, EduStoreData data) {

    }

    @Override
    public void callRemoveAndAdd(String removeId, String addId, int pos, boolean isDiscountRemoved) {

    }

    @Override
    public void callCheckout(String id, int pos, boolean isApplied, EduStoreData data) {

    }

    @Override
    public void callDeleteItemFromCart(String id, EduStoreData data) {

    }


    /**
     * Looks up every view of layout_partial_payment once by id, with the old and new package
     * fields paired side by side.
     */
    public static class PartialPaymentFragmentViewHolder extends BaseFragmentViewHolder {
        private ImageView ivOldPackage;
        private ImageView ivNewPackage;
        private TextView tvOldProductName;
        private TextView tvNewProductName;
        private TextView tvOldNoOfTest;
        private TextView tvNewNoOfTest;
        private TextView tvOldValidity;
        private TextView tvNewValidity;
        private TextView tvOldProductPrice;
        private TextView tvNewProductPrice;
        private TextView tvOldUSDPrice;
        private TextView tvNewUSDPrice;
        private RadioGroup paymentRadioGroup;
        private TextView tvTotalAmount;
        private TextView tvInr;
        private TextView tvUsd;
        private TextView tvPurchase;


        public PartialPaymentFragmentViewHolder(View itemView) {
            super(itemView);
            ivOldPackage = itemView.findViewById(R.id.ivOldPackage);
            ivNewPackage = itemView.findViewById(R.id.ivNewPackage);
            tvOldProductName = itemView.findViewById(R.id.tvOldProductName);
            tvNewProductName = itemView.findViewById(R.id.tvNewProductName);
            tvOldNoOfTest = itemView.findViewById(R.id.tvOldNoOfTest);
            tvNewNoOfTest = itemView.findViewById(R.id.tvNewNoOfTest);
            tvOldValidity = itemView.findViewById(R.id.tvOldValidity);
            tvNewValidity = itemView.findViewById(R.id.tvNewValidity);
            tvOldProductPrice = itemView.findViewById(R.id.tvOldProductPrice);
            tvNewProductPrice = itemView.findViewById(R.id.tvNewProductPrice);
            tvOldUSDPrice = itemView.findViewById(R.id.tvOldUSDPrice);
            tvNewUSDPrice = itemView.findViewById(R.id.tvNewUSDPrice);
            paymentRadioGroup = itemView.findViewById(R.id.payment_rg);
            tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
            tvInr = itemView.findViewById(R.id.tvInr);
            tvUsd = itemView.findViewById(R.id.tvUsd);
            tvPurchase = itemView.findViewById(R.id.tvPurchase);
        }
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so the
     * title is set here rather than passed in.
     */
    public PartialPaymentFragment()
    {
        setTitle("Package Upgrade");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        inflater = LayoutInflater.from(getActivity());

        // Without an order_id argument the field stays null, and that value is still sent to the
        // package-info service.
        if(getArguments() != null && getArguments().containsKey("order_id"))
        {
            order_id = getArguments().getString("order_id");

        }

    }

    /**
     * The fetch starts only after the holder is created, because handleResponse writes straight
     * into the holder's views.
     */
    @Override
    public void onFragmentViewHolderCreated(BaseFragmentViewHolder onlineTestFragmentViewHolder, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewHolderCreated(onlineTestFragmentViewHolder, savedInstanceState);
        getPackageInfo();
    }

    @Override
    public BaseFragmentViewHolder createFragmentViewHolder(View itemView) {
        return new PartialPaymentFragmentViewHolder(itemView);
    }

    private void createFilterPopupView() {
        PartialPaymentFragmentViewHolder viewHolder = getFragmentViewHolder();
    }



    /**
     * The cast needs the host to be a FragmentActivity, otherwise attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity)context;
    }

    /**
     * Narrows the base holder to this fragment's holder type, so callers reach its fields without
     * casting.
     */
    @Override
    public PartialPaymentFragmentViewHolder getFragmentViewHolder() {
        return ((PartialPaymentFragmentViewHolder)super.getFragmentViewHolder());
    }


    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder onlineTestFragmentViewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder onlineTestFragmentViewHolder, Bundle outState) {

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_partial_payment;
    }

    /**
     * Each currency tap swaps the highlight colours of the two toggles and rewrites the total from
     * savedResponse. The field is only reachable after handleResponse has attached this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tvPurchase:
                callPurchaseApiRequest();
                break;
            case R.id.tvUsd:
                getFragmentViewHolder().tvUsd.setTextColor(getResources().getColor(R.color.White));
                getFragmentViewHolder().tvInr.setTextColor(getResources().getColor(R.color.c_unselected_currency_checkout_text));
                getFragmentViewHolder().tvUsd.setBackgroundColor(getResources().getColor(R.color.theme_accent));
                getFragmentViewHolder().tvInr.setBackgroundColor(getResources().getColor(R.color.c_unselected_currency_checkout_background));

                // Entry 1 of data.amount backs the USD total and is shown as the raw string,
                // without number formatting.
                JSONArray productPriceArray1= savedResponse.optJSONObject("data").optJSONArray("amount");
                getFragmentViewHolder().tvTotalAmount.setText(productPriceArray1.optJSONObject(1).optString("product_mrp"));
                break;
            case R.id.tvInr:
                getFragmentViewHolder().tvInr.setTextColor(getResources().getColor(R.color.White));
                getFragmentViewHolder().tvUsd.setTextColor(getResources().getColor(R.color.c_unselected_currency_checkout_text));

                getFragmentViewHolder().tvInr.setBackgroundColor(getResources().getColor(R.color.theme_accent));
                getFragmentViewHolder().tvUsd.setBackgroundColor(getResources().getColor(R.color.c_unselected_currency_checkout_background));

                JSONArray productPriceArray2= savedResponse.optJSONObject("data").optJSONArray("amount");
                // Entry 0 backs the INR total. parseFloat expects a numeric string, and the format
                // gives a leading space and two decimals, so "1499" becomes " 1499.00".
                getFragmentViewHolder().tvTotalAmount.setText(String.format(" %.2f", Float.parseFloat(productPriceArray2.optJSONObject(0).optString("product_mrp"))));
                break;

        }
    }

    /**
     * Checks the payment mode first and then the package id, and only when both pass does it show
     * the loading dialog and send the request.
     */
    private void callPurchaseApiRequest() {
        if (TextUtils.isEmpty(selectedPaymentMode)) {
            Toast.makeText(mActivity, "Please select your payment mode.", Toast.LENGTH_LONG).show();
        } else if(selectedPackageId.length()==0)
        {
            Toast.makeText(mActivity, "There is no package(s) added", Toast.LENGTH_LONG).show();
        }
        else  {

            showLoadingDialog(mActivity, getString(R.string.please_wait));
            // Success goes to handleCheckoutApiResponse, while network or HTTP failures go to this
            // fragment's onErrorResponse.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServiceConstants.CHECKOUT,
                    new Response.Listener<String>() { @Override
                    public void onResponse(String response) {
                        handleCheckoutApiResponse(response);
                    }
                    }, PartialPaymentFragment.this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the body, so the mode and package id are
                    // read at send time, not when the request is created.
                    return PostParameters.checkoutParams(mActivity, selectedPackageId,"",selectedPaymentMode);
                }
            };
            stringRequest.setShouldCache(false);
            // Allows a 90 second timeout with zero retries, so Volley never resends the checkout
            // POST after a timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest, ID_CART_CHECKOUT);
        }
    }

    /**
     * Hides the loader, then branches on status: success, atmpt-session-error or error. Any other
     * status shows nothing. Empty or invalid replies and JSON errors show the generic error
     * message.
     */
    private void handleCheckoutApiResponse(String response) {
        hideLoadingDialog();
        if(ValidationUtils.validateObject(response)) {
            OnlineTestLog.d(String.format(" Response handled: (%s)", "" + response));
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                    String review = null;
                    // review stays null unless review_popup equals "yes" in any case. The value is
                    // passed on to PaymentFragment unchanged.
                    if(!TextUtils.isEmpty(jsonObject.optString("review_popup"))
                            && jsonObject.optString("review_popup").equalsIgnoreCase("yes"))
                        review = jsonObject.optString("review_popup");

                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                        // This fragment is popped before PaymentFragment is pushed, so the payment
                        // screen replaces the upgrade screen instead of stacking on it.
                        BaseMaterialFragment.popBackStack(getFragmentManager());
                        PaymentFragment paymentFragment = new PaymentFragment();
                        // The order id is appended with "&", so payment_url is expected to carry a
                        // query already. For example, "pay?x=1" with order id 42 becomes
                        // "pay?x=1&order_id=42".
                        paymentFragment.setPaymentUrl(jsonObject.optString("payment_url")+"&order_id="+order_id, review);
                        BaseMaterialFragment.addToBackStack(mActivity, paymentFragment);
                    }else if(jsonObject.optString("status").equalsIgnoreCase("atmpt-session-error")){
                        // Asks for confirmation first. OK opens payment_url as given, with no
                        // order id appended.
                        showSimpleDialog("Alert !", jsonObject.optString("msg"), jsonObject.optString("payment_url"),review);
                    } else if (jsonObject.optString("status").equalsIgnoreCase("error")) {
                        // A missing array is skipped. Each listed id is added to the set before
                        // the server message is shown.
                        JSONArray ja = jsonObject.optJSONArray("send_package_bought_ids");
                        if (ja != null) {
                            for (int i = 0; i < ja.length(); i++) {
                                mBoughtPackageIdSet.add(ja.optString(i));
                            }
                        }
                        VolleyResponseErrorHandler mErrorHandler = new VolleyResponseErrorHandler(mActivity);
                        mErrorHandler.handleErrorMessage(jsonObject.optString("msg"));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                VolleyResponseErrorHandler mErrorHandler = new VolleyResponseErrorHandler(mActivity);
                mErrorHandler.handleErrorMessage(getString(R.string.error_msg));
            }
        }else{
            VolleyResponseErrorHandler mErrorHandler = new VolleyResponseErrorHandler(mActivity);
            mErrorHandler.handleErrorMessage(getString(R.string.error_msg));
        }
    }

    /**
     * Handles transport failures of the checkout request, and hides the loader so the screen is
     * usable again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        hideLoadingDialog();
        VolleyResponseErrorHandler mErrorHandler = new VolleyResponseErrorHandler(mActivity);
        mErrorHandler.handleError(error);
    }

    private StringBuilder ids = new StringBuilder();


    /**
     * Colours the whole text from index 0 to its length. It needs getActivity() to be non-null, so
     * it only works while the fragment is attached.
     */
    private Spannable getSpannableString(int color, String msg) {
        Spannable buyingString = new SpannableString(msg);
        buyingString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(color)),
                0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return buyingString;
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so only OK or Cancel closes it. msg
     * is rendered as HTML.
     */
    private void showSimpleDialog(String title, String msg, final String url , final String review) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder
                .setTitle(getSpannableString(R.color.c_alert_title_checkout, title))
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setPositiveButton(getSpannableString(R.color.c_alert_ok_cancel_checkout, "OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Takes the same pop-then-push path as a successful checkout, but with the
                        // URL exactly as the server sent it.
                        BaseMaterialFragment.popBackStack(getFragmentManager());
                        PaymentFragment paymentFragment = new PaymentFragment();
                        paymentFragment.setPaymentUrl(url,review);
                        BaseMaterialFragment.addToBackStack(mActivity, paymentFragment);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getSpannableString(R.color.c_alert_ok_cancel_checkout, "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        ;
        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /**
     * Posts the order id to the package-info service with the same 90 second, no-retry policy as
     * checkout. Its listeners are inline, so its errors do not go through this fragment's
     * onErrorResponse.
     */
    private void getPackageInfo() {
        showLoadingDialog(mActivity, getString(R.string.please_wait));

        StringRequest sr = new StringRequest(Request.Method.POST,
                WebServiceConstants.GET_PACKAGE_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        if (ValidationUtils.validateObject(response)) {

                            OnlineTestLog.d(String.format("Partial Payment Response handled:  (%s)", ""+response));
                            try {

                                final JSONObject jsonObject = new JSONObject(response);

                                // A second parse gives savedResponse its own object, separate from
                                // the one handed to handleResponse.
                                savedResponse = new JSONObject(response);

                                if (ValidationUtils.validateVolleyResponse(jsonObject, mActivity)) {
                                    handleResponse(jsonObject);
                                }

                            } catch (JSONException e) {
                                // A parse failure is only printed, so no message appears and the
                                // package views stay unfilled.
                                e.printStackTrace();
                            }


                        } else {
                            VolleyResponseErrorHandler mErrorHandler = new VolleyResponseErrorHandler(mActivity);
                            mErrorHandler.handleErrorMessage(getString(R.string.error_msg));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        VolleyResponseErrorHandler mErrorHandler = new VolleyResponseErrorHandler(mActivity);
                        mErrorHandler.handleError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return PostParameters.getPackageInfo(mActivity,order_id);
            }
        };
        sr.setShouldCache(false);
        sr.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sr, "GET_CHECKOUT_INFO");
    }

    /**
     * Each getJSONObject or getJSONArray throws if its key is missing. The outer catch takes that
     * and any runtime error, so the screen is filled only up to the failing step and later
     * listeners are never attached.
     */
    public void handleResponse(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");

            JSONObject oldPackage = data.getJSONObject("oldPackage");
            JSONObject newPackage = data.getJSONObject("newPackage");
            JSONArray cartsArray = data.getJSONArray("amount");




            // Both valid_for values use this pattern and are shown as day, short month name and
            // year. Both labels are set after both parses, so if either date fails, neither
            // validity line is written.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                Date date1 = simpleDateFormat1.parse(oldPackage.optString("valid_for"));

                Date date2 = simpleDateFormat1.parse(newPackage.optString("valid_for"));


                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

                getFragmentViewHolder().tvOldValidity.setText("Validity : "+dateFormat.format(date1));

                getFragmentViewHolder().tvNewValidity.setText("Validity : "+dateFormat.format(date2));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }


            getFragmentViewHolder().tvOldProductName.setText(oldPackage.optString("package_name"));
            getFragmentViewHolder().tvOldNoOfTest.setText(oldPackage.optString("no_of_tests"));



            String oldUrl = oldPackage.optString("package_img");
            String newUrl = newPackage.optString("package_img");

            getFragmentViewHolder().tvNewProductName.setText(newPackage.optString("package_name"));
            getFragmentViewHolder().tvNewNoOfTest.setText(newPackage.optString("no_of_tests"));


            String oldProductPriceString="";
            String newProdcutPriceString="";

            // Entry 0 of each product_price array is labelled INR and entry 1 USD. For example,
            // mrp "999" and "12" show as "INR 999" and "(USD 12)".
            JSONArray productPriceArray1= oldPackage.optJSONArray("product_price");
            oldProductPriceString = oldProductPriceString+ "INR "+productPriceArray1.optJSONObject(0).getString("product_mrp");
            getFragmentViewHolder().tvOldProductPrice.setText(oldProductPriceString);


            JSONArray productPriceArray2= newPackage.optJSONArray("product_price");
            newProdcutPriceString = newProdcutPriceString+ "INR "+productPriceArray2.optJSONObject(0).getString("product_mrp");
            getFragmentViewHolder().tvNewProductPrice.setText(newProdcutPriceString);


            String oldUsdString="";
            String newUsdString="";

            oldUsdString = oldUsdString+ "(USD "+productPriceArray1.optJSONObject(1).getString("product_mrp")+")";
            getFragmentViewHolder().tvOldUSDPrice.setText(oldUsdString);

            newUsdString = newUsdString+ "(USD "+productPriceArray2.optJSONObject(1).getString("product_mrp")+")";
            getFragmentViewHolder().tvNewUSDPrice.setText(newUsdString);


            // The total starts from entry 0 of data.amount, the same entry the INR toggle shows.
            getFragmentViewHolder().tvTotalAmount.setText(String.format(" %.2f", Float.parseFloat(cartsArray.optJSONObject(0).optString("product_mrp"))));


            // Picasso loads both package images asynchronously into their ImageViews.
            Picasso.get().load(oldUrl).into(getFragmentViewHolder().ivOldPackage);

            Picasso.get().load(newUrl).into(getFragmentViewHolder().ivNewPackage);


            // Listeners are attached only here, after the data is in place, because onClick reads
            // savedResponse and the purchase needs selectedPackageId.
            getFragmentViewHolder().tvUsd.setOnClickListener(this);
            getFragmentViewHolder().tvInr.setOnClickListener(this);
            getFragmentViewHolder().tvPurchase.setOnClickListener(this);

            // An absent id gives optString's empty string, and callPurchaseApiRequest rejects an
            // empty id.
            selectedPackageId = newPackage.optString("id");


            // Maps the checked button's label to a mode code by comparing it, ignoring case, with
            // the string resources. A label that matches none leaves the previous mode unchanged.
            getFragmentViewHolder().paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = group.findViewById(checkedId);
                    if (rb.getText().toString().equalsIgnoreCase(getString(R.string.credit_card))) {
                        selectedPaymentMode = CREDIT_CARD;
                    } else if (rb.getText().toString().equalsIgnoreCase(getString(R.string.debit_card))) {
                        selectedPaymentMode = DEBIT_CARD;
                    } else if (rb.getText().toString().equalsIgnoreCase(getString(R.string.netbanking))) {
                        selectedPaymentMode = NET_BANKING;
                    } else if (rb.getText().toString().equalsIgnoreCase(getString(R.string.wallet))) {
                        selectedPaymentMode = WALLET;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
