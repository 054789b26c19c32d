package series.test.online.com.onlinetestseries.bookmarklist

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import series.test.online.com.onlinetestseries.webservices.PostParameters

/**
 * Volley request that saves a note for the question the fragment held when it was created, sent under the
 * fixed type "bookmark".
 */
internal class UpdateBookmarkNoteRequest(private val bookmarkListQnsAnsFragment: BookmarkListQnsAnsFragment,
                                             private val note: String?,
                                             method: Int,
                                             url: String,
                                             listener: Response.Listener<String>,
                                             errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    private val questionId = bookmarkListQnsAnsFragment.quesModel.id

    /**
     * Runs when Volley builds the body; the question id and note are those fixed at construction.
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // The question id was captured with the note, so selecting another question before sending
        // does not change which note is updated.
        return PostParameters.makeUpdateNoteBookmarkListParams(bookmarkListQnsAnsFragment.mActivity,
                questionId, note, "bookmark")
    }
}
