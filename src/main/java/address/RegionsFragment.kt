/*
 * Loads the regions through a view model shared with the host activity and lists them sorted by
 * name. The same view model holds the address draft and the step state, so picking a region writes
 * to the draft and switches the step. The no-response view asks for the regions again, and the
 * progress, error and list views follow the status of each resource received.
 */
package address

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.addaddress.AddAddressState
import com.ixridex.a4client.ui.addaddress.NewAddressActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.AddNewAddressViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * First step of a new address: the regions of the user's city. A tap keeps the region on the
 * address draft and moves on to the address step.
 */
class RegionsFragment : BaseFragment<NewAddressActivity>(R.layout.fragment_regions) {

    /**
     * Scoped to the activity, so the other screens of the same activity see this instance's draft
     * and state.
     */
    private val viewModel: AddNewAddressViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // A tap on the error view repeats the request; the observer below takes the new result.
        view.findViewById<ConstraintLayout>(R.id.noResponse).click { viewModel.getRegions() }
        viewModel.regions.observe(viewLifecycleOwner, Observer { resource ->
            resource ?: return@Observer
            if (resource.status == Status.SUCCESS) {
                // Only a success replaces the adapter, and a null list gives an empty one. A
                // loading or error resource keeps the last list on screen.
                view.findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    RegionsAdapter(resource.data.orEmpty().sortedBy { it.name })
            }
            view.findViewById<ConstraintLayout>(R.id.noResponse).showGone(resource.status == Status.ERROR)
            view.findViewById<FrameLayout>(R.id.progressView).showGone(resource.status == Status.LOADING)
        })
        // The regions are requested on every view creation, so coming back to this step reloads
        // the list.
        viewModel.getRegions()
    }

    private fun onRegionSelected(region: Region) {
        // With no draft in newAddress the id is dropped, but the step still changes. The id and
        // location are stored before the state change so that the next step finds them already
        // set.
        viewModel.newAddress.value?.regionId = region.id
        viewModel.selectedRegionLocation = region.location
        viewModel.state.value = AddAddressState.AddressState
    }

    private inner class RegionsAdapter(private val regions: List<Region>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(parent.inflate(R.layout.item_region_name)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.name).text = regions[position].name
            holder.itemView.click {
                val adapterPosition = holder.adapterPosition
                // The position is read at tap time, and NO_POSITION is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) onRegionSelected(regions[adapterPosition])
            }
        }

        override fun getItemCount(): Int = regions.size
    }
}
