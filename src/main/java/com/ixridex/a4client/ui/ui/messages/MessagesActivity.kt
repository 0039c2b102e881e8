/*
 * Shows messages in a vertical list with pull-to-refresh and routes taps on links inside messages.
 * Each refresh builds a new MessagesAdapter, giving it the empty-state view and a link callback,
 * and asks it to load. The callback checks fixed URL prefixes. Some prefixes start view-model
 * loads, one opens an expert profile, and several close the screen with a result whose tabKey
 * extra is 1, 2 or 3. Any other URL opens in WebViewActivity.
 */
package com.ixridex.a4client.ui.ui.messages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.ui.activities.WebViewActivity
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileActivity
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileType
import com.ixridex.a4f3client.R
import kc.MessagesScrollListener
import kc.MessagesToolbarCallback
import kc.MessagesViewModel
import kotlinx.android.synthetic.main.messages_activity.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import prefs.AppPreferences
import r9.MessagesAdapter
import utils.ViewUtils
import event.ProfileEvent
import com.ixridex.a4client.ui.activities.BaseActivity

class MessagesActivity : BaseActivity() {

    private val viewModel: MessagesViewModel by lazy { ViewUtils.getViewModel(this, MessagesViewModel::class) }

    /**
     * Detaches the adapter and empties the pool of recycled item views before the normal back
     * handling runs.
     */
    override fun onBackPressed() {
        recyclerView?.adapter = null
        recyclerView?.recycledViewPool?.clear()

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.messages_activity)

        // Any emission from either stream stops the pull-to-refresh spinner.
        viewModel.message.observe(this) { swipe?.setRefreshing(false) }
        viewModel.messages.observe(this) { swipe?.setRefreshing(false) }

        toolbar.setProgressVisible(true)
        toolbar.setBackVisible(false)
        toolbar.setCallback(MessagesToolbarCallback(this))
        emptyTextView?.gone()
        recyclerView?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager
        // The no-response view works as a retry button and starts hidden.
        noResponse?.setOnClickListener { refreshMessages() }
        noResponse?.gone()
        // The floating button starts hidden; when tapped it only closes the screen.
        fab.hide()
        fab.setOnClickListener { _ ->
            finish()
        }

        recyclerView?.addOnScrollListener(MessagesScrollListener(this))
        swipe.setOnRefreshListener { refreshMessages() }
        refreshMessages()

    }

    /**
     * Replaces the adapter instead of reusing it, so every refresh starts with no items, hasMore
     * true and loading false before loadMore runs.
     */
    private fun refreshMessages() {
        swipe?.setRefreshing(false)
        noResponse?.gone()

        // Routes in-app links from message bodies; anything else opens in the web view
        val listener: ((String) -> Unit) = { url ->
            if (url.isNotEmpty()) {
                if (url.startsWith("https://a4/service")) {
                    val parts = url.split("=")
                    if (parts.size > 1) {
                        val serviceId = parts[1]
                        val model = viewModel
                        AppPreferences.setOrderSource("messages_android")
                        model.viewModelScope.launch { model.loadService(serviceId) }
                    }

                } else if (url.startsWith("https://a4/sub")) {
                    val parts = url.split("?")
                    if (parts.size > 1) {
                        val vars = parts[1].split("&")
                        var orderId: String? = null
                        var cateId: String? = null
                        var task: String? = null
                        // Query pairs are read by position, not by name. Three pairs give order,
                        // category and task: ?o=5&c=ab&t=x gives orderId 5, cateId ab and task x.
                        // Two pairs give category and task.
                        if (vars.size > 2){
                            orderId = vars[0].split("=")[1]
                            cateId = vars[1].split("=")[1]
                            task = vars[2].split("=")[1]
                        }else if (vars.size > 1){
                            cateId = vars[0].split("=")[1]
                            task = vars[1].split("=")[1]
                        }

                        // With a single pair such as ?c=ab, neither branch above ran, so the
                        // category is the value after the first '=' and task stays null.
                        if (cateId == null)
                            cateId = parts[1].split("=")[1]
                        val categoryUUID: String = cateId

                        // When the link has no order id, the view model's current order id is
                        // used, or 0 when there is no current order.
                        if (orderId != null) {
                            val model = viewModel
                            val id = orderId.toInt()
                            model.viewModelScope.launch { model.loadSubCategory(id, categoryUUID, task) }
                        } else {
                            val model = viewModel
                            val key  = viewModel.order.value
                            val id = key?.id?:0
                            model.viewModelScope.launch { model.loadSubCategory(id, categoryUUID, task) }
                        }
                    }

                } else if (url.startsWith("https://a4/expert")) {
                    val parts = url.split("=")
                    if (parts.size > 1) {
                        val expertId = parts[1]
                        // Opens the expert profile in AddOrder mode for the id after the first
                        // '='.
                        startActivity(ExpertProfileActivity.createDefaultIntent(this@MessagesActivity, expertId, ExpertProfileType.AddOrder))
                    }

                } else if (url.startsWith("https://a4/profile")) {
                    // tabKey 3 is always returned, whatever the rest of the link holds. When the
                    // link has a query with a value after '=', that value is posted as a sticky
                    // ProfileEvent before closing, so a subscriber that registers later still
                    // receives it.
                    val result = Intent()
                    result.putExtra("tabKey", 3)
                    setResult(Activity.RESULT_OK, result)
                    val parts = url.split("?")
                    if (parts.size > 1) {
                        val query = url.split("=")
                        if (query.size > 1) {
                            val id = query[1]
                            val event = ProfileEvent(null, null, id)
                            EventBus.getDefault().postSticky(event)
                            finish()
                        }else{
                            finish()
                        }
                    }else{
                        finish()
                    }
                }else if (url.startsWith("https://a4/chareh")) {
                    // Same result pattern, with tabKey 2 here and tabKey 1 for the tasks link;
                    // these links only close the screen.
                    val result = Intent()
                    result.putExtra("tabKey", 2)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                }else if (url.startsWith("https://a4/tasks")) {
                    val result = Intent()
                    result.putExtra("tabKey", 1)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                } else {
                    startActivity(WebViewActivity.IntentFactory.createIntent(this@MessagesActivity, url))
                }
            }
        }

        val adapter = MessagesAdapter(this, emptyTextView!!, listener)
        recyclerView?.adapter = adapter
        adapter.hasMore = true
        adapter.loading = false
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        adapter.loadMore()
    }

}
