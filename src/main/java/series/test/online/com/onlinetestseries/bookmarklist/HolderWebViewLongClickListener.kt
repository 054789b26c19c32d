package series.test.online.com.onlinetestseries.bookmarklist

import android.view.View

/**
 * Consumes long presses on a question WebView built by the view holder, so no text selection menu appears.
 */
object HolderWebViewLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
