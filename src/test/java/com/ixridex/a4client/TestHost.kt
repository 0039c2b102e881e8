package com.ixridex.a4client

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import com.ixridex.a4client.utils.PrefUtil
import com.squareup.picasso.PicassoProvider
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The device's part that Robolectric leaves out: the library content provider that a manifest merger would
 * register (Picasso's) and WorkManager's start-up provider; a clean store and event bus for each test; the
 * app's base URL pointed at the stand-in server.
 */
object TestHost {
    fun start(server: StandInServer? = null) {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.ixridex.a4f3client.com.squareup.picasso")
        // once a JVM: WorkManager keeps its instance across the tests of a sandbox
        runCatching { WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build()) }
        PrefUtil.clear()
        EventBus.getDefault().removeAllStickyEvents()
        server?.let { com.ixridex.a4client.remote.ApiFactory.setNewBaseUrl(it.url) }
    }

    /** Lets the main looper run what was posted, and the network answers land, for a while. */
    fun idle(seconds: Long = 2) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The text of the last toast the app showed. */
    fun toastText(): String? {
        fun text(v: View?): String? = when (v) {
            is TextView -> v.text.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { text(v.getChildAt(it)) }
            else -> null
        }
        return ShadowToast.getLatestToast()?.let { text(it.view) }
    }

    /** The system's picker: answers [screen]'s request for an image with a small picture file, which it returns. */
    fun pickPicture(screen: Activity, size: Int): File {
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        check(pick.action == Intent.ACTION_GET_CONTENT) { pick.toString() }
        val file = File.createTempFile("picked", ".png")
        file.outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return file
    }
}
