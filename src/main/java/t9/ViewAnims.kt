package t9

import android.view.View

fun View?.setClick(listener: View.OnClickListener?) {
    this?.setOnClickListener(listener)
}

/** Shows the view growing from nothing to its full size. */
fun View?.scaleIn() {
    val view = this ?: return
    view.scaleX = 0f
    view.scaleY = 0f
    view.visibility = View.VISIBLE
    view.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
}
