/*
 * Shows a dialog for a price enquiry error. The error travels as a JSON string in the arguments
 * and is parsed back in onViewCreated before its message is shown. A child container holds
 * AvailableDatesFragment when any available date still has quota, and MoreDateTimesFragment
 * otherwise. This dialog owns the select button and the toolbar, and it forwards select clicks to
 * whichever child is shown at that moment.
 */
package com.ixridex.a4client.ui.addorder.availabledates

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.error.PriceEnquiryError
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar

class AvailableDatesDialogFragment : DialogFragment() {

    private val MOVE_DEFAULT_TIME: Long = 1000
    private val FADE_DEFAULT_TIME: Long = 300
    /**
     * This is set only by getDataFromExtra, and because it is lateinit, reading it earlier throws.
     */
    lateinit var priceEnquiryError: PriceEnquiryError

    companion object {
        /**
         * The error is stored under the same key that getDataFromExtra reads, so the two key
         * strings must stay equal.
         */
        fun newInstance(error: PriceEnquiryError): AvailableDatesDialogFragment {
            val fragment = AvailableDatesDialogFragment()
            val bundle = Bundle()
            bundle.putString("priceEnquiryError", GsonMarshaller.marshal(error))
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialogfragment_availabel_dates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getDataFromExtra()
        toolbar1()

        val msg = requireView().findViewById<MyTextView>(R.id.errorMsgTv)
        msg.text = priceEnquiryError.message

        // One date with an integer quota above zero is enough to list the dates. If there is none,
        // or the list is empty, free date-time picking is shown instead.
        if (priceEnquiryError.availableDates.any { it.quota.toInt() > 0 })
            showAvailableDatesFragment()
        else
            showMoreDateTimeFragment()

        listeners()
    }


    private fun listeners() {
        // The click is routed by the type of the child in the container, so the button keeps
        // working after the child is replaced. With any other child, or none, the click does
        // nothing.
        requireView().findViewById<MyMaterialButton>(R.id.selectBtn).click {
            val currentFragment =
                childFragmentManager.findFragmentById(R.id.fragment_container)

            if (currentFragment is AvailableDatesFragment)
                currentFragment.selectBtnClicked()
            else if (currentFragment is MoreDateTimesFragment)
                currentFragment.selectBtnClicked()
        }
    }

    /**
     * Replaces the child with a new MoreDateTimesFragment. The optional view joins the transition
     * as a shared element under its own transition name, but only on Lollipop or later and only
     * when a child is already shown.
     */
    fun showMoreDateTimeFragment(textView: View? = null) {
        val newFragment = MoreDateTimesFragment.newInstance()
        val currentFragment =
            childFragmentManager.findFragmentById(R.id.fragment_container)

        val fragmentTransaction = childFragmentManager.beginTransaction()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView?.let {
                if (currentFragment != null)
                    fragmentTransaction.addSharedElement(textView, textView.transitionName)
            }
        }
        fragmentTransaction.replace(R.id.fragment_container, newFragment)
        fragmentTransaction.commit()
    }

    private fun showAvailableDatesFragment() {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, AvailableDatesFragment.newInstance())
        fragmentTransaction.commit()
    }


    private fun getDataFromExtra() {
        // If the dialog was created without newInstance, it fails here at once instead of failing
        // later on the lateinit field.
        if (arguments == null) throw  NullPointerException()
        val errorString = requireArguments().getString("priceEnquiryError")

        priceEnquiryError = GsonUnmarshaller.unmarshal(PriceEnquiryError::class.java, errorString)
    }


    /**
     * sets up the toolbar: hides back, shows close which dismisses the dialog
     */
    private fun toolbar1() {
        requireView().findViewById<SanaProgressToolbar>(R.id.toolbar).showBack(false)
        requireView().findViewById<SanaProgressToolbar>(R.id.toolbar).showClose(true)
        requireView().findViewById<SanaProgressToolbar>(R.id.toolbar)
            .setCallback(object :
                SanaProgressToolbar.Callback {
                override fun onBackButtonPressed() {
                }

                override fun onCloseButtonPressed() {
                    dismiss()
                }

            }
            )
    }

}
