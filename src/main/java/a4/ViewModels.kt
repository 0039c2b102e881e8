package a4

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import com.ixridex.a4client.extensions.dp
import utils.ViewUtils

/** dp to pixels. */
fun toPx(value: Int): Int = dp(value)

/** The activity's view model of type T (see ViewUtils.getViewModel). */
inline fun <reified T : ViewModel> ComponentActivity.viewModelOf(): T =
    ViewUtils.getViewModel(this, T::class)
