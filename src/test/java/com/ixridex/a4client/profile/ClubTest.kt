package com.ixridex.a4client.profile

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.ui.club.AboutCharehActivity
import com.ixridex.a4client.ui.club.CharehDetailsActivity
import com.ixridex.a4client.ui.club.ClubFragment
import com.ixridex.a4client.ui.common.widget.PyramidView
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.home.widget.HomeTabBar
import com.ixridex.a4client.utils.UserConfig
import com.ixridex.a4f3client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The club tab shows the user's points, the ranks and the levels, and opens the about page. */
@RunWith(RobolectricTestRunner::class)
class ClubTest {

    @Test
    fun clubTabShowsPointsRanksAndLevelsAndOpensAbout(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        val backend = Backend(server)
        backend.doneOrder() // a finished task earns the club's points for an order
        // The credential is saved before HomeActivity is built, so the screen starts as a
        // logged-in user and loads that user's club data.
        UserConfig.saveCredential(backend.token)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestHost.idle()
        // Tab index 2 is the club tab.
        home.get().findViewById<HomeTabBar>(R.id.tabBar).setSelectedTab(2)
        TestHost.idle(4)

        // Each tab page keeps its own child fragment stack; the club screen is the fragment now in
        // that page's root container.
        val club = home.get().pagerAdapter.pages[2].childFragmentManager.findFragmentById(R.id.child_fragment_root) as ClubFragment
        val view = club.requireView()
        assertEquals("50 " + club.getString(R.string.chareh), view.findViewById<TextView>(R.id.userChareh).text.toString())
        assertEquals(3, view.findViewById<LinearLayout>(R.id.llTopRanks).childCount)
        val near = view.findViewById<LinearLayout>(R.id.llNearBy)
        // The user's own row among the nearby ranks is found by the label shown in place of a
        // phone number.
        assertTrue((0 until near.childCount).any { near.getChildAt(it).findViewById<TextView>(R.id.tvMobile).text == "من" })
        // Levels on the scale of the top rank (950 points): bronze 100, golden 500, the user 50.
        val pyramid = view.findViewById<PyramidView>(R.id.pyramid)
        // The ratio is the top rank's points over 100, so 950 / 9.5 = 100. Each level is divided
        // by it: bronze 100 / 9.5 ≈ 10.53, golden ≈ 52.63 and the user's 50 ≈ 5.26.
        assertEquals(9.5f, pyramid.ratio, 0.001f)
        assertEquals(100 / 9.5f, pyramid.chareh1, 0.01f)
        assertEquals(500 / 9.5f, pyramid.chareh2, 0.01f)
        assertEquals(50 / 9.5f, pyramid.clientChareh, 0.01f)

        // Drains every activity started so far, so the next one read is the about page and not an
        // earlier screen.
        while (shadowOf(home.get()).nextStartedActivity != null) Unit // the rating screen the not-rated check opened
        view.findViewById<View>(R.id.aboutChareh).performClick()
        val about = shadowOf(home.get()).nextStartedActivity
        assertEquals(AboutCharehActivity::class.java.name, about.component?.className)
        val page = Robolectric.buildActivity(AboutCharehActivity::class.java, about).setup()
        assertEquals(page.get().getString(R.string.link_about_chareh), shadowOf(page.get().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        page.pause().stop().destroy()

        // The points' details list: the top and nearby ranks, the user's among them.
        view.findViewById<View>(R.id.charehDetails).performClick()
        val details = shadowOf(home.get()).nextStartedActivity
        assertEquals(CharehDetailsActivity::class.java.name, details.component?.className)
        val list = Robolectric.buildActivity(CharehDetailsActivity::class.java, details).setup()
        TestHost.idle(1)
        // The expected count is the three top ranks plus the nearby rows, less one; with five
        // nearby rows that is seven items.
        assertEquals(3 + near.childCount - 1, list.get().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        list.pause().stop().destroy()
        home.pause().stop().destroy()
    }
}
