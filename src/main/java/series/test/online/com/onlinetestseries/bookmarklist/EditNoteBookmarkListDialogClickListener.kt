/*
 * Closes the AlertDialog passed at construction on any click, ignoring which view was clicked.
 */
package series.test.online.com.onlinetestseries.bookmarklist

import android.app.AlertDialog
import android.view.View

internal class EditNoteBookmarkListDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
