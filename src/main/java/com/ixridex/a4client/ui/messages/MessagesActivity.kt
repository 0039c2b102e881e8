/*
 * Shows a list of messages and turns links tapped in them into navigation. onCreate connects the
 * MessagesViewModel's error, data and loading LiveData to handler objects, sets up the toolbar,
 * list, retry view and floating button, then calls loadMessages. Pull-to-refresh and the retry
 * view call loadMessages too. Each call builds a new MessageListAdapter whose link callback
 * matches the link by prefix: some prefixes ask the view model to load data, one opens an expert
 * profile, some finish with an OK result carrying a tab index, and any other link opens in a web
 * view. openMainCategory picks a screen for a main category from the cached category list, or
 * falls back to the view model.
 */
package com.ixridex.a4client.ui.messages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixridex.a4client.ui.activities.WebViewActivity
import com.ixridex.a4client.ui.addorder.activities.MainSubCatActivity
import com.ixridex.a4client.ui.addorder.activities.SubCatActivity
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileActivity
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileType
import com.ixridex.a4f3client.R
import dc.MessageListAdapter
import gd.CategoriesCache
import ic.OpenTabEvent
import com.ixridex.a4client.ui.activities.BaseActivity
import org.greenrobot.eventbus.EventBus
import re.DataHandler
import re.ErrorHandler
import re.LoadingHandler
import re.MessagesViewModel
import re.ToolbarHandler
import re.ScrollListener
import a4.viewModelOf
import bf.AppPrefs
import kc.GsonHolder
import com.ixridex.a4client.extensions.hide
import t9.scaleIn
import kotlinx.android.synthetic.main.messages_activity.*

class MessagesActivity : BaseActivity() {

    // Built on first use, which is the first observe call in onCreate, after setContentView.
    private val viewModel by lazy {
        viewModelOf<MessagesViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.messages_activity)

        // Observing with the activity as lifecycle owner means the handlers get updates only while
        // it is started, and they are removed when it is destroyed.
        viewModel.errorLiveData.observe(this, Observer(ErrorHandler(this)))
        viewModel.dataLiveData.observe(this, Observer(DataHandler(this)))
        viewModel.loadingLiveData.observe(this, Observer(LoadingHandler(this)))
        
        toolbar.setBackButtonVisible(true)
        toolbar.setCloseButtonVisible(false)
        toolbar.setCallback(ToolbarHandler(this))

        emptyTextView?.hide()

        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        noResponse?.setOnClickListener { loadMessages() }
        noResponse?.hide()


        fab.scaleIn()
        // Finishes with RESULT_OK and an intent that has no tabKey extra, unlike the tab links in
        // loadMessages.
        fab.setOnClickListener {

            val intent =
                    Intent()
            setResult(Activity.RESULT_OK, intent)
            
            finish()
        }
        
        recyclerView?.addOnScrollListener(ScrollListener(this))
        swipe.setOnRefreshListener { loadMessages() }

        loadMessages()
    }

    // Each call puts a freshly built adapter on the list, clears its items and paging flag, and
    // asks it for the first page.
    private fun loadMessages() {

        // The swipe spinner stops and the retry view hides as soon as a reload starts.
        swipe?.isRefreshing = false
        noResponse?.hide()

        // Because of the !! below, a layout without this view fails here with a
        // NullPointerException.
        val emptyTextView = findViewById<MyTextView?>(R.id.emptyTextView)

        // Routes links opened from a message to the matching screen
        val adapter =
            MessageListAdapter(
                this,
                emptyTextView!!
            ) {

                if (it.isEmpty()) {
                    
                    
                } else if(it.startsWith("https://a4/service")) {
                    // The id is the text between the first and second '=', so a link ending in
                    // id=42 gives "42"; with no '=', nothing happens.
                    val list = it.split("=")
                    if (list.size > 1) {
                        val id = list[1]

                        viewModel.loadServiceMessage(id)
                    }
                } else if(it.startsWith("https://a4/main")) {
                    
                    val list = it.split("?")
                    if (list.size > 1) {
                        // Parameters are read by position, not by key: a query main=5&sub=7 gives
                        // mainId "5" and subId "7", and main=5 alone leaves subId null.
                        val parameters = list[1].split("&")
                        val mainId: String
                        var subId: String? = null
                        
                        if (parameters.size > 1) {
                            mainId = parameters[0].split("=")[1]
                            subId = parameters[1].split("=")[1]
                        } else {
                            mainId = parameters[0].split("=")[1]
                        }
                        
                        openMainCategory(mainId, subId)
                    }
                } else if(it.startsWith("https://a4/sub")) {
                    val list = it.split("?")

                    if (list.size > 1) {
                        val parameters = list[1].split("&")
                        var mainId: String? = null
                        var subId: String? = null
                        var selectedId: String? = null

                        // Three parameters are read as main, sub and selected id in that order.
                        // With two, a=3&b=9 gives subId "3" and selectedId "9", and mainId stays
                        // null.
                        if (parameters.size > 2) {
                            mainId = parameters[0].split("=")[1]
                            subId = parameters[1].split("=")[1]
                            selectedId = parameters[2].split("=")[1]
                        } else if (parameters.size > 1) {
                            subId = parameters[0].split("=")[1]
                            selectedId = parameters[1].split("=")[1]
                        }

                        // A single parameter holds the category id
                        if (subId == null) {
                            subId = list[1].split("=")[1]
                        }

                        // Without a main id, the currently selected category's id is used, or 0
                        // when none is selected.
                        if (mainId == null) {

                            viewModel.loadCategory(
                                viewModel.selectedCategoryLiveData.value?.id ?: 0,
                                subId,
                                selectedId
                            )
                        } else {
                            viewModel.loadCategory(
                                mainId.toInt(),
                                subId,
                                selectedId
                            )
                        }
                    }
                } else if(it.startsWith("https://a4/expert")) {
                    
                    // The id is read the same way as in the service case.
                    val list = it.split("=")
                    if (list.size > 1) {
                        val id = list[1]
                        
                        startActivity(
                            ExpertProfileActivity.create(
                                this,
                                id,
                                ExpertProfileType.AddOrder,
                                null,
                                null,
                                false
                            )
                        )
                    }
                    
                } else if(it.startsWith("https://a4/profile")) {
                    // Tab index 3 goes back to the caller. When the link has a query, the text
                    // after the first '=' in the whole link is also posted on the EventBus as the
                    // tab key before finishing.
                    val intent =
                            Intent()
                    intent.putExtra("tabKey", 3)
                    setResult(Activity.RESULT_OK, intent)
                    
                    val splitAfterParams = it.split("?")

                    if (splitAfterParams.size > 1) {

                        val list = it.split("=")
                        if (list.size > 1) {
                            val tabKey = list[1]

                            EventBus.getDefault().post(OpenTabEvent(null, null, tabKey))
                        }
                    }
                    
                    finish()
                } else if(it.startsWith("https://a4/explore")) {
                    val intent =
                            Intent()
                    // Each tab link returns a fixed index: explore gives 2, tasks 1, and profile
                    // and chareh 3.
                    intent.putExtra("tabKey", 2)
                    setResult(Activity.RESULT_OK, intent)
                    
                    finish()
                } else if(it.startsWith("https://a4/chareh")) {
                    val intent =
                            Intent()
                    intent.putExtra("tabKey", 3)
                    setResult(Activity.RESULT_OK, intent)
                    
                    
                    // Chareh differs from profile in always posting the fixed key "club" instead
                    // of one read from the link.
                    EventBus.getDefault().post(OpenTabEvent(null, null, "club"))
                    finish()
                } else if(it.startsWith("https://a4/tasks")) {
                    val intent =
                            Intent()
                    intent.putExtra("tabKey", 1)
                    setResult(Activity.RESULT_OK, intent)
                    
                    finish()
                } else {

                    // Any other non-empty link, unknown prefixes included, opens in
                    // WebViewActivity.
                    startActivity(
                        WebViewActivity.create(this@MessagesActivity,
                            it, true)
                    )
                }
            }

        recyclerView?.adapter = adapter
        adapter.isEmptyVisible = true

        // Paging is reset before the first page is requested, so each load starts from an empty
        // list.
        adapter.hasMore = false
        adapter.items.clear()

        adapter.loadFirstPage()

        adapter.notifyChanges()
    }
    
    // With a cached category list that has this slug, opens MainSubCatActivity with the slug. When
    // that category has exactly one sub category, it opens SubCatActivity instead. With no cache,
    // or a slug not found in it, the slug is stored on the view model, which is asked to load sub
    // categories.
    fun openMainCategory(mainCatSlug: String, subId: String?) {
        
        var intent = Intent(
            this,
            MainSubCatActivity::class.java
        )
        intent.putExtra(
            "mainCategorySlug",
            mainCatSlug
        )
        
        val cachedCategories = AppPrefs.cachedCategories()
        if (cachedCategories != null) {
            
            // The cache is kept as JSON text and is parsed with Gson on every call.
            val cachec = GsonHolder.gson.fromJson(
                cachedCategories,
                CategoriesCache::class.java
            )
            
            val mainCategorySlug =
                mainCatSlug
            
            val category = cachec.mainCategories
                .firstOrNull { it.slug == mainCategorySlug }
            
            if (category != null) {
                val subCategories = category.subCategories
                // A main category with a single sub category opens the sub category screen directly
                if (subCategories.size == 1) {
                    val title = subCategories.first().title

                    val subCats2 = subCategories.first().children
                    
                    // This intent replaces the first one, so SubCatActivity receives no
                    // mainCategorySlug, only the sub category's children, when present, and its
                    // title as question1.
                    intent = Intent(
                        this,
                        SubCatActivity::class.java
                    )

                    if (subCats2 != null) {

                        intent.putExtra(
                            "subCats2",
                            ArrayList(subCats2)
                        )
                    }

                    intent.putExtra(
                        "question1",
                        title
                    )
                }

                startActivity(intent)
            } else {

                viewModel.mainCategorySlug =
                    mainCatSlug

                // The id comes from subId when given ("7" gives 7), else the selected category's
                // id, else 0.
                viewModel.loadSubCategories(subId?.toInt() ?: viewModel.selectedCategoryLiveData.value?.id ?: 0)
            }
            
        } else {

            viewModel.mainCategorySlug =
                mainCatSlug

            viewModel.loadSubCategories(subId?.toInt() ?: viewModel.selectedCategoryLiveData.value?.id ?: 0)
        }
    }
    
    override fun onBackPressed() {
        // The list's adapter is detached before the default back handling closes the activity.
        recyclerView?.adapter = null
        recyclerView?.k()
        
        super.onBackPressed()
    }

    companion object {
        const val defaultTab = 0
    }
}
