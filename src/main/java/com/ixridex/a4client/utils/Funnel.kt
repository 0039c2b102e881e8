/*
 * Sends parameterless events to Firebase Analytics, printing any failure instead of throwing.
 * funnelQuestions logs each question's eventSlug only once per caller-supplied list, which records
 * the slugs already sent.
 */
package com.ixridex.a4client.utils

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire

object Funnel {

    /**
     * A null eventName makes !! throw, which the catch prints instead of propagating.
     */
    fun sentEvent(eventName: String?) {
        try {
            FirebaseAnalytics.getInstance(SanaApp.instance).logEvent(
                eventName!!,
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sentRecommendedServiceEvent() {
        try {
            FirebaseAnalytics.getInstance(SanaApp.instance).logEvent(
                "recom_engagement",
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun funnelQuestions(list: MutableList<String>, question: Questionnaire.Question) {
        if (!list.contains(question.eventSlug)) {
            sentEvent(question.eventSlug)
            list.add(question.eventSlug)
        }
    }
}
