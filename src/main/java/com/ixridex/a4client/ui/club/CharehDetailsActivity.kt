/*
 * Shows a list of CharehDetail items passed in the launching intent under the "details" key,
 * inside a RecyclerView with a paging scroll listener. onCreate reads the list first. It then sets
 * up the toolbar, the retry bar and the view-model observer, and builds the list last, so the
 * adapter step can rely on details being non-null. The view model's responses stream is handed to
 * a ResponseHandler bound to this activity.
 */
package com.ixridex.a4client.ui.club

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.ui.activities.BaseActivity
import chareh.CharehDetailsAdapter
import chareh.CharehDetailsViewModel
import chareh.PaginationScrollListener
import chareh.ResponseHandler
import chareh.ToolbarCallback
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.activity_chareh_details.*
import model.CharehDetail
import observer.ObserverWrapper
import utils.ViewUtils

class CharehDetailsActivity : BaseActivity() {

    /**
     * Null until onCreate reads the intent, and still null when the activity closes early.
     */
    var details: ArrayList<CharehDetail>? = null
    /**
     * Set only inside the try block in onCreate; if that block throws first, reading it later
     * fails with UninitializedPropertyAccessException.
     */
    lateinit var scrollListener: PaginationScrollListener
    /**
     * Lazy, so the view model is first fetched when onCreate subscribes to responses.
     */
    private val viewModel: CharehDetailsViewModel by lazy {
        ViewUtils.getViewModel(this, CharehDetailsViewModel::class)
    }

    /* Pagination constants */
    private var currentPage: Int = 1 // page loaded first
    private val pageSize: Int = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chareh_details)
        // Without extras, onCreate stops here and the activity stays open with only the inflated
        // layout.
        val extras = intent?.extras ?: return
        details = extras.getParcelableArrayList<CharehDetail>("details")
        if (details == null) {
            finish()
            return
        }
        toolbar.isCloseVisible = true
        toolbar.isBackVisible = false
        toolbar.setMovingTitle("جزئیات چاره")
        toolbar.callback = object : ToolbarCallback {
            override fun onCloseClick() {
                onBackPressed()
            }
        }

        val moreItemsBar = emptyTextView
        moreItemsBar?.gone()
        // retry button
        val retryBar = noResponse
        // A click resets the page counter to DEFAULT_PAGE (0, while the field starts at 1) and
        // hides the bar.
        retryBar?.setOnClickListener({
            currentPage = DEFAULT_PAGE
            noResponse.visibility = View.GONE

        })
        noResponse?.gone()
        viewModel.responses.observe(this, ObserverWrapper(ResponseHandler(this), 5))
        // Any exception while wiring the list ends onCreate quietly, leaving the list without an
        // adapter or scroll listener from the failing step on.
        try {
            val rv: RecyclerView =
                findViewById(R.id.recyclerView)
            rv.setHasFixedSize(true)
            rv.layoutManager = LinearLayoutManager(rv.context)
            // The !! holds because a null list already led to finish and return above.
            rv.adapter = CharehDetailsAdapter(this, details!!)
            scrollListener = PaginationScrollListener(
                this,
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager
            )
            val rvPagination: RecyclerView = findViewById(R.id.recyclerView)
            rvPagination.addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            return
        }
    }
    companion object {
        const val DEFAULT_PAGE: Int = 0
    }

}
