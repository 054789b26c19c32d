/*
 * Volley string request posting a form built from the fragment's activity and the three strings
 * fixed at construction; results go to the passed listeners.
 */
package series.test.online.com.onlinetestseries.bookmarklist

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import series.test.online.com.onlinetestseries.webservices.PostParameters

internal class QuestionDetailRequest(private val bookmarkListQnsAnsFragment: BookmarkListQnsAnsFragment,
                                  private val groupId: String,
                                  private val quesId: String,
                                  private val enableER: String, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // mActivity is read when Volley asks for the body, not when the request is made.
        return PostParameters.makeRevisionListParams(bookmarkListQnsAnsFragment.mActivity, groupId, quesId, enableER)
    }
}
