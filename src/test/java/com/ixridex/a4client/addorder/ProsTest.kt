/*
 * Exercises pro screens against a StandInServer. The first test compares the home-cleaning pros
 * list with the raw listing JSON and opens and applies the filter dialog. It then opens the first
 * pro's profile, checks its five tab titles, and opens the last gallery image full screen. The
 * second test builds a done order through Backend, opens its details, and checks that the
 * favourite button adds and then removes the order's pro on the server, with its label flipping
 * each time.
 */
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
import android.widget.TextView
import com.ixridex.a4client.profile.Backend
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.history.orderDetails.fragments.DoneOrderDetailsFragment
import com.ixridex.a4client.utils.UserConfig
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A subcategory's pros list with its filter, a pro's profile with its tabs, and a done order's pro made a favourite. */
@RunWith(RobolectricTestRunner::class)
class ProsTest {

    @Test
    fun prosListFiltersAndAProfileShowsItsTabs() { StandInServer().use { server ->
        TestHost.start(server)
        val app = RuntimeEnvironment.getApplication()
        // The raw listing is read without a token. It is parsed once for counts and once into the
        // ProList the screen receives.
        val json = java.net.URL(server.url + "v2/listings/achar-list/home-cleaning").readText()
        val count = JSONObject(json).getJSONArray("achars").length()

        val pros = Robolectric.buildActivity(ProsActivity::class.java,
            ProsActivity.newIntent(app, GsonUnmarshaller.unmarshal(ProList::class.java, json))).setup()
        TestHost.idle()
        // The list must show one row per pro in the JSON.
        assertEquals(count, pros.get().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        pros.get().findViewById<View>(R.id.btnFilter).performClick()
        TestHost.idle(1)
        // single() throws unless exactly one filter dialog is attached.
        val filter = pros.get().supportFragmentManager.fragments.filterIsInstance<ProsFilterDialogFragment>().single()
        filter.requireView().findViewById<View>(R.id.btnApplyFilter).performClick()
        TestHost.idle(1)
        // Applying the filter must dismiss the dialog.
        assertTrue(pros.get().supportFragmentManager.fragments.none { it is ProsFilterDialogFragment })
        pros.pause().stop().destroy()

        // The first pro is parsed with JsonConfig.gson into the Achar passed to the profile
        // intent.
        val achar = JsonConfig.gson.fromJson(JSONObject(json).getJSONArray("achars").getJSONObject(0).toString(), Achar::class.java)
        val profile = Robolectric.buildActivity(AcharProfileActivity::class.java, AcharProfileActivity.newIntent(app, achar = achar)).setup()
        TestHost.idle()
        val tabs = profile.get().findViewById<MyTabLayout>(R.id.tabs)
        assertEquals(listOf("درباره متخصص", "گالری", "قیمت خدمات", "سوالات متداول", "نظرهای کاربران"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        TestHost.idle(1)
        // Selecting the second tab must move the ViewPager to index 1.
        assertEquals(1, profile.get().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)

        // A gallery image opens full screen, on that image.
        val gallery = profile.get().supportFragmentManager.fragments.filterIsInstance<AcharGalleryFragment>().single()
        val images = JSONObject(json).getJSONArray("achars").getJSONObject(0).getJSONObject("lookup").getJSONArray("portfolios").length()
        // The gallery fragment's root may itself be the RecyclerView; otherwise the grid is looked
        // up by id.
        val grid = gallery.requireView().let { v -> if (v is RecyclerView) v else v.findViewById<RecyclerView>(R.id.recyclerView) }
        assertEquals(images, grid.adapter!!.itemCount)
        // Clicks the last image. The !! throws if that row has not been laid out.
        grid.findViewHolderForAdapterPosition(images - 1)!!.itemView.performClick()
        val full = shadowOf(profile.get()).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, full.component?.className)
        val galleryScreen = Robolectric.buildActivity(GalleryActivity::class.java, full).setup()
        TestHost.idle(1)
        val pager = galleryScreen.get().findViewById<ViewPager2>(R.id.gallery_item_pager)
        // Checks the item count and the current page as one pair: all images, opened on the last
        // one.
        assertEquals(images to images - 1, pager.adapter!!.itemCount to pager.currentItem)
        galleryScreen.pause().stop().destroy()
        profile.pause().stop().destroy()
    } }

    @Test
    fun aDoneOrdersProIsAddedToFavouritesAndRemoved() { StandInServer().use { server ->
        TestHost.start(server)
        val backend = Backend(server)
        UserConfig.saveCredential(backend.token)
        val (id, _) = backend.doneOrder()
        // The pro id comes from the first entry of the order's achar array on the server.
        val pro = JSONObject(backend.call("GET", "v2/orders/customer/demands/$id/")).getJSONArray("achar").getJSONObject(0).getInt("id")
        val app = RuntimeEnvironment.getApplication()
        val details = Robolectric.buildActivity(OrderDetailActivity::class.java, OrderDetailActivity.newIntent(app, id)).setup()
        TestHost.idle(3)
        // The cast fails if the details activity didn't choose the done-order page.
        val page = details.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as DoneOrderDetailsFragment
        val button = page.requireView().findViewById<View>(R.id.btnAddToFavorite)
        // Reads the server's favourite list as pro ids after each click.
        fun favourites() = JSONArray(backend.call("GET", "api/me/favorite/achar/")).let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("id") } }
        fun label() = button.findViewById<TextView>(R.id.tvFavoriteBtn).text.toString()

        // The first click must add exactly this pro and switch the label to the delete text.
        button.performClick()
        TestHost.idle()
        assertEquals(listOf(pro), favourites())
        assertEquals(app.getString(R.string.delete_from_favourite), label())
        // The second click must empty the list and switch the label back to the add text.
        button.performClick()
        TestHost.idle()
        assertEquals(emptyList<Int>(), favourites())
        assertEquals(app.getString(R.string.add_to_favorite), label())
        details.pause().stop().destroy()
    } }
}
