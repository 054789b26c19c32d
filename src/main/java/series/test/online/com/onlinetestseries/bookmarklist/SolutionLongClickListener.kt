package series.test.online.com.onlinetestseries.bookmarklist

import android.view.View

/**
 * Consumes long presses on the solution WebView of the solution popup, so no text selection menu appears.
 */
object SolutionLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
