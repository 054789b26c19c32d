package series.test.online.com.onlinetestseries.bookmarklist

import android.view.View

/**
 * Consumes long presses on the question WebView, so no text selection menu appears.
 */
object WebViewLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
