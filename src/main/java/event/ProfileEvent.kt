package event

/**
 * Tells the profile tab which section to open: by [key] and [value] from a tab selection, or by
 * [page] from a link.
 */
class ProfileEvent(val key: Int?, val value: String?, val page: String?)
