// Stand-in for the AdTrace attribution SDK (io.adtrace.sdk, not served): one event to track, named by
// its event token.
package io.adtrace.sdk

class AdTraceEvent(val eventToken: String)
