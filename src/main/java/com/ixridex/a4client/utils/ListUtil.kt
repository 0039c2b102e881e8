package com.ixridex.a4client.utils

/**
 * Helper methods for List.
 */
object ListUtil{
    /**
     * False for null and for empty lists; true with at least one element.
     */
    fun hasItem(list: List<*>?): Boolean {
        return list != null && list.isNotEmpty()
    }

}
