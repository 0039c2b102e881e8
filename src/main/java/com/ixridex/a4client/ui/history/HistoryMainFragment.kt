/*
 * Hosts two order-list tabs, current and past, in a ViewPager that is tied both ways to a
 * TabLayout. The pager adapter creates one OrderListFragment per page. Sticky EventBus events,
 * received only between onStart and onStop, let other parts of the app switch the page. Each
 * handled event is removed from the bus, so it switches the page only once.
 */
package com.ixridex.a4client.ui.history

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixridex.a4client.R
import com.ixridex.a4client.events.GoToCurrentOrdersEvent
import com.ixridex.a4client.events.GoToPastOrdersEvent
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment

import kotlinx.android.synthetic.main.fragment_main_orders.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryMainFragment : BaseFragment<HomeActivity>(R.layout.fragment_main_orders) {

    companion object {
        fun newInstance(): HistoryMainFragment {
            return HistoryMainFragment()
        }
    }


    /**
     * Page 0 is the ongoing list and page 1 the past list. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume, which is where
     * OrderListFragment makes its first load, so each tab loads when it is first shown.
     */
    private class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment = OrderListFragment.newInstance(position == 0)
        override fun getCount() = 2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These two listeners keep the pager and the tabs in step, whichever one the user moves.
        requireView().viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().tabs))
        requireView().tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(requireView().viewPager))
        requireView().viewPager.adapter = SectionsPagerAdapter(childFragmentManager)
        requireView().viewPager.currentItem = 0

    }

    /**
     * Because the subscription is sticky, an event posted while this fragment was stopped is
     * delivered as soon as onStart registers it. The handler then jumps to page 0 without
     * animation.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: GoToCurrentOrdersEvent) {
        val stickyEvent = EventBus.getDefault().getStickyEvent(GoToCurrentOrdersEvent::class.java)
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent)
            requireView().viewPager?.setCurrentItem(0, false)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: GoToPastOrdersEvent) {
        val stickyEvent = EventBus.getDefault().getStickyEvent(GoToPastOrdersEvent::class.java)
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent)
            requireView().viewPager?.setCurrentItem(1, false)
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        requireView().viewPager?.adapter = null
        super.onDestroyView()
    }
}
