package com.ixridex.a4client.services

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.addorder.NoticeActivity
import com.ixridex.a4client.ui.addorder.SubCatActivity
import com.ixridex.a4client.ui.common.widget.edittexts.MyEditText
import com.ixridex.a4client.ui.common.widget.search.SearchEmptyView
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.services.CitiesActivity
import com.ixridex.a4client.ui.services.ServicesFragment
import com.ixridex.a4client.utils.UserConfig
import com.ixridex.a4f3client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pick a city on the home screen's first tab, browse its categories and groups, search, open a service. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    @Test
    fun pickCityThenBrowseSearchAndOpenServices() { StandInServer().use { server ->
        TestHost.start(server)
        val token = server.login()
        UserConfig.saveCredential(token)
        // setup() runs the activity through create, start and resume, so the home tabs and their
        // fragments exist before the first check.
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeController.get()
        TestHost.idle()

        // No city yet: the services tab opens the cities screen by itself.
        val citiesIntent = next(home, CitiesActivity::class.java)
        val citiesController = Robolectric.buildActivity(CitiesActivity::class.java, citiesIntent).setup()
        TestHost.idle()
        click(citiesController.get(), "کرج")
        TestHost.idle(3)
        // The id is read from the view model and the profile from the server, so both the app
        // state and the request that saved it are checked.
        assertEquals(2, citiesController.get().viewModel.selectedCity.value?.id)
        // The check reads the raw JSON text, so it depends on the server writing a space after the
        // colon.
        assertTrue(get(server, "v2/accounts/profile", token).contains("\"city\": 2"))
        citiesController.pause().stop().destroy()

        // The home tab now shows Karaj's groups and categories only.
        val services = home.pagerAdapter.pages[0].childFragmentManager.findFragmentById(R.id.child_fragment_root) as ServicesFragment
        TestHost.idle(2)
        val grid = services.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val shown = texts(services.requireView()).toMutableList()
        // RecyclerView lays out only the rows that fit, and texts skips the rest; scrolling to the
        // last item and collecting again covers the whole grid.
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        TestHost.idle(1)
        shown += texts(services.requireView())
        // shown is passed as the message, so a failure prints what was on screen.
        assertTrue(shown.toString(), "پرطرفدارها" in shown && "لوله\u200cکشی" in shown)
        assertFalse(shown.toString(), "تخفیف ویژه" in shown)

        // A category opens its subcategories.
        click(services.requireView(), "لوله\u200cکشی")
        TestHost.idle()
        // The intent is taken from home, since the fragment starts the activity through its host
        // activity.
        val subCats = Robolectric.buildActivity(SubCatActivity::class.java, next(home, SubCatActivity::class.java)).setup()
        TestHost.idle()
        assertTrue("تعمیر لوله" in texts(subCats.get().window.decorView))
        subCats.pause().stop().destroy()

        // A service with a notice opens the notice.
        grid.scrollToPosition(0)
        TestHost.idle(1)
        click(services.requireView(), "نظافت منزل")
        TestHost.idle()
        next(home, NoticeActivity::class.java)

        // Search: no match shows the empty view; a match lists it and opens the order start.
        val search = services.requireView().findViewById<MyEditText>(R.id.etSearch)
        search.requestFocus()
        search.setText("zzzz")
        TestHost.idle()
        assertEquals(View.VISIBLE, services.requireView().findViewById<SearchEmptyView>(R.id.searchEmptyView).visibility)
        search.setText("یخچال")
        TestHost.idle()
        assertEquals(View.GONE, services.requireView().findViewById<SearchEmptyView>(R.id.searchEmptyView).visibility)
        // the list sits under the collapsed bar, which the headless window leaves at no height: lay it out
        services.requireView().findViewById<RecyclerView>(R.id.recyclerViewSearch).run {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }
        // The search is limited to the results list, so a view with the same text elsewhere on
        // screen is not clicked.
        click(services.requireView().findViewById<View>(R.id.recyclerViewSearch), "تعمیر یخچال")
        TestHost.idle()
        next(home, AddOrderActivity::class.java)
        homeController.pause().stop().destroy()
    } }

    /**
     * Drains every intent started since the last call, so unmatched ones are dropped as well; the
     * first whose component class equals type wins, and otherwise the error lists what was
     * started.
     */
    private fun next(activity: Activity, type: Class<*>): Intent {
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        return started.firstOrNull { it.component?.className == type.name }
            ?: throw AssertionError("${type.simpleName} not started: ${started.map { it.component?.shortClassName }}")
    }

    /**
     * Goes to the server directly with the bearer token, bypassing the app's client; a status of
     * 400 or more makes inputStream throw.
     */
    private fun get(server: StandInServer, path: String, token: String): String {
        val c = java.net.URL(server.url + path).openConnection() as java.net.HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $token")
        return c.inputStream.bufferedReader().readText()
    }

    companion object {
        /**
         * Depth-first in child order; isShown also checks ancestors, so a hidden view drops its
         * whole subtree, and edit fields count as TextViews, so typed text is included.
         */
        fun texts(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is TextView -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }

        /**
         * Returns the first exact match depth-first; a label that only contains the text does not
         * count.
         */
        fun find(v: View, text: String): View? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
            else -> null
        }

        /** Clicks the nearest clickable view around the shown text, as a finger would. */
        fun click(root: View, text: String) {
            // Starts at the view holding the text and walks up through its parents to the first
            // one with a click listener.
            var v: View? = find(root, text) ?: throw AssertionError("'$text' not shown in ${texts(root)}")
            while (v != null && !v.hasOnClickListeners()) {
                // a card whose touch area is a sibling view over the text
                v.findViewById<View>(R.id.clickableView)?.takeIf { it.hasOnClickListeners() }?.let { return it.performClick().let {} }
                v = v.parent as? View
            }
            // v is null only when no ancestor had a listener, and then !! throws.
            v!!.performClick()
        }

        /**
         * The decor view covers the whole window, dialogs shown in it included.
         */
        fun click(activity: Activity, text: String) = click(activity.window.decorView, text)
    }
}
