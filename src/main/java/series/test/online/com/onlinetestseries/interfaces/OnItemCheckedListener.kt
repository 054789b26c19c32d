package series.test.online.com.onlinetestseries.interfaces

/**
 * Told when the child row childItemPosition of the parent row parentItemPosition is checked or
 * unchecked.
 */
interface OnItemCheckedListener {
    fun onItemChecked(parentItemPosition: Int, childItemPosition: Int, isItemCheck: Boolean)
}
