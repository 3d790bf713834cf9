/*
 * main chooses the runner class by platform, records the choice in start.png and exits with 1 if
 * JUnit reports any failure. start sets api.base.url before building any activity. It then polls
 * the main looper and launches each activity the application starts, until 100 polls in a row
 * bring none. launch and show print each activity once as front when it appears, and print the
 * last one again as settled.
 */
package com.taltalio.hchjnshde.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendStub
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The app's start in its host, Robolectric: starts the backend stand-in on 127.0.0.1, launches
 * SplashActivity (or -Dstart.activity), runs the main looper, brings up each activity the app
 * starts and prints it with the texts and ids of its visible views (and PNGs where graphics load).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
open class AppStart {
    /**
     * Null, so show draws nothing, unless shot.dir is set and start.png is exactly "true".
     */
    private val shots = System.getProperty("shot.dir")?.takeIf { System.getProperty("start.png") == "true" }?.let(::File)

    @Test
    fun start() {
        val backend = BackendStub().start()
        System.setProperty("api.base.url", backend.url)
        println("backend stand-in on ${backend.url}")
        val name = System.getProperty("start.activity").takeUnless { it.isNullOrBlank() } ?: "SplashActivity"
        var current: Activity = launch(Class.forName("com.taltalio.hchjnshde.ui.activity.$name"))
        var quiet = 0
        // Each quiet poll advances 100 ms of looper time, so settling takes at least 10 s of it;
        // any newly started activity restarts the count from zero.
        while (quiet < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Real time for work on other threads, such as calls to the backend, to post back to
            // the main looper; idleFor does not wait for other threads.
            Thread.sleep(20)
            // Taking the intent removes it from the queue, so each start is handled once.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            quiet++
            if (next != null) {
                current = launch(Class.forName(next.component!!.className), next)
                quiet = 0
            }
        }
        show(current, "settled")
        backend.stop()
    }

    private fun launch(clazz: Class<*>, intent: android.content.Intent? = null): Activity {
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(clazz as Class<Activity>, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return controller.get().also { show(it, "front") }
    }

    private fun show(activity: Activity, state: String) {
        println("== ${activity.javaClass.simpleName} ($state${if (activity.isFinishing) ", finishing" else ""})")
        print(activity.window.decorView, "  ")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            println("  dialog:")
            print(it, "    ")
        }
        shots?.let { dir ->
            val root = activity.window.decorView
            // A view not yet laid out has size 0, which createBitmap rejects, so each side is kept
            // at least 1 pixel.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(dir.apply { mkdirs() }, "${activity.javaClass.simpleName}-$state.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screen saved: $file")
        }
    }

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        // Only ids with a nonzero top byte come from resources, such as 0x7f0a0012; a generated id
        // such as 1 from View.generateViewId has no entry name and is skipped, and a failed lookup
        // also gives null.
        val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        // Children keep the parent's indent, so the output is a flat list rather than a tree.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }
}

/** The same start with Robolectric's native graphics, which save a PNG of each screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartWithScreens : AppStart()

fun main() {
    val arch = System.getProperty("os.arch")
    /**
     * Native graphics are assumed only on Linux x86-64; elsewhere the plain class runs and no PNG
     * is written.
     */
    val screens = System.getProperty("os.name").startsWith("Linux") && (arch == "amd64" || arch == "x86_64")
    System.setProperty("start.png", screens.toString())
    if (!screens) println("native graphics unavailable on $arch: screens are printed, not saved")
    val result = JUnitCore.runClasses(if (screens) AppStartWithScreens::class.java else AppStart::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
