package com.ixridex.a4client.ui.home

/**
 * Whether the home screen's tab bar is shown and takes clicks.
 */
enum class TabState {
    ENABLED,
    DISABLED
}
