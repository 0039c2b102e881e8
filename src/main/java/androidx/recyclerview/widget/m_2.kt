package androidx.recyclerview.widget

/**
 * The app's snap helper for horizontal pickers: a [LinearSnapHelper] that settles the centre item
 * in the middle after a fling or drag.
 */
class m_2 : LinearSnapHelper() {
    /** Attaches this helper to [recyclerView]. */
    fun a(recyclerView: RecyclerView?) = attachToRecyclerView(recyclerView)
}
