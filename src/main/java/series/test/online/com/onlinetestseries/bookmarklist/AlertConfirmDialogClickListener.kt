/*
 * Click listener that only dismisses the AlertDialog it was built with, whichever view is clicked.
 */
package series.test.online.com.onlinetestseries.bookmarklist

import android.app.AlertDialog
import android.view.View

internal class AlertConfirmDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
