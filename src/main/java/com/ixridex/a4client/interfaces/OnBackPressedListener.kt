/*
 * Contract for handing a back-button press to an implementer.
 */
package com.ixridex.a4client.interfaces

interface OnBackPressedListener {
    fun onBackPressed()
}
