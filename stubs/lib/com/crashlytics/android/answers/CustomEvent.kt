// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served): a named event.
package com.crashlytics.android.answers

class CustomEvent(val eventName: String)
