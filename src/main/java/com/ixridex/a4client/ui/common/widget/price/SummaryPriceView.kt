/*
 * Price card showing a total, a discount and a client price. The property setters keep the client
 * price equal to total minus discount and show a fixed agreement string when it is zero. On init
 * it inflates its layout and registers DiscountPackLayoutListener, which hides the discount pack
 * behind a negative margin. It also puts an AnimatedLineDrawable behind the total price.
 * playAnimations runs five 500 ms animators together that reveal the discount on the first run and
 * reverse it afterwards. Set totalPrice and discount before animating, because the animators read
 * them when they are built.
 */
package com.ixridex.a4client.ui.common.widget.price

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.ui.common.widget.AnimatedLineDrawable
import dimens.dpToPxFloat as dpToPx
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R

class SummaryPriceView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    val ANIMATIONDURATION: Long
        get() = animationDuration

    var totalPrice = 0
        set(value) {
            field = value
            // This uses the current discount, so the fields can be set in either order. For
            // example, total 1000 with discount 200 gives 800.
            this.clientPrice = totalPrice - this.discount
            findViewById<MyTextView>(R.id.tvTotalPrice).setText(value.sep())
        }

    var discount = 0
        set(value) {
            field = value
            // This mirrors the totalPrice setter, so clientPrice is right whichever of the two is
            // set last.
            this.clientPrice = totalPrice - value
        }

    var clientPrice = 0
        set(value) {
            field = value
            findViewById<MyTextView>(R.id.tvClientPrice).apply {
                // A zero result shows the agreement string instead of a number. For example, total
                // 500 with discount 500 gives zero.
                if (value == 0) resources.getString(R.string.agreementally).apply { setText(this) } else setText(value.sep())
            }
        }

    /**
     * This chooses the direction of playAnimations. Only hideDiscount clears it, and nothing sets
     * it back to true.
     */
    private var firstRun: Boolean = true
    private val animationDuration: Long = 500

    /**
     * DiscountPackLayoutListener writes this after the first sized layout. Until then it stays 0,
     * and the margin animation moves nothing.
     */
    var discountPackHeight = 0

    val animatedLineDrawable = AnimatedLineDrawable()

    init {
        isSaveEnabled = false
        isSaveFromParentEnabled = false
        orientation = VERTICAL
        background = resources.getDrawable(R.drawable.round_green_border)
        inflate(context, R.layout.root_price_view_summary, this)
        viewTreeObserver.addOnGlobalLayoutListener(
                DiscountPackLayoutListener(this))
        findViewById<MyTextView>(R.id.tvTotalPrice).background = animatedLineDrawable
        (findViewById<ConstraintLayout>(R.id.pricePack).background as GradientDrawable).cornerRadii = FloatArray(8) { 5.dpToPx() }
    }

    private fun setClientPriceAnimated(clientPrice: Int) {
        findViewById<MyTextView>(R.id.tvClientPrice).setText(
                clientPrice.sep())
    }

    private fun setDiscountAnimated(discount: Int) {
        findViewById<MyTextView>(R.id.tvDiscount).setText(
                discount.sep())
    }

    fun hideDiscount() {
        // This zeroes the discount text at once. The reverse animation then runs it from discount
        // back to 0.
        setDiscountAnimated(0)
        firstRun = false
        playAnimations()
    }

    // Reveals the discount pack on the first run and hides it again afterwards.
    fun playAnimations() {
        val gradientDrawable = (findViewById<ConstraintLayout>(R.id.pricePack).background as GradientDrawable)
        val cornerAnimator = if (firstRun) ValueAnimator.ofFloat(5.dpToPx(), 0f) else ValueAnimator.ofFloat(0f, 5.dpToPx())
        cornerAnimator.addUpdateListener { animation ->
            val radius = animation.animatedValue as Float
            gradientDrawable.cornerRadii = FloatArray(8) { radius }
        }
        cornerAnimator.duration = animationDuration

        // For total 1000 and discount 200, the first run counts 1000 down to 800 and the reverse
        // counts 800 up to 1000. These values bypass the clientPrice setter, so a zero shows as a
        // number.
        val sumAnimator = if (firstRun) ValueAnimator.ofInt(totalPrice, totalPrice - discount) else ValueAnimator.ofInt(totalPrice - discount, totalPrice)
        sumAnimator.addUpdateListener { setClientPriceAnimated(it.animatedValue as Int) }
        sumAnimator.duration = animationDuration

        val discountAnimator = if (firstRun) ValueAnimator.ofInt(0, discount) else ValueAnimator.ofInt(discount, 0)
        discountAnimator.addUpdateListener { setDiscountAnimated(it.animatedValue as Int) }
        discountAnimator.duration = animationDuration

        val layoutParams = findViewById<ConstraintLayout>(R.id.pricePack).layoutParams as LinearLayout.LayoutParams
        // This animates between the -discountPackHeight margin set by DiscountPackLayoutListener
        // and 0.
        val topAnimator = if (firstRun) ValueAnimator.ofInt(-discountPackHeight, 0) else ValueAnimator.ofInt(0, -discountPackHeight)
        topAnimator.addUpdateListener {
            layoutParams.topMargin = it.animatedValue as Int
            // Reassigning layoutParams makes the view request a layout, so each new margin is
            // applied.
            findViewById<ConstraintLayout>(R.id.pricePack).layoutParams = layoutParams
        }
        topAnimator.duration = animationDuration

        val lineAnimator = if (firstRun) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        lineAnimator.addUpdateListener { animatedLineDrawable.animProgress = it.animatedValue as Float }
        lineAnimator.duration = animationDuration

        val animatorSet = AnimatorSet()
        // All five animators share the same duration and start together, so they finish at the
        // same time.
        animatorSet.playTogether(cornerAnimator, sumAnimator, topAnimator, lineAnimator, discountAnimator)
        animatorSet.start()
    }


}
