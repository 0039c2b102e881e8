/*
 * Shared literal values: a support phone number, request codes and intent or bundle keys.
 */
package com.ixridex.a4client.utils

interface Constants {
    companion object {
        val supportNumber = "02155550100"
        val REQUEST_CODE_NEW_ADDRESS = 0x11
        val REQUEST_CODE_LOCATION = 18
        val GPS_REQUEST = 5050
        val SHOW_TRANS_KEY = "show_trans"
        val EXTRA_INT = "an_integer"
    }
}
