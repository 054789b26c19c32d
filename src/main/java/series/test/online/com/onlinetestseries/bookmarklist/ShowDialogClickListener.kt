/*
 * Dismisses the AlertDialog given at construction on every click, whatever view triggered it.
 */
package series.test.online.com.onlinetestseries.bookmarklist

import android.app.AlertDialog
import android.view.View

internal class ShowDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
