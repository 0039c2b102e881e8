/*
 * The profile tab's main list. Its rows either open pages through openPage, which builds a fresh
 * fragment and hands it to HomeActivity.showFragment, or show the language, support and
 * server-address sheets as child fragments. While started, the fragment listens on the EventBus: a
 * sticky ProfileEvent opens a page by name or index, and an AvatarChangeEvent reloads the avatar.
 * As the sheets' Callback, it switches the language by saving it and recreating the activity, and
 * it opens the dialer or the Telegram support link.
 */
package com.ixridex.a4client.ui.newbackend.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ixridex.a4client.R
import com.ixridex.a4client.events.AvatarChangeEvent
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.BaseUrlBottomSheet
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.profile.CallSupportExpandedBottomSheet
import com.ixridex.a4client.ui.profile.FavouriteAcharsFragment
import com.ixridex.a4client.ui.profile.InviteFriendFragment
import com.ixridex.a4client.ui.profile.LocaleExpandedBottomSheet
import com.ixridex.a4client.ui.profile.PaymentFragment
import com.ixridex.a4client.utils.PrefUtil
import event.ProfileEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The profile tab: a list of the profile pages (user info, credit, favourite pros, invite) and
 * the language, support and server-address sheets. Each page opens on the tab's own stack.
 */
class ProfileFragment : BaseFragment<HomeActivity>(R.layout.fragment_profile),
    LocaleExpandedBottomSheet.Callback, CallSupportExpandedBottomSheet.Callback {

    /**
     * Sheets are shown through childFragmentManager, so their parentFragment is this fragment,
     * which is how their Callback calls reach it.
     */
    private val bottomSheetPresenter = BottomSheetPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<SanaCircleImageView>(R.id.ivAvatar).loadImage(PrefUtil.getAvatar())
        view.findViewById<View>(R.id.rowUserInfo).click { openPage(PAGE_INFO) }
        view.findViewById<View>(R.id.rowCredit).click { openPage(PAGE_CREDIT) }
        view.findViewById<View>(R.id.rowFavourites).click { openPage(PAGE_FAVOURITES) }
        view.findViewById<View>(R.id.rowInvite).click { openPage(PAGE_INVITE) }
        view.findViewById<View>(R.id.rowLanguage).click {
            bottomSheetPresenter.show(childFragmentManager, LocaleExpandedBottomSheet.newInstance())
        }
        view.findViewById<View>(R.id.rowSupport).click {
            bottomSheetPresenter.show(childFragmentManager, CallSupportExpandedBottomSheet.newInstance())
        }
        view.findViewById<View>(R.id.rowServer).click {
            bottomSheetPresenter.show(childFragmentManager, BaseUrlBottomSheet.newInstance())
        }
    }

    override fun onStart() {
        super.onStart()
        // Because registration happens in onStart, a sticky ProfileEvent posted while the tab was
        // stopped is delivered as soon as the tab starts again.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Between onStop and the next onStart, non-sticky events such as AvatarChangeEvent are
        // missed.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Opens one page: by name (deep links, messages) or by its row index (tab events).
     */
    private fun openPage(page: String?) {
        // An unknown name or a null matches the else branch, which returns without opening
        // anything.
        val fragment: Fragment = when (page) {
            PAGE_INFO -> UserInfoFragment.newInstance()
            PAGE_CREDIT -> PaymentFragment.newInstance()
            PAGE_FAVOURITES -> FavouriteAcharsFragment.newInstance()
            PAGE_INVITE -> InviteFriendFragment.newInstance()
            else -> return
        }
        hostActivity.showFragment(fragment)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProfileEvent) {
        // The event is removed first so it does not open the page again the next time the fragment
        // registers.
        EventBus.getDefault().removeStickyEvent(event)
        // page takes priority over key. The key is an index into PAGES: key 1 gives "credit", and
        // an index out of range gives null, so nothing opens.
        openPage(event.page ?: event.key?.let { PAGES.getOrNull(it) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AvatarChangeEvent) {
        // With no view present, the safe calls make this do nothing.
        view?.findViewById<SanaCircleImageView>(R.id.ivAvatar)?.loadImage(event.avatarUrl)
    }

    override fun onFaSelected() = setLanguage("fa")

    override fun onEnSelected() = setLanguage("en")

    private fun setLanguage(language: String) {
        // Choosing the language already saved does nothing, which avoids recreating the activity
        // needlessly.
        if (PrefUtil.getLanquage() == language) return
        PrefUtil.setLanquage(language)
        // BaseActivity applies the saved language when the activity is made again.
        hostActivity.recreate()
    }

    /**
     * An SOS request dials the support number, just as onPhone does.
     */
    override fun onSosRequested() = onPhone()

    override fun onPhone() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${PrefUtil.getSupportNumber()}")))
    }

    override fun onTelegram() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_support_telegram))))
    }

    companion object {
        const val PAGE_INFO = "info"
        const val PAGE_CREDIT = "credit"
        const val PAGE_FAVOURITES = "favorites"
        const val PAGE_INVITE = "invite"
        /**
         * ProfileEvent.key indexes this list, so reordering it changes which page a given index
         * opens.
         */
        private val PAGES = listOf(PAGE_INFO, PAGE_CREDIT, PAGE_FAVOURITES, PAGE_INVITE)

        fun newInstance(): ProfileFragment = ProfileFragment()
    }
}
