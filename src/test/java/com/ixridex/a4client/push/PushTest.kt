package com.ixridex.a4client.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.messaging.RemoteMessage
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.events.UpdateEvent
import com.ixridex.a4client.remote.models.response.Update
import com.ixridex.a4client.services.MyFirebaseMessagingService
import com.ixridex.a4client.ui.activities.WebViewActivity
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.newbackend.profile.UserInfoFragment
import com.ixridex.a4client.ui.profile.PaymentFragment
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.ui.messages.MessagesActivity
import com.ixridex.a4client.ui.update.UpdateActivity
import com.ixridex.a4client.utils.UserConfig
import com.ixridex.a4client.workmanager.SendFCMTokenWorker
import com.ixridex.a4f3client.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes (the host hands the service a message), the inbox, the update check, links and deep links. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Getters, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * A new service instance is built and created for every push; the data pairs become the
     * message's data map.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("host@push").setData(mapOf(*data)).build())

    /**
     * A quote push for order 1001 with its details as a JSON string.
     */
    private fun quote() = push("order" to "1001", "minutes" to "5",
        "notif_details" to """{"category_name": "تعمیر لباسشویی", "name": "پیشنهاد", "tracking_code": "10014071"}""")

    @Test
    fun aQuotePushShowsANotificationThatOpensTheOrderAndIsTakenBackLater() {
        TestHost.start()
        quote() // no user: dropped
        assertEquals(0, shadowOf(notifications).allNotifications.size)

        UserConfig.saveCredential("token")
        quote()
        // The notification id is the order id, 1001, so a later notification for the same order
        // replaces this one.
        val shown = shadowOf(notifications).getNotification(1001)
        assertNotNull(shown)
        assertTrue(shadowOf(shown).contentTitle.toString().contains("10014071"))
        // The last intent saved in the PendingIntent is the one a tap fires.
        val opens = shadowOf(shown.contentIntent).savedIntents.last()
        assertEquals(OrderDetailActivity::class.java.name, opens.component?.className)
        assertEquals(1001, opens.getIntExtra("ORDERIDKEY", -1))
        // Exactly one work with this tag must be enqueued and waiting once the push is handled.
        val canceller = WorkManager.getInstance(app).getWorkInfosByTag("fixedNotifTag").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, canceller.state)
    }

    @Test
    fun anInboxPushIsListedInTheMessagesInboxAndAnExpiredOneIsNot() {
        TestHost.start()
        UserConfig.saveCredential("token")
        // One inbox push expires far in the future and one in the past; only the first may be
        // listed.
        push("messageBox" to "1", "title" to "تخفیف تابستانه", "body" to "بیست درصد", "expire_date" to "2999-01-01 10:00:00")
        push("messageBox" to "1", "title" to "گذشته", "body" to "تمام شد", "expire_date" to "2000-01-01 10:00:00")

        val inbox = Robolectric.buildActivity(MessagesActivity::class.java).setup()
        val list = inbox.get().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out by hand so view holders exist;
        // findViewHolderForAdapterPosition returns null for a list never laid out.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("تخفیف تابستانه", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle).text)
        inbox.pause().stop().destroy()
    }

    @Test
    fun aLinkPushOpensTheWebPage(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        UserConfig.saveCredential(server.login())
        val page = server.url + "static/update.html"
        push("title" to "خبر", "text" to "صفحه تازه", "link" to page)
        // A link push has no order, so its notification is read under id 1.
        val tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).savedIntents.last()
        assertEquals(HomeActivity::class.java.name, tap.component?.className)

        // The home screen is started from the tapped intent and must pass the link on to the web
        // page activity.
        val home = Robolectric.buildActivity(HomeActivity::class.java, tap).setup()
        TestHost.idle()
        val web = generateSequence { shadowOf(home.get()).nextStartedActivity }.firstOrNull { it.component?.className == WebViewActivity::class.java.name }
        assertNotNull("the link opened no web page", web)
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, web).setup()
        assertEquals(page, shadowOf(screen.get().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        screen.pause().stop().destroy()
        home.pause().stop().destroy()
    }

    @Test
    fun startChecksForAnUpdateSoftBannerOrForceScreen(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        UserConfig.saveCredential(server.login())
        // The server has 4.2.0 out, neither major nor enforced for this build: the soft banner.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestHost.idle(3)
        assertEquals(View.VISIBLE, home.get().findViewById<View>(R.id.soft_update_achareh).visibility)
        home.pause().stop().destroy()

        // An enforced one (as the check posts it) opens the force-update screen, with no "later".
        EventBus.getDefault().postSticky(UpdateEvent(Update().apply { available = true; enforce = true; id = "9.0.0"; changelog = listOf("الزامی") }))
        val forced = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestHost.idle()
        val update = generateSequence { shadowOf(forced.get()).nextStartedActivity }.firstOrNull { it.component?.className == UpdateActivity::class.java.name }
        assertNotNull(update)
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, update).setup()
        // The force screen hides its later button, so the update can't be put off.
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.later).visibility)
        assertEquals(screen.get().getString(R.string.support_expired), screen.get().findViewById<TextView>(R.id.msg).text.toString())
        screen.pause().stop().destroy()
        forced.pause().stop().destroy()
    }

    @Test
    fun deepLinksOpenTheirTabOrScreen(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        UserConfig.saveCredential(server.login())
        // Builds a home screen from intent, lets it settle, reads one value and destroys the
        // screen before returning the value, so each link gets a fresh screen.
        fun <T> home(intent: Intent, read: (HomeActivity) -> T): T {
            val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
            TestHost.idle()
            return read(home.get()).also { home.pause().stop().destroy() }
        }
        fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        fun page(home: HomeActivity) = home.findViewById<ViewPager>(R.id.pager).currentItem
        // Finds the order details activity among those started and returns its order id; !! fails
        // the test if none was started.
        fun orderOpened(home: HomeActivity) = generateSequence { shadowOf(home).nextStartedActivity }
            .firstOrNull { it.component?.className == OrderDetailActivity::class.java.name }!!.getIntExtra("ORDERIDKEY", -1)

        // A club link selects tab 2, a task details link opens order 1001, and the site's root
        // opens on tab 0.
        assertEquals(2, home(link("https://a4.example/chareh"), ::page))
        assertEquals(1001, home(link("https://a4.example/task-details/1001"), ::orderOpened))
        assertEquals(0, home(link("https://a4.example/"), ::page))
        // A link passed as the link extra of an explicit intent also opens the order, and its
        // extra query parameter does not get in the way.
        assertEquals(1001, home(Intent(app, HomeActivity::class.java).putExtra("link", "https://a4/task?id=1001&utm_source=sms"), ::orderOpened))
    }

    @Test
    fun aProfileLinkOpensItsPageFromAColdStart(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        UserConfig.saveCredential(server.login())
        fun profilePage(intent: Intent): Any? {
            val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
            TestHost.idle(5) // the profile tab is made a few seconds after the link is read
            // The profile tab's top fragment is read before the screen is destroyed.
            val top = home.get().pagerAdapter.pages[3].childFragmentManager.findFragmentById(R.id.child_fragment_root)
            home.pause().stop().destroy()
            return top
        }
        assertTrue(profilePage(Intent(Intent.ACTION_VIEW, Uri.parse("https://a4/profile?page=info"))) is UserInfoFragment)

        // The same kind of link sent by a push must reach the credit page through the
        // notification's tap intent, again from a cold start.
        push("title" to "اعتبار", "text" to "هدیه", "link" to "https://a4/profile?page=credit")
        assertTrue(profilePage(shadowOf(shadowOf(notifications).getNotification(1).contentIntent).savedIntents.last()) is PaymentFragment)
    }

    @Test
    fun aNewPushTokenIsSentToTheServer(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        UserConfig.saveCredential(server.login())
        // The host's part: the Firebase components a manifest merger lists, the project's options, and the token
        // that Firebase stores before it hands it to onNewToken.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            // The service entry's meta-data names each Firebase component registrar, which is how
            // ComponentDiscoveryService lists them.
            packageName = app.packageName; name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                listOf("messaging.FirebaseMessagingRegistrar", "iid.Registrar", "installations.FirebaseInstallationsRegistrar")
                    .forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        // Firebase is initialized with test options so the messaging service can reach a
        // FirebaseApp.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1000:android:0123456789abcdef")
            .setApiKey("A" + "k".repeat(38)).setProjectId("a4-test").setGcmSenderId("1000").build())
        // Store is not public, so the token is written into it by reflection. It is keyed with the
        // same sender id as the options and the app's current version code.
        val store = Class.forName("com.google.firebase.iid.Store")
        store.getMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }
            .invoke(store.getConstructor(Context::class.java).apply { isAccessible = true }.newInstance(app), "", "1000", "*", "fcm-token-1",
                app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString())

        // onNewToken must enqueue one SendFCMTokenWorker tagged with its class name; single fails
        // if there is none or several.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")
        // The host's scheduler (Robolectric's process does not count as the app's own, so WorkManager's does not start it).
        val work = WorkManager.getInstance(app).getWorkInfosByTag(SendFCMTokenWorker::class.java.name).get().single()
        // Generation 0 names the work's first enqueue.
        WorkManagerImpl.getInstance(app).startWork(StartStopToken(WorkGenerationalId(work.id.toString(), 0)))
        TestHost.idle() // the worker is started on the main thread
        // runCatching lets clearInstancesForTest run even when no token line reaches the server,
        // so FirebaseApp does not carry over into later tests; the assert then fails on null.
        val sent = runCatching { server.awaitLine(Regex("push token: (\\S+)")).groupValues[1] }
        FirebaseApp.clearInstancesForTest()
        assertEquals("fcm-token-1", sent.getOrNull())
    }
}
