/*
 * Immutable value with one session id; equality compares only that id.
 */
package sessions

internal data class SessionDetails(val sessionId: String)
