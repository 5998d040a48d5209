/*
 * Needs native graphics mode so that drawing into the Bitmap produces real pixels. The next screen
 * is found from the component class name in the splash's started intent, so the screen shown is
 * whichever one the splash chooses. printTexts walks the view tree depth first before the window
 * is drawn.
 */
package com.welratec.btrackdriver

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welratec.btrackdriver.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches the launcher activity under Robolectric, follows it to the
 * screen it opens, prints that screen's texts and writes a picture of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        TestSupport.resetSingletons()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Polls until the splash has queued a start intent; peek leaves the intent in place for
        // the next line to take.
        TestSupport.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val next = Robolectric.buildActivity(Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
            .asSubclass(android.app.Activity::class.java)).setup().get()
        val root = next.window.decorView
        println("Resumed activity: ${next.javaClass.name}")
        printTexts(root)
        // EXACTLY specs force the 480×800 size before layout and drawing, so the window matches
        // the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 is ignored. The target directory must
        // already exist, because outputStream does not create it.
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/app-start.png")
    }

    private fun printTexts(view: View) {
        // Only the view's own visibility is checked. When the text is empty the hint is printed
        // with a prefix, so an empty field hinted Phone prints "[hint] Phone".
        if (view is TextView && view.visibility == View.VISIBLE && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
            println("  ${view.javaClass.simpleName}: ${view.text.ifEmpty { "[hint] " + view.hint }}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
