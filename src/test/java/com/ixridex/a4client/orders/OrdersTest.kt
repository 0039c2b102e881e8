/*
 * Tests the orders tab, the order detail screens and the finish and pay screens under Robolectric
 * against a StandInServer. setUp logs in over raw HTTP, stores the Bearer token in PrefUtil and
 * creates an address that the order helpers put into each new order. Tests build orders and move
 * them along through the same http helper, open screens through start so each controller lands in
 * controllers, and tearDown destroys them in reverse before closing the server. Most assertions
 * read the order back with order(), so an action is shown to reach the server and not just to
 * change the UI.
 */
package com.ixridex.a4client.orders

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.ui.common.widget.SanaNumberPicker
import com.google.android.material.tabs.TabLayout
import com.ixridex.a4client.ui.history.HistoryMainFragment
import com.ixridex.a4client.ui.history.OrderListFragment
import com.ixridex.a4client.ui.history.finishTask.finishhourly.BillFragment
import com.ixridex.a4client.ui.history.finishTask.finishhourly.FinishTaskHourlyActivity
import com.ixridex.a4client.ui.history.finishTask.finishnonehourly.BillFragmentNonHourly
import com.ixridex.a4client.ui.history.finishTask.finishnonehourly.FinishTaskNoneHourlyActivity
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.history.orderDetails.fragments.AcharReceivedOrInProgressFragment
import com.ixridex.a4client.ui.history.orderDetails.fragments.DoneOrderDetailsFragment
import com.ixridex.a4client.ui.history.orderDetails.fragments.QuotesOrObsoleteAcharsFragment
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4f3client.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Issues 9 and 10: the orders tab, an order's details and its actions, finishing a task and paying. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * Made fresh in setUp for each test and closed in tearDown.
     */
    private lateinit var server: StandInServer
    /**
     * Set in setUp; until then http sends no Authorization header, so the login and verify calls
     * go without one.
     */
    private lateinit var token: String
    /**
     * Id of the address created in setUp; each order helper puts it into its answers.
     */
    private var address = 0
    /**
     * Every activity built through start, in the order it started; turn uses the last one and
     * tearDown walks them in reverse.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        server = StandInServer()
        TestHost.start(server)
        // Points the app at the server, so the activities under test make their requests to it.
        PrefUtil.setBaseIP(server.url)
        // Login answers a nonce; verify needs that nonce and the printed code together to hand
        // back the token.
        val nonce = http("POST", "/v2/accounts/login", """{"phone":"09121234567"}""")["nonce"].asString
        val code = server.awaitLine(Regex("login code for \\d+: (\\d+)")).groupValues[1]
        token = http("POST", "/v2/accounts/verify", """{"nonce":"$nonce","code":"$code"}""")["token"].asString
        PrefUtil.setAuth("Bearer $token")
        address = http("POST", "/v2/locations/addresses", """{"address":"ونک، کوچه ۱","region":11,"lat":35.75,"lng":51.41}""")["id"].asInt
    }

    @After
    fun tearDown() {
        // Later screens are destroyed before the ones that opened them; runCatching keeps one
        // failing controller from skipping the rest or the server's close.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.close()
    }

    @Test
    fun ordersTabShowsOngoingAndPastAndOpensTheOrder() {
        // Two orders, one then cancelled, so the ongoing list should hold exactly one row and the
        // past list the other.
        val ongoing = fridgeOrder()
        val cancelled = fridgeOrder()
        http("POST", "/v2/orders/customer/demands/$cancelled/cancel", "{}")
        val home = start(HomeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        // Switches home to the orders tab; the lists are nested under other fragments, so
        // allFragments searches child managers too.
        home.onTabSelected(1, false)
        TestHost.idle(4)
        val lists = home.supportFragmentManager.allFragments().filterIsInstance<OrderListFragment>()
        // The two lists differ only in their isOngoingPageKey argument, which picks the ongoing
        // one here.
        val ongoingList = lists.first { it.arguments!!.getBoolean("isOngoingPageKey") }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("تعمیر یخچال"), texts(ongoingList, R.id.tv_category))
        // Tapping the first row starts OrderDetailActivity with the ongoing order's id; -1 is what
        // getIntExtra gives if the extra is missing.
        ongoingList.layoutManager!!.findViewByPosition(0)!!.performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals(ongoing, next.getIntExtra("ORDERIDKEY", -1))
        val history = home.supportFragmentManager.allFragments().first { it is HistoryMainFragment }
        // Selecting the second history tab brings up the past list, found by the same argument set
        // to false.
        history.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        TestHost.idle(3)
        val past = home.supportFragmentManager.allFragments().filterIsInstance<OrderListFragment>()
            .first { !it.arguments!!.getBoolean("isOngoingPageKey") }.requireView()
        assertEquals(listOf("لغو شده"), texts(past, R.id.tv_status))
    }

    @Test
    fun rejectingAndAcceptingQuotesAskFirstThenReachTheServer() {
        // This order comes with two quotes, which the first assertion checks.
        val id = cleaningOrder()
        val details = openOrder(id)
        val quotes = page<QuotesOrObsoleteAcharsFragment>(details).requireView().findViewById<LinearLayout>(R.id.quotesContainer)
        assertEquals(2, quotes.childCount)
        val summary = page<Fragment>(details).requireView().findViewById<ViewGroup>(R.id.gridKeyValueView)
        val rows = summary.childCount
        // The second screen becomes the last controller, but the test keeps using the first one's
        // views; the row count staying the same shows the repeated order adds no duplicate rows.
        openOrder(id)       // the same order opened again, from a push say: the first screen gets it too
        assertEquals(rows, summary.childCount)
        // Rejecting a quote only opens a sheet: the server still lists two quotes until the sheet
        // is confirmed.
        quotes.getChildAt(1).findViewById<View>(R.id.rateCancellerPro).performClick()
        TestHost.idle(1)
        assertEquals(2, order(id)["quote"].asJsonArray.size())   // asked first, nothing sent yet
        confirmSheet(details)
        assertEquals(1, quotes.childCount)
        assertEquals(1, order(id)["quote"].asJsonArray.size())
        // Accepting leaves the order achar_pending until the sheet is confirmed; then it is
        // achar_received and the page is replaced.
        quotes.getChildAt(0).findViewById<View>(R.id.acceptQuoteBtn).performClick()
        TestHost.idle(1)
        assertEquals("achar_pending", order(id)["status"].asString)
        confirmSheet(details)
        assertEquals("achar_received", order(id)["status"].asString)
        assertTrue(page<Fragment>(details) is AcharReceivedOrInProgressFragment)
    }

    @Test
    fun aQuoteTheServerNoLongerTakesShowsItsMessage() {
        val id = cleaningOrder()
        val details = openOrder(id)
        // Selects the second quote straight on the server, so the first quote the screen still
        // shows can no longer be taken.
        http("PUT", "/v2/orders/quotes/${order(id)["quote"].asJsonArray[1].asJsonObject["id"].asInt}/select", "{}")
        page<QuotesOrObsoleteAcharsFragment>(details).requireView().findViewById<LinearLayout>(R.id.quotesContainer)
            .getChildAt(0).findViewById<View>(R.id.acceptQuoteBtn).performClick()
        TestHost.idle(1)
        confirmSheet(details)
        // The server's message is looked for in every visible text of the window, wherever the
        // screen shows it, and the quotes page stays.
        assertTrue(texts(details.window.decorView).contains("این پیشنهاد دیگر قابل انتخاب نیست."))
        assertTrue(page<Fragment>(details) is QuotesOrObsoleteAcharsFragment)
    }

    @Test
    fun callingAQuotesProTellsTheServerAndDials() {
        val id = fridgeOrder()
        // Registered before the call, so the tel: intent has an activity to resolve to.
        installDialer()
        val details = openOrder(id)
        val row = page<QuotesOrObsoleteAcharsFragment>(details).requireView().findViewById<LinearLayout>(R.id.quotesContainer).getChildAt(0)
        row.findViewById<View>(R.id.showProfile).performClick()
        // The profile screen is built from the intent the detail screen started when showProfile
        // was clicked.
        val profile = start(AcharProfileActivity::class.java, shadowOf(details).nextStartedActivity)
        profile.findViewById<View>(R.id.callProBtn).performClick()
        TestHost.idle(2)
        val quote = order(id)["quote"].asJsonArray[0].asJsonObject
        // The call marks achar_call on the quote and starts a tel: intent with the pro's mobile.
        assertTrue(quote["achar_call"].asBoolean)
        assertEquals("tel:" + quote["achar"].asJsonObject["mobile"].asString, shadowOf(profile).nextStartedActivity.data.toString())
    }

    @Test
    fun cancelWithTheServersReasonThenRebroadcast() {
        val id = fridgeOrder()
        page<Fragment>(openOrder(id)).requireView().findViewById<View>(R.id.cancelOrder).performClick()
        TestHost.idle(2)
        // turn recreates the last controller, the detail screen opened just above; the empty child
        // fragment list shows the sheet is gone after recreation.
        val details = turn()        // the screen turns with the sheet open: it comes back, the sheet closes
        val quotesPage = page<QuotesOrObsoleteAcharsFragment>(details)
        assertEquals(emptyList<Fragment>(), quotesPage.childFragmentManager.fragments)
        quotesPage.requireView().findViewById<View>(R.id.cancelOrder).performClick()
        TestHost.idle(2)
        val sheet = sheetView(quotesPage)
        // The reasons are read from the sheet's radio buttons in view order and compared with the
        // server's list.
        val reasons = all(sheet).filterIsInstance<RadioButton>()
        assertEquals(listOf("منصرف شدم", "قیمت‌ها بالا بود", "متخصص دیر کرد"), reasons.map { it.text.toString() })
        sheet.findViewById<View>(R.id.confirmOk).performClick()
        TestHost.idle(1)
        assertEquals("achar_pending", order(id)["status"].asString)      // no reason chosen: nothing sent
        (reasons[1].parent as RadioGroup).check(reasons[1].id)
        sheet.findViewById<View>(R.id.confirmOk).performClick()
        TestHost.idle(2)
        assertEquals("cancel", order(id)["status"].asString)

        // This opens a new detail screen, which becomes the last controller, so the turn after the
        // click recreates this one.
        page<Fragment>(openOrder(id)).requireView().findViewById<View>(R.id.reBroadcast).performClick()
        TestHost.idle(1)
        val cancelledPage = page<QuotesOrObsoleteAcharsFragment>(turn())
        assertEquals(emptyList<Fragment>(), cancelledPage.childFragmentManager.fragments)
        cancelledPage.requireView().findViewById<View>(R.id.reBroadcast).performClick()
        TestHost.idle(1)
        sheetView(cancelledPage).findViewById<View>(R.id.confirmOk).performClick()
        TestHost.idle(3)
        assertEquals("achar_pending", order(id)["status"].asString)
    }

    @Test
    fun anAllocatedOrderCallsItsProAndSendsAnUrgentMessage() {
        val id = fridgeOrder()
        // Selects the first quote through the server, so the detail page opens as
        // AcharReceivedOrInProgressFragment.
        acceptFirstQuote(id)
        val details = openOrder(id)
        val pageView = page<AcharReceivedOrInProgressFragment>(details).requireView()
        installDialer()
        pageView.findViewById<View>(R.id.callProBtn).performClick()
        val dial = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent's data ends with the allocated pro's mobile from the order's achar
        // array.
        assertTrue(dial.data.toString().endsWith(order(id)["achar"].asJsonArray[0].asJsonObject["mobile"].asString))
        // The urgent message goes through a sheet on the page; its OK button sends it and a toast
        // confirms.
        pageView.findViewById<View>(R.id.btnEmergency).performClick()
        TestHost.idle(1)
        sheetView(page(details)).findViewById<View>(R.id.btnOk).performClick()
        TestHost.idle(2)
        val thanks = TestHost.toastText()!!
        assertTrue(thanks, thanks.startsWith("از اطلاع رسانی شما متشکریم"))
    }

    @Test
    fun aDoneOrderShowsItsSummaryAndPro() {
        val id = fridgeOrder()
        acceptFirstQuote(id)
        // Finished through the server, so the detail page opens as DoneOrderDetailsFragment.
        http("POST", "/v2/orders/customer/demands/$id/finish", "{}")
        val details = openOrder(id)
        val done = page<DoneOrderDetailsFragment>(details).requireView()
        done.findViewById<View>(R.id.tvShowDetails).performClick()
        val shown = texts(done)
        val pro = order(id)["achar"].asJsonArray[0].asJsonObject["first_name"].asString
        assertTrue(shown.toString(), shown.any { it.contains(pro) })
        assertTrue(shown.toString(), shown.any { it.contains("سرد نمی‌کند") })
        // Back is pressed, then the last controller is taken out of controllers and destroyed, so
        // tearDown won't touch it again; a new screen for the same order must still show the pro.
        details.onBackPressed()                                  // closed, then opened again
        controllers.removeAt(controllers.lastIndex).pause().stop().destroy()
        val again = page<DoneOrderDetailsFragment>(openOrder(id)).requireView()
        assertTrue(texts(again).toString(), texts(again).any { it.contains(pro) })
    }

    @Test
    fun finishingAnHourlyTaskBillsTheHoursAndMovesTheOrderToThePast() {
        // Ordered with the WELCOME voucher, which the assertions below expect to take the capped
        // 100000 off.
        val id = cleaningOrder("WELCOME")
        acceptFirstQuote(id)
        val finish = finishTask(id, FinishTaskHourlyActivity::class.java)
        // Ten to twelve on the same day gives two billed hours.
        pickTime(finish, "startDateTime", 10)
        pickTime(finish, "endDateTime", 12)
        TestHost.idle(3)
        val bill = finish.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(bill is BillFragment)
        // 2 hours at the accepted rate, the order's 20% voucher capped at 100000
        val rate = order(id)["price"].asInt
        // Keeping only digits drops separators and currency text from the shown price.
        val due = bill!!.requireView().findViewById<TextView>(R.id.urPriceTv).text.toString().filter { it.isDigit() }
        assertEquals(2 * rate - 100000, due.toInt())
        bill.requireView().findViewById<View>(R.id.continueBtn).performClick()
        TestHost.idle(3)
        assertEquals("done", order(id)["status"].asString)
        // The server stores the full price and the discount apart; their difference must match the
        // shown amount.
        assertEquals(2 * rate - 100000, order(id).let { it["price"].asInt - it["discount"].asInt })
        assertTrue(finish.isFinishing)
        val past = http("GET", "/v2/orders/customer/demands?state=past", null)["results"].asJsonArray[0].asJsonObject
        assertEquals(id, past["id"].asInt)
        val hour = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)   // the picked day: yesterday, 10:00
        // take(11) keeps "yyyy-MM-dd " from a day ago, the picked date, and "10:00" is the picked
        // hour; start_time is compared as epoch milliseconds.
        assertEquals(hour.format(Date(System.currentTimeMillis() - 86_400_000L)).take(11) + "10:00", hour.format(Date(past["start_time"].asLong)))
    }

    @Test
    fun aPriceAgreedOnSiteIsEnteredAtTheFinishBilledAndPaidInCash() {
        // An order priced on site: after the quote is taken the price is still 0.
        val id = pipeOrderPricedOnSite()
        acceptFirstQuote(id)
        assertEquals(0, order(id)["price"].asInt)
        val finish = finishTask(id, FinishTaskNoneHourlyActivity::class.java)
        val inputs = finish.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        // Continuing with no wage puts an error on the wage field and stays on the inputs.
        inputs.findViewById<View>(R.id.continueBtn).performClick()          // no wage: refused
        TestHost.idle(1)
        assertTrue(inputs.findViewById<EditText>(R.id.inputWage).error != null)
        // The wage is typed in Persian digits; the server records it as 350000, with 50000 as
        // deductibles, billed together as 400000.
        inputs.findViewById<EditText>(R.id.inputWage).setText("۳۵۰۰۰۰")
        inputs.findViewById<EditText>(R.id.inputDeductible).setText("50000")
        inputs.findViewById<View>(R.id.continueBtn).performClick()
        TestHost.idle(3)
        val bill = finish.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(bill.toString(), bill is BillFragmentNonHourly)
        // the agreed wage plus the materials, paid in cash
        assertEquals(400000, bill!!.requireView().findViewById<TextView>(R.id.urPriceTv).text.toString().filter { it.isDigit() }.toInt())
        bill.requireView().findViewById<View>(R.id.continueBtn).performClick()
        TestHost.idle(3)
        assertTrue(finish.isFinishing)
        val past = http("GET", "/v2/orders/customer/demands?state=past", null)["results"].asJsonArray[0].asJsonObject
        assertEquals(listOf(id, 350000, 50000, "done"), listOf(past["id"].asInt, past["price"].asInt, past["deductibles"].asInt, past["status"].asString))
    }


    @Test
    fun theInvoiceIsCheckedAndSentByEmail() {
        val id = fridgeOrder()
        acceptFirstQuote(id)
        // With a pro allocated, the invoice block is shown on the in-progress page.
        val invoice = page<AcharReceivedOrInProgressFragment>(openOrder(id)).requireView().findViewById<View>(R.id.invoiceMail)
        assertEquals(View.VISIBLE, invoice.visibility)
        (invoice.findViewById<View>(R.id.wantInvoice) as Checkable).isChecked = true
        invoice.findViewById<EditText>(R.id.et_input).setText("me@example.com")
        invoice.findViewById<View>(R.id.invoiceBtn).performClick()
        TestHost.idle(2)
        // The server stores the email with the order's invoice and the status text repeats it.
        assertEquals("me@example.com", order(id)["invoice"].asJsonObject["invoice_email"].asString)
        assertTrue(invoice.findViewById<TextView>(R.id.emailTvStatus).text.contains("me@example.com ارسال خواهد شد"))
    }

    @Test
    fun payingByCreditWithoutEnoughGoesToTheBankWhichStaysUnpaid() {
        val id = cleaningOrder()
        acceptFirstQuote(id)
        val finish = finishTask(id, FinishTaskHourlyActivity::class.java)
        // Ten to eleven, one billed hour.
        pickTime(finish, "startDateTime", 10)
        pickTime(finish, "endDateTime", 11)
        TestHost.idle(3)
        val bill = finish.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        // The switch sets CREDIT on the server and shows the bank section.
        bill.findViewById<View>(R.id.switchPayment).performClick()
        TestHost.idle(2)
        assertEquals("CREDIT", order(id)["payment_method"].asString)
        assertEquals(View.VISIBLE, bill.findViewById<View>(R.id.bankLayout).visibility)
        bill.findViewById<View>(R.id.continueBtn).performClick()
        TestHost.idle(3)
        // Continuing opens the bank gateway in a view intent; the order stays achar_received after
        // it.
        val gateway = shadowOf(finish).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, gateway.action)
        assertTrue(gateway.data.toString().contains("/gateway/"))
        assertEquals("achar_received", order(id)["status"].asString)   // the bank answered unpaid
    }

    // ---- helpers ----

    /** The device's dialer, the host's part. */
    private fun installDialer() {
        // Adds an activity to the shadow package manager that takes ACTION_DIAL with tel data, so
        // dial intents resolve in the tests that call.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val dialer = ComponentName("host.dialer", "host.dialer.Dial")
        pm.addActivityIfNotPresent(dialer)
        pm.addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel"); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /**
     * Added to controllers before setup, so a screen whose setup throws is still destroyed in
     * tearDown.
     */
    private fun <T : FragmentActivity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /** The last screen recreated, as a turn of the device does. */
    private fun turn(): OrderDetailActivity = (controllers.last().recreate().get() as OrderDetailActivity).also { TestHost.idle(2) }

    /**
     * Starts the detail screen for the id and idles while it loads the order.
     */
    private fun openOrder(id: Int): OrderDetailActivity {
        val activity = start(OrderDetailActivity::class.java, OrderDetailActivity.newIntent(RuntimeEnvironment.getApplication(), id))
        TestHost.idle(3)
        return activity
    }

    /** The ongoing order's finish button, and the finish screen that it opens. */
    private fun <T : FragmentActivity> finishTask(id: Int, type: Class<T>): T {
        val details = openOrder(id)
        page<AcharReceivedOrInProgressFragment>(details).requireView().findViewById<View>(R.id.taskFinishBtn).performClick()
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent).also { TestHost.idle(1) }
    }

    /**
     * The cast is not checked against T; a wrong type fails only where something specific to T is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> page(activity: OrderDetailActivity): T =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as T

    /** The view of the last sheet a page shows. */
    private fun sheetView(page: Fragment): View = page.childFragmentManager.fragments.last().requireView()

    /**
     * Clicks confirmOk in the current page's last sheet, then idles while the request and the page
     * update run.
     */
    private fun confirmSheet(activity: OrderDetailActivity) {
        sheetView(page(activity)).findViewById<View>(R.id.confirmOk).performClick()
        TestHost.idle(3)
    }

    /**
     * Fills one time dialog, found by its tag, and confirms it.
     */
    private fun pickTime(activity: FinishTaskHourlyActivity, tag: String, hour: Int) {
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        val v = dialog.requireView()
        v.findViewById<SanaNumberPicker>(R.id.datePicker).value = 0      // yesterday
        v.findViewById<SanaNumberPicker>(R.id.hourPicker).value = hour
        v.findViewById<SanaNumberPicker>(R.id.minutePicker).value = 0
        v.findViewById<View>(R.id.okBtn).performClick()
        TestHost.idle(1)
    }

    /**
     * Selects the first quote through the server, without the UI.
     */
    private fun acceptFirstQuote(id: Int) {
        val quote = order(id)["quote"].asJsonArray[0].asJsonObject["id"].asInt
        http("PUT", "/v2/orders/quotes/$quote/select", "{}")
    }

    /**
     * The order as the server holds it, read fresh on each call.
     */
    private fun order(id: Int) = http("GET", "/v2/orders/customer/demands/$id", null)

    /**
     * A time two days ahead, in the format the order answers take.
     */
    private fun future(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() + 2 * 86_400_000L))

    private fun fridgeOrder(): Int = http("POST", "/v2/orders/customer/demands",
        """{"category":["5e7a0000-0000-4000-8000-000000000201"],"answers":[{"id":2001,"values":[20011]},
           {"id":2003,"values":["${future()}"]},{"id":2004,"values":[$address]}]}""")["order_id"].asInt

    /**
     * voucher_code comes with its own trailing comma and is left out when voucher is null, so the
     * JSON stays valid either way.
     */
    private fun cleaningOrder(voucher: String? = null): Int = http("POST", "/v2/orders/customer/demands",
        """{"category":["5e7a0000-0000-4000-8000-000000000101"],${voucher?.let { "\"voucher_code\":\"$it\"," } ?: ""}
           "answers":[{"id":1001,"values":[10011]},{"id":1003,"values":[10033]},{"id":1004,"values":["${future()}"]},
           {"id":1005,"values":[$address]}]}""")["order_id"].asInt

    private fun pipeOrderPricedOnSite(): Int = http("POST", "/v2/orders/customer/demands",
        """{"category":["5e7a0000-0000-4000-8000-000000000301"],"answers":[{"id":3001,"values":[30013]},{"id":3002,"values":[1]},
           {"id":3003,"values":["${future()}"]},{"id":3004,"values":[$address]}]}""")["order_id"].asInt

    private fun http(method: String, path: String, body: String?): JsonObject {
        // Paths here start with "/", so any trailing slash on the server's url is trimmed to avoid
        // a double slash.
        val c = URL(server.url.trimEnd('/') + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (::token.isInitialized) c.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // For a status of 400 or more, the error body is read so the assertion's message shows it.
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
        assertTrue("$method $path: ${c.responseCode} $text", c.responseCode < 400)
        // The reply must be a JSON object; anything else throws.
        return JsonParser.parseString(text).asJsonObject
    }

    /**
     * Walks depth first, each fragment before its children, over every child manager.
     */
    private fun androidx.fragment.app.FragmentManager.allFragments(): List<Fragment> =
        fragments.flatMap { listOf(it) + it.childFragmentManager.allFragments() }

    /**
     * Every view in the tree, the root first, each parent before its children.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only TextViews on screen; an id of 0 takes them all, any other id filters to that id.
     */
    private fun texts(v: View, id: Int = 0): List<String> =
        all(v).filter { it is TextView && it.isShown && (id == 0 || it.id == id) }.map { (it as TextView).text.toString() }
}
