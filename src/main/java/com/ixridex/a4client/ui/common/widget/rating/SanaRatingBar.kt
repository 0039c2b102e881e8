package com.ixridex.a4client.ui.common.widget.rating

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar

/**
 * The app's star rating bar (five stars by default); [rating] and the change listener are the
 * platform RatingBar's.
 */
class SanaRatingBar(context: Context, attrs: AttributeSet?) : AppCompatRatingBar(context, attrs)
