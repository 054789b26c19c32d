package series.test.online.com.onlinetestseries.bookmarklist

import android.view.View

/**
 * Consumes long presses on an answer option WebView, so no text selection menu appears.
 */
object AnswerLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
