/*
 * Constant string keys for storing and reading values in an Android Bundle. The code that writes a
 * value and the code that reads it must use the same constant to find it.
 */
package com.ixridex.a4client.constants

object BundleKeys {
    const val ORDERID_KEY = "ORDERIDKEY"
    const val ADDRESS_KEY = "AdressKEY"
    const val NewADDRESS_KEY = "AdressKEY"
    const val MYORDER_KEY = "MyOrderKEY"
    const val QUOTE_KEY = "QuoteKEY"
    const val PROS_KEY = "prosKey"
    const val IS_START_DATETIME_KEY = "isStartDateTimeKEY"
    const val PAGE_KEY = "PageKEY"
    const val FROMADDORDER_KEY = "FromAddOrderKEY"
    const val ORDER_KEY = "orderKEY"
    const val ACHAR_KEY = "AcharKEY"
    const val ANS_FROM_NOTICE_KEY = "ansFromNoticeKey"
    const val IS_ONGINGPAGE_KEY = "isOngoingPageKey"
    const val ORDER_UUID_KEY = "orderuuidKEY"
}
