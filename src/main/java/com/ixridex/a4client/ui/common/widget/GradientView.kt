/*
 * Paints the view's background with a vertical linear gradient. Its colors and stop positions come
 * from the gradientColors and gradientSteps XML attributes, which are read once at construction as
 * comma-separated lists. The shader factory rebuilds the gradient whenever the background drawable
 * is resized, so the gradient always runs from the top edge to the bottom edge.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.view.View
import com.ixridex.a4client.R

class GradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): View(context, attrs){

    init {
        // This runs only when attributes are supplied, as in XML inflation. Otherwise no
        // background is set.
        attrs?.let {
            val sary = context.obtainStyledAttributes(it, R.styleable.GradientView, 0, 0)
            // Both attributes are required once attrs exist, and a missing one throws through !!.
            val colorsString = sary.getString(R.styleable.GradientView_gradientColors)!!
            val steps = sary.getString(R.styleable.GradientView_gradientSteps)!!

            // For example, "#FFFFFF,#000000" gives two color ints and steps "0,1" gives two
            // offsets. LinearGradient expects arrays of matching length, and a malformed color or
            // number throws here.
            val colorInts = colorsString.split(",").map { Color.parseColor(it) }.toIntArray()
            val levelsArray = steps.split(",").map { it.toFloat() }.toFloatArray()
            val paintDrawable = PaintDrawable().apply {
                shape = RectShape()
                shaderFactory = object : ShapeDrawable.ShaderFactory(){
                    override fun resize(width: Int, height: Int): Shader {
                        // Start and end share x = width/2, so the color changes only vertically.
                        // CLAMP extends the end colors beyond the first and last stops.
                        return LinearGradient(width.toFloat()/2, 0f, width.toFloat()/2, height.toFloat(), colorInts, levelsArray, Shader.TileMode.CLAMP)
                    }
                }
            }
            background = paintDrawable
            sary.recycle()
        }
    }
}
