/*
 * Shows a grid of service categories for the user's selected city, with a search overlay on top of
 * it. A change of city in the view model triggers a home-data load, and a successful load builds
 * the grid adapter. Taps in the grid or in the search results call either getServices or
 * getQuestionnaire, and their results open SubCatActivity, NoticeActivity or AddOrderActivity. Two
 * pieces of state are shared between callbacks: viewModel.searchBoxClicked links the search-focus
 * listener to the app-bar offset listener, and viewForSharedElementTransition links grid taps to
 * the questionnaire observer. EventBus registration lasts from onViewCreated to onDestroyView.
 */
package com.ixridex.a4client.ui.services

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.appbar.AppBarLayout
import com.ixridex.a4client.R
import com.ixridex.a4client.adapters.SearchAdapter
import com.ixridex.a4client.adapters.ServicesAdapter
import com.ixridex.a4client.adapters.decorations.HomeItemDecoration
import com.ixridex.a4client.adapters.decorations.SearchRecyclerItemDivider
import com.ixridex.a4client.events.SetCityEvent
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.isLargeTablet
import com.ixridex.a4client.extensions.isSmallTablet
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.isVisible
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.models.response.search.SearchResult
import com.ixridex.a4client.remote.newbackend.models.HomeData2
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.addorder.NoticeActivity
import com.ixridex.a4client.ui.addorder.SubCatActivity
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.edittexts.MyEditText
import com.ixridex.a4client.ui.common.widget.search.SearchEmptyView
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.HomeToolbar
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.home.widget.HomeTabBar
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.login.LoginActivity
import com.ixridex.a4client.ui.viewmodels.ServicesViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.UserConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class ServicesFragment : BaseFragment<HomeActivity>(R.layout.fragment_services) {

    /**
     * Resolved lazily through Koin, so the callbacks in the searchAdapter initializer can refer to
     * it before onViewCreated runs.
     */
    private val viewModel: ServicesViewModel by viewModel()

    /**
     * Set only by grid sub-category taps and read when NoticeActivity is opened. Taps in search
     * results do not reset it, so it keeps the last grid view.
     */
    private var viewForSharedElementTransition: View? = null
    private var viewForSharedElementTransition2: View? = null

    /**
     * Built with an empty SearchResult, which the searchResults observer replaces. A base-category
     * tap loads services for the current city id, or 0 when no city is set. A sub-category tap
     * loads its questionnaire.
     */
    private var searchAdapter = SearchAdapter(SearchResult(),
                    { baseUUID, baseTitle -> viewModel.getServices(viewModel.userCity.value?.id
                            ?: 0 , baseUUID, baseTitle) },
                    {
                        subUUID  ->
                        viewModel.getQuestionnaire(subUUID)
                    })

    companion object {
        // Passes no arguments bundle; all state comes from the view model.
        fun newInstance(): ServicesFragment {
            val fragment = ServicesFragment()
            return fragment
        }
    }

    /**
     * recycler() must run first: it attaches the layout managers and searchAdapter before the
     * listeners and observers touch the lists. Registering here pairs with unregister in
     * onDestroyView, so there is one registration per view lifetime.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        recycler()
        listeners()
        observers()
    }

    private fun observers() {
        // A non-null city fills the toolbar and drops the old grid adapter so the previous city's
        // grid is not shown while the new data loads. A null city posts a click on the toolbar so
        // it runs after the current layout pass.
        viewModel.userCity.observe(viewLifecycleOwner, Observer { city ->
            if (city != null) {
                requireView().findViewById<HomeToolbar>(R.id.cityNavbar).city = city
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
                viewModel.getHomeData(city.id)
            } else {
                requireView().findViewById<HomeToolbar>(R.id.cityNavbar).post {
                    requireView().findViewById<HomeToolbar>(R.id.cityNavbar)?.performClick()
                }
            }
            requireView().findViewById<HomeToolbar>(R.id.cityNavbar).show()
        })

        // Unlike services and questionnaire, this value is used directly, without
        // getContentIfNotHandled. ERROR shows the retry view and LOADING hides it. The progress
        // overlay is visible only while the status is LOADING.
        viewModel.homeData.observe(viewLifecycleOwner, Observer { response ->
            response?.run {
                when (status) {
                    Status.SUCCESS -> {
                        requireView().findViewById<FrameLayout>(R.id.searchPack).show()
                        // SUCCESS is assumed to carry non-null data. A new ServicesAdapter is
                        // built on every successful load.
                        adapter(data!!)
                        showCityNavbarTutorialIfNeeded()
                    }
                    Status.ERROR ->
                        requireView().findViewById<ConstraintLayout>(R.id.noResponse).showGone(true)
                    Status.LOADING ->
                        requireView().findViewById<ConstraintLayout>(R.id.noResponse).showGone(false)
                }
                requireView().findViewById<FrameLayout>(R.id.progressView).showGone(response.status == Status.LOADING)
            } ?: Log.d("ddd", "HomeData is NULL")
        })

        // A null from getContentIfNotHandled skips the whole block, including the progress update.
        // On SUCCESS, both data and vo must be non-null.
        viewModel.services.observe(viewLifecycleOwner, Observer { response ->
            response?.getContentIfNotHandled()?.run {
                when(status){
                    Status.SUCCESS -> startActivity(SubCatActivity.newIntent(requireContext(), data!!, vo!!.toString()))
                    Status.ERROR -> FeedbackUtil.snackbar(requireActivity(), getString(R.string.error_connecting), isError = true)
                    else -> {
                    }
                }
                requireView().findViewById<FrameLayout>(R.id.progressView).showGone(status == Status.LOADING)
            }

        })

        // When the questionnaire has a notice, NoticeActivity opens. The shared-element animation
        // is used only on Lollipop or later and only when a grid view was stored. Otherwise
        // AddOrderActivity opens with options left null, so startActivity gets a null bundle.
        viewModel.questionnaire.observe(viewLifecycleOwner, Observer { response ->
            response?.getContentIfNotHandled()?.run {
                when(status){
                    Status.SUCCESS -> {
                        val intent: Intent
                        var options: ActivityOptions? = null
                        if (data?.notice != null){
                            // No braces: only the options assignment depends on this condition,
                            // and the intent is always built.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this@ServicesFragment.viewForSharedElementTransition != null)
                            options = ActivityOptions.makeSceneTransitionAnimation(hostActivity, viewForSharedElementTransition, viewForSharedElementTransition?.transitionName)
                            intent = NoticeActivity.newIntent(requireContext(), data)
                        } else{
                            intent = AddOrderActivity.newIntent(requireContext(), data!!)
                        }
                        startActivity(intent, options?.toBundle())

                    }
                    Status.ERROR -> FeedbackUtil.snackbar(requireActivity(), getString(R.string.error_connecting), isError = true)
                    else -> {
                    }
                }
                requireView().findViewById<FrameLayout>(R.id.progressView).showGone(status == Status.LOADING)
            }

        })

        // SUCCESS swaps in the new result, refreshes the whole list, replays its layout animation
        // and updates the empty view and list visibility. ERROR only hides the progress bar.
        viewModel.searchResults.observe(viewLifecycleOwner, Observer { result ->

            result?.run {
                when (status) {
                    Status.SUCCESS -> {
                        searchAdapter.searchResult = data!!
                        searchAdapter.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearch)?.scheduleLayoutAnimation()
                        // Uses the query stored when the search started, not the field's current
                        // text.
                        updateEmptyState(viewModel.lastQuery)
                        updateRecyclerVisibility(data!!)
                    }
                    Status.ERROR -> {
                    }
                    else -> {
                    }
                }
                requireView().findViewById<ProgressBar>(R.id.searchProgressBar)
                        .showGone(result.status == Status.LOADING)
            }

        })
    }

    private fun listeners() {
        // Retries with the current city id, or 0 when no city is set.
        requireView().findViewById<ConstraintLayout>(R.id.noResponse).click {
            viewModel.getHomeData(viewModel.userCity.value?.id
                    ?: 0)
        }
        requireView().findViewById<HomeToolbar>(R.id.cityNavbar).callback = HomeToolbarCallback()

        // The divider under the tab bar shows only when the grid has content scrolled off its top.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val tapBarLine = requireView().findViewById<View>(R.id.lineHorizontal)
                tapBarLine.showGone(recyclerView.canScrollVertically(-1))
            }
        })

        // On focus, the overlay appears fully transparent and the tab bar hides. The flag is
        // raised before the app bar collapses so the offset listener fades the overlay in during
        // the collapse.
        requireView().findViewById<MyEditText>(R.id.etSearch).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<FrameLayout>(R.id.searchResultFrame).setBackgroundColor(Color.argb(0, 0, 0, 0))
                requireView().findViewById<FrameLayout>(R.id.searchResultFrame).show()

                hostActivity.findViewById<HomeTabBar>(R.id.tabBar)?.showGone(false)

                viewModel.searchBoxClicked = true
                requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false, true)
            }
        }

        // Emptying the text fires onTextChanged with a blank value, which resets the search state.
        requireView().findViewById<AppCompatImageView>(R.id.ivClear).click {
            requireView().findViewById<MyEditText>(R.id.etSearch).setText("")
        }

        requireView().findViewById<MyEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Blank means empty or whitespace only. That case cancels any search, clears the
            // results and hides both the empty view and the list. Otherwise lastQuery is stored
            // before search() runs so the results observer can read it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isBlank()) {
                    viewModel.cancelSearch()
                    requireView().findViewById<AppCompatImageView>(R.id.ivClear)?.gone()
                    searchAdapter.clear()

                    updateEmptyState("")
                    updateRecyclerVisibility(SearchResult())
                }
                else {
                    requireView().findViewById<AppCompatImageView>(R.id.ivClear)?.show()
                    viewModel.lastQuery = s.toString()
                    viewModel.search(viewModel.userCity.value?.id ?: 0, s.toString())
                }
            }

        })

        // Dims the overlay only while searchBoxClicked is set. The flag clears once the bar is
        // fully collapsed, but that call still applies its alpha. Example: with totalScrollRange
        // 200, an offset of -100 gives alpha 75, and -200 gives 150 and clears the flag. The
        // divisor falls back to 1 when the range is 0.
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            Log.d("appbar", verticalOffset.toString())
            if (!viewModel.searchBoxClicked) return@OnOffsetChangedListener
            if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) viewModel.searchBoxClicked = false
            val alpha = (150 * Math.abs(verticalOffset)) / if (appBarLayout.totalScrollRange != 0) appBarLayout.totalScrollRange else 1

            requireView().findViewById<FrameLayout>(R.id.searchResultFrame).setBackgroundColor(Color.argb(alpha, 0, 0, 0))
        })

        // Tapping the dimmed area outside the results closes the search.
        requireView().findViewById<FrameLayout>(R.id.searchResultFrame).click {
            hideSearchPack()
        }
    }

    /**
     * Clearing the text runs the watcher's blank branch, which resets the results. The tab bar
     * comes back after 300 ms, and only for logged-in users. Called from overlay taps, back
     * presses and city taps.
     */
    fun hideSearchPack(){
        requireView().findViewById<FrameLayout>(R.id.searchResultFrame)?.gone()
        requireView().findViewById<MyEditText>(R.id.etSearch)?.clearFocus()
        requireView().findViewById<AppBarLayout>(R.id.appbar)?.setExpanded(true, true)
        requireView().findViewById<MyEditText>(R.id.etSearch)?.setText("")
        requireView().findViewById<MyEditText>(R.id.etSearch).hideKeyboard()
        if (UserConfig.isLoggedIn()) Handler().postDelayed({ hostActivity.findViewById<HomeTabBar>(R.id.tabBar)?.showGone(true) }, 300)
    }

    /**
     * A blank query always hides the empty view. Otherwise the empty view shows only when the
     * adapter holds nothing.
     */
    private fun updateEmptyState(searchQuery: String) {
        if (searchQuery.isBlank()) {
            requireView().findViewById<SearchEmptyView>(R.id.searchEmptyView).gone()
            return
        }
        requireView().findViewById<SearchEmptyView>(R.id.searchEmptyView).showGone(searchAdapter.isEmpty)
    }

    private fun updateRecyclerVisibility(response: SearchResult) {
        // The list shows when either baseCats or subCats has entries.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearch)?.showGone(response.baseCats.isNotEmpty() || response.subCats.isNotEmpty())
    }

    /**
     * Returns true when it consumed the back press by closing a visible search overlay. False
     * leaves the press to the caller.
     */
    fun onBackPressed() : Boolean {
        if (requireView().findViewById<FrameLayout>(R.id.searchResultFrame)?.isVisible() == true){
            hideSearchPack()
            return true
        }
        return false
    }

    private fun setDefaultCity(city: City) {
        viewModel.insertCity(city)
    }

    private fun recycler() {
        // Small tablets get 4 columns and large tablets 5. Other screens get 3 columns when the
        // width in pixels is at least dp(360), otherwise 2.
        val spanCount =
                when {
                    isSmallTablet -> 4
                    isLargeTablet -> 5
                    else -> if (context!!.resources.displayMetrics.widthPixels >= dp(360)) 3 else 2
                }

        val gridLayoutManager = GridLayoutManager(context, spanCount)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .adapter as ServicesAdapter
                // Positions 0 through serviceGroups.size span the full row, and later items take
                // one cell each. Example: with 2 groups and spanCount 3, positions 0 to 2 are full
                // width, and from position 3 on the items sit three per row.
                return if (position <= adapter.serviceGroups.size) spanCount else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = gridLayoutManager

            setHasFixedSize(true)
            // The decoration gets the same spanCount so its spacing matches the grid's columns.
            addItemDecoration(HomeItemDecoration(context, dp(16), spanCount))
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearch).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SearchRecyclerItemDivider(context!!))
            adapter = searchAdapter
        }
    }


    /**
     * Runs only for logged-out users while the preference allows it. The preference is switched
     * off right after the tip is shown, so it appears once. Dismissing it chains to the city tip
     * through TapTargetListener.
     */
    private fun showCityNavbarTutorialIfNeeded() {
        if (UserConfig.isLoggedIn() || !PrefUtil.isNavbarTutorialEnabled()) return
        // Returns quietly when the fragment has no Activity context.
        val hostActivity = context as? Activity ?: return
        hostActivity.run {
            val hToolbar = requireView().findViewById<HomeToolbar>(R.id.cityNavbar)
            val btnLogin = hToolbar.findViewById<MyMaterialButton>(R.id.btnLogin)
            FeedbackUtil.showTapTargetView(this, btnLogin, R.string.tool_tip_signin_button, TapTargetListener())
            PrefUtil.setNavbarTutorialEnabled(false)
        }
    }

    /**
     * The sub-category callback stores the tapped views before requesting the questionnaire,
     * because the questionnaire observer reads viewForSharedElementTransition when it opens
     * NoticeActivity.
     */
    private fun adapter(homeData: HomeData2) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = ServicesAdapter(homeData,
                { categoriesResponse ->  viewModel.getServices(viewModel.userCity.value?.id ?: 0, categoriesResponse.id, categoriesResponse.title) },
                { subId, view, wrapper ->
                    viewForSharedElementTransition = view
                    viewForSharedElementTransition2 = wrapper
                    viewModel.getQuestionnaire(subId)
                })
    }

    fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    /**
     * Delivered on the main thread, and only between register in onViewCreated and unregister in
     * onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SetCityEvent) {
        setDefaultCity(event.city)
    }

    /**
     * onToolbarClick reuses onCityClick. The search is closed 300 ms after the city list is
     * opened.
     */
    inner class HomeToolbarCallback : HomeToolbar.Callback {

        override fun onLoginClick() {
            val loginIntent = LoginActivity.newIntent(context!!)
            startActivity(loginIntent)
        }

        override fun onCityClick() {
            hostActivity.openCities(true, false)
            Handler().postDelayed({ hideSearchPack() }, 300)
        }

        override fun onToolbarClick() = onCityClick()
    }

    /**
     * Dismissing the login tip shows the city tip. The city tip's own listener does not chain
     * further, so the sequence ends there. A tap on the outer circle dismisses either tip.
     */
    inner class TapTargetListener: TapTargetView.Listener() {
        override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
            super.onTargetDismissed(view, userInitiated)
            showCityTutorial()
        }

        override fun onOuterCircleClick(view: TapTargetView?) {
            super.onOuterCircleClick(view)
            view?.dismiss(true)
        }

        private fun showCityTutorial() {
            val hostActivity = context as? Activity ?: return
            hostActivity.run {
                val hToolbar = requireView().findViewById<HomeToolbar>(R.id.cityNavbar)
                val cityView = hToolbar.findViewById<MyTextView>(R.id.tv_city)
                FeedbackUtil.showTapTargetView(this, cityView, R.string.tool_tip_signin_button, object: TapTargetView.Listener() {
                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view?.dismiss(true)
                    }
                })
            }
        }
    }

    /**
     * Refreshed on every start, so returning from LoginActivity updates the login button.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<HomeToolbar>(R.id.cityNavbar)?.showLogin(!UserConfig.isLoggedIn())
    }

    /**
     * Runs before super.onDestroyView, while requireView() still returns the view. Clearing the
     * listeners and the adapter drops the grid's references to this fragment's callbacks.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
        super.onDestroyView()
    }
}
