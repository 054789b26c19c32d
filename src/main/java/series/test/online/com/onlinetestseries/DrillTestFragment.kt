/*
 * Shows a web page in the fragment's WebView. It appends the path from the "url" argument to
 * WebServiceConstants.BASE_URL_ONLINETEST and loads it with JavaScript enabled. The base fragment
 * calls createFragmentViewHolder, which builds the holder that finds the WebView. It then calls
 * onFragmentViewHolderCreated, which reads the argument and calls setDataView. setDataView shows a
 * wait dialog, installs a client that keeps followed links in the same view and hides the dialog
 * when a page finishes, then starts the load. Downloads the page offers are opened with an
 * ACTION_VIEW intent.
 */
package series.test.online.com.onlinetestseries

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import series.test.online.com.onlinetestseries.webservices.WebServiceConstants

class DrillTestFragment : BaseMaterialFragment() {


    /**
     * Set only from the arguments; when there are none it stays uninitialized and setDataView
     * throws when it reads it to build the address.
     */
    lateinit var url: String
    lateinit var mActivity: Activity
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The !! throws if the activity passed at attach is null.
        mActivity = activity!!
    }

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
            // Must be read before setDataView runs on the next lines, since that method joins it
            // to the base address.
            url = arguments!!.getString("url")
        }
        setTitle(getString(R.string.back_to_dashboard))
        setDataView()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_drill_test
    }

    override fun isShowOverFlowMenu(): Boolean {
        return false
    }

    /**
     * Nothing is saved or restored; when the view is recreated, the page is loaded again from the
     * arguments.
     */
    override fun onRestoreInstanceState(viewHolder: BaseFragmentViewHolder?, savedInstance: Bundle?) {}

    override fun onSaveInstanceState(fragmentViewHolder: BaseFragmentViewHolder?, outState: Bundle?) {}

    private fun setDataView() {
        val webview = fragmentViewHolder.webView
        showLoadingDialog(activity, getString(R.string.please_wait))
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webview.settings.javaScriptEnabled = true

        webview.webViewClient = object : WebViewClient() {
            // Loading the link in the same view and returning true keeps navigation inside this
            // fragment.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                hideLoadingDialog()
                super.onPageFinished(view, url)
            }
        }
        // Downloads are handed off to an external app
        webview.setDownloadListener({ url, userAgent, contentDisposition, mimetype, contentLength ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        })
        webview.loadUrl(WebServiceConstants.BASE_URL_ONLINETEST + url)

    }

    inner class TermsAndConditionFragmentViewHolder(view: View) : BaseFragmentViewHolder(view) {
        var webView: WebView

        init {
            webView = view.findViewById(R.id.web_view)
        }
    }


}
