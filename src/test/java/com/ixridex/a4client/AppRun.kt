/*
 * Boots the app under Robolectric against a StandInServer as a manual run with no assertions. It
 * builds HomeActivity from the launcher intent, lets the looper and network settle, and prints any
 * activities that were started along with each visible text. It then draws the window into a PNG.
 * `use` closes the server process even when a step throws.
 */
package com.ixridex.a4client

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.ixridex.a4client.ui.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: `mvn test -Dtest=AppRun` starts the app from its launcher intent against the stand-in server,
 * prints the texts of its first screen and saves a screenshot to target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @Test
    fun run() = StandInServer().use { server ->
        TestHost.start(server)
        // The !! throws when no launcher activity is found for that package name.
        val launch = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.ixridex.a4f3client")!!
        val controller = Robolectric.buildActivity(HomeActivity::class.java, launch).setup()
        TestHost.idle(3)
        println("screen: ${controller.get().javaClass.simpleName}")
        // nextStartedActivity pops one intent per call, so the sequence stops at the first null
        // and empties the queue.
        generateSequence { shadowOf(controller.get()).nextStartedActivity }.forEach { println("  opened: ${it.component?.shortClassName}") }
        val root = controller.get().window.decorView
        texts(root).forEach { println("  text: $it") }
        // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid out
        // still yields a 1×1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/home.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }

    private fun texts(v: View): List<String> = when {
        // A hidden view is skipped together with its whole subtree. Texts are collected
        // depth-first, in child order, with blank ones dropped.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
