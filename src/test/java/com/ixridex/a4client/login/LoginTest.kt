/*
 * Drives the login screens under Robolectric against a StandInServer that TestHost starts, and
 * after each step checks which fragment fills fragment_container and what PrefUtil and
 * AppPreferences hold. Each test types into the current step's views and clicks, then calls
 * TestHost.idle so queued work and the server's replies land before it asserts. sendPhone links
 * the UI to the server: it reads the one-time code the server prints for the number, so a test can
 * type it or put it in an SMS broadcast. The tests cover a new user reached from the app start, a
 * returning user, a wrong code, and empty or bad numbers.
 */
package com.ixridex.a4client.login

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.login.CompleteProfileFragment
import com.ixridex.a4client.ui.newbackend.login.LoginActivity
import com.ixridex.a4client.ui.newbackend.login.LoginFragment
import com.ixridex.a4client.ui.newbackend.login.VerificationFragment
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4f3client.R
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import prefs.AppPreferences

/** Log in by phone and SMS code, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A getter, so it reads RuntimeEnvironment each time and each test gets the Application
     * Robolectric built for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup runs create, start and resume, so the first login step is attached before the test
     * looks for it.
     */
    private fun open(): ActivityController<LoginActivity> =
        Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(app)).setup()

    /**
     * The current login step is whichever fragment fills fragment_container; it is null if none is
     * placed there yet.
     */
    private fun step(login: ActivityController<LoginActivity>): Fragment? =
        login.get().supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Searches only the current step's view, so ids on a step that has been replaced are not
     * found; the non-null assertion throws when no step is shown.
     */
    private fun <T : android.view.View> view(login: ActivityController<LoginActivity>, id: Int): T =
        step(login)!!.requireView().findViewById(id)

    /** Types the phone number and sends it; answers the code the server printed for it. */
    private fun sendPhone(login: ActivityController<LoginActivity>, server: StandInServer, phone: String): String {
        view<EditText>(login, R.id.etPhone).setText(phone)
        view<android.view.View>(login, R.id.btnSend).performClick()
        // The server prints the number with its leading 0 replaced by 98: for "09121234567" the
        // pattern waits for "login code for 989121234567: " and group 1 holds the code. The wait
        // comes before idle so the UI then handles the server's answer and the next step is in
        // place on return.
        val code = server.awaitLine(Regex("login code for 98${phone.drop(1)}: (\\d+)")).groupValues[1]
        TestHost.idle()
        return code
    }

    /**
     * A new user: home sends them to login, and after the code and name are given, home no longer
     * asks for login.
     */
    @Test
    fun newUserLogsInFromTheAppStartWithTypedCodeAndName(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        // Starts home with the launcher's intent, the same way the app opens from the device.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup()
        // Drains home's queue of started activities until the LoginActivity intent; first throws
        // if home never asked for login.
        val asked = generateSequence { shadowOf(home.get()).nextStartedActivity }
            .first { it.component?.className == LoginActivity::class.java.name }
        // Builds login from the exact intent home started, so any extras home put on it reach
        // LoginActivity.
        val login = Robolectric.buildActivity(LoginActivity::class.java, asked).setup()
        assertTrue(step(login) is LoginFragment)

        val code = sendPhone(login, server, "09121234567")
        assertTrue(step(login) is VerificationFragment)
        // No button is clicked after the code is typed; setting the pin text and idling is what
        // moves on to the next step.
        view<EditText>(login, R.id.pin).setText(code)
        TestHost.idle()

        assertTrue(step(login) is CompleteProfileFragment)
        // At the profile step no auth is stored yet; it is stored only once the name is submitted.
        assertNull(PrefUtil.getAuth())
        view<EditText>(login, R.id.etFirstName).setText("سارا")
        view<EditText>(login, R.id.etLastName).setText("نوری")
        view<android.view.View>(login, R.id.btnSubmit).performClick()
        TestHost.idle()

        assertTrue(login.get().isFinishing)
        // After submit the auth has the form "Bearer " plus word characters, a user id is set and
        // the temporary auth is cleared.
        assertTrue(PrefUtil.getAuth()!!.matches(Regex("Bearer \\w+")))
        assertNotNull(AppPreferences.userId)
        assertNull(PrefUtil.getAuthTemp())
        // Back home, logged in: a new start of the home screen asks for no login.
        val again = Robolectric.buildActivity(HomeActivity::class.java, launch).setup()
        // any drains the whole queue of the second home; finding no LoginActivity intent shows the
        // stored auth is enough.
        assertFalse(generateSequence { shadowOf(again.get()).nextStartedActivity }
            .any { it.component?.className == LoginActivity::class.java.name })
        listOf(login, home, again).forEach { it.pause().stop().destroy() }
    }

    @Test
    fun returningUserIsLoggedInByTheSmsRetrieverCodeWithoutTheNameStep(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        val phone = "09127654321"
        // Logs in once over HTTP and sets a first and last name, so the server sees a complete
        // profile and the app skips CompleteProfileFragment.
        val first = server.login(phone)
        OkHttpClient().newCall(Request.Builder().url(server.url + "v2/accounts/user/")
            .header("Authorization", "Bearer $first")
            .patch(RequestBody.create(MediaType.parse("application/json"), "{\"first_name\": \"علی\", \"last_name\": \"رضوی\"}"))
            .build()).execute().use { assertTrue(it.isSuccessful) }

        val login = open()
        val code = sendPhone(login, server, phone)
        assertTrue(step(login) is VerificationFragment)
        // Nothing is typed into the pin: the app has to take the code from this SMS retriever
        // broadcast, which carries a success status and a message with the code in it.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> کد ورود شما: $code\nFA+9qCX9VSu"))
        TestHost.idle()

        assertTrue(login.get().isFinishing)
        assertTrue(PrefUtil.getAuth()!!.startsWith("Bearer "))
        // The new login gives a token that differs from the one the HTTP login got.
        assertNotEquals("Bearer $first", PrefUtil.getAuth())
        assertNotNull(AppPreferences.userId)
        login.pause().stop().destroy()
    }

    @Test
    fun wrongCodeShowsTheServersErrorAndStoresNothing(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        val login = open()
        val code = sendPhone(login, server, "09125550000")
        // Always types a code unlike the real one: "11111" if the real code is "00000", else
        // "00000".
        view<EditText>(login, R.id.pin).setText(if (code == "00000") "11111" else "00000")
        TestHost.idle()

        // The wrong code keeps the verification step, shows the server's error text, marks the pin
        // wrong and stores no auth.
        assertTrue(step(login) is VerificationFragment)
        assertEquals("کد وارد شده اشتباه است.", view<TextView>(login, R.id.errorTv).text.toString())
        assertTrue(view<com.ixridex.a4client.ui.common.widget.inputs.PinEntryEditText>(login, R.id.pin).wrong)
        assertFalse(login.get().isFinishing)
        assertNull(PrefUtil.getAuth())
        login.pause().stop().destroy()
    }

    @Test
    fun emptyPhoneIsRefusedAndABadOneShowsTheServersError(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        val login = open()
        // Send is clicked with the phone field left empty.
        view<android.view.View>(login, R.id.btnSend).performClick()
        TestHost.idle(1)
        assertEquals(app.getString(R.string.enter_your_phone_number), view<TextView>(login, R.id.errorTv).text.toString())
        // The empty number is refused in the app: the view model's login has no value, so no
        // request came back.
        assertNull(login.get().viewModel.login.value)

        // A four-digit number does reach the server; its error is shown and the phone step stays.
        view<EditText>(login, R.id.etPhone).setText("0912")
        view<android.view.View>(login, R.id.btnSend).performClick()
        TestHost.idle()
        assertTrue(step(login) is LoginFragment)
        assertEquals("شماره موبایل نامعتبر است.", view<TextView>(login, R.id.errorTv).text.toString())
        login.pause().stop().destroy()
    }
}
