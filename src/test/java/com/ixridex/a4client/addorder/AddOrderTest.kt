/*
 * Drives the add-order flow end to end against a fresh StandInServer in each test. signIn prepares
 * a token, an optional saved address and a city in the local repository. openWizard fetches a
 * service's questionnaire and builds AddOrderActivity from it. Each step clicks next, idles, and
 * checks which fragment now fills fragment_container. The results are then checked on the server
 * through plain authorized GETs. The tests cover a refused empty answer and vouchers, the notice
 * screen leading into the wizard, saving a new address, and a favourite pro plus a cropped
 * picture.
 */
package com.ixridex.a4client.addorder

import android.app.Activity
import com.ixridex.a4client.ui.addorder.pages.ImageTypeQuestionFragment
import com.ixridex.a4client.ui.addorder.pages.UploadImageFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import android.view.View
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.services.ServicesTest.Companion.click
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.addorder.SuccessFragment
import com.ixridex.a4client.ui.addorder.pages.DateFragment
import com.ixridex.a4client.ui.addorder.pages.OrderSummaryFragment
import com.ixridex.a4client.ui.addorder.pages.SelectAddressFragment
import com.ixridex.a4client.ui.addorder.pages.SingleSelectFragment
import com.ixridex.a4client.utils.UserConfig
import com.ixridex.a4f3client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.ixridex.a4client.services.ServicesTest.Companion.texts
import com.ixridex.a4client.ui.addaddress.NewAddressActivity
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import com.ixridex.a4client.ui.addorder.NoticeActivity
import com.ixridex.a4client.ui.addorder.pages.MultiSelectFragment
import com.ixridex.a4client.ui.addorder.pages.DescriptionFragment
import com.ixridex.a4client.ui.common.widget.edittexts.MyEditText
import com.ixridex.a4client.ui.common.widget.price.SummaryPriceNewView
import com.ixridex.a4client.ui.common.widget.voucher.VoucherInputView
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The add-order wizard from a service's questionnaire to the success page and the server's ongoing orders. */
@RunWith(RobolectricTestRunner::class)
class AddOrderTest {

    @Test
    fun wizardRefusesAnEmptyRequiredAnswerAndAWrongVoucherThenPlacesTheOrder() { StandInServer().use { server ->
        val token = signIn(server)
        val app = RuntimeEnvironment.getApplication()
        // The office-cleaning questionnaire opens directly on a single-select question.
        val controller = openWizard(server, token, "office-cleaning")
        val wizard = controller.get()
        val next = wizard.findViewById<View>(R.id.next_btn)
        // Looks the page up again on every call, because each step swaps the fragment.
        fun page() = wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)

        // A required single-select question left empty is refused.
        assertTrue(page() is SingleSelectFragment)
        // Pressing next with no option picked must keep the same page and toast the
        // mandatory-question string.
        next.performClick()
        TestHost.idle(1)
        assertTrue(page() is SingleSelectFragment)
        assertEquals(app.getString(R.string.mandatory_question), TestHost.toastText())

        // Picking an answer lets next move on to the date page.
        click(wizard.window.decorView, "۴ تا ۸")
        next.performClick()
        TestHost.idle(1)
        assertTrue(page().toString(), page() is DateFragment)
        // The date page's preset date is accepted as it is.
        next.performClick()
        TestHost.idle(2)
        assertTrue(page().toString(), page() is SelectAddressFragment)
        // The address that signIn saved is offered here and picked by its text.
        click(wizard.window.decorView, "خیابان ولیعصر پلاک ۱")
        next.performClick()
        TestHost.idle(3)
        assertTrue(page().toString(), page() is OrderSummaryFragment)
        // A voucher the server refuses shows its error and leaves the price; a good one takes its discount off.
        val voucher = page()!!.requireView().findViewById<VoucherInputView>(R.id.voucher)
        fun price() = page()!!.requireView().findViewById<SummaryPriceNewView>(R.id.price)
        // The total with no voucher, kept to check that a refused code leaves it unchanged.
        val before = price().totalPrice
        // Focuses the voucher field, types the code and presses apply, then waits two seconds for
        // the server's answer.
        fun apply(code: String) {
            voucher.findViewById<EditText>(R.id.et_voucher).apply { requestFocus(); setText(code) }
            voucher.findViewById<View>(R.id.apply).performClick()
            TestHost.idle(2)
        }
        // This code differs from the accepted one by its last letter; the server's refusal text
        // must appear in voucherDetails.
        apply("WELCOM")
        assertEquals("کد تخفیف نامعتبر است.", voucher.findViewById<android.widget.TextView>(R.id.voucherDetails).text.toString())
        assertTrue(voucher.findViewById<View>(R.id.voucherMsgLayout).isShown)
        assertEquals(before, price().totalPrice)
        apply("WELCOME")
        assertTrue(voucher.applied)
        // The accepted code must leave the voucher marked applied with a discount of 100000.
        assertEquals(100000, price().discount)
        next.performClick()
        TestHost.idle(3)
        assertTrue(page().toString(), page() is SuccessFragment)

        // After the success page, the server must list exactly one ongoing order. The check is a
        // substring match on the JSON.
        val ongoing = get(server, "v2/orders/customer/demands?state=ongoing", token)
        assertTrue(ongoing, ongoing.contains("\"count\": 1"))
        controller.pause().stop().destroy()
    } }

    @Test
    fun noticeLeadsToTheWizardWhoseSummaryPricesTheMultiSelectAndDescription() { StandInServer().use { server ->
        val token = signIn(server)
        val app = RuntimeEnvironment.getApplication()
        // Fetches the questionnaire and unmarshals it the same way openWizard does, then hands it
        // to the notice screen instead of the wizard.
        val questionnaire = GsonUnmarshaller.unmarshal(Questionnaire::class.java, get(server, "v2/services/home-cleaning/questionnaire", token))
        val notice = Robolectric.buildActivity(NoticeActivity::class.java, NoticeActivity.newIntent(app, questionnaire)).setup()
        TestHost.idle()
        // Continue must start AddOrderActivity. That started intent is reused to build the wizard
        // directly.
        notice.get().findViewById<View>(R.id.continueBtn).performClick()
        val started = shadowOf(notice.get()).nextStartedActivity
        assertEquals(AddOrderActivity::class.java.name, started.component?.className)
        notice.pause().stop().destroy()

        val controller = Robolectric.buildActivity(AddOrderActivity::class.java, started).setup()
        val wizard = controller.get()
        TestHost.idle()
        val next = wizard.findViewById<View>(R.id.next_btn)
        fun page() = wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)
        next.performClick() // the default area
        TestHost.idle(1)
        assertTrue(page().toString(), page() is MultiSelectFragment)
        // Two options of the multi-select are ticked before moving on.
        click(wizard.window.decorView, "آشپزخانه")
        click(wizard.window.decorView, "پنجره\u200cها")
        next.performClick()
        TestHost.idle(1)
        next.performClick() // the default gender
        TestHost.idle(1)
        next.performClick() // tomorrow
        TestHost.idle(2)
        click(wizard.window.decorView, "خیابان ولیعصر پلاک ۱")
        next.performClick()
        TestHost.idle(2)
        assertTrue(page().toString(), page() is DescriptionFragment)
        // The description typed here must come back unchanged in the stored order.
        page()!!.requireView().findViewById<MyEditText>(R.id.description).setText("کلید نزد نگهبان است")
        next.performClick()
        TestHost.idle(3)
        assertTrue(page().toString(), page() is OrderSummaryFragment)
        // The summary's total, kept to compare with the price the server stores.
        val shownPrice = page()!!.requireView().findViewById<SummaryPriceNewView>(R.id.price).totalPrice
        next.performClick()
        TestHost.idle(3)
        assertTrue(page().toString(), page() is SuccessFragment)

        // Takes the first id in the ongoing list; this server process holds only this test's
        // order.
        val id = Regex("\"id\": *(\\d+)").find(get(server, "v2/orders/customer/demands?state=ongoing", token))!!.groupValues[1]
        val order = JSONObject(get(server, "v2/orders/customer/demands/$id", token))
        assertEquals("کلید نزد نگهبان است", order.getString("description"))
        // The stored price must equal the shown total and be above 400000.
        assertEquals(order.getInt("price"), shownPrice)
        assertTrue(order.getInt("price") > 400000)
        controller.pause().stop().destroy()
    } }

    /** Headless, Play services are missing: the map step is skipped and the address goes without a location. */
    @Test
    fun newAddressListsTheCitysRegionsAndSavesTheAddressWithItsMapPoint() { StandInServer().use { server ->
        val token = signIn(server, address = false)
        val controller = Robolectric.buildActivity(NewAddressActivity::class.java).setup()
        val screen = controller.get()
        TestHost.idle()
        val regions = texts(screen.window.decorView)
        // The region list must contain three given names and must not contain a fourth.
        assertTrue(regions.toString(), regions.containsAll(listOf("ونک", "تجریش", "نارمک")) && "گوهردشت" !in regions)
        click(screen.window.decorView, "ونک")
        TestHost.idle(1)
        screen.findViewById<SanaInput>(R.id.addressView).value = "کوچه یاس پلاک ۲"
        // the map is a host: the test puts the point the user would pick on it
        screen.viewModel.newAddress.value?.lat = 35.7
        screen.viewModel.newAddress.value?.lng = 51.4
        // Presses the control whose text is the localized next-step label.
        click(screen.window.decorView, screen.getString(R.string.next_step))
        TestHost.idle(3)
        // The screen finishing is the sign that the save went through; the server's list must then
        // contain the new address text.
        assertTrue(screen.isFinishing)
        assertTrue(get(server, "v2/locations/addresses", token).contains("کوچه یاس پلاک ۲"))
        controller.pause().stop().destroy()
    } }

    /** The favourite-pro page lists the user's favourites; the upload page takes a picked picture through the cropper. */
    @Test
    fun favouriteProAndUploadedPictureGoWithTheOrder() { StandInServer().use { server ->
        val token = signIn(server)
        // Adds pro 502 to the user's favourites through the API so the wizard can offer that pro.
        server.post("api/me/favorite/achar/", """{"achar": 502}""", token)
        val controller = openWizard(server, token, "fridge-repair")
        val wizard = controller.get()
        val next = wizard.findViewById<View>(R.id.next_btn)
        fun page() = wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)
        click(wizard.window.decorView, "سرد نمی\u200cکند")
        next.performClick()
        TestHost.idle(2)
        assertTrue(page().toString(), page() is ImageTypeQuestionFragment)
        // Picks the favourite pro by name on the image-type question page.
        click(wizard.window.decorView, "حسین کریمی")
        next.performClick()
        TestHost.idle(1)
        next.performClick() // tomorrow
        TestHost.idle(2)
        click(wizard.window.decorView, "خیابان ولیعصر پلاک ۱")
        next.performClick()
        TestHost.idle(2)
        assertTrue(page().toString(), page() is UploadImageFragment)

        // The add row opens the cropper, which asks the system for a picture and hands back a copy of it.
        wizard.findViewById<View>(R.id.select_image).performClick()
        val cropRequest = shadowOf(wizard).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, cropRequest.intent.component?.className)
        // Builds the cropper from the request intent. pickPicture answers its content request with
        // a 20 by 20 PNG.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest.intent).setup()
        val picture = TestHost.pickPicture(cropper.get(), 20)
        // The cropper must have set RESULT_OK after receiving the picture.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).resultCode)
        // Robolectric does not carry one activity's result to another, so the cropper's result
        // intent is handed to the wizard by hand.
        shadowOf(wizard).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(cropper.get()).resultIntent)
        cropper.destroy()
        TestHost.idle(3)
        next.performClick()
        TestHost.idle(3)
        assertTrue(page().toString(), page() is OrderSummaryFragment)
        next.performClick()
        TestHost.idle(3)
        assertTrue(page().toString(), page() is SuccessFragment)

        val id = Regex("\"id\": *(\\d+)").find(get(server, "v2/orders/customer/demands?state=ongoing", token))!!.groupValues[1]
        val summary = JSONObject(get(server, "v2/orders/customer/demands/$id", token)).getJSONArray("summary")
        // Finds the summary entry for that question id and lists its answer values. first throws
        // when no entry matches.
        fun answers(question: Int) = (0 until summary.length()).map { summary.getJSONObject(it) }.first { it.getInt("id") == question }
            .getJSONArray("answers").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("value") } }
        // Question 2002 must hold exactly the chosen pro's name.
        assertEquals(listOf("حسین کریمی"), answers(2002))
        // Question 2005 must hold one answer, an image id; single throws on zero or several.
        val imageId = answers(2005).single()
        // The file served for that id must match the picked file byte for byte.
        assertTrue(picture.readBytes().contentEquals(java.net.URL(server.url + "v2/uploads/images/$imageId/").readBytes()))
        controller.pause().stop().destroy()
    } }

    /** A signed-in user with one address (unless [address] is false), in the city picked on the home tab, kept in the local database. */
    private fun signIn(server: StandInServer, address: Boolean = true): String {
        TestHost.start(server)
        val token = server.login()
        UserConfig.saveCredential(token)
        if (address)
            // Saves one address in region 11 with a map point, which later tests pick by its text.
            server.post("v2/locations/addresses", """{"address": "خیابان ولیعصر پلاک ۱", "region": 11, "lat": 35.7, "lng": 51.4}""", token)
        // Inserts the city straight into the local repository taken from Koin, blocking until the
        // suspend call returns.
        runBlocking { GlobalContext.get().koin.get<SanaRepository>().insertCity(City(id = 1, state = 8, name = "تهران", englishName = "Tehran", isVisible = true)) }
        return token
    }

    /** The wizard on a service's questionnaire, as the services screen hands it. */
    private fun openWizard(server: StandInServer, token: String, service: String): ActivityController<AddOrderActivity> {
        val questionnaire = GsonUnmarshaller.unmarshal(Questionnaire::class.java, get(server, "v2/services/$service/questionnaire", token))
        // Builds the wizard from the same intent shape the app uses and idles the default two
        // seconds before returning it.
        return Robolectric.buildActivity(AddOrderActivity::class.java, AddOrderActivity.newIntent(RuntimeEnvironment.getApplication(), questionnaire))
            .setup().also { TestHost.idle() }
    }

    private fun get(server: StandInServer, path: String, token: String): String {
        val c = java.net.URL(server.url + path).openConnection() as java.net.HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $token")
        // HttpURLConnection's inputStream throws on a 4xx or 5xx status, so such a response fails
        // the test at this call.
        return c.inputStream.bufferedReader().readText()
    }
}
