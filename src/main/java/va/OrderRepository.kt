package va

/**
 * SanaApp's app-wide copy of the user's session (see model.SanaSession): the same thing under the
 * name SanaApp gives it.
 */
typealias OrderRepository = model.SanaSession
