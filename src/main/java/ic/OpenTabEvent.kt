package ic

/**
 * Asks the home screen to open the tab named [tab] ("club", ...), with an optional [key] and
 * [value] for a page inside it.
 */
class OpenTabEvent(val key: Int?, val value: String?, val tab: String)
