/*
 * Shows an expert's gallery as swipeable pages with a matching strip of tabs. The intent must
 * carry the slug and a JSON list of tab names; if either is missing, the activity finishes at
 * once. The pager creates one RatingRequest fragment per name, and each page change moves the
 * selection in the strip's ExpertProfileTabAdapter. The strip's items are built from the same
 * names, with Portfolios starting selected.
 */
package com.ixridex.a4client.ui.newbackend.expertprofile

import adapters.ExpertProfileTabAdapter
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.activities.BaseActivity
import com.google.gson.reflect.TypeToken
import com.ixridex.a4f3client.R
import json.JsonConfig
import models.ExpertTab
import profile.GalleryTabsDecoration
import profile.RatingRequest
import profile.TabClickCallback

class ExpertProfileGalleryActivity : BaseActivity() {

    /**
     * Tab strip entries, filled in onCreate from the known tab names and handed to
     * ExpertProfileTabAdapter.
     */
    private val tabItems = ArrayList<ExpertTab>()

    /**
     * Both are assigned before the early returns are passed, so the code after the checks can read
     * them.
     */
    private lateinit var slug: String
    private lateinit var tabs: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_profile_gallery)

        intent.getStringExtra("AcharProfileKey")?.let { slug = it }
        if (intent.getStringExtra("AcharProfileKey") == null) {
            finish()
            return
        }

        val extraTabs = intent.getStringExtra("expertProfileGalleryTabs")
        extraTabs?.let {
            // Gson needs the parameterized List<String> type here, because a raw List class would
            // lose the element type.
            val type = TypeToken.getParameterized(List::class.java, String::class.java).type
            tabs = JsonConfig.gson.fromJson(it, type)
        }
        if (extraTabs == null) {
            finish()
            return
        }


        findViewById<ViewPager2>(R.id.viewPager).run {
            adapter = GalleryPagerAdapter(this@ExpertProfileGalleryActivity, slug, tabs)
            // Position 0 is the first name in tabs, which matches the Portfolios item that starts
            // selected when Portfolios comes first.
            setCurrentItem(DEFAULT_POSITION)
            // No over-scroll glow on the pager's inner list.
            (getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
            // Keeps the tab strip in step with swipes by selecting the strip item at the same
            // position as the new page.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    val adapter = this@ExpertProfileGalleryActivity
                        .findViewById<RecyclerView>(R.id.rvTabs)?.adapter
                    (adapter as ExpertProfileTabAdapter).selectPosition(position)
                }
            })
        }

        // Only the three known names produce strip items. Portfolios always gets id 0 and starts
        // selected. Projects takes idIndex and then advances it, while Videos takes it unchanged.
        // For ["Portfolios", "Projects", "Videos"] the ids are 0, 1, 2; for ["Portfolios",
        // "Videos"] they are 0, 1.
        var idIndex = 1
        tabs.forEachIndexed { index, s ->
            when (s) {
                "Portfolios" -> {
                    tabItems.add(
                        ExpertTab(
                            id = 0,
                            text = getString(R.string.expert_work_samples),
                            isSelected = true
                        )
                    )
                }

                "Projects" -> {
                    tabItems.add(
                        ExpertTab(
                            id = idIndex++,
                            text = getString(R.string.expert_projects),
                            isSelected = false
                        )
                    )
                }

                "Videos" -> {
                    tabItems.add(
                        ExpertTab(
                            id = idIndex,
                            text = getString(R.string.expert_videos),
                            isSelected = false
                        )
                    )
                }
            }
        }

        findViewById<AppCompatImageView>(R.id.ivClose).click { finish() }

        val tabsDecoration = GalleryTabsDecoration()

        // With a fixed size, the list skips re-measuring itself when its item contents change.
        findViewById<RecyclerView>(R.id.rvTabs).run {
            setHasFixedSize(true)
            addItemDecoration(tabsDecoration)
            adapter = ExpertProfileTabAdapter(
                tabItems,
                this@ExpertProfileGalleryActivity,
                TabClickCallback(this@ExpertProfileGalleryActivity)
            )
        }
    }

    /**
     * One page per tab name. Each page's fragment gets its tab name under isPageKey and the slug
     * under AcharProfileKey, and FragmentStateAdapter can rebuild it from those arguments.
     */
    class GalleryPagerAdapter(fa: FragmentActivity, private val slug: String, private val tabs: List<String>) :
        FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return tabs.size
        }

        override fun createFragment(position: Int): Fragment {
            val tab = tabs[position]
            val fragment: Fragment = RatingRequest()
            val bundle = Bundle()
            bundle.putString("isPageKey", tab)
            bundle.putString("AcharProfileKey", slug)
            fragment.arguments = bundle
            return fragment
        }
    }

    companion object {
        private const val DEFAULT_POSITION = 0
    }
}
