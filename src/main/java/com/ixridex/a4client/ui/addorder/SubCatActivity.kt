/*
 * Shows one category's subcategories as tappable rows, together with a search box whose results
 * appear in a list over the page. The rows come from a JSON `ServicesResponse` string and a title,
 * both carried as intent extras that `newIntent` writes. Tapping a row sends a funnel event (at
 * most once per view model) and asks `SubcatsViewModel` for a questionnaire. The `questionnaire`
 * observer then opens `NoticeActivity` or `AddOrderActivity` and finishes this screen. Focusing
 * the search field collapses the app bar, and the results frame appears only once the bar is fully
 * collapsed; each non-blank edit loads results for the view model's current city into
 * `SearchAdapter`.
 */
package com.ixridex.a4client.ui.addorder

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.ixridex.a4client.R
import com.ixridex.a4client.events.ShowSubCatsEvent
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.SearchResultLoader
import com.ixridex.a4client.remote.models.error.SearchError
import com.ixridex.a4client.remote.models.response.search.SearchResult
import com.ixridex.a4client.remote.models.response.services.BaseCategory
import com.ixridex.a4client.remote.models.response.services.SubCategory
import com.ixridex.a4client.remote.newbackend.models.ServicesResponse
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.ui.common.widget.imageview.SanaImageView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.viewmodels.SubcatsViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.Funnel
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_subcat.*

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

import kotlin.math.absoluteValue

class SubCatActivity : BaseActivity(), View.OnClickListener, SanaProgressToolbar.Callback {
    /**
     * Set when the search field gains focus and cleared once the app bar reaches full collapse, so
     * the offset listener reveals the results frame only once per focus and ignores ordinary
     * collapses from scrolling.
     */
    private var searchBoxClicked = false
    /**
     * Set in `onClick` to the tapped row's image; it becomes the shared element when the notice
     * screen is opened.
     */
    var sharedElementImage: View? = null
    private val viewModel by lazy { getViewModel<SubcatsViewModel>(SubcatsViewModel::class) }

    /**
     * Observers are attached before any row can be tapped. `createItems` runs last, after the
     * layout, listeners and list setup are ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcat)
        observers()
        header()
        toolbar()
        listeners()
        recycler()
        createItems()
    }

    private fun observers() {
        viewModel.questionnaire.observe(this) { event ->
            event?.getContentIfNotHandled()?.let { response ->
                when (response.status) {
                    Status.SUCCESS -> {
                        // The shared element transition is only used when opening the notice screen
                        val options: ActivityOptions? =
                            if (response.data?.notice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                sharedElementImage?.let {
                                    ActivityOptions.makeSceneTransitionAnimation(
                                        this,
                                        sharedElementImage,
                                        it.transitionName
                                    )
                                }
                            } else null

                        // A non-null notice routes to `NoticeActivity`; otherwise
                        // `AddOrderActivity` opens directly with the same data.
                        val intent = response.data!!.notice?.let {
                            NoticeActivity.newIntent(
                                this,
                                response.data
                            )
                        } ?: AddOrderActivity.newIntent(this, response.data)
                        startActivity(intent, options?.toBundle())
                        // Finishing removes this screen from the back stack, so going back from
                        // the next screen skips it.
                        this.finish()
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(
                            this,
                            response.error?.detail ?: getString(R.string.error_connecting),
                            isError = true
                        )
                    }
                    else -> {
                    }
                }
                // Runs for every status, so the full-screen progress is visible only during
                // LOADING and is hidden again after success or error.
                showFullProgress(response.status == Status.LOADING)
            }
        }

        // Unlike the questionnaire path, a successful pro list opens `ProsActivity` and leaves
        // this screen in place.
        viewModel.proList.observe(this) { event ->
            event?.getContentIfNotHandled()?.let { response ->
                when (response.status) {
                    Status.SUCCESS -> {
                        startActivity(ProsActivity.newIntent(this, response.data!!))
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(
                            this,
                            response.error?.detail ?: getString(R.string.error_connecting),
                            isError = true
                        )
                    }
                    else -> {
                    }
                }
                showFullProgress(response.status == Status.LOADING)
            }
        }
    }

    private fun header() {
        tvHeader.text = intent.getStringExtra(SUB_CAT_PAGE_TITLE)
    }

    /**
     * Rebuilds the page for a new intent delivered to this instance, but only when it carries both
     * the subcategory list and the title. `setIntent` comes first so `header` and `createItems`
     * read the new extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.hasExtra(SUB_CATS) && intent.hasExtra(SUB_CAT_PAGE_TITLE)) {
            header()
            // Old rows must be removed first, because `createItems` only appends.
            container.removeAllViews()
            createItems()
            // Closes any search left open for the previous category.
            hideSearchPack()
        }
    }

    private fun createItems() {
        scrollView.scrollTo(0, 0)
        // Parses the string that `newIntent` produced with `GsonMarshaller`. Each service becomes
        // one row, in list order.
        val servicesResponse =
            GsonUnmarshaller.unmarshal(ServicesResponse::class.java, intent.getStringExtra(SUB_CATS))
        servicesResponse.services.forEach {
            val itemView = createSubcatItems(it)
            container.addView(itemView)
        }
    }

    private fun listeners() {
        etSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                searchBoxClicked = true
                // The collapse is animated, and the offset listener below shows the results frame
                // once it completes.
                appBar.setExpanded(false, true)
            }
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //do nothing
            }

            // A blank query resets everything: it hides the clear icon, drops the adapter, hides
            // the empty view, and hides the list when the fresh result's lists are empty. Any
            // other text starts a search load on every change.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isBlank()) {
                    ivClear?.gone()
                    adapter = null
                    recyclerView?.adapter = null
                    updateEmptyState("")
                    updateRecyclerVisibility(SearchResult())
                } else {
                    ivClear?.show()
                    getSearchResults(s.toString())
                }
            }
        })

        ivClear.click {
            // Emptying the text triggers `onTextChanged` with a blank value, which clears the
            // results.
            etSearch.setText("")
        }

        // `verticalOffset` is 0 when the bar is expanded and grows negative as it collapses. For
        // example, with a `totalScrollRange` of 300, an offset of -300 gives 300 >= 300, so the
        // frame is shown and the flag reset.
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (!searchBoxClicked) {
                return@OnOffsetChangedListener
            }
            val scrollRange = verticalOffset.absoluteValue

            if (scrollRange >= appBarLayout.totalScrollRange) {
                searchBoxClicked = false
                searchResultFrame.show()
            }
        })

        // Tapping the results frame closes the whole search state.
        searchResultFrame.click(block = {
            hideSearchPack()
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only finger drags count. This keeps layout or programmatic scrolling of the
                // results from dismissing the keyboard.
                isUserScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isUserScrolling) {
                    etSearch?.hideKeyboard()
                }
            }
        })

        // `scrollListener` is a property initialised at construction, so it exists here even
        // though it is declared further down. It is removed in `onDestroy`.
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    private fun getSearchResults(query: String) {
        // Without a city value no request is made, and the current results stay as they are.
        viewModel.city.value?.let { city ->
            SearchResultLoader.load(this, city.id, query, object :
                OnServerResponseListener<SearchResult, SearchError> {
                // Failures and errors are ignored, so the list keeps whatever it showed before.
                override fun onFailure(error: Throwable) {
                    //do nothing
                }

                override fun onError(error: SearchError) {
                    //do nothing
                }

                override fun loading(isLoading: Boolean) {
                    searchProgressBar.showGone(isLoading)
                }

                // The adapter must be set first, because `updateEmptyState` reads
                // `adapter.isEmpty`.
                override fun onSuccess(response: SearchResult) {
                    setAdapter(response)
                    updateEmptyState(query)
                    updateRecyclerVisibility(response)
                }
            })
        }
    }

    private fun setAdapter(response: SearchResult) {
        adapter = SearchAdapter(response)
        recyclerView?.adapter = adapter
    }

    private fun updateRecyclerVisibility(response: SearchResult) {
        // The list is hidden only when both base and sub categories are empty.
        if (response.baseCats.isEmpty() && response.subCats.isEmpty()) recyclerView.gone() else recyclerView.show()
    }

    /**
     * A blank query always hides the empty view. Otherwise the view shows only when an adapter
     * exists with zero items, and with no adapter the view is left unchanged.
     */
    private fun updateEmptyState(searchQuery: String) {
        if (searchQuery.isBlank())
            searchEmptyView.gone()
        else {
            adapter?.let {
                if (it.isEmpty)
                    searchEmptyView.show()
                else
                    searchEmptyView.gone()
            }
        }
    }

    private fun recycler() {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@SubCatActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }

        // Draws inset dividers between search result rows.
        recyclerView.addItemDecoration(RecyclerItemDivider(this))
    }

    /**
     * Reverses the search state: hides the frame, drops focus, expands the app bar, clears the
     * text (which also clears results through the text watcher) and hides the keyboard.
     */
    private fun hideSearchPack() {
        searchResultFrame.gone()
        etSearch.clearFocus()
        appBar.setExpanded(true, true)
        etSearch.setText("")
        etSearch.hideKeyboard()
    }

    /**
     * Back closes an open search first and leaves the screen only when no results frame is
     * visible.
     */
    override fun onBackPressed() {
        if (searchResultFrame.visibility == View.VISIBLE) {
            hideSearchPack()
        } else
            super.onBackPressed()
    }

    /**
     * The toolbar shows only a close button. Both of its callbacks hide the keyboard before
     * finishing.
     */
    private fun toolbar() = toolbar.let {
        it.showBack(false)
        it.showClose(true)
        it.setCallback(object : SanaProgressToolbar.Callback {
            override fun onBackButtonPressed() {
                etSearch?.hideKeyboard()
                finish()
            }

            override fun onCloseButtonPressed() {
                etSearch?.hideKeyboard()
                finish()
            }
        })
    }

    /**
     * `canScrollVertically(-1)` is true once the content has moved off the top, so the separator
     * line appears only while the page is scrolled down.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        if (scrollView.canScrollVertically(-1)) {
            lineHorizontal?.show()
        } else {
            lineHorizontal?.gone()
        }
    }

    private var isUserScrolling = false

    /**
     * Null whenever the query is blank or no search has succeeded yet.
     */
    private var adapter: SearchAdapter? = null

    /**
     * Builds one row without a parent; `createItems` attaches it to `container`. Id, title and
     * slug go into view tags for `onClick` to read back.
     */
    private fun createSubcatItems(subCategory: ServicesResponse.Service): View {
        val view = LayoutInflater.from(this).inflate(R.layout.item_subcat, null)
        val imageView = view.findViewById<RoundedImageView>(R.id.imageView)
        // An image is loaded only when the URL is non-null and non-blank; otherwise the image view
        // keeps its layout default.
        subCategory.image?.let {
            if (it.isNotBlank()) {
                Picasso.get().load(subCategory.image).fit().noFade().centerInside()
                    .into(imageView)
            }
        }
        val textView = view.findViewById<TextView>(R.id.tv)
        textView.text = subCategory.title
        view.findViewById<TextView>(R.id.tvCampaign).text = subCategory.campaignNotice
        view.setTag(R.id.keyId, subCategory.id)
        view.setTag(R.id.keySubCatTitle, subCategory.title)
        view.setTag(R.id.keySubCatTagUnique, subCategory.slug)
        view.setOnClickListener(this)

        return view
    }

    /**
     * The id and slug tags must be non-null Strings, since a null would make these casts throw.
     * The questionnaire result comes back through the `questionnaire` observer.
     */
    override fun onClick(v: View) {
        sharedElementImage = v.findViewById(R.id.imageView)
        val questionnaireId = v.getTag(R.id.keyId) as String
        val subSlug = v.getTag(R.id.keySubCatTagUnique) as String
        // The funnel event uses the first tapped slug only; later taps skip it while the view
        // model keeps `funnelSent` true.
        if (!viewModel.funnelSent) {
            Funnel.sentEvent(subSlug)
            viewModel.funnelSent = true
        }
        viewModel.getQuestionnaire(questionnaireId)
    }

    /**
     * Detaches both scroll listeners and hides the keyboard before the activity is torn down.
     */
    override fun onDestroy() {
        recyclerView?.clearOnScrollListeners()
        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        etSearch?.hideKeyboard()
        super.onDestroy()
    }

    override fun onBackButtonPressed() {
        finish()
    }

    override fun onCloseButtonPressed() {
        finish()
    }

    /**
     * Draws a drawable line under each visible child, inset 24dp from both padded edges.
     */
    private class RecyclerItemDivider internal constructor(context: Context) :
        RecyclerView.ItemDecoration() {
        private val mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider)
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.paddingLeft + dp(24)
            val right = parent.width - parent.paddingRight - dp(24)
            val childCount = parent.childCount
            // Stops one short of the last child, so 5 visible children get 4 dividers, and zero or
            // one child gets none.
            for (i in 0 until childCount - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                // With no drawable the height is 0, and the `setBounds` and `draw` calls do
                // nothing.
                val bottom = top + (mDivider?.intrinsicHeight ?: 0)
                mDivider?.setBounds(left, top, right, bottom)
                mDivider?.draw(c)
            }
        }
    }

    companion object {
        const val SUB_CATS = "subCats"
        const val QUESTIONS = "questions"
        const val SUB_CAT_PAGE_TITLE = "question1"

        /**
         * The response travels as a JSON string, and `createItems` parses it back with
         * `GsonUnmarshaller`.
         */
        fun newIntent(
            context: Context,
            servicesResponse: ServicesResponse,
            title: String
        ): Intent {
            return Intent(context, SubCatActivity::class.java).apply {
                putExtra(SUB_CATS, GsonMarshaller.marshal(servicesResponse))
                putExtra(SUB_CAT_PAGE_TITLE, title)
            }
        }
    }

    /**
     * Presents one flat list with all base categories first, then all subcategories. Positions
     * past the base count map into `subCats`.
     */
    internal inner class SearchAdapter(var searchResult: SearchResult) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val TYPE_SUBCAT = 1
        private var TYPE_BASECAT = 0
        val isEmpty: Boolean
            get() = itemCount == 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == TYPE_BASECAT) {
                val view = parent.inflate(R.layout.item_search_base_cat)
                return BaseCatViewHolder(view)
            } else {
                val view = parent.inflate(R.layout.item_search_sub_cat)
                return SubCatViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is BaseCatViewHolder) {
                val baseCategory = searchResult.baseCats[position]
                val viewHolder = holder
                viewHolder.title.text = baseCategory.title
                viewHolder.image.setImage(baseCategory.image)
                holder.itemView.click {
                    // The position is read at click time, because the bound `position` can be
                    // stale after changes. NO_POSITION means the row is being removed.
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition == RecyclerView.NO_POSITION) return@click
                    val category = searchResult.baseCats[adapterPosition]
                    onBaseCatSelected(category)
                }
            } else if (holder is SubCatViewHolder) {
                // Shifts past the base block: with 3 base categories, position 5 maps to
                // `subCats[2]`.
                val realPosition = position - searchResult.baseCats.size
                val subCategory = searchResult.subCats[realPosition]
                holder.title.text = subCategory.title
                holder.itemView.setOnClickListener {
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val adapterPosCat = adapterPosition - searchResult.baseCats.size
                    val category = searchResult.subCats[adapterPosCat]
                    onSubCatSelected(category)
                }
            }
        }

        override fun getItemCount(): Int {
            return searchResult.baseCats.size + searchResult.subCats.size
        }

        /**
         * With 2 base categories, positions 0 and 1 are base rows and position 2 onward are
         * subcategory rows.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position < searchResult.baseCats.size) TYPE_BASECAT else TYPE_SUBCAT
        }

        /**
         * Replaces the data with a fresh result and redraws the whole list.
         */
        internal fun clear() {
            searchResult = SearchResult()
            notifyDataSetChanged()
        }

        private inner class BaseCatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val title: TextView = itemView.findViewById(R.id.title)
            internal val image: SanaImageView = itemView.findViewById(R.id.imageView1)

        }

        private inner class SubCatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val title: TextView = itemView.findViewById(R.id.title)
        }
    }

    private fun onBaseCatSelected(baseCat: BaseCategory) {
        // Hands the chosen base category to subscribers of the default `EventBus` through a
        // `ShowSubCatsEvent`.
        EventBus.getDefault().post(ShowSubCatsEvent(baseCat))
    }

    private fun onSubCatSelected(subCat: SubCategory) {
    }


}
