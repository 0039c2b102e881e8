/*
 * Shows a full-screen transactions list in a dialog, loaded page by page through
 * TransactionsAdapter. onCreate builds the content and wires the toolbar, the list, the
 * scroll-to-top button, the retry view and pull-to-refresh through init. Attaching to the window,
 * pulling to refresh and tapping retry all go through getTransData, which replaces the list's
 * adapter with a new one and starts its pagination. dismiss detaches the adapter and the scroll
 * listeners before the dialog closes.
 */
package com.ixridex.a4client.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixridex.a4client.R
import com.ixridex.a4client.adapters.TransactionsAdapter
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar

import kotlinx.android.synthetic.main.dialog_transactions.*

class TransactionsDialog(var ctx: Context) :
    Dialog(ctx, R.style.FullScreenDialog_BottomToUp) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_transactions)
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getTransData()
    }

    // Runs from onCreate after setContentView, so the views it touches already exist.
    private fun init() {

        toolbar.showClose(true)
        toolbar.showBack(false)
        toolbar.setCallback(object : SanaProgressToolbar.Callback {
            override fun onCloseButtonPressed() {
                dismiss()
            }

            override fun onBackButtonPressed() {

            }
        })

        emptyTextView?.gone()

        recyclerView?.setHasFixedSize(true)
        val llm = LinearLayoutManager(ctx)
        llm.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = llm
        recyclerView?.setHasFixedSize(true)

        noResponse?.setOnClickListener { getTransData() }
        noResponse?.gone()

        fab.hide()
        fab.setOnClickListener { _ ->
            fab.hide()
            recyclerView?.smoothScrollToPosition(0)
        }
        // The scroll-to-top button shows while the list scrolls up (dy < 0) and hides while it
        // scrolls down; tapping it hides it and scrolls back to the first row.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Hide the scroll-to-top button a second after scrolling stops
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Handler().postDelayed({ fab.hide() }, 1000)
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0)
                    fab.hide()
                else if (dy < 0)
                    fab.show()
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        swipe.setOnRefreshListener {
            getTransData()
        }
    }

    // Each call builds a new TransactionsAdapter, so a refresh or retry starts over from the first
    // page rather than adding to the old list. The refresh spinner and the retry view are cleared
    // at once, and emptyTextView is handed to the adapter.
    private fun getTransData() {
        swipe?.isRefreshing = false
        noResponse?.gone()
        val adapter = TransactionsAdapter(ctx, emptyTextView!!)
        recyclerView?.adapter = adapter
        adapter.initPagination()
    }

    // Drops the adapter and the scroll listeners first, so the list no longer holds them once the
    // dialog closes.
    override fun dismiss() {
        recyclerView?.adapter = null
        recyclerView?.clearOnScrollListeners()
        super.dismiss()
    }
}
