package series.test.online.com.onlinetestseries.bookmarklist

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import series.test.online.com.onlinetestseries.webservices.PostParameters

/**
 * Volley request that saves a note for the question the fragment currently holds, sent under the
 * fixed type "bookmark".
 */
internal class UpdateBookmarkNoteRequest(private val bookmarkListQnsAnsFragment: BookmarkListQnsAnsFragment,
                                             private val note: String?,
                                             method: Int,
                                             url: String,
                                             listener: Response.Listener<String>,
                                             errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    /**
     * Runs when Volley builds the body, so the values come from the fragment at send time.
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // The question id is read now, so a different question selected before sending changes
        // which note is updated.
        return PostParameters.makeUpdateNoteBookmarkListParams(bookmarkListQnsAnsFragment.mActivity,
                bookmarkListQnsAnsFragment.quesModel.id, note, "bookmark")
    }
}
