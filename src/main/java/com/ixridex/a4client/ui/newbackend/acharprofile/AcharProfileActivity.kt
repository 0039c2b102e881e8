/*
 * Shows a pro's profile as a row of tabs over a swipeable pager, and, when opened for a quote,
 * offers buttons to accept the quote or call the pro. The launcher packs a quote and a profile as
 * JSON extras; onCreate reads them back, orders the profile's section names, and builds one
 * fragment and one tab per known section. The fragments list feeds the pager adapter, and paired
 * listeners keep the pager and tabs in step. Accepting posts a QuoteAcceptedEvent on the default
 * EventBus and closes the screen.
 */
package com.ixridex.a4client.ui.newbackend.acharprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.myTab.MyTabLayout
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import java.util.ArrayList
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.extensions.dial
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.body.ClientCallEvent as ClientCallEventBody
import com.ixridex.a4client.remote.models.error.ClientCallEventError
import com.ixridex.a4client.remote.models.response.ClientCallEvent
import okhttp3.ResponseBody
import retrofit2.Call
import com.ixridex.a4client.remote.models.response.achar.Achar
import callbacks.AcharProfileCallbacks
import com.ixridex.a4client.ui.activities.BaseActivity
import org.greenrobot.eventbus.EventBus
import events.QuoteAcceptedEvent
import json.JsonConfig as Json
import json.toJson
import extensions.set
import extensions.setVisible
import com.ixridex.a4client.ui.newbackend.acharprofile.fragments.AcharProfileFragment as AboutFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.fragments.AcharCommentsFragment as CommentsFragment
import profiletabs.FaqFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.fragments.AcharGalleryFragment as GalleryFragment
import profiletabs.PriceTableFragment
import profiletabs.ReplyFragment

class AcharProfileActivity : BaseActivity(), AcharProfileCallbacks.QuoteAcceptListener {

    /**
     * Null when the screen was opened with only a profile; the button bar is then hidden and the
     * accept and call handlers are never reachable.
     */
    var quote: Quote? = null
    /**
     * Assigned in onCreate before any other use, either from the quote or from the separate
     * profile extra.
     */
    lateinit var achar: Achar
    /**
     * Kept in the same order as the tabs, so tab index, pager page and list index all refer to the
     * same section.
     */
    private val fragments = ArrayList<Fragment>()

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onQuoteAccepted(quote: Quote) {
        // The event goes to any EventBus subscriber; finish() follows at once, so this screen does
        // not wait for a reply.
        EventBus.getDefault().post(QuoteAcceptedEvent(quote))
        finish()
    }

    override fun getCachedView(id: Int): View? {

        // Only successful lookups are cached, so an id that was not found is looked up again on
        // the next call.
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onBackPressed() {
        val replyFragment =
            supportFragmentManager.findFragmentById(R.id.main_container)
        // A reply fragment in the main container is closed by Back instead of leaving the screen.
        if (replyFragment is ReplyFragment) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(replyFragment)
            transaction.commit()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achar_profile)

        // The quote, when given, wins over the separate profile extra below.
        quote = Json.gson.fromJson(intent.getStringExtra("QuoteKEY") , Quote::class.java)


        achar = if (quote == null) {
            Json.gson.fromJson(intent.getStringExtra("AcharKEY") , Achar::class.java)
        }else{
            // Throws if the parsed quote has no profile attached.
            quote!!.achar!!
        }

        // Stable sorts applied one after another; the last one decides which section comes first
        val collect = achar.sections().asSequence()
            .sortedBy { it != "comments" }
            .sortedBy { it != "faq" }
            .sortedBy { it != "price_table" }
            .sortedBy { it != "gallery" }
            .toMutableList()
        // The final stable sort puts "about" first, so the order is about, gallery, price_table,
        // faq, comments, then any others. Example: [faq, about, gallery] becomes [gallery, faq,
        // about] after the gallery pass and [about, gallery, faq] after this one.
        collect.sortBy { it != "about" }

        for (position in collect.indices) {
            val name = collect[position]
            // Only these five names create a fragment and a tab.
            when (name) {
                "about" -> {
                    this.fragments.add(AboutFragment())
                    (getCachedView(R.id.tabs) as MyTabLayout).addTab(
                        (getCachedView(R.id.tabs) as MyTabLayout).newTab().setText("درباره متخصص")
                        ,position
                        ,false
                    )
                }
                "gallery" -> {
                    this.fragments.add(GalleryFragment())
                    (getCachedView(R.id.tabs) as MyTabLayout).addTab(
                        (getCachedView(R.id.tabs) as MyTabLayout).newTab().setText("گالری")
                        ,position
                        ,false
                    )
                }
                "price_table" -> {
                    this.fragments.add(PriceTableFragment())
                    (getCachedView(R.id.tabs) as MyTabLayout).addTab(
                        (getCachedView(R.id.tabs) as MyTabLayout).newTab().setText("قیمت خدمات")
                        ,position
                        ,false
                    )
                }
                "faq" -> {
                    this.fragments.add(FaqFragment())
                    (getCachedView(R.id.tabs) as MyTabLayout).addTab(
                        (getCachedView(R.id.tabs) as MyTabLayout).newTab().setText("سوالات متداول")
                        ,position
                        ,false
                    )
                }
                "comments" -> {
                    this.fragments.add(CommentsFragment())
                    (getCachedView(R.id.tabs) as MyTabLayout).addTab(
                        (getCachedView(R.id.tabs) as MyTabLayout).newTab().setText("نظرهای کاربران")
                        ,position
                        ,false
                    )
                }
            }
        }

        (getCachedView(R.id.buttonsPack) as ConstraintLayout).setVisible(quote != null)

        (getCachedView(R.id.viewPager) as ViewPager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(getCachedView(R.id.tabs) as MyTabLayout))
        (getCachedView(R.id.tabs) as MyTabLayout).run {
            // Together with the page listener above, this links the two views both ways: swiping
            // selects the tab, and tapping a tab moves the pager.
            val viewPagerOnTabSelectedListener = TabLayout.ViewPagerOnTabSelectedListener(getCachedView(R.id.viewPager) as ViewPager)
            this.addOnTabSelectedListener(viewPagerOnTabSelectedListener)
        }

        (getCachedView(R.id.viewPager) as ViewPager).offscreenPageLimit = 6
        (getCachedView(R.id.viewPager) as ViewPager).run {
            // Set last, after every fragment is in the list, since the adapter reads its count
            // from that list. The offscreen limit of six is above the five possible sections, so
            // no page is torn down while swiping.
            adapter = FragmentsAdapter(supportFragmentManager)
        }

        (getCachedView(R.id.acceptQuoteBtn) as MyMaterialButton).set { onQuoteAccepted(quote!!) }

        (getCachedView(R.id.callProBtn) as MyMaterialButton).set {
            // The server hears that the client called the quote's pro; the dialer opens on the pro.
            quote?.let { ApiFactory.apiLegacy.putClientCallEvent(ClientCallEventBody(), it.id).enqueue(object :
                RestResponse<ClientCallEvent, ClientCallEventError>(this@AcharProfileActivity, ClientCallEvent::class.java, ClientCallEventError::class.java) {
                // The call event is fire and forget: all three outcomes are ignored and the dialer
                // opens without waiting for the request.
                override fun onResponseRequest(call: Call<ResponseBody>, response: ClientCallEvent) {}
                override fun onErrorRequest(call: Call<ResponseBody>, error: ClientCallEventError) {}
                override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {}
            }) }
            // Runs even with no quote, though the call button is hidden in that case.
            dial(achar.mobile)
        }

        (getCachedView(R.id.toolbar) as SanaProgressToolbar).setCallback {
            // The toolbar's back action goes through the same path as the system Back key, so an
            // open reply fragment is closed first.
            onBackPressed()
        }
    }


    /**
     * Hands out the activity's own fragment instances by index.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
     */
    inner class FragmentsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment =  fragments[position]

    }

    companion object Launcher {

        /**
         * Both extras are always written, serialized by toJson; onCreate decides which one to use
         * by checking whether the quote parses to null.
         */
        fun newIntent(context: Context, quote: Quote? =null, achar: Achar? =null) = Intent(context, AcharProfileActivity::class.java).apply {
            putExtra("QuoteKEY", toJson(quote))
            putExtra("AcharKEY", toJson(achar))
        }

    }
}
