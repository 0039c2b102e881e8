package com.ixridex.a4client.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.home.widget.HomeTabBar
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.events.AvatarChangeEvent
import com.ixridex.a4client.ui.dialogs.TransactionsDialog
import com.ixridex.a4client.ui.newbackend.profile.AvatarDialogFragment
import com.ixridex.a4client.ui.newbackend.profile.BirthDayDialogFragment
import com.ixridex.a4client.ui.newbackend.profile.ProfileFragment
import com.ixridex.a4client.ui.newbackend.profile.UserInfoFragment
import com.ixridex.a4client.ui.BaseUrlBottomSheet
import com.ixridex.a4client.ui.profile.CallSupportExpandedBottomSheet
import com.ixridex.a4client.ui.profile.ExitOptionsBottomSheet
import com.ixridex.a4client.ui.profile.FavouriteAcharsFragment
import com.ixridex.a4client.ui.profile.InviteFriendFragment
import com.ixridex.a4client.ui.profile.LocaleExpandedBottomSheet
import com.ixridex.a4client.ui.profile.PaymentFragment
import com.ixridex.a4client.ui.profile.RemoveFavouriteProExpandedBottomSheet
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.UserConfig
import com.ixridex.a4f3client.R
import org.json.JSONObject
import org.junit.After
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The profile tab and its pages, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh server; end closes it.
     */
    private val server = StandInServer()
    /**
     * Set only by openProfile, so a test must call openProfile before it touches backend or home.
     */
    private lateinit var backend: Backend
    private lateinit var home: ActivityController<HomeActivity>

    /**
     * The host must point at the server and the credential must be stored before HomeActivity is
     * built, so the screen starts with that user. Tab index 3 is the profile tab.
     */
    private fun openProfile(): ProfileFragment {
        TestHost.start(server)
        backend = Backend(server)
        UserConfig.saveCredential(backend.token)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestHost.idle()
        home.get().findViewById<HomeTabBar>(R.id.tabBar).setSelectedTab(3)
        TestHost.idle(4)
        return page() as ProfileFragment
    }

    /** The fragment on top of the profile tab's own stack. */
    private fun page(): Fragment = home.get().pagerAdapter.pages[3].childFragmentManager.findFragmentById(R.id.child_fragment_root)!!

    /**
     * Clicks a row on the current top page and returns the new top page. Callers cast the result,
     * so a click that pushes nothing leaves ProfileFragment on top and the cast fails.
     */
    private fun open(row: Int): Fragment {
        page().requireView().findViewById<View>(row).performClick()
        TestHost.idle(3)
        return page()
    }

    @After
    fun end() {
        // The isInitialized check lets a test that failed before openProfile still reach
        // server.close.
        if (::home.isInitialized) home.pause().stop().destroy()
        server.close()
    }

    @Test
    fun nameAndBirthdayAreEditedOnTheServerAndLogOutClearsTheUser() {
        openProfile()
        val info = open(R.id.rowUserInfo) as UserInfoFragment
        val view = info.requireView()
        assertEquals("09120000001", view.findViewById<TextView>(R.id.tvPhone).text.toString())

        // The same button is clicked before and after typing: the first click opens the name for
        // editing and the second sends it.
        view.findViewById<View>(R.id.nameEditBtn).performClick()
        view.findViewById<EditText>(R.id.etFirstName).setText("حسن")
        view.findViewById<View>(R.id.nameEditBtn).performClick()
        TestHost.idle(2)
        // The change is checked on the server's own profile, not only on screen.
        assertEquals("حسن", JSONObject(backend.call("GET", "v2/accounts/profile/")).getJSONObject("user").getString("first_name"))

        view.findViewById<View>(R.id.birthdayBtn).performClick()
        TestHost.idle()
        val dialog = info.childFragmentManager.fragments.filterIsInstance<BirthDayDialogFragment>().single()
        // The dialog is saved with whatever date it starts on, so below only the year-month-day
        // shape of the stored date is checked.
        dialog.requireView().findViewById<View>(R.id.btnSave).performClick()
        TestHost.idle(2)
        val birth = JSONObject(backend.call("GET", "v2/accounts/profile/")).getString("birth_date")
        assertTrue(birth, Regex("\\d{4}-\\d{2}-\\d{2}").matches(birth))
        assertTrue(view.findViewById<TextView>(R.id.tvBirthday).text.isNotBlank())

        view.findViewById<View>(R.id.btnExit).performClick()
        TestHost.idle()
        // The exit option lives in the bottom sheet's dialog, not in the fragment's view, so it is
        // looked up through requireDialog.
        info.childFragmentManager.fragments.filterIsInstance<ExitOptionsBottomSheet>().single()
            .requireDialog().findViewById<View>(R.id.exit).performClick()
        TestHost.idle()
        assertNull(PrefUtil.getAuth())
        // Steps through the started activities until the home screen. Log out must relaunch it
        // with FLAG_ACTIVITY_CLEAR_TASK so no earlier screen stays on the back stack.
        val restart = generateSequence { shadowOf(home.get()).nextStartedActivity }.firstOrNull { it.component?.className == HomeActivity::class.java.name }
        assertNotNull("log out did not start the home screen afresh", restart)
        assertTrue(restart!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun giftCardWithAWrongCodeShowsTheServersErrorAndAGoodOneAddsCredit() {
        openProfile()
        val payment = open(R.id.rowCredit) as PaymentFragment
        val amount = payment.requireView().findViewById<SanaInput>(R.id.amount)
        val charge = payment.requireView().findViewById<View>(R.id.chargeBtn)
        amount.findViewById<EditText>(R.id.et_input).requestFocus()
        amount.value = "20000"
        assertTrue(charge.isEnabled)
        amount.value = "30000000000" // past an Int
        // 30000000000 is above Int.MAX_VALUE (2147483647), and the button turns off for it, while
        // 20000 turned it on.
        assertFalse(charge.isEnabled)

        val gift = payment.requireView().findViewById<SanaInput>(R.id.gift)
        gift.findViewById<EditText>(R.id.et_input).requestFocus()
        gift.value = "WRONG1"
        // With the gift field filled, the same charge button sends the gift code. A wrong code's
        // error text comes back from the server and is shown as a toast.
        payment.requireView().findViewById<View>(R.id.chargeBtn).performClick()
        TestHost.idle(2)
        assertEquals("کد هدیه نامعتبر است.", TestHost.toastText())

        gift.value = "GIFT50"
        payment.requireView().findViewById<View>(R.id.chargeBtn).performClick()
        TestHost.idle(3)
        // The accounting call returns the account with its credit; GIFT50 must have added 500000.
        assertEquals(500000, JSONObject(backend.call("POST", "api/accounting/", "{}")).getInt("credit"))
        // Everything but digits, such as separators and the currency word, is stripped before the
        // leading 500 is compared.
        assertTrue(payment.requireView().findViewById<TextView>(R.id.currentCredit).text.toString().replace(Regex("\\D"), "").startsWith("500"))
    }

    @Test
    fun anAvatarPickedFromTheServersChoiceIsSavedAndReachesTheProfileTab() {
        openProfile()
        // The subscriber is registered before the pick and unregistered right after, so only the
        // event the pick posts is recorded.
        val seen = AvatarSeen().also { EventBus.getDefault().register(it) }
        val info = open(R.id.rowUserInfo) as UserInfoFragment
        info.requireView().findViewById<View>(R.id.fabEditAvatar).performClick()
        TestHost.idle()
        val grid = info.childFragmentManager.fragments.filterIsInstance<AvatarDialogFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.avatarsRecyclerView)
        val avatars = JSONObject(backend.call("GET", "v2/configs/assets/")).getJSONObject("value").getJSONArray("avatars")
        // The grid must show exactly the avatars listed in the server's assets config.
        assertEquals(avatars.length(), grid.adapter!!.itemCount)
        // Position 1 is the second avatar, so its URL is read at index 1 below.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestHost.idle()
        EventBus.getDefault().unregister(seen)
        val url = avatars.getJSONObject(1).getString("url")
        // The picked URL must reach the server's profile, the stored preference and the EventBus
        // event, and the dialog must have closed.
        assertEquals(url, JSONObject(backend.call("GET", "v2/accounts/profile/")).getString("avatar"))
        assertEquals(url, PrefUtil.getAvatar())
        assertEquals(url, seen.url)
        assertTrue(info.childFragmentManager.fragments.none { it is AvatarDialogFragment })
    }

    /**
     * EventBus subscriber that keeps the avatar URL of the last AvatarChangeEvent; url stays null
     * if none arrives. The class and method are public so EventBus can find and call the method.
     */
    class AvatarSeen {
        var url: String? = null
        @Subscribe fun onEvent(event: AvatarChangeEvent) { url = event.avatarUrl }
    }

    @Test
    fun theCreditsTransactionsAreListedNewestFirst() {
        openProfile()
        // Two gift cards are charged straight on the server, 500,000 and then 1,000,000, before
        // the page is opened.
        backend.call("POST", "api/accounting/charge_gift_card/", """{"gift_code": "GIFT50"}""")
        backend.call("POST", "api/accounting/charge_gift_card/", """{"gift_code": "GIFT100"}""")
        val payment = open(R.id.rowCredit) as PaymentFragment
        payment.requireView().findViewById<View>(R.id.trans_btn).performClick()
        TestHost.idle()
        val list = (ShadowDialog.getLatestDialog() as TransactionsDialog).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, list.adapter!!.itemCount)   // two rows and the footer
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Newest first, so the 1,000,000 charge heads the list. Its remaining balance is 500,000 +
        // 1,000,000 = 1,500,000.
        assertEquals(listOf("1,000,000 تومان", "500,000 تومان"), rows.map { it.findViewById<TextView>(R.id.amount_tr).text.toString() })
        assertEquals("افزایش اعتبار", rows[0].findViewById<TextView>(R.id.payment_method_tr).text.toString())
        assertEquals("مانده: 1,500,000", rows[0].findViewById<TextView>(R.id.residual_value).text.toString())
    }

    @Test
    fun aFavouriteProIsListedAndRemoved() {
        openProfile()
        // Marks pro 502 as a favourite on the server. The list uses that id as the row's view id,
        // which is how the row is found below.
        backend.call("POST", "api/me/favorite/achar/", """{"achar": 502}""")
        val favourites = open(R.id.rowFavourites) as FavouriteAcharsFragment
        val row = favourites.requireView().findViewById<View>(502)
        assertNotNull("the favourite pro is not listed", row)
        row.findViewById<View>(R.id.remove).performClick()
        TestHost.idle()
        favourites.childFragmentManager.fragments.filterIsInstance<RemoveFavouriteProExpandedBottomSheet>().single()
            .requireDialog().findViewById<View>(R.id.yes).performClick()
        TestHost.idle(3)
        // After the confirm, the server's favourites list is empty and the row is gone from the
        // screen.
        assertEquals("[]", backend.call("GET", "api/me/favorite/achar/").trim())
        assertNull(favourites.requireView().findViewById<View>(502))
    }

    @Test
    fun inviteSupportServerAddressAndLanguage() {
        val profile = openProfile()
        // The referral text must include the introduction code the server holds for this user.
        val code = JSONObject(backend.call("GET", "api/me/")).getString("introduction_code")
        val invite = open(R.id.rowInvite) as InviteFriendFragment
        assertTrue(invite.requireView().findViewById<TextView>(R.id.referral).text.contains(code))
        // Back returns from the invite page to the profile page still held in profile.
        home.get().onBackPressed()
        TestHost.idle()

        // Support dials the number the server gave at start.
        profile.requireView().findViewById<View>(R.id.rowSupport).performClick()
        TestHost.idle()
        sheet<CallSupportExpandedBottomSheet>(profile).findViewById<View>(R.id.phone_call).performClick()
        val dial = generateSequence { shadowOf(home.get()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL }
        assertEquals("tel:02100000000", dial?.data.toString())

        // A server address that is no URL is refused and the stored one stays.
        profile.requireView().findViewById<View>(R.id.rowServer).performClick()
        TestHost.idle()
        val address = sheet<BaseUrlBottomSheet>(profile)
        address.findViewById<EditText>(R.id.baseUrlEt).setText("not a url")
        address.findViewById<View>(R.id.applyBtn).performClick()
        assertEquals("Invalid url: not a url", TestHost.toastText())
        // The refused address leaves the stored base address equal to the server's URL.
        assertEquals(server.url, PrefUtil.baseIP)

        profile.requireView().findViewById<View>(R.id.rowLanguage).performClick()
        TestHost.idle()
        sheet<LocaleExpandedBottomSheet>(profile).findViewById<View>(R.id.enLocale).performClick()
        TestHost.idle()
        assertEquals("en", PrefUtil.getLanquage())
    }

    /**
     * Returns the decor view of the single dialog fragment of type T among the host's child
     * fragments, so views inside its dialog can be found. single throws if there is none or more
     * than one.
     */
    private inline fun <reified T : androidx.fragment.app.DialogFragment> sheet(host: Fragment): View =
        host.childFragmentManager.fragments.filterIsInstance<T>().single().requireDialog().window!!.decorView

}
