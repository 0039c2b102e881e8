package com.ixridex.a4client.ui.common.widget.toolbars

import android.animation.ObjectAnimator
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4f3client.R
import dimen.dpToPx
import kotlinx.android.synthetic.main.root_progress_toolbar.view.*

class SanaProgressToolbar(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    @set:JvmName("assignCallback")
    lateinit var callback: ProgressToolbarCallback

    init {
        inflate(context, R.layout.root_progress_toolbar, this)

        back_btn.click { callback.onBackClick() }
        close.click { callback.onCloseClick() }


        // The starting state uses the public setters: back shown, progress bar and close hidden,
        // line transparent.
        setBackVisible(true)
        setProgressVisible(false)
        setCloseVisible(false)
        line.alpha = 0f
    }

    // The bar shows the remaining part, so it is set to 100 - progress.
    fun setProgress2(progress: Int, animate: Boolean) {
        if (animate) {
            // Animates from the bar's current value to the inverted target; for example, progress
            // 30 sets the bar to 70.
            ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, 100 - progress).start()
        } else
            progressBar.progress = (100 - progress)
    }

    fun setBackVisible(isVisible: Boolean) {
        if (isVisible) back_btn.show() else back_btn.gone()
    }

    fun setCloseVisible(isVisible: Boolean) {
        close.visibility = if (isVisible) View.VISIBLE else View.GONE
    }


    fun animateLine(isVisible: Boolean) {
        // Showing fades from the current alpha to 1 over 200 ms. Hiding always starts from 1,
        // whatever the line shows now.
        ObjectAnimator.ofFloat(line,
            "alpha",
            if (isVisible) line.alpha else 1f,
            if (isVisible) 1f else 0f).apply {
            duration = 200
            start()
        }
    }
    fun setProgressVisible(isVisible: Boolean) {
    progressBar.visibility = if(isVisible) View.VISIBLE else View.GONE
    }
    fun setMovingTitle(titleText: String) {
       movingTitle.text = titleText
    }  fun setTitle(titleText: SpannableString) {
       movingTitle.text = titleText

    }
    fun setTitleGravity(gravity: Int) {
        movingTitle.gravity = gravity
    }
    fun setTitleMargin(margin: Int) {
        // The cast holds only while movingTitle's parent is this ConstraintLayout. The margin is
        // given in dp and converted to pixels, and it is changed in place, so it takes effect on
        // the next layout pass.
        val lp = movingTitle.layoutParams as LayoutParams
        lp.marginStart = dpToPx(margin)
    }

    fun setTranslateYForMovingTitle(translationY : Float?){
        // A null argument resets the translation to 0.
        movingTitle?.translationY = translationY ?: 0f

    }

    interface ProgressToolbarCallback {
        fun onBackClick()
        fun onCloseClick()
    }

    /** The callback most screens implement; the toolbar keeps it as a [ProgressToolbarCallback]. */
    interface Callback {
        fun onBackButtonPressed()
        fun onCloseButtonPressed()
    }

    fun setCallback(callback: ProgressToolbarCallback) {
        this.callback = callback
    }

    fun setCallback(callback: Callback) {
        this.callback = object : ProgressToolbarCallback {
            override fun onBackClick() = callback.onBackButtonPressed()
            override fun onCloseClick() = callback.onCloseButtonPressed()
        }
    }

    // The names the screens call for the setters above.
    var isBackVisible: Boolean
        get() = back_btn.visibility == View.VISIBLE
        @JvmName("assignBackVisible") set(value) = setBackVisible(value)
    var isCloseVisible: Boolean
        get() = close.visibility == View.VISIBLE
        @JvmName("assignCloseVisible") set(value) = setCloseVisible(value)
    fun showBack(isVisible: Boolean) = setBackVisible(isVisible)
    fun showClose(isVisible: Boolean) = setCloseVisible(isVisible)
    fun showProgressBar(isVisible: Boolean) = setProgressVisible(isVisible)
    fun setProgress(progress: Int, animate: Boolean) = setProgress2(progress, animate)
    /** Returns the state it shows, for pages that keep it. */
    fun showLine(isVisible: Boolean): Boolean {
        animateLine(isVisible)
        return isVisible
    }

    /**
     * Moves the title in as the page's own header scrolls away: hidden below (its height) at the
     * top of the page, in place once the header is gone. Returns the translation set.
     */
    fun translateMovingTitle(scrollY: Float?, headerHeight: Float?): Float? {
        val titleHeight = movingTitle.height.toFloat()
        val header = headerHeight ?: 0f
        val passed = if (header > 0f) ((scrollY ?: 0f) / header).coerceIn(0f, 1f) else 1f
        val translation = titleHeight * (1f - passed)
        setTranslateYForMovingTitle(translation)
        return translation
    }

    /** Shows or hides the line at once, without the fade. */
    fun showLineImmediate(isVisible: Boolean) {
        line.alpha = if (isVisible) 1f else 0f
    }

    /** Back runs onBack; close does nothing. */
    fun setCallback(onBack: () -> Unit) {
        this.callback = object : ProgressToolbarCallback {
            override fun onBackClick() = onBack()
            override fun onCloseClick() {}
        }
    }
}
