/*
 * Observes the FAQ view model's resource for the pro held by the host activity and requests it
 * once the view is made. The loading, error and success states toggle the progress view, the retry
 * view and the rebuilt list.
 */
package profiletabs

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity
import com.ixridex.a4client.ui.viewmodels.FAQsViewModel
import com.ixridex.a4f3client.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The pro's frequently asked questions tab: each question with its answer below it.
 */
class FaqFragment : BaseFragment<AcharProfileActivity>(R.layout.fragment_achar_faq) {

    /**
     * Obtained through Koin's viewModel delegate and scoped to this fragment.
     */
    private val viewModel: FAQsViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.faqList)
        // Tied to the view's lifecycle, so updates stop once the view is destroyed.
        viewModel.faqsLiveData.observe(viewLifecycleOwner) { resource ->
            resource ?: return@observe
            view.findViewById<View>(R.id.progressView).showGone(resource.status == Status.LOADING)
            view.findViewById<View>(R.id.noResponse).showGone(resource.status == Status.ERROR)
            if (resource.status == Status.SUCCESS) {
                // Cleared first so that a retry or a repeated success does not append the same
                // questions twice.
                list.removeAllViews()
                // Null data leaves the list empty.
                resource.data?.forEach { faq ->
                    val item = layoutInflater.inflate(R.layout.item_achar_faq, list, false)
                    item.findViewById<TextView>(R.id.tvQuestion).text = faq.question
                    item.findViewById<TextView>(R.id.tvAnswer).text = faq.answer
                    list.addView(item)
                }
            }
        }
        // Tapping the error view asks again with the same pro id; the observer above then handles
        // the new states.
        view.findViewById<View>(R.id.noResponse).setOnClickListener { viewModel.getFAQs(hostActivity.achar.id) }
        viewModel.getFAQs(hostActivity.achar.id)
    }
}
