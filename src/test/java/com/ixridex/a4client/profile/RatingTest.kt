package com.ixridex.a4client.profile

import android.app.Activity
import android.view.View
import com.ixridex.a4client.StandInServer
import com.ixridex.a4client.TestHost
import com.ixridex.a4client.ui.activities.CropImageActivity
import com.ixridex.a4client.ui.common.widget.edittexts.MyEditText
import com.ixridex.a4client.ui.common.widget.rating.SanaRatingBar
import com.ixridex.a4client.ui.common.widget.achar.DoneAcharInfoView
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity
import com.ixridex.a4client.utils.UserConfig
import com.ixridex.a4f3client.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The not-rated check at start brings a done order's rating screen up; a score is sent, none is refused;
 * a rated done order's screen opens that rating for editing.
 */
@RunWith(RobolectricTestRunner::class)
class RatingTest {

    @Test
    fun startBringsUpTheUnratedOrderAndItsScoreReachesTheServer(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        val backend = Backend(server)
        // doneOrder gives the order's id and the uuid that the rating screen and the score calls
        // use as the contract.
        val (orderId, uuid) = backend.doneOrder()
        UserConfig.saveCredential(backend.token)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestHost.idle(4)

        // Reads the started activities one by one until the rating screen; anything else the home
        // screen started is skipped.
        val started = generateSequence { shadowOf(home.get()).nextStartedActivity }
            .firstOrNull { it.component?.className == RatingActivity::class.java.name }
        assertNotNull("the not-rated check opened no rating screen", started)
        // The rating screen must be for this order's uuid.
        assertEquals(uuid, started!!.getStringExtra("uuid"))

        val rating = Robolectric.buildActivity(RatingActivity::class.java, started).setup()
        val screen = rating.get()
        TestHost.idle(1)
        // No score: refused before anything is sent.
        screen.findViewById<View>(R.id.btnSave).performClick()
        TestHost.idle(1)
        assertEquals("شما هیچ امتیازی نداده\u200cاید", TestHost.toastText())
        // The order is still listed as not rated, so the empty save stored nothing.
        assertTrue(backend.notRated().contains(uuid))

        // A picked and cropped picture is listed with the comment.
        attachCroppedPicture(screen)
        // Before saving, the picture is only held in the screen's adapter.
        assertEquals(1, screen.imageAdapter.itemCount)

        screen.findViewById<SanaRatingBar>(R.id.ratingbar).rating = 4f
        screen.findViewById<MyEditText>(R.id.etComment).setText("کار تمیز و به موقع")
        screen.findViewById<View>(R.id.btnSave).performClick()
        TestHost.idle(3)

        assertTrue(screen.isFinishing)
        assertFalse(backend.notRated().contains(uuid))
        // The score stored on the order must match the 4 the bar was set to.
        assertEquals(4.0, JSONObject(backend.call("GET", "api/orders/$orderId/")).getJSONObject("score").getDouble("rate"), 0.0)
        rating.pause().stop().destroy()
        home.pause().stop().destroy()
    }

    @Test
    fun aRatedDoneOrdersScreenOpensTheRatingForEditAndTheEditAndItsPictureReachTheServer(): Unit = StandInServer().use { server ->
        TestHost.start(server)
        val backend = Backend(server)
        val (orderId, uuid) = backend.doneOrder()
        // Rates the order 5 on the server first, so the details screen sees an existing rating.
        backend.call("POST", "v2/scores/", """{"contract": "$uuid", "rate": 5, "items": [], "description": ""}""")
        UserConfig.saveCredential(backend.token)
        val details = Robolectric.buildActivity(OrderDetailActivity::class.java,
            OrderDetailActivity.newIntent(RuntimeEnvironment.getApplication(), orderId)).setup()
        TestHost.idle(3)
        val card = details.get().findViewById<DoneAcharInfoView>(R.id.doneAcharView)
        // A rated order's card shows the edit group.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.editRateGroup).visibility)
        card.findViewById<View>(R.id.btnRate).performClick()
        TestHost.idle(2)
        val started = shadowOf(details.get()).nextStartedActivity
        assertEquals(RatingActivity::class.java.name, started.component?.className)
        // The edit extra marks the screen as an edit of the existing rating.
        assertTrue(started.getBooleanExtra("edit", false))

        val rating = Robolectric.buildActivity(RatingActivity::class.java, started).setup()
        val screen = rating.get()
        TestHost.idle(1)
        // In edit mode a cropped picture is uploaded to the order at once.
        attachCroppedPicture(screen)
        TestHost.idle(2)
        // Unlike the first test, the picture is uploaded before any save, and the server lists one
        // comment image for this contract.
        assertTrue(screen.imageAdapter.getImages().single().isUploaded)
        assertEquals(1, JSONArray(backend.call("GET", "v2/uploads/files/?contract=$uuid&file_type=COMMENT_IMAGE")).length())

        screen.findViewById<SanaRatingBar>(R.id.ratingbar).rating = 2f
        screen.findViewById<View>(R.id.btnSave).performClick()
        TestHost.idle(3)
        assertTrue(screen.isFinishing)
        assertEquals(2.0, JSONObject(backend.call("GET", "api/orders/$orderId/")).getJSONObject("score").getDouble("rate"), 0.0)
        // The details card picks up the new rate of 2 without being reopened.
        assertEquals(2, card.rate)
        rating.pause().stop().destroy()
        details.pause().stop().destroy()
    }

    /** Opens the comment, asks for a picture, picks one in the crop screen and crops it; its result comes back to [screen]. */
    private fun attachCroppedPicture(screen: RatingActivity) {
        // The comment section is opened first so the upload control can be clicked.
        screen.findViewById<View>(R.id.tvCommentTitle).performClick()
        screen.findViewById<View>(R.id.tvUploadImageTitle).performClick()
        // The crop screen is started for a result, so its intent is taken from the for-result
        // queue.
        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component?.className)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup()
        TestHost.pickPicture(cropper.get(), 40)
        cropper.get().findViewById<View>(R.id.crop).performClick()
        TestHost.idle(1)
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).resultCode)
        // Robolectric does not pass the crop screen's result back to the caller by itself, so it
        // is delivered to screen by hand with the same request intent.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper.get()).resultIntent)
        cropper.destroy()
    }

}
