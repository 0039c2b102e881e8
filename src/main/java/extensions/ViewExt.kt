package extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.showGone

/** Visible when true, else gone. */
fun View?.setVisible(visible: Boolean) = showGone(visible)

fun View?.setOnClick(listener: View.OnClickListener?) {
    this?.setOnClickListener(listener)
}

fun View?.onClick(listener: View.OnClickListener?) {
    this?.setOnClickListener(listener)
}

fun <T : View> T?.set(block: (T) -> Unit) {
    click(block)
}

/** True when the list's adapter holds at least one item. */
fun RecyclerView.hasItems(): Boolean = (adapter?.itemCount ?: 0) > 0
