/*
 * Short aliases: a colour lookup on a possibly null Context and a ViewModel getter by Kotlin
 * class, each passing the work on to the app's own helpers.
 */
package ext

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import com.ixridex.a4client.extensions.getColorEx
import utils.ViewUtils
import kotlin.reflect.KClass

fun Context?.color(colorRes: Int): Int = getColorEx(colorRes)

fun <T : ViewModel> ComponentActivity.getViewModel(clazz: KClass<T>): T =
    ViewUtils.getViewModel(this, clazz)
