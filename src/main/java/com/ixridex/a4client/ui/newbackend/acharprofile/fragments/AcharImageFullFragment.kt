/*
 * Shows one image, loaded from the "url" argument, across the whole fragment. Tapping the frame
 * goes back through the activity. Create it with newInstance, because onViewCreated needs
 * arguments and throws if they are null.
 */
package com.ixridex.a4client.ui.newbackend.acharprofile.fragments

import android.os.Bundle
import android.view.View
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity
import kotlinx.android.synthetic.main.fragment_achar_image_full.view.*

class AcharImageFullFragment : BaseFragment<AcharProfileActivity>(R.layout.fragment_achar_image_full) {
    companion object {
        fun newInstance(url: String): AcharImageFullFragment {
            return AcharImageFullFragment().apply {
                arguments = Bundle().apply {
                    putString("url",url)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The key must match the one written in newInstance.
        val url = arguments!!.getString("url")
        requireView().imageView.setImage(url)
        requireView().frame.click {
            activity?.onBackPressed()
        }
    }
}
