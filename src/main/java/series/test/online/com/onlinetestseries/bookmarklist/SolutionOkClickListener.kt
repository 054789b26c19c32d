package series.test.online.com.onlinetestseries.bookmarklist

import android.content.DialogInterface

/**
 * OK button of the solution popup: closes the popup.
 */
object SolutionOkClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
