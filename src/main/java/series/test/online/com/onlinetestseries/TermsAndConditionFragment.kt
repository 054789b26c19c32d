/*
 * Loads a terms page into a WebView. It appends the path from the "tc_url" argument to
 * WebServiceConstants.BASE_URL_ONLINETEST and opens it with JavaScript enabled.
 * createFragmentViewHolder supplies the holder that finds the WebView. onFragmentViewHolderCreated
 * then reads the argument, sets a fixed title and calls setDataView. setDataView shows a wait
 * dialog, keeps followed links in the same view and hides the dialog once a page finishes loading.
 */
package series.test.online.com.onlinetestseries

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class TermsAndConditionFragment : BaseMaterialFragment() {


    /**
     * Left uninitialized when the fragment has no arguments, in which case setDataView throws when
     * it builds the address.
     */
    lateinit var url: String
    /**
     * The cast succeeds because createFragmentViewHolder builds this holder type.
     */
    override fun getFragmentViewHolder(): TermsAndConditionFragmentViewHolder {
        return super.getFragmentViewHolder() as TermsAndConditionFragmentViewHolder
    }

    override fun createFragmentViewHolder(view: View?): TermsAndConditionFragmentViewHolder {
        return TermsAndConditionFragmentViewHolder(view!!)
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder?, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        if (arguments != null) {
            // Read before setDataView, which appends it to the base address.
            url = arguments!!.getString("tc_url")
        }
        setTitle("Terms and Conditions")
        setDataView()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_terms_and_condition
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {}

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {}

    private fun setDataView() {
        val webview = fragmentViewHolder.webView
        showLoadingDialog(activity, getString(R.string.please_wait))
        // The WebView is drawn with a software layer rather than a hardware one.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webview.settings.javaScriptEnabled = true

        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Runs after each page load, including pages reached by following links.
            override fun onPageFinished(view: WebView?, url: String?) {
                hideLoadingDialog()
                super.onPageFinished(view, url)
            }
        }
        webview.loadUrl(WebServiceConstants.BASE_URL_ONLINETEST + url)

    }

    inner class TermsAndConditionFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        var webView: WebView

        init {
            webView = view.findViewById(R.id.web_view)
        }
    }

}
