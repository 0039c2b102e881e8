/*
 * Holds seven fixed event token strings and hands out each one through its own getter. The fields
 * are private vars with no setter in this object, so they keep these values for the life of the
 * process.
 */
package com.ixridex.a4client.constants

object AdTraceEvents {
    private var AddOrderHourly = "591cql"
    private var AddOrderNonHourly = "dtffy9"
    private var PriceEnquiryHourly = "mfjy43"
    private var PriceEnquiryNonHourly = "x6euq9"
    private var SignUpEvent = "f2l4gy"
    private var FirstOrder = "v3frxt"
    private var FreeketSignUp = "clola1"

    fun getAddOrderHourly(): String {
        return AddOrderHourly
    }

    fun getAddOrderNonHourly(): String {
        return AddOrderNonHourly
    }

    fun getPriceEnquiryHourly(): String {
        return PriceEnquiryHourly
    }

    fun getPriceEnquiryNonHourly(): String {
        return PriceEnquiryNonHourly
    }

    fun getSignUpEvent(): String {
        return SignUpEvent
    }
    fun getFirstOrder(): String {
        return FirstOrder
    }


    fun getFreeketSignUp(): String {
        return FreeketSignUp
    }





    /**
     * Runs once, the first time the object is accessed, and assigns the same strings that the
     * declarations already set.
     */
    init {
        AddOrderHourly = "591cql"
        AddOrderNonHourly = "dtffy9"
        PriceEnquiryHourly = "mfjy43"
        PriceEnquiryNonHourly = "x6euq9"
        SignUpEvent = "f2l4gy"
        FirstOrder = "v3frxt"
        FreeketSignUp = "clola1"
    }
}
