package lc

/**
 * The update screen's choices.
 */
interface UpdateView {
    interface Callback {
        /** "Later": closes the screen; the update is offered again. */
        fun onDismiss()

        /** Closes the screen and does not offer this update again. */
        fun onIgnoreUpdate()
    }
}
