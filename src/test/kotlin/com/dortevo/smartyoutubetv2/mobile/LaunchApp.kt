/*
 * Robolectric test that runs the app as a launcher would: it reads the launcher activity from the
 * merged manifest, builds it, and follows up to five started activities. It then prints the final
 * screen's texts from both classic Views and Compose semantics and draws the decor view into a
 * PNG. settle runs between steps so background threads can post results to the main looper. The
 * fixed screen qualifiers set the screenshot's size, and NATIVE graphics mode lets drawing produce
 * real pixels.
 */
package com.dortevo.smartyoutubetv2.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dortevo.youtubeapi.service.MediaServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Properties
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The start command (README): launches the manifest's launcher activity, follows it to the screen
 * it opens, prints that screen's texts and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {
    @Test
    fun launch() {
        MediaServer.start()
        var activity: Activity = Robolectric.buildActivity(launcherActivity()).setup().get()
        // Each pass that finds no new activity skips ahead instead of stopping, so a start posted
        // late is still caught within the five passes.
        repeat(5) {
            settle()
            val next: Intent = shadowOf(activity).nextStartedActivity ?: return@repeat
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
        }
        settle()
        println("Screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).distinct().forEach { println("  $it") }
        val root = activity.window.decorView
        // Sized by the laid-out decor view; a zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Written under the build.dir system property, or under "target" relative to the working
        // directory when it is unset.
        val png = File(System.getProperty("build.dir", "target"), "launch.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    /** The activity with the MAIN/LAUNCHER filter in the merged manifest that Robolectric reads. */
    private fun launcherActivity(): Class<out Activity> {
        val config = Properties().apply {
            // The Android Gradle plugin puts this properties file on the unit-test classpath, and
            // its android_merged_manifest entry gives the manifest's path.
            LaunchApp::class.java.classLoader.getResourceAsStream("com/android/tools/test_config.properties").use { load(it) }
        }
        val doc = DocumentBuilderFactory.newInstance()
            .newDocumentBuilder().parse(File(config.getProperty("android_merged_manifest")))
        val pkg = doc.documentElement.getAttribute("package")
        val activities = doc.getElementsByTagName("activity")
        for (i in 0 until activities.length) {
            val element = activities.item(i) as org.w3c.dom.Element
            val categories = element.getElementsByTagName("category")
            // getElementsByTagName searches every descendant, so a LAUNCHER category in any of the
            // activity's intent filters counts.
            val launcher = (0 until categories.length).any {
                (categories.item(it) as org.w3c.dom.Element).getAttribute("android:name") == "android.intent.category.LAUNCHER"
            }
            // The first matching activity in document order wins.
            if (launcher) {
                val name = element.getAttribute("android:name")
                @Suppress("UNCHECKED_CAST")
                return Class.forName(if (name.startsWith(".")) pkg + name else name) as Class<out Activity>
            }
        }
        error("No launcher activity in the manifest")
    }

    /** Lets the service threads answer and the main looper run what they posted. */
    private fun settle() {
        // Twenty rounds of idling plus a 50 ms sleep give background work at least a second to
        // post back.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * RootForTest is checked before ViewGroup because a Compose root is also a ViewGroup, and its
     * text lives in semantics rather than in child views.
     */
    private fun texts(view: View): List<String> = when {
        view is RootForTest -> semantics(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Reads the unmerged tree depth first, parent before children, so each node gives its own
     * texts; content descriptions are wrapped in brackets to tell them apart, and repeats are
     * removed later by distinct in launch.
     */
    private fun semantics(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()).map { "[$it]" } +
            node.children.flatMap { semantics(it) }
}
