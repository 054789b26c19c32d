/*
 * Runs a payment page in a WebView and reads each finished page URL for a success or failure
 * status marker. setPaymentUrl and setItemList must be called before the view is created, because
 * setDataView runs during view setup, prefixes and loads paymentUrl, and the success branch
 * reports itemList as a purchase. Either marker shows the exit button. On success,
 * isPaymentSuccess makes both the exit button and the listener from getOnClickListener clear the
 * saved cart and zero its count before popping the back stack. When reviewPopup is "yes" in any
 * letter case, success also opens a rate-us dialog whose three buttons each start
 * UpdateRateStatusService with a different "reviewed" value.
 */
package series.test.online.com.onlinetestseries.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import series.test.online.com.onlinetestseries.AppController;
import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.DashboardFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.constant.Constants;
import series.test.online.com.onlinetestseries.utils.CommonUtils;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;
import series.test.online.com.onlinetestseries.utils.UpdateRateStatusService;

public class PaymentFragment extends BaseMaterialFragment implements View.OnClickListener {

    private FragmentActivity mActivity;
    /**
     * Markers are matched with contains(), so they may sit anywhere in the finished page's URL,
     * such as inside a query string.
     */
    private static final String PaymentStatusFailure = "mobile-payment-status=failure";
    private static final String PaymentStatusSuccess = "mobile-payment-status=success";
    /**
     * Set by setPaymentUrl, then given the Constants.HTTPS prefix in setDataView just before
     * loading.
     */
    private String paymentUrl = "";
    /**
     * Only "yes", in any letter case, opens the rate-us dialog after success; null or any other
     * text skips it.
     */
    private String reviewPopup="";
    /**
     * Changes only when a finished page carries a status marker, so leaving before that leaves the
     * cart as it was.
     */
    private boolean isPaymentSuccess;
    /**
     * Sent with the purchase event on success; it stays null if setItemList is never called.
     */
    private List<EduStoreData> itemList;
    public PaymentFragment() {
        setTitle("Transaction");
    }

    @Override
    public PaymentFragment.BaseFragmentViewHolder createFragmentViewHolder(View view) {
        return new PaymentFragmentViewHolder(view);
    }

    @Override
    public void onFragmentViewHolderCreated(BaseMaterialFragment.BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {
        ((PaymentFragmentViewHolder) viewHolder).exitButton.setOnClickListener(this);
        setDataView();
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists from API 21, and the status bar colour is drawn only
        // when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme));
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.layout_payment_fragment;
    }

    @Override
    protected boolean isShowOverFlowMenu() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(BaseFragmentViewHolder viewHolder, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(BaseFragmentViewHolder viewHolder, Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        // The exit button opens the dashboard after popping this fragment, whereas the listener
        // from getOnClickListener only pops back.
        if (v.getId() == R.id.exit_btn) {
            moveToDashBoard();
        }
    }

    /**
     * Must be called before the view is created, since setDataView reads paymentUrl and
     * reviewPopup at that point; link should not already carry the Constants.HTTPS prefix, which
     * is added later.
     */
    public void setPaymentUrl(String link, String reviewPopup) {
        paymentUrl = link;
        this.reviewPopup=reviewPopup;
    }

    public void setItemList(List<EduStoreData> itemList) {
        this.itemList = itemList;
    }

    private void setDataView() {
        WebView mWebView = getFragmentViewHolder().mWebView;
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    // Download links without a scheme get the HTTPS marker prepended before being
                    // passed to an external viewer; failures such as no matching app are only logged.
                    if (!url.contains(Constants.HTTPS) && !url.startsWith("http://")) {
                        url = Constants.HTTPS + url;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link opens inside this WebView rather than an outside browser, so every
            // redirect in the payment flow still reaches onPageFinished; returning true tells
            // WebView the app has handled the navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Failure is checked first, so a URL that somehow holds both markers counts as a
                // failure and no purchase event is sent.
                if (url.contains(PaymentStatusFailure)) {
                    isPaymentSuccess = false;
                    getFragmentViewHolder().exitButton.setVisibility(View.VISIBLE);
                } else if (url.contains(PaymentStatusSuccess)) {
                    isPaymentSuccess = true;
                    getFragmentViewHolder().exitButton.setVisibility(View.VISIBLE);
                    // Uses the activity stored in onAttach and the list given to setItemList.
                    CommonUtils.pushPurchaseEvent(mActivity,itemList);
                    //Show Rate Us dialog

                    if(!TextUtils.isEmpty(reviewPopup)&&reviewPopup.equalsIgnoreCase("yes")) {
                        // The Handler is created on the thread that runs onPageFinished, which for
                        // WebViewClient is the main thread, so the dialog opens on the UI thread
                        // about 600 ms after the page finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRateUdDialog();
                            }
                        }, 600);
                    }
                }
                // Runs after every finished page, whether or not it carries a status marker.
                hideLoadingDialog();
            }
        });
        // The prefix is added here, at load time, rather than in setPaymentUrl.
        paymentUrl = Constants.HTTPS + paymentUrl;
        mWebView.loadUrl(paymentUrl);
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        // On success the cart is cleared and its count zeroed first, so the previous screen sees
        // an empty cart once the back stack is popped.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPaymentSuccess) {
                    OnlineTestPreferences.clearCartList(mActivity);
                    OnlineTestPreferences.updateCartCount(mActivity, 0);
                }
                popBackStack(getFragmentManager());
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result is logged; an empty or denied result is ignored.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(AppController.TAG,
                    "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    private void moveToDashBoard() {
        // Same cart reset as the back listener; this fragment is popped before the dashboard
        // fragment is added.
        if (isPaymentSuccess) {
            OnlineTestPreferences.clearCartList(mActivity);
            OnlineTestPreferences.updateCartCount(mActivity, 0);
        }
        popBackStack(getFragmentManager());
        DashboardFragment dashboardFragment = new DashboardFragment();
        CommonUtils.addFragment(dashboardFragment, mActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        this.mActivity = (FragmentActivity) activity;
    }

    @Override
    public PaymentFragmentViewHolder getFragmentViewHolder() {
        return (PaymentFragmentViewHolder) super.getFragmentViewHolder();
    }

    /**
     * Finds the page WebView and the exit button once, when the view holder is built.
     */
    public class PaymentFragmentViewHolder extends BaseMaterialFragment.BaseFragmentViewHolder {
        protected TextView exitButton;
        private WebView mWebView;

        public PaymentFragmentViewHolder(View view) {
            super(view);
            mWebView = (WebView) view.findViewById(R.id.web_view);
            exitButton = (TextView) view.findViewById(R.id.exit_btn);
        }
    }

    public void showRateUdDialog() {

        // The layout is inflated with no parent, so the dialog's window sizing below sets its
        // width.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        RelativeLayout rateUsReminderLayout = (RelativeLayout) inflater.inflate(R.layout.layout_rate_us_dialog, null, false);
        final TextView titleRateUsReminderTV = (TextView) rateUsReminderLayout.findViewById(R.id.title);
        final TextView subTitleRateUsReminderTV = (TextView) rateUsReminderLayout.findViewById(R.id.sub_title);
        TextView rateNowTV = (TextView) rateUsReminderLayout.findViewById(R.id.rate_now);
        TextView maybeLaterTV = (TextView) rateUsReminderLayout.findViewById(R.id.maybe_later);
        TextView dontAskTV = (TextView) rateUsReminderLayout.findViewById(R.id.dont_ask);

        final Dialog dialog = new Dialog(mActivity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_upload_documents_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // The window sits at the bottom, fills the screen width with content height, and has a
        // transparent background with blur turned off.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // The dialog cannot be closed by touching outside it or by pressing back, so the user must
        // pick one of the three buttons; each button dismisses it and reports the choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(rateUsReminderLayout);
        dialog.show();


        // Saved title and subtitle replace the layout's own text only when they are non-empty.
        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "rate_title"))) {
            titleRateUsReminderTV.setText(OnlineTestPreferences.getString(mActivity, "rate_title"));
        }

        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "rate_sub_title"))) {
            subTitleRateUsReminderTV.setText(OnlineTestPreferences.getString(mActivity, "rate_sub_title"));
        }

        // Rate now opens the store first, then closes the dialog and reports "yes"; the other two
        // buttons report "no" and "never".
        rateNowTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtils.openPlayStore(mActivity);
                dialog.dismiss();
                Intent startIntent = new Intent(mActivity, UpdateRateStatusService.class);
                startIntent.putExtra("reviewed", "yes");
                mActivity.startService(startIntent);
            }
        });

        maybeLaterTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                Intent startIntent = new Intent(mActivity, UpdateRateStatusService.class);
                startIntent.putExtra("reviewed", "no");
                mActivity.startService(startIntent);
            }
        });

        dontAskTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                Intent startIntent = new Intent(mActivity, UpdateRateStatusService.class);
                startIntent.putExtra("reviewed", "never");
                mActivity.startService(startIntent);
            }
        });
    }
}
