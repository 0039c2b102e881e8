/*
 * Shows the user's saved addresses as a selectable list in the add-order flow and turns the chosen
 * one into this page's answer. Once the shared view model reports the client's city, the fragment
 * asks it for the addresses. The addresses LiveData then switches between the loading, error and
 * list views, and on success builds an AddressAdapter, preselecting the address whose id matches
 * the question's first stored answer. Selection is kept both in each Address's selected flag and
 * in selectedAddress, which onNextButtonClicked copies into the answer. The adapter's footer opens
 * NewAddressActivity, and the address it returns is passed to the view model already marked as
 * selected.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.addaddress.NewAddressActivity
import com.ixridex.a4client.ui.common.widget.radio.SRadioButton
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.viewmodels.AddOrderViewModel
import com.ixridex.a4client.utils.Constants
import com.ixridex.a4client.utils.Funnel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SelectAddressFragment : AddOrderBaseFragment(R.layout.fragment_select_address) {

    /**
     * Scoped to the host activity, so the city and addresses it holds are shared with the other
     * add-order pages.
     */
    private val viewModel by sharedViewModel<AddOrderViewModel>(from = { activity as ViewModelStoreOwner })

    /**
     * The address that onNextButtonClicked submits; it is kept in step with the selected flags on
     * the Address objects.
     */
    private var selectedAddress: Address? = null

    /**
     * Lets the addresses request go out at most once; it is reset only on ERROR, so a tap on the
     * no-response view can retry.
     */
    private var getAddressesCalled = false

    /**
     * Null until the first SUCCESS arrives, so recycler() attaches null at first and the success
     * branch sets the real adapter.
     */
    private var adapter: AddressAdapter? = null

    /**
     * Set by the city observer before getAddresses runs; the adapter reads it for every row's city
     * text.
     */
    private lateinit var clientCity: City

    /**
     * A getter, so each access builds a new listener object; only the one registered in
     * setCallbacks is ever used.
     */
    private val listener: RecyclerView.OnScrollListener
        get() = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Shows the toolbar's line only while the list can still scroll upward, that is,
                // when it is not at the top.
                hostActivity.findViewById<SanaProgressToolbar>(R.id.toolbar)
                        .showLine(recyclerView.canScrollVertically(-1))
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler()

        // A null city is ignored; each non-null city replaces clientCity, but the request is sent
        // only if the guard has not been set.
        viewModel.cityLiveDataInDB
            .observe(viewLifecycleOwner, Observer {
                it?.let {
                    this.clientCity = it
                    getAddresses()
                }
            })

        viewModel.addresses
            .observe(viewLifecycleOwner, Observer {
                it?.run {
                    when (status) {
                        Status.SUCCESS -> {
                            hideLoading()
                            // The question's stored answer, if any; only a Number is treated as an
                            // address id and compared by its Int value.
                            val chosenValueId = question.answers.firstOrNull()
                            // Preselect the address that was chosen before, if any
                            if (chosenValueId is Number) {
                                // For example, a stored 7.0 matches the address with id 7; if
                                // nothing matches, selectedAddress becomes null.
                                val selectedAddress = data!!.find { it.id == chosenValueId.toInt() }
                                selectedAddress?.selected = true
                                this@SelectAddressFragment.selectedAddress = selectedAddress
                            }
                            // Each success replaces the adapter with a new one over a mutable copy
                            // of the data.
                            adapter = AddressAdapter(data!!.toMutableList())
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                        }
                        Status.ERROR -> {
                            // Clearing the guard lets the retry tap in setCallbacks call the view
                            // model again.
                            getAddressesCalled = false
                            hideLoading()
                            showNoResponse(true)
                        }
                        Status.LOADING -> {
                            showNoResponse(false)
                            showLoading()
                        }
                    }
                }
            })

        setCallbacks()
    }

    /**
     * With nothing selected it shows a toast and returns null; otherwise it fills the shared
     * answer with the selected id and address text, then hands the question to Funnel.
     */
    override fun onNextButtonClicked(): OrderRequest.Answer? {
        if (selectedAddress == null) {
            toast("آدرس انتخاب نشده است")
            return null
        }
        // Clearing first keeps exactly one value in the answer even if the page is submitted more
        // than once.
        answer.values.clear()
        answer.values.add(selectedAddress!!.id)
        answer.addressText = selectedAddress!!.address
        Funnel.funnelQuestions(hostActivity.funnelList, question)
        return answer
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    private fun setCallbacks() {
        requireView().findViewById<ConstraintLayout>(R.id.noResponse).click {
            getAddresses()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(listener)
    }

    /**
     * Sets up the list before any data arrives; the adapter attached here is the field's current
     * value, which is null on first creation.
     */
    private fun recycler() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            addItemDecoration(SimpleDividerItemDecoration(context))
            adapter = this@SelectAddressFragment.adapter
        }
    }

    private fun showLoading() {
        requireView().findViewById<FrameLayout>(R.id.progressView)?.show()
        requireView().findViewById<FrameLayout>(R.id.progressView)?.parent?.requestLayout()
    }

    private fun hideLoading() {
        requireView().findViewById<FrameLayout>(R.id.progressView)?.gone()
        requireView().findViewById<FrameLayout>(R.id.progressView)?.parent?.requestLayout()
    }

    private fun getAddresses() {
        // Returns at once if a request has already been made and has not failed.
        if (getAddressesCalled) return
        viewModel.getAddresses()
        getAddressesCalled = true
    }

    /**
     * Draws a divider under each visible child except the first and last, inset 24 dp inside the
     * list's padding on both sides.
     */
    private inner class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

        private val mDivider: Drawable? = ContextCompat.getDrawable(context, R.drawable.line_divider)

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

            val left = parent.paddingLeft + dp(24)
            val right = parent.width - parent.paddingRight - dp(24)

            // The header and the footer get no divider
            val childCount = parent.childCount
            // With 5 visible children, i runs from 1 to 3, so children 0 and 4 get no divider;
            // these are the header and footer only while both are on screen, because the indexes
            // count visible children, not adapter positions.
            for (i in 1 until childCount - 1) {
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams

                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                val top = child.bottom + params.bottomMargin
                val bottom = top + mDivider!!.intrinsicHeight

                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(c)
            }
        }
    }

    /**
     * Position 0 is the header, positions 1 to addresses.size show addresses[position - 1], and
     * addresses.size + 1 is the footer.
     */
    internal inner class AddressAdapter(
            internal val addresses: MutableList<Address>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var typeHeader = 0
        private val typeAddress = 1
        private val typeFooter = 2

        /**
         * Any type other than address or footer, which means the header type, gets the header
         * layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                typeAddress -> {
                    AddressViewHolder(parent.inflate(R.layout.item_address))
                }
                typeFooter -> {
                    FooterViewHolder(parent.inflate(R.layout.item_address_footer))
                }
                else -> {
                    HeaderViewHolder(parent.inflate(R.layout.item_address_header))
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) {
                val viewHolder = holder as HeaderViewHolder
            }

            // Only address rows are bound; header and footer positions fall through with nothing
            // to bind.
            if (position > 0 && position <= addresses.size) {
                val addressViewHolder = holder as AddressViewHolder
                addresses[position - 1].run {
                    // The radio state mirrors the Address's selected flag, so changing the
                    // selection means updating the flags and rebinding.
                    addressViewHolder.rb.isChecked = selected
                    addressViewHolder.itemView.click {
                        // Looks up the holder's current position when clicked, not the position it
                        // was bound at; a click on an already checked row does nothing.
                        if (!addressViewHolder.rb.isChecked) this@SelectAddressFragment.onAddressSelected(addresses[holder.adapterPosition - 1])
                    }
                    addressViewHolder.address.text = address
                    // Shows the city name alone by default; when the address has a region, the
                    // text becomes the region name, then the city name, joined by the format's
                    // separator.
                    addressViewHolder.city_region.text = this@SelectAddressFragment.clientCity.name
                    region?.run {
                        addressViewHolder.city_region.text = String.format("%s، %s", region?.name, this@SelectAddressFragment.clientCity.name)
                    }
                }
                return
            }
        }

        // One header, the addresses and one footer
        override fun getItemCount(): Int {
            // For example, 3 addresses give a count of 5: position 0 is the header, 1 to 3 are
            // addresses and 4 is the footer.
            return addresses.size + 1 + 1
        }

        override fun getItemViewType(position: Int): Int {
            if (position == 0) return typeHeader

            // With an empty list the footer sits at position 1, right after the header.
            if (position == addresses.size + 1) return typeFooter

            return typeAddress

        }

        fun add(newAddress: Address) {
            addresses += newAddress
            notifyDataSetChanged()
        }

        fun setData(data: List<Address>) {
            addresses.clear()
            addresses += data
            notifyDataSetChanged()
        }


        inner class AddressViewHolder(itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            internal val address: TextView = itemView.findViewById(R.id.address)
            internal val city_region: TextView = itemView.findViewById(R.id.city_region)
            internal val rb: SRadioButton = itemView.findViewById(R.id.rb)
        }

        private inner class HeaderViewHolder(itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            private val header: TextView = itemView.findViewById(R.id.header)
        }

        internal inner class FooterViewHolder(itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            private val footer: TextView = itemView.findViewById(R.id.footer)

            init {

                footer.setOnClickListener {
                    this@SelectAddressFragment.navigateToAddNewAddressActivity()
                }
            }
        }
    }

    /**
     * Clears every flag first so that exactly one address in the adapter's list is marked, then
     * rebinds all rows to update the radio buttons.
     */
    fun onAddressSelected(address: Address) {
        adapter?.addresses?.forEach { it.selected = false }
        address.selected = true
        selectedAddress = address
        adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the new-address screen is handled; any other result leaves
        // the selection unchanged.
        if (requestCode == Constants.REQUEST_CODE_NEW_ADDRESS && resultCode == Activity.RESULT_OK) {
            // The new address comes as a JSON string in the intent extra and is parsed into an
            // Address.
            val newAddress = GsonUnmarshaller.unmarshal(Address::class.java,
                    data!!.getStringExtra("AdressKEY"))

            addNewAddressAndSelectIt(newAddress)
        }
    }

    private fun addNewAddressAndSelectIt(newAddress: Address) {
        adapter?.addresses?.forEach { it.selected = false }
        // Unlike onAddressSelected, this neither adds the address to the adapter nor notifies it;
        // the address goes to the view model instead.
        selectedAddress = newAddress.also { it.selected = true }
        viewModel.addNewAddress(newAddress)
    }

    /**
     * Started for a result, so that onActivityResult receives the new address under
     * REQUEST_CODE_NEW_ADDRESS.
     */
    fun navigateToAddNewAddressActivity() {
        val intent = Intent(context, NewAddressActivity::class.java)
        startActivityForResult(intent, Constants.REQUEST_CODE_NEW_ADDRESS)
    }

    override fun onDestroyView() {
        // Removes the scroll listeners and the adapter from the list before the view is destroyed.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).swapAdapter(null, false)
        super.onDestroyView()
    }

    companion object {

        /**
         * Stores the page number in the arguments under "PageKEY".
         */
        fun newInstance(page: Int): SelectAddressFragment {
            val fragment = SelectAddressFragment()
            val args = Bundle()
            args.putInt("PageKEY", page)
            fragment.arguments = args
            return fragment
        }
    }
}
