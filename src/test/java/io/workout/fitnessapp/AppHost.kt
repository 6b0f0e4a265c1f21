/*
 * Drives the app once under Robolectric and reports what a user would see. start() resolves the
 * launcher activity from the package manager, builds it through setup, and advances the main
 * looper's clock so the splash's timers fire. It then walks the window's view tree for shown texts
 * and renders the decor view into a PNG.
 */
package io.workout.fitnessapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command, not a test: starts the stand-in server, launches the manifest's
 * launcher activity under Robolectric as the host would, lets the splash route, and prints each
 * screen's visible texts and writes target/screen.png of the last one, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h846dp")
class AppHost {

    @Test
    fun start() {
        // Calling standIn() before the activity is built points the app's hosts at that server
        // first.
        println("stand-in server at ${standIn().url()}")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the first dump.
        val activity = Robolectric.buildActivity(type, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        show("${type.simpleName} at start", activity)
        // Two steps adding up to 3100 ms: tasks that the first step posts with a delay of up to
        // 1500 ms run during the second.
        advance(1600)
        advance(1500)
        show("${type.simpleName} after the splash", activity)
        // The system property "screenshot" overrides the path; the default is relative to the
        // working directory.
        val file = File(System.getProperty("screenshot", "target/screen.png"))
        screenshot(activity, file)
        println("screenshot: ${file.absolutePath}")
    }

    private fun show(title: String, activity: Activity) {
        println("== $title")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // isShown is false for a hidden view or one under a hidden parent, so whole hidden
        // subtrees are skipped.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // The decor view must already be laid out, because createBitmap throws when the width or
        // height is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // White is painted first so that transparent areas don't stay transparent in the PNG.
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
