/*
 * Reports sign-up, first-order, price-enquiry and add-order events. Every method first sends one
 * AdTrace event built from an AdTraceEvents token. All methods except sentSignUpEvent may then log
 * one Crashlytics Answers custom event, picked by which Flavors value has the name "direct". The
 * production flavor uses the plain event name, and the Isfhan and Mashhad flavors add a prefix.
 */
package com.ixridex.a4client.utils

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.ixridex.a4client.constants.AdTraceEvents
import com.ixridex.a4client.enums.Flavors

import io.adtrace.sdk.AdTrace
import io.adtrace.sdk.AdTraceEvent

object TrackEventsUtil {

    /**
     * Sends only the AdTrace event, with no Answers event.
     */
    fun sentSignUpEvent(){
        val signUpEvent = AdTraceEvent(AdTraceEvents.getSignUpEvent())
        AdTrace.trackEvent(signUpEvent)
    }
    // AdTrace first order
    fun logAdjustFirstOrderEvent() {
        AdTrace.trackEvent(AdTraceEvent(AdTraceEvents.getFirstOrder()))
        // Only productionMashhad is checked here, so no flavor other than that one logs an Answers
        // first-order event.
        if (Flavors.productionMashhad.toString() == "direct") {
            val firebaseFirstOrderEvent = CustomEvent("MashhadFirstOrder")
            Answers.getInstance().logCustom(firebaseFirstOrderEvent)
        }
    }

    // AdTrace PriceEnquiry hourly callPE
    fun sentPEHourly() {
        // Sent before the flavor check, so it goes out whatever the flavor.
        AdTrace.trackEvent(AdTraceEvent(AdTraceEvents.getPriceEnquiryHourly()))
        // Answers event for the current flavor
        if (Flavors.production.toString() == "direct") {
            val firebaseCallPE = CustomEvent("PriceEnquiryHourly")
            Answers.getInstance().logCustom(firebaseCallPE)
        } else if (Flavors.productionIsfhan.toString() == "direct") {
            val firebaseCallPE = CustomEvent("IsfhanPriceEnquiryHourly")
            Answers.getInstance().logCustom(firebaseCallPE)
        } else if (Flavors.productionMashhad.toString() == "direct") {
            val firebaseCallPE = CustomEvent("MashhadPriceEnquiryHourly")
            Answers.getInstance().logCustom(firebaseCallPE)
        }
    }

    // AdTrace PriceEnquiry non-hourly callPE
    fun sentPENonHourly() {
        val callPE = AdTraceEvent(AdTraceEvents.getPriceEnquiryNonHourly())
        AdTrace.trackEvent(callPE)
        // Answers event for the current flavor
        if (Flavors.production.toString() == "direct") {
            val firebaseCallPE = CustomEvent("PriceEnquiryNonHourly")
            Answers.getInstance().logCustom(firebaseCallPE)
        } else if (Flavors.productionIsfhan.toString() == "direct") {
            val firebaseCallPE = CustomEvent("IsfhanPriceEnquiryNonHourly")
            Answers.getInstance().logCustom(firebaseCallPE)
        } else if (Flavors.productionMashhad.toString() == "direct") {
            val firebaseCallPE = CustomEvent("MashhadPriceEnquiryNonHourly")
            Answers.getInstance().logCustom(firebaseCallPE)
        }
    }

    // AdTrace AddOrder hourly
    fun sentAddOrderHourly() {
        val eventHourly = AdTraceEvent(AdTraceEvents.getAddOrderHourly())
        AdTrace.trackEvent(eventHourly)
        // Answers event for the current flavor
        if (Flavors.production.toString() == "direct") {
            val firebaseCallAddOrder = CustomEvent("AddOrderHourly")
            Answers.getInstance().logCustom(firebaseCallAddOrder)
        } else if (Flavors.productionIsfhan.toString() == "direct") {
            val firebaseCallAddOrder = CustomEvent("IsfhanAddOrderHourly")
            Answers.getInstance().logCustom(firebaseCallAddOrder)
        } else if (Flavors.productionMashhad.toString() == "direct") {
            val firebaseCallAddOrder = CustomEvent("MashhadAddOrderHourly")
            Answers.getInstance().logCustom(firebaseCallAddOrder)
        }
    }

    // AdTrace AddOrder non-hourly
    fun sentAddOrderNonHourly() {
        val eventNonHourly = AdTraceEvent(AdTraceEvents.getAddOrderNonHourly())
        AdTrace.trackEvent(eventNonHourly)
        // Answers event for the current flavor
        if (Flavors.production.toString() == "direct") {
            val firebaseCallAddOrder = CustomEvent("AddOrderNonHourly")
            Answers.getInstance().logCustom(firebaseCallAddOrder)
        } else if (Flavors.productionIsfhan.toString() == "direct") {
            val firebaseCallAddOrder = CustomEvent("IsfhanAddOrderNonHourly")
            Answers.getInstance().logCustom(firebaseCallAddOrder)
        } else if (Flavors.productionMashhad.toString() == "direct") {
            val firebaseCallAddOrder = CustomEvent("MashhadAddOrderNonHourly")
            Answers.getInstance().logCustom(firebaseCallAddOrder)
        }
    }
}
