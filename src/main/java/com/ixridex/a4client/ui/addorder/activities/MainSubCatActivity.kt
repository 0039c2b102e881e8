/*
 * Category browser and service search screen. Categories come from CategoryCache JSON parsed into
 * the view model's categoryData. On a cache miss they are refreshed for the current city instead.
 * Choosing a main category filters the subcategory list and retitles the toolbar. Tapping a
 * subcategory opens SubCatActivity with the matching items. Search input, results, popular and
 * history lists run through separate listener and observer objects. Each takes this activity and
 * calls back into its public methods such as showSearchResult, updatePopularVisibility and
 * clearSearch. The activity also subscribes to EventBus so a NavigationEvent can close it.
 */
package com.ixridex.a4client.ui.addorder.activities

import adapters.HistorySearchAdapter
import adapters.MainCategoryAdapter
import adapters.PopularServiceAdapter
import adapters.SearchAdapter
import adapters.SubCategoryAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixridex.a4client.ui.activities.BaseActivity
import cache.CategoryCache
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar2
import com.ixridex.a4f3client.R
import decorations.MainCategorySpacingDecoration
import decorations.SearchItemDecoration
import decorations.SubCategorySpacingDecoration
import events.NavigationEvent
import extensions.hasItems
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.hideKeyboard
import extensions.setOnClick
import extensions.setVisible
import json.GsonProvider
import kotlinx.android.synthetic.main.activity_main_subcat.*
import models.CategoryData
import models.SubCategory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import search.SearchResult
import subcat.ClearObserver
import subcat.HistoryClearClickListener
import subcat.HistoryItemClickListener
import subcat.HistoryObserver
import subcat.IconClearClickListener
import subcat.LoadingObserver
import subcat.MainCategoryObserver
import subcat.MainSubCatScrollListener
import subcat.MainSubCatToolbarCallback
import subcat.PopularItemClickListener
import subcat.PopularItemLongClickListener
import subcat.PopularObserver
import subcat.SearchBoxClickListener
import subcat.SearchCategoryClickListener
import subcat.SearchCloseClickListener
import subcat.SearchFrameClickListener
import subcat.SearchLoadMoreListener
import subcat.SearchObserver
import subcat.SearchServiceClickListener
import subcat.SearchTextWatcher
import subcat.SubCategoryObserver
import tasks.CategoryScrollTask
import util.dp
import util.obtainViewModel
import viewmodel.MainSubCatViewModel
import java.util.Timer

/**
 * As a ToolbarCallback, both toolbar buttons cancel the timer and then finish.
 */
class MainSubCatActivity: BaseActivity(),
    SanaProgressToolbar2.ToolbarCallback{

    companion object {
        const val DEFAULT_CODE: Int = 0
    }

    private lateinit var searchAdapter: SearchAdapter
    private lateinit var mainCategoryAdapter: MainCategoryAdapter
    private lateinit var subCategoryAdapter: SubCategoryAdapter
    private lateinit var popularServiceAdapter: PopularServiceAdapter
    private lateinit var historySearchAdapter: HistorySearchAdapter
    /**
     * Nullable, so cancelTimer is a no-op while no timer exists.
     */
    private var timer: Timer? = null
    /**
     * Kept as a field so onDestroy can remove the same instance it added to the view tree
     * observer.
     */
    private val scrollListener = MainSubCatScrollListener(this)
    private val viewModel : MainSubCatViewModel by lazy { obtainViewModel(this, MainSubCatViewModel::class) }

    /**
     * Back first closes an open search overlay; only a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (searchResultFrame.isVisible) {
            clearSearch()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_subcat)

        // Paired with unregister in onDestroy; onEvent is the @Subscribe method EventBus looks for
        // on this object.
        EventBus.getDefault().register(this)

        toolbar.apply {
            setBackButtonVisible(false)
            setCloseButtonVisible(true)
            animateLineAlpha(true)
            setCallback(MainSubCatToolbarCallback(this@MainSubCatActivity))
        }

        // Each observer is handed this activity and updates its views through the public helpers
        // below.
        viewModel.mainCategoryState.observe(this, Observer(MainCategoryObserver(this)))
        viewModel.subCategoryState.observe(this, Observer(SubCategoryObserver(this)))
        viewModel.popularState.observe(this, Observer(PopularObserver(this)))
        viewModel.historyState.observe(this, Observer(HistoryObserver(this)))
        viewModel.searchState.observe(this, Observer(SearchObserver(this)))
        viewModel.clearState.observe(this, Observer(ClearObserver(this)))
        viewModel.loadingState.observe(this, Observer(LoadingObserver(this)))

        bxSearch.setOnClick(SearchBoxClickListener(this))
        searchResultFrame.setOnClick(SearchFrameClickListener)
        ivClear.setOnClick(IconClearClickListener(this))
        searchServiceInput.addTextChangedListener(SearchTextWatcher(this))
        historySearchCl.setOnClick(HistoryClearClickListener(this))
        searchClose.setOnClick(SearchCloseClickListener(this))
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)

        // The search adapter starts with an empty result so the list can be attached before any
        // query runs.
        val emptyResult = SearchResult()
        searchAdapter = SearchAdapter(
            result = emptyResult,
            serviceClickListener = SearchServiceClickListener(this),
            categoryClickListener = SearchCategoryClickListener(this),
            loadMoreListener = SearchLoadMoreListener(this)
        )
        popularServiceAdapter = PopularServiceAdapter(
            mutableListOf(),
            clickListener = PopularItemClickListener(this),
            deleteListener = PopularItemLongClickListener(this)
        )
        historySearchAdapter = HistorySearchAdapter(
            mutableListOf(),
            cl = HistoryItemClickListener(this)
        )

        recyclerViewSearch.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SearchItemDecoration(this@MainSubCatActivity))
            adapter = searchAdapter
        }

        recyclerPopularServiceViewSearch.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SearchItemDecoration(this@MainSubCatActivity))
            adapter = popularServiceAdapter
        }

        recyclerHistorySearch.apply {
            layoutManager = GridLayoutManager(
                context, 1)
            adapter = historySearchAdapter
        }

        // Shows cached categories at once if there are any; the load below then runs for the city
        // whenever a city id is set.
        setupCategories()

        viewModel.city.value?.id?.let { viewModel.loadCategories(it) }
    }

    override fun onDestroy() {

        cancelTimer()

        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        searchServiceInput.hideKeyboard()

        // Safe calls let teardown go on even if these views are null.
        recyclerView?.adapter = null
        recyclerViewSubCategory?.adapter = null
        recyclerViewMainCategory?.adapter = null

        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NavigationEvent){
        // Only an event whose target is exactly this class name closes the screen.
        if (event.target == "MainSubCatActivity") {
            finish()
        }
    }

    override fun onBackClicked() {
        cancelTimer()
        finish()
    }

    override fun onCloseClicked() {
        cancelTimer()
        finish()
    }

    fun cancelTimer() {
        timer?.cancel()
    }

    override fun onPause() {
        cancelTimer()
        super.onPause()
    }

    override fun onStop() {
        cancelTimer()
        super.onStop()
    }

    fun setupCategories() {
        scrollView.scrollTo(0, 0)
        // Both adapters are created only on a cache hit; selectMainCategory uses them, so calling
        // it before that would throw because they are lateinit.
        val cache = CategoryCache.read()
        if (cache != null) {
            viewModel.categoryData = GsonProvider.gson.fromJson(cache, CategoryData::class.java)
            mainCategoryAdapter = MainCategoryAdapter(viewModel.categoryData.mainCategories) { selected ->
                selectMainCategory(selected.slug)
            }

            // Passes a null slug and sends only the items whose subSlug equals the tapped
            // subcategory's slug.
            subCategoryAdapter = SubCategoryAdapter { subCat ->
                startActivity(
                    SubCatActivity.IntentFactory.createIntent(
                        context = this@MainSubCatActivity,
                        slug = null,
                        title = subCat.title,
                        categoryItems = viewModel.categoryData.items.filter { it.subSlug == subCat.slug }
                    )
                )
            }

            recyclerViewMainCategory.apply {
                adapter = mainCategoryAdapter
                addItemDecoration(MainCategorySpacingDecoration(8.dp()))
            }

            recyclerViewSubCategory.apply {
                adapter = subCategoryAdapter
                addItemDecoration(SubCategorySpacingDecoration(8.dp()))
            }

            // getStringExtra gives null when the extra is missing, and selectMainCategory(null)
            // shows every subcategory under the "all services" title.
            intent.getStringExtra("mainCategorySlug").let {
                selectMainCategory(it)
            }
        }else{
            // With no cache and no city id nothing is loaded.
            viewModel.city.value?.id?.let { viewModel.refreshCategories(it) }
        }
    }

    fun clearSearch() {
        // Hides the results, drops focus and empties the input; the keyboard is hidden after the
        // text is cleared.
        searchResultFrame?.hide()
        searchServiceInput?.clearFocus()
        searchServiceInput?.setText("")
        searchServiceInput.hideKeyboard()
    }

    fun showSearchResult(query: String) {
        // A blank query only hides the empty-result view and leaves the popular and history boxes
        // as they are.
        if (query.isBlank())
            searchEmptyView.hide()
        else {
            search_no_result_hint.text =
                "جستجو عبارت ${"\"$query\""} با هیچ خدمتی هم\u200cخوانی ندارد."
            // Reads searchAdapter.itemCount, so the empty view reflects whatever the adapter holds
            // when this runs.
            searchEmptyView.setVisible(searchAdapter.itemCount == 0)
            popularServiceBox.hide()
            historySearchBox.hide()
        }
    }

    fun updatePopularVisibility(items: List<*>) {
        // Any search results hide the popular box; otherwise it is shown only when the popular
        // list is non-empty.
        if (recyclerViewSearch.hasItems()) {
            popularServiceBox.hide()
        } else {
            popularServiceBox.setVisible(items.isNotEmpty())
        }
    }

    fun updateRecyclerVisibility(result: SearchResult) {
        // Shown when either services or categories has entries, e.g. zero services and two
        // categories still shows the list.
        recyclerViewSearch.setVisible(
            result.services.isNotEmpty() || result.categories.isNotEmpty()
        )
    }

    fun selectMainCategory(slug: String?) {
        // 1. Update main category visuals
        mainCategoryAdapter.selectedSlug = slug
        // The whole list is redrawn because both the old and the new selection change their look.
        mainCategoryAdapter.notifyDataSetChanged()
        // Posted so the scroll runs after the list has laid out the new selection state.
        recyclerViewMainCategory.post(CategoryScrollTask(this, slug))

        // 2. Update toolbar title
        val title = viewModel.categoryData.mainCategories.firstOrNull { it.slug == slug }?.title
        toolbar.setMovingTitle(
            title ?: getString(R.string.all_services)
        )

        // 3. Update subcategories
        val subList = mutableListOf<SubCategory>()

        // Slug "home" keeps only subcategories whose mainSlug is "home"; null keeps them all.
        if (slug != null) {
            val filtered = viewModel.categoryData.subCategories.filter { it.mainSlug == slug }
            subList.addAll(filtered)
        } else {
            subList.addAll(viewModel.categoryData.subCategories)
        }

        // The adapter's own list is cleared and refilled in place before it is notified.
        subCategoryAdapter.items.clear()
        subCategoryAdapter.items.addAll(subList)
        subCategoryAdapter.notifyDataSetChanged()

        // 4. Scroll to top of main scroll
        scrollView.apply {
            // Scrolling by the negated offsets returns to the origin, e.g. scrollY 300 gives dy
            // -300.
            val dx = -scrollX
            val dy = -scrollY
            smoothScrollBy(dx, dy)
        }
    }

    object IntentFactory {
        /**
         * Writes the "mainCategorySlug" extra that setupCategories reads after a cache hit.
         */
        fun createIntent(context: Context?, mainCatSlug: String) = Intent(context, MainSubCatActivity::class.java).apply {
            putExtra("mainCategorySlug", mainCatSlug)
        }
    }

}
