/*
 * Shows a professional's profile as swipeable tabs built from the ProProfile passed as JSON in the
 * intent. onCreate parses the profile into the view model, stores the required service id, adds
 * one fragment per recognised section name, then wires the ViewPager and TabLayout to follow each
 * other. The adapter reads its pages from the activity's fragments and titles lists. Accepting the
 * quote returns RESULT_OK, and back first removes an OverlayFragment shown in main_container.
 */
package com.ixridex.a4client.ui.addorder.acharprofile

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.e0_2
import androidx.lifecycle.Observer
import com.ixridex.a4client.ui.activities.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import json.GsonProvider
import kotlinx.android.synthetic.main.activity_achar_profile.*
import model.ProProfile
import org.koin.androidx.viewmodel.ext.android.viewModel
import profiletabs.AboutFragment
import profiletabs.CommentsFragment
import profiletabs.FaqFragment
import profiletabs.GalleryFragment
import profiletabs.OverlayFragment
import profiletabs.PriceTableFragment
import util.Toaster
import viewmodel.ProProfileViewModel

class AcharProfileActivity2 : BaseActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    val viewModel by viewModel<ProProfileViewModel>()
    /**
     * Created at field initialisation, before onCreate runs; it holds no pages until addFragment
     * is called.
     */
    val adapter = FragmentAdapter(supportFragmentManager)
    /**
     * Parallel to titles: index i of both lists describes the same tab.
     */
    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<String>()

    override fun onBackPressed() {
        // An OverlayFragment in main_container is removed instead of leaving the activity; any
        // other fragment, or none, falls through to the default back handling.
        when (val currentFragment = supportFragmentManager.findFragmentById(R.id.main_container)) {
            is OverlayFragment -> {
                supportFragmentManager.beginTransaction().remove(currentFragment).commit()
            }
            else -> super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achar_profile)

        callProBtn.visibility = View.GONE

        // With no AcharProfileKey extra Gson returns null, so profile stays null and the run block
        // below adds no tabs.
        viewModel.profile.value = GsonProvider.gson.fromJson(intent.getStringExtra("AcharProfileKey"), ProProfile::class.java)

        // Throws if the caller did not pass serviceIdKey.
        viewModel.serviceId = intent.getStringExtra("serviceIdKey")!!

        viewModel.profile.value?.run {
            // Tabs follow the order of sections and unknown names add nothing; for example
            // ["about", "x", "gallery"] gives two tabs, about then gallery.
            sections
                    .asSequence()
                    .filter { it.isNotBlank() }
                    .filter { it.isNotBlank() }
                    .filter { it.isNotBlank() }
                    .filter { it.isNotBlank() }
                    .filter { it.isNotBlank() }
                    .forEachIndexed { index, s ->
                        when (s) {
                            "comments" -> {
                                adapter.addFragment(CommentsFragment(), "نظرهای کاربران")
                            }
                            "gallery" -> {
                                adapter.addFragment(GalleryFragment(), "گالری")
                            }
                            "faq" -> {
                                adapter.addFragment(FaqFragment(), "سوالات متداول")
                            }
                            "about" -> {
                                adapter.addFragment(AboutFragment(), "درباره متخصص")
                            }
                            "price_table" -> {
                                adapter.addFragment(PriceTableFragment(), "قیمت خدمات")
                            }
                        }
                    }
        }

        // Keeps up to six pages on each side of the current one attached, so switching tabs does
        // not recreate them.
        viewPager.offscreenPageLimit = 6
        viewPager.adapter = adapter
        tabs.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))

        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        acceptQuoteBtn.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        toolbar.setCallback(object : SanaProgressToolbar.Callback {
            override fun onBack() {
                onBackPressed()
            }

            override fun onClose() {
                finish()
            }
        })
        viewModel.message.observe(this, Observer { message ->
            if (message != null) {
                Toaster.show(this, message)
            }
        })
    }


    /**
     * getItem hands back the same stored fragment instance each time rather than creating a new
     * one.
     */
    inner class FragmentAdapter(fm: FragmentManager) : e0_2(fm, e0_2.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int) = fragments[position]
        override fun getCount() = fragments.size
        override fun getPageTitle(position: Int) = titles[position]

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }
}
