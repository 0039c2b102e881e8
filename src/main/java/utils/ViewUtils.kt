package utils

import android.content.Context
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.utils.DateTimeUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.error.NoBeanDefFoundException
import kotlin.reflect.KClass

/**
 * View helpers of the screens: view models, colours, toasts and the Persian date picker values.
 */
object ViewUtils {

    /**
     * The owner's view model: from the Koin module when it is declared there, otherwise made by
     * its no-argument constructor.
     */
    @JvmStatic
    fun <T : ViewModel, O> getViewModel(owner: O, clazz: KClass<T>): T
            where O : LifecycleOwner, O : ViewModelStoreOwner {
        return try {
            owner.getViewModel(clazz)
        } catch (e: NoBeanDefFoundException) {
            ViewModelProvider(owner).get(clazz.java)
        }
    }

    @JvmStatic
    fun <T : ViewModel, O> obtainViewModel(owner: O, clazz: KClass<T>): T
            where O : LifecycleOwner, O : ViewModelStoreOwner = getViewModel(owner, clazz)

    @JvmStatic
    fun getColor(context: Context?, colorRes: Int): Int = context.getColorEx(colorRes)

    @JvmStatic
    fun getColorCompat(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun showToast(context: Context?, message: String?) = context.toast(message)

    @JvmStatic
    fun showToast(context: Context?, messageRes: Int) = context.toast(messageRes)

    @JvmStatic
    fun showToast(length: Int, context: Context?, message: String?) = context.toast(message, length)

    @JvmStatic
    fun showToastRes(context: Context?, messageRes: Int) = context.toast(messageRes)

    /** A toast of the given length ([Toast.LENGTH_SHORT] or [Toast.LENGTH_LONG]). */
    @JvmStatic
    fun showMessage(length: Int, context: Context?, message: String?) = context.toast(message, length)

    /** The shown text of a Persian date, e.g. "شنبه 05 مهر". */
    @JvmStatic
    fun formatDate(year: Int, month: Int, day: Int): String =
        DateTimeUtils.generatePersianDateStringFromPersianComponents(year, month, day)

    /** The time in milliseconds of a Persian date and a clock time. */
    @JvmStatic
    fun toEpochMillis(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long =
        DateTimeUtils.getTimeInMillis(year, month, day, hour, minute)
}
