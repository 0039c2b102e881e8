/*
 * Supplies a view pager with four ChildFragment containers and maps each page index to the content
 * fragment that fills it. The containers are created once with the adapter, so getItem returns the
 * same instance for a position, and only the visible page is resumed. createPage builds new
 * content for indices 0 to 3 and a plain Fragment for any other index.
 */
package com.ixridex.a4client.ui.home.pageradapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ixridex.a4client.ui.club.ClubFragment
import com.ixridex.a4client.ui.history.HistoryMainFragment
import com.ixridex.a4client.ui.home.ChildFragment
import com.ixridex.a4client.ui.newbackend.profile.ProfileFragment
import com.ixridex.a4client.ui.services.ServicesFragment

class HomeFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val childFragments = Array(4) { ChildFragment.newInstance() }

    val pages: Array<ChildFragment>
        get() = childFragments

    /**
     * The page the home screen shows.
     */
    var selectedPage = 0

    override fun getItem(position: Int): ChildFragment {
        return childFragments[position]
    }

    override fun getPageTitle(i: Int): CharSequence {
        return "Child Fragment $i"
    }

    override fun getCount(): Int {
        return childFragments.size
    }

    fun createPage(page: Int): Fragment {
        return when (page) {
            0 -> ServicesFragment.newInstance()
            1 -> HistoryMainFragment.newInstance()
            2 -> ClubFragment.newInstance()
            3 -> ProfileFragment.newInstance()
            else -> Fragment()
        }
    }
}
