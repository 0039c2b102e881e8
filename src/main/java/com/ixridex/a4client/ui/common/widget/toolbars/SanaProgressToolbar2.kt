/*
 * A toolbar view that inflates root_progress_toolbar2 into itself and hands back and close clicks
 * to listener objects built around this view. The constructor sets the starting state: back button
 * shown, progress bar and close button gone, and line fully transparent. Setters then change
 * button visibility, fade line in or out, and set movingTitle's text, gravity, start margin and
 * vertical offset. A ToolbarCallback can be stored through setCallback.
 */
package com.ixridex.a4client.ui.common.widget.toolbars

import android.animation.ObjectAnimator
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import be.BackButtonListener
import be.CloseButtonListener
import com.ixridex.a4f3client.R
import a4.toPx
import com.ixridex.a4client.extensions.hide
import t9.setClick
import com.ixridex.a4client.extensions.show
import kotlinx.android.synthetic.main.root_progress_toolbar2.view.*

class SanaProgressToolbar2 : ConstraintLayout {
    internal var callback: ToolbarCallback? = null
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(
            context,
            R.layout.root_progress_toolbar2,
            this
        )

        back_btn.setClick(BackButtonListener(this))
        close.setClick(CloseButtonListener(this))
        
        
        setBackButtonVisible(true)
        progressBar.visibility = View.GONE
        setCloseButtonVisible(false)
        
        line.alpha = 0f
    }
    
    fun setBackButtonVisible(isBackButtonVisible: Boolean) {

        if (isBackButtonVisible) {
            back_btn.show()
        } else {
            back_btn.hide()
        }
    }
    
    fun setCloseButtonVisible(isCloseButtonVisible: Boolean) {
        close.visibility = if (isCloseButtonVisible) View.VISIBLE else View.GONE
    }
    
    // Fades the line in when isVisible is true, out when it is false
    fun animateLineAlpha(isVisible: Boolean) {
        // Starting from the current alpha lets a fade that was cut short carry on from where it
        // is; for example, line at 0.4 with isVisible true runs from 0.4 to 1 over 200 ms.
        val fromAlpha = line.alpha
        val toAlpha = if (isVisible) 1f else 0f

        val animator = ObjectAnimator.ofFloat(line, "alpha", fromAlpha, toAlpha)
        animator.duration = 200
        animator.start()
    }

    fun setCallback(callback: ToolbarCallback) {
        this.callback = callback
    }

    fun setMovingTitle(titleText: String) {
        this.movingTitle.text = titleText
    }
    
    fun setTitle(titleText: SpannableString) {
        this.movingTitle.text = titleText
    }
    
    fun setTitleGravity(gravity: Int) {
        this.movingTitle.gravity = gravity
    }
    
    fun setTitleMargin(margin: Int) {
        // The cast needs the title to sit directly inside a ConstraintLayout, and the margin goes
        // through toPx before it is stored.
        val layoutParams = this.movingTitle.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.apply {
            marginStart = toPx(margin)
        }
    }
    
    fun setTranslateYForMovingTitle(translation: Float?) {
        // A null translation puts the title back at offset 0.
        movingTitle?.translationY = translation ?: 0f
    }
    
    interface ToolbarCallback {
        fun onBackClicked()
        fun onCloseClicked()
    }
}
