package series.test.online.com.onlinetestseries.interfaces

/**
 * Told whether a page holds changes that are not saved yet (true) or not (false), so leaving the
 * screen can ask first.
 */
interface OnBackPressed {
    fun updateMyFlag(flag: Boolean)
}
