package profile

import androidx.viewpager2.widget.ViewPager2
import com.ixridex.a4client.ui.newbackend.expertprofile.ExpertProfileGalleryActivity
import com.ixridex.a4f3client.R

/** A tapped gallery tab turns the pager to its page; the pager then marks the tab selected. */
class TabClickCallback(private val activity: ExpertProfileGalleryActivity) {
    fun onTabClick(position: Int) {
        activity.findViewById<ViewPager2>(R.id.viewPager)?.currentItem = position
    }
}
