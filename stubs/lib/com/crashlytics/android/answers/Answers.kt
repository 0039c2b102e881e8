// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served). An analytics service:
// it sends nothing; the logged events are kept so a run or a test can read them back.
package com.crashlytics.android.answers

class Answers private constructor() {

    val loggedEvents: MutableList<CustomEvent> = mutableListOf()

    fun logCustom(event: CustomEvent) {
        if (event.eventName.isNotEmpty()) loggedEvents.add(event)
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance(): Answers = instance
    }
}
