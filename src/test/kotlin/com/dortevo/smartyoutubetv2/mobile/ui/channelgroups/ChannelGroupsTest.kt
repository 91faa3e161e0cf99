/*
 * Exercises channel groups end to end: create a group, add channels by picking or pasting a URL,
 * rename, delete, and export and import files. Each test points the state directory property at a
 * new temp dir, resets the app stores, and opens BrowseActivity on the groups section through the
 * open_section extra. File pickers are simulated by pick(), which runs the action, takes the
 * requested activity, backs a content URI with given bytes or a capturing stream, and returns it
 * as a RESULT_OK result. Outcomes are read from the store and from the latest toast.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dortevo.smartyoutubetv2.mobile.FavApp
import com.dortevo.smartyoutubetv2.mobile.FavApp.app
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChannelGroupsTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Channel ids used in several tests; the titles asserted with them are River Tales, Byte
     * Kitchen and Night Sky Notes.
     */
    private val river = "UCFKRuIp3UFgNA4AMxSZSfod"
    private val kitchen = "UC3sFnSu0FuqAt2wqzeAonZg"
    private val sky = "UCx1SR_UH_0aNa4S_JX3A3qO"
    /**
     * A getter, so reads after fresh() reach the store as reset.
     */
    private val store get() = ChannelGroupsStore.instance(app)
    private fun shown(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(hasText(text)) }
    private fun click(m: SemanticsMatcher) = rule.onAllNodes(m and hasClickAction()).onFirst().performClick()
    private fun click(text: String) = click(hasText(text))
    /**
     * Opens the group's overflow menu, then clicks the named item in it.
     */
    private fun menu(item: String) { click(hasContentDescription("Group options")); click(item) }

    /** A fresh app: no groups saved yet. */
    @Before fun fresh() {
        System.setProperty("supertube.state.dir", Files.createTempDirectory("groups").toString())
        FavApp.resetStores()
    }

    /**
     * Waiting for New group makes sure the section is on screen before a test acts; the activity
     * is returned for pick().
     */
    private fun openGroups() = FavApp.start { putExtra("open_section", ChannelGroupsStore.SECTION_ID) }.get().also { waitFor("New group") }

    @Test fun createAddChannelsFeedRenameDelete() {
        openGroups()
        click("New group")
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Music")
        click("Save")
        // Saving the dialog puts the group in the store at once.
        assertEquals(listOf("Music"), store.groups.map { it.title })
        click("Add channels")
        waitFor("Byte Kitchen")
        click("River Tales")
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("https://www.youtube.com/channel/$sky")
        click("Add this channel")
        // The picked channel comes first and the pasted one second, in the order they were added.
        assertEquals(listOf(river, sky), store.groups[0].channels.map { it.channelId })
        // The feed shows the channels' videos; the pasted channel learns its title from them.
        waitFor("Kayaking the Upper Gorge at Dawn")
        rule.waitUntil(10_000) { store.groups[0].channels[1].title == "Night Sky Notes" }
        menu("Rename")
        // Matching on the current text "Music" picks the rename field and not another text field.
        rule.onAllNodes(hasSetTextAction() and hasText("Music")).onFirst().performTextReplacement("Tunes")
        click("Save")
        assertEquals(listOf("Tunes"), store.groups.map { it.title })
        menu("Delete")
        assertTrue(store.groups.isEmpty())
        waitFor("No channel groups yet")
    }

    /** Hands [bytes] (or takes the written file) through the picker that [open] starts. */
    private fun pick(browse: BrowseActivity, open: () -> Unit, bytes: ByteArray? = null): ByteArray {
        // The action runs first, so the start request it makes is queued for
        // nextStartedActivityForResult.
        open()
        val request = shadowOf(browse).nextStartedActivityForResult
        // nanoTime keeps each URI distinct, so a later pick in the same test never meets an
        // earlier registration.
        val uri = Uri.parse("content://test/${System.nanoTime()}")
        val out = ByteArrayOutputStream()
        // With bytes the URI is readable, as for an import; without them, writes go to out, as for
        // an export.
        if (bytes != null) shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        else shadowOf(app.contentResolver).registerOutputStream(uri, out)
        // The result is delivered against the original request intent, so it answers that pending
        // request.
        shadowOf(browse).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        FavApp.settle()
        // Empty when bytes were given, since nothing writes to out then.
        return out.toByteArray()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test fun exportThenImportIntoAFreshApp() {
        store.create("Music", listOf(GroupChannel(river, "River Tales")))
        var browse = openGroups()
        val json = String(pick(browse, { menu("Export groups") }))
        // The export is an indented JSON array whose first object opens with the format marker;
        // the message argument prints the whole text if the check fails.
        assertTrue(json, json.startsWith("[\n  {\n    \"format\":\"supertube-channel-groups\",\n"))
        assertTrue(json, json.contains("{\"channelId\":\"$river\",\"title\":\"River Tales\",\"iconUrl\":null}"))
        // Calling fresh() again gives a new temp state dir and reset stores, so the import goes
        // into an empty app.
        fresh()
        browse = openGroups()
        pick(browse, { menu("Import groups") }, json.toByteArray())
        assertEquals("Imported 1 groups with 1 channels", toast())
        // The group comes back with its title and its single channel id.
        assertEquals(listOf("Music" to listOf(river)), store.groups.map { it.title to it.channels.map { c -> c.channelId } })
    }

    @Test fun zipBackupPlainListAndNothingUsable() {
        val browse = openGroups()
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use {
                // A zip with one entry at this path; the checks below show it gives two groups,
                // Cooking and Subscriptions, with two channels in all.
                it.putNextEntry(ZipEntry("backup/main_channel_group_data"))
                it.write("g1&sgi;Cooking&sgi;null&sgi;Byte Kitchen&ci;null&ci;$kitchen%AR%1000&sgi;S&sgi;null&sgi;River Tales&ci;null&ci;$river".toByteArray())
            }
        }.toByteArray()
        // browse::importChannelGroups starts the import picker directly, without the menu.
        pick(browse, browse::importChannelGroups, zip)
        assertEquals("Imported 2 groups with 2 channels", toast())
        assertEquals(listOf("Cooking", "Subscriptions"), store.groups.map { it.title })
        // Plain text with one channel per line, as a URL or a bare id, gives one new group whose
        // channels keep the line order.
        pick(browse, browse::importChannelGroups, "https://www.youtube.com/channel/$sky\n$river\n".toByteArray())
        assertEquals("Imported 1 groups with 2 channels", toast())
        assertEquals(listOf(sky, river), store.groups.last().channels.map { it.channelId })
        pick(browse, browse::importChannelGroups, "just some words".toByteArray())
        // Text with no channel in it gets its own message, unlike the unreadable JSON below.
        assertEquals("Nothing new to import", toast())
        pick(browse, browse::importChannelGroups, "[{\"broken\"".toByteArray())
        assertEquals("Could not read channel groups from this file", toast())
    }
}
