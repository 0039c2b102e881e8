/*
 * Top-level shortcuts for Kotlin callers that forward to the app's extension functions and to
 * ViewUtils.getViewModel, which tries Koin before a plain ViewModelProvider.
 */
package util

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.getColorEx
import utils.ViewUtils
import kotlin.reflect.KClass

/** dp to pixels. */
fun Int.dp(): Int = dp(this)

/**
 * Identical to Int.dp().
 */
fun Int.toPx(): Int = dp(this)

fun getColor(context: Context?, colorRes: Int): Int = context.getColorEx(colorRes)

fun <T : ViewModel> obtainViewModel(activity: ComponentActivity, clazz: KClass<T>): T =
    ViewUtils.getViewModel(activity, clazz)
