package com.ixridex.a4client.utils

/**
 * Helper functions for the user's login state, kept in PrefUtil.
 */
object UserConfig {
    fun isLoggedIn(): Boolean {
        // Only checks that a token is stored; it is not checked for validity or expiry.
        return PrefUtil.getAuth() != null
    }

    fun getAuth(): String? = PrefUtil.getAuth()

    fun saveCredential(token: String) {
        // Stored with the "Bearer " prefix, e.g. "abc" becomes "Bearer abc", so getAuth() returns
        // the full header value.
        PrefUtil.setAuth("Bearer $token")
    }
}
