/*
 * Hosts the home screen: a pager of four tab pages (services, history, club, profile) driven by a
 * tab bar and by the selected page in HomeViewModel, with each page's content added as a child
 * fragment. Incoming intents, from the launcher, from deep links or from notification extras, go
 * through handleDeepLink, which chooses a tab, opens an order, expert or service, or shows a store
 * rating sheet. Cross-screen requests arrive as EventBus sticky events, which are handled only
 * between onStart and onStop and are removed once consumed. Login is started from onCreate
 * whenever no access token is stored, and its result selects a tab the same way onActivityResult
 * does.
 */
package com.ixridex.a4client.ui.home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.events.UpdateEvent
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.isVisible
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.Update
import com.ixridex.a4client.ui.activities.BaseMainActivity
import com.ixridex.a4client.ui.club.ClubFragment
import com.ixridex.a4client.ui.history.HistoryMainFragment
import com.ixridex.a4client.ui.activities.WebViewActivity
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.home.pageradapter.HomeFragmentAdapter
import com.ixridex.a4client.ui.home.widget.HomeTabBar
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileActivity
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileType
import com.ixridex.a4client.ui.newbackend.login.LoginActivity
import com.ixridex.a4client.ui.newbackend.profile.ProfileFragment
import com.ixridex.a4client.ui.services.CitiesActivity
import com.ixridex.a4client.ui.services.ServicesFragment
import com.ixridex.a4client.ui.update.UpdateActivity
import com.ixridex.a4client.ui.viewmodels.HomeViewModel
import com.ixridex.a4f3client.R
import event.FirstTabEvent
import event.HomeEvent
import event.ProfileEvent
import event.SecondTabEvent
import event.TabSelectEvent
import json.JsonUtils
import kotlinx.android.synthetic.main.activity_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.AppPreferences
import rate.BazaarRateBottomSheet
import rate.MyketRateBottomSheet
import rate.PlayStoreRateBottomSheet
import updater.UpdateChecker
import utils.ViewUtils

/**
 * Main tab screen, and also the listener for the tab bar and for the three rating bottom sheets.
 * The rating callbacks record in AppPreferences whether opening the store worked, and
 * handleDeepLink reads those flags to decide whether to offer a sheet again.
 */
class HomeActivity : BaseMainActivity(), HomeTabBar.OnTabItemClickListener, BazaarRateBottomSheet.Listener,
    PlayStoreRateBottomSheet.Listener, MyketRateBottomSheet.Listener {
    /**
     * Registered in onCreate after the task-root check, so it stays uninitialized when onCreate
     * finishes early for a duplicate launcher start.
     */
    lateinit var startActivityForResultLogin: ActivityResultLauncher<Intent>
    /**
     * Lazy so the adapter is built from the fragment manager only on first use. Its pages list is
     * indexed by tab number 0 to 3, which is the same numbering used by selectedPage and by
     * setSelectedTab.
     */
    val pagerAdapter by lazy {
        HomeFragmentAdapter(supportFragmentManager)
    }
    /**
     * Holds selectedPage, tabState, updateEvents and categories. The observers registered in
     * onCreate turn changes in these into pager, tab bar and EventBus actions.
     */
    val viewModel by lazy { ViewUtils.getViewModel(this, HomeViewModel::class) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            // Launched from the launcher while a task is already running
            finish()
            return
        }
        // The login result is handled here rather than in onActivityResult. On RESULT_OK with
        // data, tab 2 is always selected first. A TabSelectEvent is posted only when a "tabKey"
        // extra is present, so for example tabKey=3 with tab_argument=1 lands on tab 3 after first
        // passing through tab 2.
        startActivityForResultLogin =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { a ->
                run {
                    if (a.resultCode == Activity.RESULT_OK && a.data != null) {
                        val toTab = a.data!!.getIntExtra("tabKey", -1)
                        // Posted to the tab bar so the selection happens after the view has been
                        // laid out, because the result can arrive before the layout is ready.
                        findViewById<HomeTabBar>(R.id.tabBar).post {
                            findViewById<HomeTabBar>(R.id.tabBar).setSelectedTab(2)
                            if (toTab != -1) {
                                // Posted sticky so the TabSelectEvent subscriber receives it now
                                // if registered, or on the next register in onStart if not.
                                EventBus.getDefault().postSticky(
                                    TabSelectEvent(
                                        toTab,
                                        a.data!!.getIntExtra("tab_argument", 0)
                                    )
                                )
                            }
                        }
                    }
                }
            }
        // Login is launched before setContentView when there is no token. The home layout is still
        // built underneath, so returning from login finds the pager and tab bar already in place.
        if (AppPreferences.accessToken == null) {
            startActivityForResultLogin.launch(LoginActivity.newIntent(this))
        }
        setContentView(R.layout.activity_home)

        pager.adapter = pagerAdapter
        // A limit of 4 keeps all four tab pages alive next to the current one, so their fragments
        // stay added. showTabFragment and showFragment depend on that to reach each page's child
        // fragment manager.
        pager.offscreenPageLimit = 4
        tabBar.setOnTabItemClickListener(this)
        // A null page is treated as 0. The root fragment is added from here only for pages other
        // than 0, while page 0 gets its root from the pager.post in onCreate on a fresh start.
        viewModel.selectedPage.observe(this) {
            pagerAdapter.selectedPage = it ?: 0
            pager.currentItem = pagerAdapter.selectedPage
            tabBar.setSelectedTab(pagerAdapter.selectedPage)
            if (it != null && it != 0) showTabFragment(it)
        }
        // Any other TabState value leaves the tab bar visibility as it is.
        viewModel.tabState.observe(this) {
            when (it) {
                TabState.ENABLED -> tabBar.showGone(true)
                TabState.DISABLED -> tabBar.showGone(false)
                else -> Unit
            }
        }
        // Any earlier sticky UpdateEvent is removed before the new one is posted, so the sticky
        // store holds only the latest. The UpdateEvent subscriber then gets it now, or in onStart
        // if the activity is stopped.
        viewModel.updateEvents.observe(this) {
            EventBus.getDefault().removeStickyEvent(it)
            EventBus.getDefault().postSticky(it)
        }
        // On a fresh start, page 0's root fragment is added after the pager's first layout pass.
        // On recreation, the page saved in onSaveInstanceState is reopened after 5000 ms.
        // showTabFragment returns without adding anything if that page already has child back
        // stack entries.
        if (savedInstanceState == null) {
            pager.post {
                if (viewModel.selectedPage.value == 0) showTabFragment(0)
            }
        } else {
            pager.postDelayed({ showTabFragment(savedInstanceState.getInt("page")) }, 5000)
        }
        // Passed false because this is the first intent, not one delivered through onNewIntent.
        handleDeepLink(intent, false)
    }

    /**
     * res becomes true only if startActivity returns, so the stored flag is true when the store
     * could not be opened. Because handleDeepLink reads the flag with a default of true, the Myket
     * sheet keeps being offered until one launch succeeds.
     */
    override fun rateOnMyket() {
        var res = false
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("myket://details?id=$packageName")
            intent.setPackage("ir.mservices.market")
            startActivity(intent)
            res = true
        } catch (ex: java.lang.Exception) {
            ViewUtils.showToast(this, R.string.myket_Not_installed)
            ex.printStackTrace()
        }
        // Stores the inverse of success: a failed launch writes true, a successful one writes
        // false.
        AppPreferences.editor.putBoolean("isRatedMyket", !res).apply()
    }

    /**
     * The flags open the store in its own new task and keep it out of history.
     * ActivityNotFoundException is the only exception caught here, and it leads to an error
     * message.
     */
    override fun rateOnPlayStore() {
        var res = false
        try {
            val uri = Uri.parse("market://details?id=" + this.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            startActivity(goToMarket)
            res = true
        } catch (e: ActivityNotFoundException) {
            ViewUtils.showMessage(
                1,
                this,
                "پلی استور در دستگاه شما نصب نمی\u200cباشد!"
            )
            e.printStackTrace()
        }
        // Same meaning as the other rating flags: true means the rating was not completed and the
        // Play Store sheet may be shown again.
        AppPreferences.editor.putBoolean("isRatedPlayStore", !res).apply()
    }

    /**
     * Here ex is set in the catch block, so the stored value is again true on failure and false on
     * success. This matches the other two rating methods even though the variable is not inverted.
     */
    override fun rateOnBazaar() {
        var ex = false
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("bazaar://details?id=$packageName")
            intent.setPackage("com.farsitel.bazaar")
            startActivity(intent)
        } catch (exception: java.lang.Exception) {
            ex = true
            ViewUtils.showMessage(
                1,
                this,
                "کافه\u200cبازار در دستگاه شما نصب نمی\u200cباشد!"
            )
            exception.printStackTrace()
        }
        AppPreferences.editor.putBoolean("isRatedCafebazaar", ex).apply()
    }

    /**
     * Adds fragment into the child_fragment_root container of the page fragment that
     * viewModel.selectedPage currently points to, not a page passed in. Each call adds one back
     * stack entry in that page's child manager.
     */
    fun showFragment(fragment: Fragment) {
        window?.decorView.hideKeyboard()
        try {
            // When selectedPage has no value yet, nothing is added.
            val page = viewModel.selectedPage.value
            if (page != null) {
                val fm = pagerAdapter.pages[page].childFragmentManager
                val transaction = fm.beginTransaction()
                transaction.add(R.id.child_fragment_root, fragment)
                transaction.addToBackStack(null)
                // commitAllowingStateLoss lets the add go through even when the activity state is
                // already saved, for example from the delayed calls in showTabFragment.
                transaction.commitAllowingStateLoss()
                System.gc()
            }
        } catch (ex: Exception) {
            // Any failure, such as an index outside pages or a page fragment that is not attached,
            // restarts the whole app through SanaApp.restart.
            SanaApp.restart()
            ex.printStackTrace()
        }
    }

    /**
     * Routes an intent in two stages. First, the URI path segments are matched, with a larger
     * route set when an access token exists. Then notification extras ("notif_type" or "link") are
     * matched. Both stages run for the same intent. newIntent is true when called from
     * onNewIntent.
     */
    fun handleDeepLink(intent: Intent?, newIntent: Boolean) {
        if (intent != null) {
            if (AppPreferences.accessToken != null) {
                val uri = intent.data
                if (uri != null) {
                    // Routing uses the first path segment, and some routes also require an exact
                    // segment count. For example, a path like task-details/57 opens
                    // OrderDetailActivity for order 57, while task-details/abc opens nothing
                    // because toIntOrNull returns null.
                    val segments = uri.pathSegments
                    if (segments != null && segments.isNotEmpty()) {
                        if (segments.count() >= 2 && segments[0] == "task-details") {
                            segments[1].toIntOrNull()?.let {
                                startActivity(
                                    OrderDetailActivity.newIntent(this, it, -1)
                                )
                            }
                        } else if (segments.count() == 1 && segments[0] == "service-request") {
                            // Tab changes are posted to the tab bar so they run after layout. Tab
                            // numbers follow showTabFragment: 0 services, 1 history, 2 club, 3
                            // profile.
                            tabBar?.post { tabBar?.setSelectedTab(0) }
                        } else if (segments[0] == "tasks") {
                            tabBar?.post { tabBar?.setSelectedTab(1) }
                        } else if (segments[0] == "chareh") {
                            tabBar?.post { tabBar?.setSelectedTab(2) }
                        } else if (segments[0] == "expert") {
                            // The expert id comes from the "id" query parameter, not from a path
                            // segment. Without that parameter nothing opens.
                            intent.data?.getQueryParameter("id")?.let { expertId ->
                                startActivity(
                                    ExpertProfileActivity.newIntent(
                                        this,
                                        expertId,
                                        ExpertProfileType.AddOrder
                                    )
                                )
                            }
                        } else if (segments[0] == "profile") {
                            // With exactly one segment, the optional "page" query parameter is
                            // sent to the profile tab as a sticky ProfileEvent before the tab is
                            // selected. Longer paths only select the tab.
                            if (segments.count() == 1) {
                                val page = intent.data?.getQueryParameter("page")
                                EventBus.getDefault().postSticky(ProfileEvent(null, null, page))
                                tabBar?.post { tabBar?.setSelectedTab(3) }
                            } else {
                                tabBar?.post { tabBar?.setSelectedTab(3) }
                            }
                        } else if (segments[0] == "task") {
                            // Selects the history tab and, if an integer "id" query parameter is
                            // present, also opens that order's details on top.
                            tabBar?.post { tabBar?.setSelectedTab(1) }
                            intent.data?.getQueryParameter("id")?.toIntOrNull()?.let {
                                startActivity(
                                    OrderDetailActivity.newIntent(this, it, -1)
                                )
                            }
                        } else if (segments.count() == 1 && segments[0] == "service") {
                            intent.data?.getQueryParameter("id")?.let {
                                viewModel.openService(it, "deep_link_android")
                            }
                        } else if (segments.count() == 1 && segments[0] == "sub") {
                            // id and title come from the query string. The city comes from "city"
                            // when present, and otherwise from the loaded categories, with 0 when
                            // categories have no value yet. A missing id opens nothing.
                            val subServiceId = intent.data?.getQueryParameter("id")
                            val subServiceTitle = intent.data?.getQueryParameter("title")
                            val cityId = intent.data?.getQueryParameter("city")
                            if (cityId != null) {
                                subServiceId?.let {
                                    // cityId.toInt() throws on a non-numeric city parameter.
                                    // Nothing in this method catches it.
                                    viewModel.openSubService(
                                        cityId.toInt(),
                                        subServiceId,
                                        subServiceTitle
                                    )
                                }

                            } else {
                                subServiceId?.let {
                                    viewModel.openSubService(
                                        viewModel.categories.value?.id ?: 0,
                                        subServiceId,
                                        subServiceTitle
                                    )
                                }
                            }
                        } else if (segments[0] == "rating") {
                            // Stores are tried in a fixed order: Bazaar, then Google, then Myket.
                            // A store is chosen only if its package is installed and its rating
                            // flag is still true, which is also the default when the flag was
                            // never written. getPackageInfo throws NameNotFoundException for a
                            // package that is not installed, and that is turned into false. If no
                            // store qualifies, a "no market installed" toast is shown.
                            if ((try {
                                    packageManager.getPackageInfo("com.farsitel.bazaar", 0)
                                    true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    false
                                }) && AppPreferences.prefs.getBoolean("isRatedCafebazaar", true)
                            ) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = BazaarRateBottomSheet()
                                // The sheet is shown only while the fragment manager has not saved
                                // its state and is not destroyed, because a fragment transaction
                                // after state saving throws IllegalStateException. An earlier
                                // sheet under the same tag is dismissed first.
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else if ((try {
                                    // Both packages must be present. If the first lookup throws,
                                    // the second is never reached and the whole check is false.
                                    packageManager.getPackageInfo("com.google.market", 0)
                                    packageManager.getPackageInfo("com.android.vending", 0)
                                    true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    false
                                }) && AppPreferences.prefs.getBoolean("isRatedPlayStore", true)
                            ) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = PlayStoreRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else if ((try {
                                    packageManager.getPackageInfo("ir.mservices.market", 0)
                                    true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    false
                                }) && AppPreferences.prefs.getBoolean("isRatedMyket", true)
                            ) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = MyketRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else {
                                ViewUtils.showToast(this, R.string.any_market_not_installed)
                            }
                        } else if (segments[0] == "bazaar") {
                            // Unlike the rating route, the store-specific routes do not check
                            // whether the store is installed. When the flag is false, meaning a
                            // launch already succeeded, a toast says the rating was already
                            // submitted.
                            if (AppPreferences.prefs.getBoolean("isRatedCafebazaar", true)) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = BazaarRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else {
                                ViewUtils.showToast(this, R.string.rate_submitted_befor)
                            }
                        } else if (segments[0] == "google") {
                            if (AppPreferences.prefs.getBoolean("isRatedPlayStore", true)) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = PlayStoreRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else {
                                ViewUtils.showToast(this, R.string.rate_submitted_befor)
                            }
                        } else if (segments[0] == "myket") {
                            if (AppPreferences.prefs.getBoolean("isRatedMyket", true)) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = MyketRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            }
                        } else ViewUtils.showToast(this, R.string.rate_submitted_befor)
                    }
                }
            } else {
                // Without an access token only service, sub-service and rating routes are handled,
                // and no tab is selected. Here "service" and "sub" match on the first segment
                // whatever the segment count.
                val uri = intent.data
                if (uri != null) {
                    val segments = uri.pathSegments
                    if (segments != null && segments.isNotEmpty()) {
                        if (segments[0] == "service") {
                            intent.data?.getQueryParameter("id")?.let {
                                viewModel.openService(it, "deep_link_android")
                            }
                        } else if (segments[0] == "sub") {
                            val subServiceId = intent.data?.getQueryParameter("id")
                            val subServiceTitle = intent.data?.getQueryParameter("title")
                            val cityId = intent.data?.getQueryParameter("city")
                            if (cityId != null) {
                                subServiceId?.let {
                                    viewModel.openSubService(
                                        cityId.toInt(),
                                        subServiceId,
                                        subServiceTitle
                                    )
                                }

                            } else {
                                subServiceId?.let {
                                    viewModel.openSubService(
                                        viewModel.categories.value?.id ?: 0,
                                        subServiceId,
                                        subServiceTitle
                                    )
                                }
                            }
                        } else if (segments[0] == "rating") {
                            if ((try {
                                    packageManager.getPackageInfo("com.farsitel.bazaar", 0)
                                    true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    false
                                }) && AppPreferences.prefs.getBoolean("isRatedCafebazaar", true)
                            ) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = BazaarRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else if ((try {
                                    packageManager.getPackageInfo("com.google.market", 0)
                                    packageManager.getPackageInfo("com.android.vending", 0)
                                    true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    false
                                }) && AppPreferences.prefs.getBoolean("isRatedPlayStore", true)
                            ) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = PlayStoreRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else if ((try {
                                    packageManager.getPackageInfo("ir.mservices.market", 0)
                                    true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    false
                                }) && AppPreferences.prefs.getBoolean("isRatedMyket", true)
                            ) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = MyketRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else {
                                ViewUtils.showToast(this, R.string.any_market_not_installed)
                            }
                        } else if (segments[0] == "bazaar") {
                            if (AppPreferences.prefs.getBoolean("isRatedCafebazaar", true)) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = BazaarRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            } else {
                                ViewUtils.showToast(this, R.string.rate_submitted_befor)
                            }
                        } else if (segments[0] == "google") {
                            if (AppPreferences.prefs.getBoolean("isRatedPlayStore", true)) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = PlayStoreRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            }
                        } else if (segments[0] == "myket") {
                            if (AppPreferences.prefs.getBoolean("isRatedMyket", true)) {
                                val fm = supportFragmentManager
                                val bottomShit: DialogFragment = MyketRateBottomSheet()
                                if (!fm.isStateSaved && !fm.isDestroyed) {
                                    if (!fm.isStateSaved && !fm.isDestroyed) {
                                        (fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.dismiss()
                                    }
                                    bottomShit.show(fm, "bottom_sheet_fragment")
                                }
                            }
                        } else ViewUtils.showToast(this, R.string.rate_submitted_befor)
                    }
                }
            }

            when {
                // Extras from a notification. "notif_type" takes priority over "link", and only
                // one of the two branches runs for an intent.
                intent.hasExtra("notif_type") -> when (intent.getStringExtra("notif_type")) {
                    "referral" -> {
                        if (!newIntent) Bundle().apply { putBoolean("show_trans", true) }
                    }
                    "gamification" -> {
                    }

                    "order" -> if (intent.extras != null && intent.extras!!.keySet().contains("id")) {
                        // The "id" extra may arrive as a String or as an Int. The string "None"
                        // and any other type give -1, which opens nothing. A non-numeric string
                        // other than "None" throws in toInt().
                        val orderId = when {
                            intent.extras!!["id"] is String && intent.extras!!["id"] != "None" -> (intent.extras!!["id"] as String).toInt()
                            intent.extras!!["id"] is Int -> intent.extras!!["id"] as Int
                            else -> -1
                        }
                        if (orderId != -1) {
                            startActivity(
                                OrderDetailActivity.newIntent(this, orderId, -1)
                            )
                        }
                    }
                }
                // "link" holds a URL-like string matched by prefix. Each prefix branch pulls its
                // parameters by splitting on "=", "?" and "&" rather than by parsing a URI.
                intent.hasExtra("link") -> {
                    val link = intent.getStringExtra("link")!!
                    if (link.isNotEmpty() == true) {
                        if (link.startsWith("https://a4/service")) {
                            // The service id is whatever follows the first "=". For a query like
                            // id=12, serviceId[1] is "12". With more than one "=", only the text
                            // between the first two is taken.
                            val serviceId = link.split("=")
                            if (serviceId.size > 1)
                                viewModel.openService(serviceId[1], "notification_click_android")
                        } else if (link.startsWith("https://a4/sub")) {
                            val intro = link.split("?")
                            if (intro.size > 1) {
                                // Parameters are read by position, not by name. With three parts,
                                // for example city=5&id=12&title=x, the city is "5", the id "12"
                                // and the title "x". With two parts, the first is the id and the
                                // second the title. With one part, the id is taken after the first
                                // "=" of the whole query.
                                val ids = intro[1].split("&")
                                var subServiceId: String? = null
                                var cityId: String? = null
                                var subServiceTitle: String? = null
                                if (ids.size > 2) {
                                    cityId = ids[0].split("=")[1]
                                    subServiceId = ids[1].split("=")[1]
                                    subServiceTitle = ids[2].split("=")[1]
                                } else if (ids.size > 1) {
                                    subServiceId = ids[0].split("=")[1]
                                    subServiceTitle = ids[1].split("=")[1]
                                }

                                if (subServiceId == null) {
                                    subServiceId = intro[1].split("=")[1]
                                }
                                // A city from the link is used directly. Otherwise the city id
                                // comes from the loaded categories.
                                if (cityId != null) {
                                    subServiceId.let {
                                        viewModel.openSubService(
                                            cityId.toInt(),
                                            it,
                                            subServiceTitle
                                        )
                                    }

                                } else {
                                    if (viewModel.categories.value != null) {
                                        subServiceId.let {
                                            viewModel.openSubService(
                                                viewModel.categories.value?.id ?: 0,
                                                it,
                                                subServiceTitle
                                            )
                                        }
                                    } else {
                                        // The city is not loaded yet, try again a bit later
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            // This single retry after 1000 ms gives up silently
                                            // through return@let if categories are still not
                                            // loaded. There is no further retry.
                                            subServiceId?.let {
                                                viewModel.openSubService(
                                                    viewModel.categories.value?.id
                                                        ?: return@let,
                                                    it,
                                                    subServiceTitle
                                                )
                                            }
                                        }, 1000)
                                    }
                                }
                            }
                        } else if (link.startsWith("https://a4/expert")) {
                            // The expert id is the text after the first "=", passed as a String to
                            // ExpertProfileActivity.
                            val expertId = link.split("=")
                            if (expertId.size > 1)
                                startActivity(
                                    ExpertProfileActivity.newIntent(
                                        this,
                                        expertId[1],
                                        ExpertProfileType.AddOrder
                                    )
                                )
                        } else if (link.startsWith("https://a4/profile")) {
                            // The tab is selected at once, and the ProfileEvent carrying the
                            // link's "page" query parameter is posted afterwards on the tab bar's
                            // queue. Being sticky, it still reaches a profile page that subscribes
                            // later.
                            tabBar?.setSelectedTab(3)
                            tabBar?.post {
                                EventBus.getDefault().postSticky(
                                    ProfileEvent(null, null, Uri.parse(link).getQueryParameter("page"))
                                )
                            }
                        } else if (link.startsWith("https://a4/tasks")) {
                            // This prefix is tested before the single-task prefix, because a tasks
                            // link also starts with that one and would otherwise be parsed for an
                            // order id.
                            tabBar?.post { tabBar?.setSelectedTab(1) }
                        } else if (link.startsWith("https://a4/task")) {
                            tabBar?.post { tabBar?.setSelectedTab(1) }
                            // The order id is the text after the first "=" and cut at the first
                            // "&". For example, id=42&x=1 gives 42. A non-numeric id throws in
                            // toInt().
                            val id = link.split("=")
                            if (id.size > 1)
                                startActivity(
                                    OrderDetailActivity.newIntent(this, id[1].substringBefore("&").toInt(), -1),
                                )
                        } else if (link.startsWith("https://a4/chareh")) {
                            tabBar?.post { tabBar?.setSelectedTab(2) }
                        } else if (link.startsWith("TrackOrder")) {
                            // TrackOrder needs a token and both "id" and "quote" extras, each
                            // given as a String or an Int. OrderDetailActivity opens only when
                            // neither resolves to -1.
                            if (AppPreferences.accessToken != null) {
                                val orderId = when {
                                    intent.extras!!["id"] is String -> (intent.extras!!["id"] as String).toInt()
                                    intent.extras!!["id"] is Int -> intent.extras!!["id"] as Int
                                    else -> -1
                                }
                                val quoteId = when {
                                    intent.extras!!["quote"] is String -> (intent.extras!!["quote"] as String).toInt()
                                    intent.extras!!["quote"] is Int -> intent.extras!!["quote"] as Int
                                    else -> -1
                                }
                                if (orderId != -1 && quoteId != -1) {
                                    startActivity(
                                        OrderDetailActivity.newIntent(this, orderId, -1, quoteId)
                                    )
                                }
                            }
                        } else {
                            // Any link not matching a known prefix is opened in WebViewActivity
                            // under the same "link" extra name.
                            val intent_ = Intent(this, WebViewActivity::class.java)
                            intent_.putExtra("link", link)
                            startActivity(intent_)
                        }
                    }
                }
                else -> {
                    if (intent.extras != null && intent.extras!!.keySet()
                            .contains("id")
                    ) {
                        val orderId = when {
                            intent.extras!!["id"] is String -> (intent.extras!!["id"] as String).toInt()
                            intent.extras!!["id"] is Int -> intent.extras!!["id"] as Int
                            else -> -1
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the page's root fragment (services, history, club or profile) once the page fragment is
     * attached. If the page already has child back stack entries, nothing is added, so repeated
     * calls do not stack duplicate roots. If the page is not yet added, it retries every 3000 ms
     * until it is. The fragment is placed by showFragment into the currently selected page.
     */
    fun showTabFragment(page: Int) {
        if (pagerAdapter.pages[page].isAdded) {
            val fm = pagerAdapter.pages[page].childFragmentManager
            if (fm.backStackEntryCount > 0) return
            showFragment(
                when (page) {
                    0 -> ServicesFragment()
                    1 -> HistoryMainFragment()
                    2 -> ClubFragment()
                    3 -> ProfileFragment()
                    else -> Fragment()
                }
            )
        } else Handler(Looper.getMainLooper()).postDelayed({ showTabFragment(page) }, 3000)
    }

    /**
     * Opens CitiesActivity with the two flags passed through unchanged as the "back" and "close"
     * extras.
     */
    fun openCities(back: Boolean, close: Boolean) {
        val intent = Intent()
            .setClass(this, CitiesActivity::class.java)
            .putExtra("back", back)
            .putExtra("close", close)
        startActivity(intent)
    }

    /**
     * Handles only request code 1001 with RESULT_OK and a "tabKey" extra. A missing data intent,
     * or a tabKey of -1, returns without changing the tab. Otherwise the tab is selected and a
     * sticky TabSelectEvent carrying "tab_argument", default 0, is posted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                data ?: return
                val toTab = data.getIntExtra("tabKey", -1)
                if (toTab == -1)
                    return
                tabBar?.post {
                    tabBar?.setSelectedTab(toTab)
                    EventBus.getDefault().postSticky(
                        TabSelectEvent(
                            toTab,
                            data.getIntExtra("tab_argument", 0)
                        )
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // The comparison with false is true both when no fragment sits in main_container (null)
        // and when one is added. Back is ignored only when a fragment is found there but is not
        // added.
        if (fm.findFragmentById(R.id.main_container)?.isAdded != false) {
            // The page fragment of the selected tab. Its child manager holds the tab's root
            // fragment and anything showFragment added above it.
            val pager = pagerAdapter.pages[viewModel.selectedPage.value ?: 0]
            val popped = if (pager.isAdded) {
                val f =
                    pager.childFragmentManager.findFragmentById(R.id.child_fragment_root)
                // On the services page, an open search result frame is closed first, and that back
                // press goes no further.
                val searchClosed = if (f is ServicesFragment) {
                    if (f.view?.findViewById<View>(R.id.searchResultFrame).isVisible()) {
                        f.hideSearchPack()
                        true
                    } else false
                } else false
                if (searchClosed) true
                else if (pager.childFragmentManager.backStackEntryCount > 1) {
                    pager.childFragmentManager.popBackStack()
                    true
                } else false
            } else false
            if (popped) return

            super.onBackPressed()
        }
    }

    /**
     * setIntent runs first so that getIntent later returns the newest intent. The new intent is
     * then routed with newIntent set to true.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeepLink(this.intent, true)
    }

    /**
     * The tab bar is hidden whenever no access token is stored, so returning from login or logout
     * updates it.
     */
    override fun onResume() {
        super.onResume()
        tabBar?.let {
            it.showGone(AppPreferences.accessToken != null)
        }
    }

    /**
     * Saved under "page" and read in onCreate to reopen that tab's root fragment on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("page", viewModel.selectedPage.value ?: 0)
        super.onSaveInstanceState(outState)
    }

    /**
     * Registering here delivers any pending sticky TabSelectEvent or UpdateEvent right away.
     * Events posted while stopped are therefore handled on the next start.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HomeEvent) {
    }

    /**
     * Runs only if the sticky event is still stored, then removes it, so the same selection is not
     * replayed when the activity registers again in onStart. For tab 1, key 0 posts FirstTabEvent
     * and key 1 posts SecondTabEvent. For tab 3, key and value go on to the profile in a
     * ProfileEvent. Other tabs are only selected.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: TabSelectEvent) {
        val event_ = EventBus.getDefault().getStickyEvent(TabSelectEvent::class.java)
        if (event_ != null) {
            EventBus.getDefault().removeStickyEvent(event_)
            tabBar?.setSelectedTab(event.tabKey)
            if (event.key != null) {
                if (event.tabKey == 1) {
                    if (event.key == 0)
                        EventBus.getDefault().post(FirstTabEvent())
                    else
                        if (event.key == 1)
                            EventBus.getDefault().post(SecondTabEvent())
                } else {
                    if (event.tabKey == 3) {
                        EventBus.getDefault()
                            .post(ProfileEvent(event.key, event.value, null))
                    }
                }
            }
        }
    }

    /**
     * The sticky event is consumed once, as with TabSelectEvent. Enforced or major updates open
     * UpdateActivity with the update serialized as JSON. Other updates show the soft update
     * banner, with the Update kept in its tag for onUpdateAcharehClick. Dismissing only hides the
     * banner.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateEvent) {
        val event_ = EventBus.getDefault().getStickyEvent(UpdateEvent::class.java)
        if (event_ != null) {
            EventBus.getDefault().removeStickyEvent(event_)
            val update = event.update
            if (update.available) {
                // An optional update the user already dismissed is not shown again
                if (update.enforce || !TextUtils.equals(
                        AppPreferences.prefs.getString("update_id", null), update.id
                    )
                ) {
                    if (update.enforce || update.isMajor) {
                        val intent = Intent(this, UpdateActivity::class.java)
                        intent.putExtra("update", JsonUtils.toJson(update))
                        startActivity(intent)
                    } else {
                        soft_update_achareh.show()
                        soft_update_achareh.tag = update
                        ignoreUpdate.click {
                            soft_update_achareh.gone()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the Update that the UpdateEvent handler stored in the view's tag. Views without a tag,
     * or with a tag of another type, do nothing.
     */
    fun onUpdateAcharehClick(view: View) {
        view.tag?.let {
            if (it is Update) {
                UpdateChecker.check(
                    this@HomeActivity,
                    it,
                    this@HomeActivity.getPackageName(),
                    this@HomeActivity.packageManager
                )
            }
        }
    }

    /**
     * When scroll is false, the tab key becomes the selected page, and the selectedPage observer
     * then moves the pager and adds the root fragment. When scroll is true, the page stays the
     * same and the current tab is reset in place.
     */
    override fun onTabSelected(key: Any, scroll: Boolean) {
        if (!scroll) {
            window?.decorView?.hideKeyboard()
            viewModel.selectedPage.value = key as Int
        } else {
            // The child fragment manager is used only when the selected page fragment is attached.
            // Otherwise nothing happens.
            val fm = if (pagerAdapter.pages[viewModel.selectedPage.value ?: 0].isAdded)
                pagerAdapter.pages[viewModel.selectedPage.value ?: 0].childFragmentManager
            else null
            if (fm != null) {
                val child = fm.findFragmentById(R.id.child_fragment_root)
                if (child != null && !child.isAdded) return
                if (viewModel.selectedPage.value == 0) {
                    // On the services tab, the first child fragment is cast to ServicesFragment
                    // and its list is scrolled back to the top.
                    if (fm.fragments.size > 0) {
                        val currentFragment = fm.fragments[0] as ServicesFragment
                        val recyclerView =
                            currentFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)
                        recyclerView?.scrollToPosition(0)
                    }
                } else if (viewModel.selectedPage.value == 1) {
                } else if (viewModel.selectedPage.value == 3) {
                    // On the profile tab, when the top child is not the ProfileFragment root, one
                    // back press is simulated, which pops one child entry through onBackPressed.
                    if (child !is ProfileFragment) onBackPressed()
                }
            }
        }
    }
}
