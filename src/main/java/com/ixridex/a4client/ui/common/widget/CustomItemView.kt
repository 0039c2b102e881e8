/*
 * Shows one row with an icon, a title and an optional action text, inflated from
 * root_custom_item_view and set up from XML attributes in the constructor. Icons come either
 * straight from a drawable or through Picasso loads that show circle_gray until the image arrives.
 * setActive switches the row between a normal look and a disabled look, using a gray multiply
 * filter that all instances share through the companion object.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import helpers.CoroutineLauncher
import com.squareup.picasso.Picasso

class CustomItemView : ConstraintLayout {
    lateinit var tvItem: MyTextView
    lateinit var ivIcon: AppCompatImageView
    lateinit var tvAction: MyTextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Only the first instance builds the filter and stores it in the companion, so its gray
        // comes from the first context's resources and every later row reuses it.
        if (grayFilter == null) {
            grayFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.gray1
                ),
                PorterDuff.Mode.MULTIPLY
            )
        }
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.root_custom_item_view, this, true)
        tvItem = view.findViewById(R.id.tvItem)
        tvAction = view.findViewById(R.id.tvAction)
        ivIcon = view.findViewById(R.id.ivIcon)
        // Attributes are read by position in R.styleable.CustomItemView. A missing action name
        // hides the action, a missing icon falls back to circle_gray, and the row starts active
        // unless the attribute says otherwise.
        val ta: TypedArray =
            getContext().obtainStyledAttributes(attrs, R.styleable.CustomItemView, 0, 0)
        setTitle(ta.getString(3))
        setActionName(ta.getString(0))
        setIcon(ta.getResourceId(1, R.drawable.circle_gray))
        setActive(ta.getBoolean(2, true))
        ta.recycle()
    }

    fun setAction(block: (View) -> Unit) {
        tvAction.setOnClickListener(block)
    }

    fun setIcon(s: String?) {
        // A null or empty string leaves the current image in place. Otherwise fit() makes Picasso
        // wait until ivIcon has a size and scale the image to it.
        if (!TextUtils.isEmpty(s)) {
            val request = Picasso.get().load(s)
            request.placeholder(R.drawable.circle_gray)
            request.fit()
            request.into(ivIcon, null)
        }
    }

    fun setIconURI(uri: Uri?) {
        if (uri != null) {
            val request = Picasso.get().load(uri)
            request.placeholder(R.drawable.circle_gray)
            request.fit()
            request.into(ivIcon, null)
        }
    }

    fun setIconSize(size: Int) {
        // The size is given in dp and applied as both width and height after conversion by
        // CoroutineLauncher.dpToPx.
        ivIcon.layoutParams.width = CoroutineLauncher.dpToPx(size)
        ivIcon.layoutParams.height = CoroutineLauncher.dpToPx(size)
    }

    fun setIconResource(res: Int) {
        val request = Picasso.get().load(res)
        request.placeholder(R.drawable.circle_gray)
        request.fit()
        request.into(ivIcon, null)
    }

    /**
     * Sets the drawable right away, unlike setIconResource, which goes through Picasso with a fade-in
     * and a placeholder while loading.
     */
    fun setIcon(res: Int) {
        ivIcon.setImageResource(res)
    }

    fun setTitle(title: String?) {
        tvItem.text = title
    }

    fun setActionName(name: String?) {
        tvAction.text = name
        tvAction.showGone(!name.isNullOrBlank())
    }

    fun setActive(active: Boolean) {
        // On reactivation the action shows again only if its text is non-blank, which matches
        // setActionName. Setting flags to 0 clears every paint flag, including strike-through, so
        // anti-aliasing is switched back on afterwards.
        if (active) {
            val txtAction = tvAction.text
            if (txtAction.trim().isNotEmpty()) tvAction.show()
            tvItem.paint.apply {
                flags = 0
                isAntiAlias = true
            }
            ivIcon.colorFilter = null
        } else {
            // An inactive row always hides the action, strikes the title through and grays the
            // icon.
            tvAction.gone()
            tvItem.paint.apply {
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
                isAntiAlias = true
            }
            ivIcon.colorFilter = grayFilter
        }
    }

    companion object {
        var grayFilter: PorterDuffColorFilter? = null
    }
}
