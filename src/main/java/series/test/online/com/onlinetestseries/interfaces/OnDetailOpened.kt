package series.test.online.com.onlinetestseries.interfaces

/**
 * Told when a list row at pos is opened (flag true) or closed (flag false).
 */
interface OnDetailOpened {
    fun updateIsOpened(flag: Boolean, pos: Int)
}
