/*
 * Shows in-app feedback: an indefinite custom snackbar placed on a per-activity container, and a
 * tap-target highlight around a view. snackbar gets its parent from findBestView, hides the stock
 * text and inserts an inflated layout whose colour, message and button it fills in. Because it has
 * no timeout, the snackbar stays until it is tapped. showTapTargetView styles the highlight with
 * FontSingleton.regular.
 */
package com.ixridex.a4client.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.home.HomeActivity

object FeedbackUtil {

    /**
     * Does nothing when activity is null or no container view is found; isError picks red over
     * green for the background.
     */
    fun snackbar(
        activity: Activity?,
        text: String,
        buttonText: String? = "باشه",
        isError: Boolean = false,
        callback: (() -> Unit)? = null
    ) {
        activity?.let { activity ->
            findBestView(activity)?.let { baseView ->

                Snackbar.make(baseView, text, Snackbar.LENGTH_INDEFINITE).apply {
                    (view as Snackbar.SnackbarLayout).apply {
                        // Cleared padding lets the inflated layout fill the snackbar edge to edge.
                        setPadding(0, 0, 0, 0)

                        // The message is shown by tvMessage of the custom layout instead.
                        view.findViewById<View>(R.id.snackbar_text).hide()

                        val customSnackView = activity.layoutInflater
                            .inflate(R.layout.custom_snackbar2, null)
                        customSnackView.findViewById<ViewGroup>(com.ixridex.a4f3client.R.id.root).setBackgroundColor(
                            activity.getColorEx(
                                if (isError)
                                    R.color.red
                                else
                                    R.color.green
                            )
                        )
                        // Tapping the background dismisses without running callback; only the
                        // button runs callback, before dismissing.
                        customSnackView.findViewById<ViewGroup>(com.ixridex.a4f3client.R.id.root).click {
                            dismiss()
                        }

                        customSnackView.findViewById<TextView>(R.id.tvMessage).text = text

                        customSnackView.findViewById<MaterialButton>(com.ixridex.a4f3client.R.id.btn).apply {
                            setText(buttonText)

                            click {
                                callback?.invoke()
                                dismiss()
                            }
                        }

                        // Index 0 places the custom view first among the layout's children.
                        addView(customSnackView, 0)
                    }
                }.show()
            }
        }
    }

    /**
     * HomeActivity and AddOrderActivity use their own containers; any other activity falls back to
     * the window content view, and a null activity yields null.
     */
    private fun findBestView(activity: Activity?) =
        when (activity) {
            is HomeActivity -> activity.findViewById<View>(R.id.main_container)
            is AddOrderActivity -> activity.findViewById<View>(R.id.fragment_container)
            else -> activity?.findViewById<View>(android.R.id.content)
        }

    /**
     * The title is read from string resource titleId; listener may be null and is passed to
     * TapTargetView unchanged.
     */
    fun showTapTargetView(
        activity: Activity,
        target: View,
        titleId: Int,
        listener: TapTargetView.Listener?
    ) {
        TapTargetView.showFor(
            activity,
            TapTarget.forView(target, activity.getString(titleId))
                .targetCircleColor(R.color.green) // Specify a target circle color
                .outerCircleColor(R.color.green) // Specify the color of the outer circle
                .outerCircleAlpha(0.9f) // Specify the alpha amount for the outer circle
                .cancelable(true)
                .descriptionTypeface(FontSingleton.regular)
                .textTypeface(FontSingleton.regular) // Specify a typeface for the text
                .titleTypeface(FontSingleton.regular)
                .titleTextSize(16) // Specify the size (in sp) of the title text
                .transparentTarget(true), // Specify whether the target is transparent (displays the content underneath)
            listener
        )
    }
}
