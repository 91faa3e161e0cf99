/*
 * Robolectric tests of the phone app's update check. feed writes a release JSON with two APK
 * assets into a fresh temporary folder and points supertube.update.url at that JSON. The tests
 * then start the app through FavApp and wait for the resulting dialog, install intent or Toast.
 * versionRules calls UpdateChecker's version and file-name checks directly.
 */
package com.dortevo.smartyoutubetv2.mobile.update

import android.app.AlertDialog
import android.content.Intent
import com.dortevo.smartyoutubetv2.mobile.FavApp
import com.dortevo.smartyoutubetv2.mobile.FavApp.app
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.youtubeapi.service.MediaServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun fresh() = FavApp.resetStores()

    @After fun done() { System.clearProperty("supertube.media.dir") }

    /** Serves a release feed with tag v[version] and its APKs from this machine. */
    private fun feed(version: String) {
        val dir = tmp.newFolder()
        // Points the media folder, as Catalog.mediaDir reads it, at this test's own folder.
        System.setProperty("supertube.media.dir", dir.path)
        File(dir, "SuperTube-$version.apk").writeBytes(ByteArray(64) { it.toByte() })
        // The TV asset is listed first and its URL names a file never written, so only choosing
        // the phone asset, the one isPhoneApk accepts, gives the 64-byte download checked below.
        val assets = JSONArray()
            .put(JSONObject().put("name", "SuperTubeTV-$version.apk").put("browser_download_url", MediaServer.url("none.apk")))
            .put(JSONObject().put("name", "SuperTube-$version.apk").put("browser_download_url", MediaServer.url("SuperTube-$version.apk")))
        File(dir, "latest.json").writeText(
            JSONObject().put("tag_name", "v$version").put("body", "## Changes\n* **Faster** feeds").put("assets", assets).toString()
        )
        System.setProperty("supertube.update.url", MediaServer.url("latest.json"))
    }

    private fun awaitToast(text: String) = FavApp.await(text) { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    @Test fun newerTagOnStartShowsTheDialogAndInstallHandsTheApkToTheInstaller() {
        feed("9.0.0")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The feed exists before start, so the check made on start finds v9.0.0.
        val browse = FavApp.start().get()
        val dialog = FavApp.await("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals(app.getString(R.string.mobile_update_available, "9.0.0"), shadowOf(dialog).title)
        // The Markdown marks are dropped: "## Changes\n* **Faster** feeds" loses "## ", "*" and
        // "**" but keeps the space after the bullet.
        assertEquals("Changes\n Faster feeds", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val install = FavApp.await("the install intent") { shadowOf(browse).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK goes out as a content URI of the app's own updates authority with a read grant,
        // not as a file path.
        assertEquals("content", install.data!!.scheme)
        assertEquals("${app.packageName}.updates", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(64L, File(app.cacheDir, "updates/SuperTube-9.0.0.apk").length())
    }

    @Test fun sameTagAsTheInstalledVersionShowsLatest() {
        // The installed version now equals the feed's tag without its v, so no update is found.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.6.0"
        val browse = FavApp.start().get()
        // Set up after start, so the explicit checkForUpdates below is the call that reads this
        // feed.
        feed("1.6.0")
        browse.checkForUpdates()
        awaitToast(app.getString(R.string.mobile_update_latest, "1.6.0"))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test fun deadAddressShowsTheError() {
        val browse = FavApp.start().get()
        // Nothing is expected to listen on local port 9, so the request fails and the error Toast
        // shows.
        System.setProperty("supertube.update.url", "http://127.0.0.1:9/latest.json")
        browse.checkForUpdates()
        awaitToast(app.getString(R.string.mobile_update_error))
    }

    /**
     * isNewer(candidate, installed): parts compare as numbers, so 1.5.10 beats 1.5.9; 1.5 is not
     * newer than 1.5.0; 2.0-beta still beats 1.5.4; and 1.5.4 is not newer than 1.5.4-1.
     */
    @Test fun versionRules() {
        assertTrue(UpdateChecker.isNewer("1.6", "1.5.4"))
        assertTrue(UpdateChecker.isNewer("1.5.10", "1.5.9"))
        assertTrue(UpdateChecker.isNewer("2.0-beta", "1.5.4"))
        assertFalse(UpdateChecker.isNewer("1.5.4", "1.5.4"))
        assertFalse(UpdateChecker.isNewer("1.5", "1.5.0"))
        assertFalse(UpdateChecker.isNewer("1.5.4", "1.5.4-1"))
        assertTrue(UpdateChecker.isPhoneApk("SuperTube-1.6.apk"))
        assertFalse(UpdateChecker.isPhoneApk("SuperTubeTV-1.6.apk"))
    }
}
