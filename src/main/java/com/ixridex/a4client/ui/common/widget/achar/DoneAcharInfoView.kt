/*
 * Shows a card with a category title, a name, a picture and the user's rating. Each property
 * setter writes its value straight into the inflated views. The rate button reports the current
 * edit flag to RateCallback. A separate Callback receives taps on the picture and the name.
 * animateHeart pulses the picture's alpha and keeps the running animator in set so that the next
 * call can stop it.
 */
package com.ixridex.a4client.ui.common.widget.achar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4f3client.R
import dimens.dp
import dimens.dpFloat
import kotlinx.android.synthetic.main.root_done_acharview.view.*
import utils.ViewUtils

class DoneAcharInfoView  @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {
    interface RateCallback {
        fun onRateChanged(value: Boolean)
    }

    /**
     * Inflates the layout first so the synthetic view references exist, then styles the card white
     * with 4dp corners and elevation.
     */
    init {

        inflate(context,R.layout.root_done_acharview,this)
        setCardBackgroundColor(ViewUtils.getColor(context,R.color.white))

        this.radius = dpFloat(4)
        this.cardElevation = dpFloat(4)

        btnRate?.let {
            it.click {
                // Sends the value of edit at the moment of the tap, not the value it had at setup.
                callback?.onRateChanged(edit)
            }
        }

        editRateGroup.click {
        }

    }

    /**
     * True draws the rate button filled green with white text and no stroke; false draws it
     * green-outlined at 1dp on white with green text.
     */
    var scorePriority = false
        set(value) {
            field = value
            if (value) {
                btnRate?.setStrokeColor(ColorStateList.valueOf(ViewUtils.getColor(context,R.color.transparent)))
                btnRate?.strokeWidth = dp(0)
                btnRate?.setTextColor(ColorStateList.valueOf(ViewUtils.getColor(context,R.color.white)))
                btnRate?.backgroundTintList = ColorStateList.valueOf(ViewUtils.getColor(context,R.color.green))
            } else {
                btnRate?.setStrokeColor(ColorStateList.valueOf(ViewUtils.getColor(context,R.color.green)))
                btnRate?.strokeWidth = dp(1)
                btnRate?.setTextColor(ColorStateList.valueOf(ViewUtils.getColor(context,R.color.green)))
                btnRate?.backgroundTintList = ColorStateList.valueOf(ViewUtils.getColor(context,R.color.white))
            }
        }

    var edit = false
        set(value) {
            field = value
            // Gone rather than hidden, so the group takes no space when edit is false.
            if(value) editRateGroup.show() else editRateGroup.gone()
        }
    var callback: RateCallback? = null
    /**
     * A positive value shows the score text, the weight label and the rating bar; for example, 4
     * gives the text "4" and 4.0 stars. Zero or a negative value hides those views and clears the
     * text.
     */
    var rate = 0
        set(value) {
            field = value
            if (value > 0) {
                tvYourRate?.show()
                tvScore?.text = "$value"
                tvWeight?.show()
                rating?.rating = value.toFloat()
                rating?.show()
            } else {
                tvYourRate?.gone()
                tvScore?.text = ""
                tvWeight?.gone()
                rating?.gone()
            }
        }

    var canRate = false
    set(value) {
        field = value
        if (value) {
            btnRate?.show()
        } else {
            btnRate?.gone()
        }
    }

    var category: String? = ""
        set(value) {
            field = value
            tvTitle?.text = value
        }

    var acharName: String? = ""
        set(value) {
            field = value
            tvProName?.text = value
        }

    var acharImage: String? = ""
        set(value) {
            field = value
            proImageView?.loadImage(value)
        }

    /**
     * Holds the pulse animator while it runs, so the next animateHeart call can end it.
     */
    internal var set: AnimatorSet? = null

    // The done-order screen's favourite state and taps on this card.
    interface Callback {
        fun onContactClicked(): Boolean
        fun onUserClick(): Boolean
    }

    private var favoriteState = false
    var ignorePopAnimation = false

    fun setFavorite(isFavorite: Boolean) {
        favoriteState = isFavorite
    }

    fun setFavoriteClickEnabled(enabled: Boolean) {
        proImageView?.isEnabled = enabled
    }

    /** Pulses the pro's picture while a favourite request runs. */
    fun animateHeart(animate: Boolean) {
        // Any running pulse is ended and full opacity is restored before the flag is checked, so
        // calling with false leaves the picture fully visible.
        set?.end()
        set = null
        proImageView?.alpha = 1f
        if (!animate) return
        // The alpha goes from 1 to 0.5 and back without end, taking 400ms each way, until the next
        // animateHeart call.
        set = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(proImageView, "alpha", 1f, 0.5f).apply { repeatCount = ObjectAnimator.INFINITE; repeatMode = ObjectAnimator.REVERSE },
            )
            duration = 400
            start()
        }
    }

    /**
     * The handlers capture this callback object, so the picture and name call it from then on.
     */
    fun setCallback(callback: Callback) {
        proImageView?.click { callback.onUserClick() }
        tvProName?.click { callback.onContactClicked() }
    }

}
