package observer

/** The same navigation observer; the activity names it so for its first step (the work's times). */
typealias TaskStateObserver = TaskObserver
