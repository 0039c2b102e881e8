/*
 * Checks the home screen in two states, each against its own StandInServer process. Started from
 * the launcher intent with no credential saved, it must build four pager pages with tab labels in
 * a fixed order, host ServicesFragment on the first page and start LoginActivity. With a token
 * saved from the server, picking the second tab must show HistoryMainFragment on that page and
 * start no login. Each test tears its activity down through pause, stop and destroy.
 */
package com.ixridex.a4client

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixridex.a4client.ui.history.HistoryMainFragment
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.home.widget.HomeTabBar
import com.ixridex.a4client.ui.newbackend.login.LoginActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherIntentOpensHomeWithItsTabsAndAsksForLogin() {
        StandInServer().use { server ->
        TestHost.start(server)
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SanaApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(HomeActivity::class.java, launch).setup()
        val home = controller.get()
        TestHost.idle()

        assertEquals(4, home.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        val labels = mutableListOf<String>()
        home.findViewById<HomeTabBar>(R.id.tabBar).let { bar ->
            fun walk(v: android.view.View) {
                if (v is TextView && v.id == R.id.label) labels += v.text.toString()
                if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
            }
            walk(bar)
        }
        assertEquals(listOf(R.string.order_registeration, R.string.my_orders, R.string.achareh_club, R.string.profile).map(app::getString), labels)
        // Each pager page holds its screen as a child fragment in child_fragment_root, so the
        // check goes through that page's childFragmentManager.
        assertTrue(home.pagerAdapter.pages[0].childFragmentManager.findFragmentById(R.id.child_fragment_root) is ServicesFragment)

        // Drains every intent the home screen started. In this test no credential was saved, and
        // LoginActivity is expected among them; the assertion message prints the whole list.
        val started = generateSequence { shadowOf(home).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
        assertTrue(started.toString(), LoginActivity::class.java.name in started)
        controller.pause().stop().destroy()
        }
    }

    @Test
    fun loggedInHomeShowsTheOrdersTabWhenItsTabIsPicked() {
        StandInServer().use { server ->
        TestHost.start(server)
        // The token is saved before the activity is built. The last assertion expects no login
        // screen with that credential in place.
        UserConfig.saveCredential(server.login())
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        TestHost.idle()
        home.findViewById<HomeTabBar>(R.id.tabBar).setSelectedTab(1)
        // Waits four seconds so the tab switch and any requests it triggers can settle before
        // checking.
        TestHost.idle(4)

        assertEquals(1, home.findViewById<ViewPager>(R.id.pager).currentItem)
        assertTrue(home.pagerAdapter.pages[1].childFragmentManager.findFragmentById(R.id.child_fragment_root) is HistoryMainFragment)
        val started = generateSequence { shadowOf(home).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
        assertFalse(LoginActivity::class.java.name in started)
        controller.pause().stop().destroy()
        }
    }
}
