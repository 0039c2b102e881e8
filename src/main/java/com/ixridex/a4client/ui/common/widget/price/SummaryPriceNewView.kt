/*
 * Vertical price summary inflated from a layout: a title, a client price, a discount amount with a
 * currency label, and a discount pack that the price pack overlaps. Property setters write
 * straight into child text views, found once by id and kept in viewCache, and setting totalPrice
 * also sets clientPrice. After the first layout with a nonzero size, the discount pack's height is
 * measured and the price pack gets that height as a negative top margin. runDiscountAnimation then
 * plays the background, price, discount, margin and arrow animators together, choosing each
 * direction from expanded.
 */
package com.ixridex.a4client.ui.common.widget.price

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import dimens.dpToPxFloat
import com.ixridex.a4client.ui.common.widget.AnimatedLineDrawable
import listeners.BackgroundUpdateListener
import listeners.DiscountUpdateListener
import listeners.ExpandArrowListener
import listeners.TotalPriceUpdateListener
import margins.DiscountPackMarginListener

class SummaryPriceNewView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Both helpers cast animatedValue to Int, so they fit only ofInt animators, and they route
         * each frame to the private setters.
         */
        @JvmStatic
        fun onDiscountAnimationUpdate(view: SummaryPriceNewView, animation: ValueAnimator) {
            view.setDiscountAnimated(animation.animatedValue as Int)
        }

        @JvmStatic
        fun onClientPriceAnimationUpdate(view: SummaryPriceNewView, animation: ValueAnimator) {
            view.setClientPriceAnimated(animation.animatedValue as Int)
        }
    }

    /**
     * Setting totalPrice to 250000 stores it and also sets clientPrice to 250000, which updates
     * the price text.
     */
    var totalPrice: Int = DEFAULT_VALUE
        set(value) {
            field = value
            clientPrice = value
        }

    /**
     * A value of 0 shows the agreement string instead of a number. Any other value is formatted
     * with sep().
     */
    var clientPrice: Int = DEFAULT_VALUE
        set(value) {
            field = value
            (viewCache.getOrPut(R.id.tvClientPrice) { findViewById(R.id.tvClientPrice) } as MyTextView)
                .text = if (value == 0) resources.getString(R.string.agreementally) else value.sep()
        }

    /**
     * The new discount is written to the text views at once through setDiscountAnimated; no
     * animator runs here.
     */
    var discount: Int = DEFAULT_VALUE
        set(value) {
            field = value
            setDiscountAnimated(value)
        }

    /**
     * This stays 0 until the global layout listener measures the discount pack. Before that, the
     * margin animation runs from 0 to 0.
     */
    var discountPackHeight = DEFAULT_VALUE

    /**
     * Keeps views already found by [findViewById], by id.
     * */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * The initializer only stores the string; the title view changes only when the setter runs.
     */
    var priceTitle =
        resources.getString(R.string.cost_for_service)
        set(value) {
            field = value
            (viewCache.getOrPut(R.id.myTextView21) { findViewById(R.id.myTextView21) } as MyTextView).text = value
        }

    private var expanded = true

    /**
     * All animators share this 500 ms duration except the arrow animator, which keeps
     * ValueAnimator's default.
     */
    val ANIMATIONDURATION = 500L

    /**
     * Zero blanks both the amount and the currency label. Any other value, negatives included, is
     * shown with sep(), e.g. 15000 gives sep() of 15000 plus the label.
     */
    private fun setDiscountAnimated(value: Int) {
        if (value == 0) {
            (viewCache.getOrPut(R.id.tvClientPriceDiscount) { findViewById(R.id.tvClientPriceDiscount) } as MyTextView).text =
                ""
            (viewCache.getOrPut(R.id.tvtoomanDiscount) { findViewById(R.id.tvtoomanDiscount) } as MyTextView).text = ""

        } else {
            (viewCache.getOrPut(R.id.tvClientPriceDiscount) { findViewById(R.id.tvClientPriceDiscount) } as MyTextView).text =
                value.sep()
            (viewCache.getOrPut(R.id.tvtoomanDiscount) { findViewById(R.id.tvtoomanDiscount) } as MyTextView).text = "تومان"


        }

    }

    /**
     * Unlike the clientPrice setter, this formats 0 with sep() rather than showing the agreement
     * string, and it leaves the clientPrice field unchanged.
     */
    private fun setClientPriceAnimated(value: Int) {
        (viewCache.getOrPut(R.id.tvClientPrice) { findViewById(R.id.tvClientPrice) } as MyTextView).text = value.sep()
    }

    /**
     * Blanks the discount texts and marks the view collapsed without animating. A later
     * runDiscountAnimation then plays the collapsing direction.
     */
    fun resetDiscountState() {
        setDiscountAnimated(0)
        expanded = false
    }

    /**
     * Does the same as resetDiscountState and then animates. With expanded false, the background
     * runs 0 to 5dp, the discount runs from discount to 0, the margin runs from 0 to minus the
     * pack height, and the arrow runs from 1 to 0.
     */
    fun collapseDiscountPack() {
        setDiscountAnimated(0)
        expanded = false
        runDiscountAnimation()
    }

    /**
     * Reads expanded, totalPrice, discount and discountPackHeight at the moment of the call. It
     * never changes expanded itself, so callers set the direction before calling.
     */
    fun runDiscountAnimation() {
        // *********************************
        // background
        val bg = (viewCache.getOrPut(R.id.pricePack) { findViewById(R.id.pricePack) } as ConstraintLayout).background
        // This cast requires pricePack's background to be a GradientDrawable, and it smart-casts
        // bg for the listener below.
        bg as GradientDrawable
        val bgAnimation = if (expanded) {
            ValueAnimator.ofFloat(5.dpToPxFloat(), 0f)
        } else {
            ValueAnimator.ofFloat(0f, 5.dpToPxFloat())
        }.apply {
            addUpdateListener(BackgroundUpdateListener(1, bg))
            duration = ANIMATIONDURATION
        }

        // *********************************
        // price
        val priceAnim = ValueAnimator.ofInt(0, totalPrice).apply {
            addUpdateListener(TotalPriceUpdateListener(3, this@SummaryPriceNewView))
            duration = ANIMATIONDURATION
        }

        // *********************************
        // discount
        val discountAnim =
            if (expanded) ValueAnimator.ofInt(
                0,
                discount
            ) else ValueAnimator.ofInt(discount, 0)
        discountAnim.addUpdateListener(DiscountUpdateListener(1, this@SummaryPriceNewView))
        discountAnim.duration = ANIMATIONDURATION

        // *********************************
        // margin - margin animates height
        val layoutParams =
            (viewCache.getOrPut(R.id.pricePack) { findViewById(R.id.pricePack) } as ConstraintLayout).layoutParams as LayoutParams
        // With a pack height of 200 px, expanding runs the margin from -200 to 0 and collapsing
        // runs it from 0 to -200, matching the margin set after the first layout.
        val marginAnim = if (expanded) ValueAnimator.ofInt(-discountPackHeight, 0) else ValueAnimator.ofInt(
            0,
            -discountPackHeight
        )
        marginAnim.addUpdateListener(DiscountPackMarginListener(layoutParams, this@SummaryPriceNewView))
        marginAnim.duration = ANIMATIONDURATION

        // *********************************
        // arrow
        val arrowAnimation =
            if (expanded) ValueAnimator.ofFloat(
                0f,
                1f
            ) else ValueAnimator.ofFloat(
                1f,
                0f
            )
        arrowAnimation.addUpdateListener(ExpandArrowListener(1, this@SummaryPriceNewView))

        // *********************************
        // start all animations together
        AnimatorSet().apply {
            // All five animators start at once. Each keeps its own duration, so the set ends when
            // the longest one ends.
            playTogether(bgAnimation, priceAnim, marginAnim, arrowAnimation, discountAnim)
            start()
        }

    }

    init {
        // Saving is off, so the framework restores none of these values. They must be set again
        // after the view is recreated.
        isSaveEnabled = false
        isSaveFromParentEnabled = false

        orientation = VERTICAL

        inflate(context, R.layout.root_price_view_summary_new, this)

        // gets discountPack height
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // While the measured size is zero the listener stays registered and retries on the
            // next layout. Once the size is nonzero, it removes itself so the measuring and the
            // margin happen only once.
            override fun onGlobalLayout() {
                if (viewTreeObserver.isAlive) {
                    if (measuredWidth > 0 && measuredHeight > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        discountPackHeight =
                            (viewCache.getOrPut(R.id.discountPack) { findViewById(R.id.discountPack) } as ConstraintLayout).height
                        val layoutParams =
                            (viewCache.getOrPut(R.id.pricePack) { findViewById(R.id.pricePack) } as ConstraintLayout).layoutParams as LayoutParams
                        // The price pack is pulled up by the discount pack's full height, which is
                        // the collapsed end of the margin animation.
                        layoutParams.topMargin = -discountPackHeight
                        (viewCache.getOrPut(R.id.pricePack) { findViewById(R.id.pricePack) } as ConstraintLayout).layoutParams =
                            layoutParams
                    }
                }
            }
        })

    }

    val animatedLineDrawable = AnimatedLineDrawable()
}
