/*
 * Shows the order that was just registered and a horizontal list of recommended sub-categories.
 * The order is rebuilt from the JSON string under "orderKEY" in the arguments. Tapping a
 * recommended card asks this screen's view model for that service's questionnaire. The one-shot
 * result then either opens a new order flow and closes this screen, or shows a snackbar on error.
 * The close button only finishes the host activity.
 */
package com.ixridex.a4client.ui.addorder

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.adapters.SimilarServicesAdapter
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.response.OrderResponse
import com.ixridex.a4client.remote.models.response.services.SubCategory
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.SuccessViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Last page of the add-order wizard: the registered order and the services recommended with it.
 */
class SuccessFragment : BaseFragment<AddOrderActivity>(R.layout.fragment_success),
    SimilarServicesAdapter.SimilarServicesDelegate {

    /**
     * Scoped to this fragment rather than the activity, so the questionnaire result is observed
     * only here.
     */
    private val viewModel: SuccessViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance takes a ready bundle, so the caller must have put the marshalled
        // OrderResponse under "orderKEY".
        val order = GsonUnmarshaller.unmarshal(OrderResponse::class.java, arguments?.getString("orderKEY"))
        view.findViewById<TextView>(R.id.tvDetail).text = order.detail
        view.findViewById<TextView>(R.id.tvTrackingCode).text = order.trackingCode
        view.findViewById<TextView>(R.id.tvPromotion).apply {
            text = order.promotionMessage
            // The promotion line is shown only when there is a message; null, empty and blank all
            // hide it.
            showGone(!order.promotionMessage.isNullOrBlank())
        }
        // A null list counts as empty. That hides the whole recommended block on the next line,
        // while the adapter still gets an empty list.
        val recommended = order.subCategories.orEmpty()
        view.findViewById<LinearLayout>(R.id.layoutSimilarServices).showGone(recommended.isNotEmpty())
        view.findViewById<TextView>(R.id.similarServicesTitle).text = order.recommendServiceTitle
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = SimilarServicesAdapter(recommended, this@SuccessFragment)
        }
        view.findViewById<MyMaterialButton>(R.id.btnClose).click { hostActivity.finish() }

        // Each Event is consumed once, so a result redelivered to a new view (after a rotation,
        // say) does not start the next activity twice. Statuses other than SUCCESS and ERROR are
        // ignored.
        viewModel.questionnaireLiveData.observe(viewLifecycleOwner, Observer {
            it?.getContentIfNotHandled()?.apply {
                if (status == Status.SUCCESS) {
                    // Same routing as the home screen: a notice first when the service has one.
                    val intent = if (data!!.notice != null) NoticeActivity.newIntent(hostActivity, data!!)
                    else AddOrderActivity.newIntent(hostActivity, data!!)
                    startActivity(intent)
                    // Finishing the host takes this screen off the back stack, so Back from the
                    // new flow does not come back here.
                    hostActivity.finish()
                } else if (status == Status.ERROR) {
                    FeedbackUtil.snackbar(hostActivity, getString(R.string.error_connecting), isError = true)
                }
            }
        })
    }

    /**
     * Called by SimilarServicesAdapter for a tapped card; the view argument is not used.
     */
    override fun onSimilarServiceClicked(subCategory: SubCategory, view: View?) {
        viewModel.getQuestionnaire(subCategory.uuid)
    }

    companion object {
        /**
         * The bundle must carry the "orderKEY" string that onViewCreated reads.
         */
        fun newInstance(bundle: Bundle) = SuccessFragment().apply { arguments = bundle }
    }
}
