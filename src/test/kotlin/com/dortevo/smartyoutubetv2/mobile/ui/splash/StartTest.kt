/*
 * Checks where SplashActivity sends the app at launch. `start` builds the splash with a given
 * intent and lets the main looper run. It returns the next activity the splash started. The
 * FreshApp rule runs around each test.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.splash

import android.content.Intent
import android.os.Looper
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.dortevo.smartyoutubetv2.mobile.ui.browse.FreshApp
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {
    @get:Rule
    val fresh = FreshApp()

    private fun start(intent: Intent): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // The launch may be posted to the main looper, so it is run before the started activities
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun launcherLandsOnBrowse() {
        val next = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(BrowseActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun openDownloadsSelectsDownloadsSection() {
        // The extra alone, with no action, is meant to open the downloads section.
        val next = start(Intent().putExtra("open_downloads", true))
        val browse = Robolectric.buildActivity(BrowseActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The browse activity is built from the intent the splash forwarded, so this checks the
        // extra survived the hand-off and selected section -1001.
        assertEquals(-1001, browse.state.selectedSectionId)
    }
}
