package com.ixridex.a4client.addorder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.ui.addorder.ProsActivity
import com.ixridex.a4client.ui.addorder.ProsFilterDialogFragment
import com.ixridex.a4client.ui.common.widget.myTab.MyTabLayout
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity
import com.ixridex.a4f3client.R
import json.JsonConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.Shadows.shadowOf
import com.ixridex.a4client.ui.gallery.GalleryActivity
import com.ixridex.a4client.ui.newbackend.acharprofile.fragments.AcharGalleryFragment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 8: a subcategory's pros list with its filter, and a pro's profile with its tabs. */
@RunWith(RobolectricTestRunner::class)
class ProsTest {

    @Test
    fun prosListFiltersAndAProfileShowsItsTabs() { StandInServer().use { server ->
        TestHost.start(server)
        val app = RuntimeEnvironment.getApplication()
        val json = java.net.URL(server.url + "v2/listings/achar-list/home-cleaning").readText()
        val count = JSONObject(json).getJSONArray("achars").length()

        val pros = Robolectric.buildActivity(ProsActivity::class.java,
            ProsActivity.newIntent(app, GsonUnmarshaller.unmarshal(ProList::class.java, json))).setup()
        TestHost.idle()
        assertEquals(count, pros.get().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        pros.get().findViewById<View>(R.id.btnFilter).performClick()
        TestHost.idle(1)
        val filter = pros.get().supportFragmentManager.fragments.filterIsInstance<ProsFilterDialogFragment>().single()
        filter.requireView().findViewById<View>(R.id.btnApplyFilter).performClick()
        TestHost.idle(1)
        assertTrue(pros.get().supportFragmentManager.fragments.none { it is ProsFilterDialogFragment })
        pros.pause().stop().destroy()

        val achar = JsonConfig.gson.fromJson(JSONObject(json).getJSONArray("achars").getJSONObject(0).toString(), Achar::class.java)
        val profile = Robolectric.buildActivity(AcharProfileActivity::class.java, AcharProfileActivity.newIntent(app, achar = achar)).setup()
        TestHost.idle()
        val tabs = profile.get().findViewById<MyTabLayout>(R.id.tabs)
        assertEquals(listOf("درباره متخصص", "گالری", "قیمت خدمات", "سوالات متداول", "نظرهای کاربران"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        TestHost.idle(1)
        assertEquals(1, profile.get().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)

        // A gallery image opens full screen, on that image.
        val gallery = profile.get().supportFragmentManager.fragments.filterIsInstance<AcharGalleryFragment>().single()
        val images = JSONObject(json).getJSONArray("achars").getJSONObject(0).getJSONObject("lookup").getJSONArray("portfolios").length()
        val grid = gallery.requireView().let { v -> if (v is RecyclerView) v else v.findViewById<RecyclerView>(R.id.recyclerView) }
        assertEquals(images, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(images - 1)!!.itemView.performClick()
        val full = shadowOf(profile.get()).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, full.component?.className)
        val galleryScreen = Robolectric.buildActivity(GalleryActivity::class.java, full).setup()
        TestHost.idle(1)
        val pager = galleryScreen.get().findViewById<ViewPager2>(R.id.gallery_item_pager)
        assertEquals(images to images - 1, pager.adapter!!.itemCount to pager.currentItem)
        galleryScreen.pause().stop().destroy()
        profile.pause().stop().destroy()
    } }
}
