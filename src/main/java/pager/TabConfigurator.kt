package pager

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity
import com.ixridex.a4f3client.R

/** Names the rating screen's tabs: the strengths' page first, then the weaknesses'. */
class TabConfigurator(@Suppress("UNUSED_PARAMETER") kind: Int, private val activity: RatingActivity) :
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = activity.getString(if (position == 0) R.string.rating_strengths else R.string.rating_weaknesses)
    }
}
