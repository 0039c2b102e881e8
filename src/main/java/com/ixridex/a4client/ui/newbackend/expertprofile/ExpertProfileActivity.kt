/*
 * Hosts the expert profile screen. newIntent stores the slug, profile type and optional quote and
 * service agent as JSON strings, plus plain boolean and URL extras. onCreate decodes these into
 * ExpertProfileViewModel and then attaches ExpertProfileFragment. As a QuoteSelector.Listener, the
 * activity forwards a chosen quote over the default EventBus and closes.
 */
package com.ixridex.a4client.ui.newbackend.expertprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4f3client.R
import common.AppUtils
import events.QuoteResultEvent
import json.JsonUtils
import com.ixridex.a4client.remote.models.response.achar.Achar as ServiceAgent
import profile.ExpertProfileFragment
import profile.NoResponseClickListener
import com.ixridex.a4client.remote.models.response.Quote
import quoting.QuoteSelector
import utils.ViewUtils
import com.ixridex.a4client.ui.viewmodels.ExpertProfileViewModel
import org.greenrobot.eventbus.EventBus

class ExpertProfileActivity : BaseActivity(), QuoteSelector.Listener {
    companion object {
        /**
         * JvmOverloads gives Java callers overloads that leave out trailing defaulted parameters.
         * The extra keys written here must match the ones read in onCreate.
         */
        @JvmOverloads
        fun newIntent(
            context: Context,
            slug: String,
            type: ExpertProfileType,
            request: Quote? = null,
            achar: ServiceAgent? = null,
            enforce: Boolean = false,
            isPublic: Boolean = true,
            url: String? = null
        ): Intent {
            val i = Intent(context, ExpertProfileActivity::class.java)

            i.putExtra("AcharProfileKey", JsonUtils.toJson(slug))
            i.putExtra("expertProfileType", JsonUtils.toJson(type))
            i.putExtra("QuoteKEY", JsonUtils.toJson(request))
            i.putExtra("AcharKEY", JsonUtils.toJson(achar))
            i.putExtra("expertProfileEnForce", enforce)
            i.putExtra("expertProfileIsPublic", isPublic)
            i.putExtra("expertProfileUrl", url)

            return i
        }

        /**
         * Same as newIntent with no quote or agent, enforce false, public true and no URL.
         */
        fun createDefaultIntent(
            context: Context,
            slug: String,
            type: ExpertProfileType
        ): Intent = newIntent(context, slug, type, null, null, false)
    }

    /**
     * Kept as a separate Lazy that viewModel delegates to, so the view model is only obtained on
     * first access.
     */
    private val viewModelLazy = lazy {
        ViewUtils.getViewModel(this, ExpertProfileViewModel::class)
    }

    val viewModel: ExpertProfileViewModel by viewModelLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_profile)

        val resIntent = intent
        if (resIntent.getStringExtra("AcharProfileKey") == null) {
            finish()
        }

        // The view model is filled from the extras before the fragment transaction below is
        // committed.
        viewModel.slug = AppUtils.fromJson(String::class.java, resIntent.getStringExtra("AcharProfileKey"))
        viewModel.quote = AppUtils.fromJson(Quote::class.java, resIntent.getStringExtra("QuoteKEY"))
        viewModel.serviceAgent = AppUtils.fromJson(ServiceAgent::class.java, resIntent.getStringExtra("AcharKEY"))

        viewModel.profileType = AppUtils.fromJson(ExpertProfileType::class.java, resIntent.getStringExtra("expertProfileType"))
        // The default of true applies only when the extra is absent. Intents built by newIntent
        // always carry it, set to false unless the caller asks otherwise.
        viewModel.enForce = resIntent.getBooleanExtra("expertProfileEnForce", true)
        viewModel.isPublic = resIntent.getBooleanExtra("expertProfileIsPublic", true)
        viewModel.url = resIntent.getStringExtra("expertProfileUrl")


        findViewById<FrameLayout>(R.id.progressViewDimBack).setBackgroundColor(ViewUtils.getColorCompat(this, R.color.white))
        findViewById<ConstraintLayout>(R.id.noResponse)?.setOnClickListener(NoResponseClickListener(this))

        val fragment = ExpertProfileFragment()
        // Committing a transaction after state has been saved throws IllegalStateException, so the
        // fragment is attached only while state is not yet saved.
        if (!supportFragmentManager.isStateSaved) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.commit()
        }
    }

    /**
     * Posts the quote, which may be null, as a QuoteResultEvent to subscribers of the default
     * EventBus, then closes this screen.
     */
    override fun onQuoteResult(request: Quote?) {
        EventBus.getDefault().post(QuoteResultEvent(request))
        finish()
    }
}
