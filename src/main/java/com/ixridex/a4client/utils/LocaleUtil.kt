package com.ixridex.a4client.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps a context so that its resources use the given language (e.g. "fa").
 */
object LocaleUtil {
    @JvmStatic
    fun setLocale(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
