/*
 * Drives the backup export and import through a running BrowseActivity. pick answers the file
 * picker that exportData or importData starts with a chosen file, as the system would. fresh
 * clears the two shared-preference files, points supertube.state.dir at a new temporary folder and
 * resets FavApp's stores, so a second launch starts with no favorites. The round-trip test fills
 * favorites, settings and a channel group, exports, wipes, imports and checks that each part
 * returns.
 */
package com.dortevo.smartyoutubetv2.mobile.prefs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dortevo.smartyoutubetv2.mobile.FavApp
import com.dortevo.smartyoutubetv2.mobile.FavApp.app
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupManagerTest {
    @get:Rule val tmp = TemporaryFolder()

    /** A fresh app: no stored favorites or settings, and empty service state. */
    @Before fun fresh() {
        // commit rather than apply, so the clear is written before the stores are reset.
        listOf("supertube_favorites", "supertube_prefs").forEach { app.getSharedPreferences(it, 0).edit().clear().commit() }
        System.setProperty("supertube.state.dir", tmp.newFolder().path)
        FavApp.resetStores()
    }

    /**
     * Leaves no state folder set for the next test class.
     */
    @After fun done() { System.clearProperty("supertube.state.dir") }

    /** Opens a file picker through [open] and picks [file] in it. */
    private fun pick(browse: BrowseActivity, open: () -> Unit, file: File) {
        open()
        // Takes the picker request the activity just made and answers it with RESULT_OK and the
        // file's Uri.
        val request = shadowOf(browse).nextStartedActivityForResult
        shadowOf(browse).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        FavApp.settle(2)
    }

    @Test fun exportThenImportIntoAFreshApp() {
        val browse = FavApp.start().get()
        val store = FavoritesStore.instance(app)
        // One video goes to the first, default folder and the other to a new folder named Trips.
        store.toggle(FavApp.video("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn"), store.folders.first().id)
        store.toggle(FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons"), store.createFolder("Trips").id)
        MobilePrefs.instance(app).updateFeedLayout(FeedLayout.GRID)
        ChannelGroupsStore.instance(app).create("Paddlers", listOf(GroupChannel("UCFKRuIp3UFgNA4AMxSZSfod", "River Club")))
        val file = tmp.newFile("supertube-backup.json")
        pick(browse, browse::exportData, file)
        assertEquals(app.getString(R.string.mobile_export_done), ShadowToast.getTextOfLatestToast())
        // Checks that the written JSON has favorites, a settings.layout value and channelGroups,
        // each holding what was set above.
        val root = JSONObject(file.readText())
        assertTrue(root.getJSONArray("favorites").toString().contains("m2Si-uasODh"))
        assertEquals("GRID", root.getJSONObject("settings").getString("layout"))
        assertTrue(root.getJSONArray("channelGroups").toString().contains("UCFKRuIp3UFgNA4AMxSZSfod"))

        // Wipes everything again and starts a new activity before importing.
        fresh()
        val again = FavApp.start().get()
        assertFalse(FavoritesStore.instance(app).isFavorite("m2Si-uasODh"))
        pick(again, again::importData, file)
        assertEquals(app.resources.getQuantityString(R.plurals.mobile_import_done, 2, 2), ShadowToast.getTextOfLatestToast())
        val restored = FavoritesStore.instance(app)
        // The Trips folder is recreated by name and holds only its own video.
        assertEquals(listOf("m2Si-uasODh"), restored.folders.single { it.name == "Trips" }.videos.map { it.videoId })
        assertTrue(restored.isInFolder("zx-2ItvJs-W", restored.folders.first().id))
        assertEquals(FeedLayout.GRID, MobilePrefs.instance(app).feedLayout)
        val group = ChannelGroupsStore.instance(app).groups.single { it.title == "Paddlers" }
        assertEquals(listOf("UCFKRuIp3UFgNA4AMxSZSfod"), group.channels.map { it.channelId })
    }

    @Test fun aJsonOfAnotherFormatShowsTheError() {
        val browse = FavApp.start().get()
        val file = tmp.newFile("other.json").apply {
            // A favorites list is present, but the format field names another producer.
            writeText("""{"format":"other","favorites":[{"id":1,"name":"X","videos":[{"id":"m2Si-uasODh"}]}]}""")
        }
        pick(browse, browse::importData, file)
        assertEquals(app.getString(R.string.mobile_import_error), ShadowToast.getTextOfLatestToast())
        // A rejected file restores nothing.
        assertFalse(FavoritesStore.instance(app).isFavorite("m2Si-uasODh"))
    }
}
