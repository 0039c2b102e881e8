package feedback

import android.view.MotionEvent
import android.view.View

/**
 * Lets the comment box scroll its own text inside the sheet: while a finger is on it, the parents
 * are asked not to take the gesture; lifting it hands scrolling back.
 */
class EditTextTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.hasFocus()) {
            v.parent?.requestDisallowInterceptTouchEvent(true)
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL)
                v.parent?.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}
