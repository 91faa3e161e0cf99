/*
 * Checks the dialog activity driven by the shared presenters: settings pages change stored
 * preferences, back walks through pages, and menus open other screens. Each test clears the
 * sInstance field of every presenter it uses and resets the stores. A presenter's show call then
 * asks the app to start an activity, which startedActivity() builds so the compose rule can reach
 * its content. Results are read back from PlayerData, MobilePrefs, the dialog's finishing flag or
 * the next started intent.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.VideoMenuPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.AccountSettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.MainUISettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.PlayerSettingsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.SignInPresenter
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData
import com.dortevo.smartyoutubetv2.mobile.FavApp.settle
import com.dortevo.smartyoutubetv2.mobile.MobileApplication
import com.dortevo.smartyoutubetv2.mobile.prefs.FeedLayout
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.AddToGroupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppDialogTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each test reads the application Robolectric made for it.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MobileApplication>()

    @Before fun setUp() = resetApp(AppDialogPresenter::class.java, SearchPresenter::class.java, SignInPresenter::class.java,
        PlayerSettingsPresenter::class.java, MainUISettingsPresenter::class.java, AccountSettingsPresenter::class.java,
        VideoMenuPresenter::class.java)

    @Test fun settingsPageOptionChangesPlayerSetting() {
        // Starts from the default mode, so a stored sound mode can only come from the clicks.
        PlayerData.instance(app).backgroundMode = PlayerData.BACKGROUND_MODE_DEFAULT
        PlayerSettingsPresenter.instance(app).show()
        startedActivity()
        compose.onNodeWithText("Background playback").performClick()
        compose.onNodeWithText("Audio only").performClick()
        assertEquals(PlayerData.BACKGROUND_MODE_SOUND, PlayerData.instance(app).backgroundMode)
    }

    @Test fun layoutOptionChangesFeedLayout() {
        // LIST first, so reading GRID afterwards can only come from the click.
        MobilePrefs.instance(app).updateFeedLayout(FeedLayout.LIST)
        MainUISettingsPresenter.instance(app).show()
        startedActivity()
        // A page of one category opens straight on its options.
        compose.onNodeWithText("Grid").performClick()
        assertEquals(FeedLayout.GRID, MobilePrefs.instance(app).feedLayout)
    }

    @Test fun backWalksPagesThenCloses() {
        PlayerSettingsPresenter.instance(app).show()
        val dialog = startedActivity()
        compose.onNodeWithText("Background playback").performClick()
        compose.onNodeWithText("Audio only").assertExists()
        // Showing while open pushes one more page.
        AppDialogPresenter.instance(app).appendStringsCategory("Extra", listOf(OptionItem.from("Extra option") { }))
        AppDialogPresenter.instance(app).showDialog("Extra page")
        compose.onNodeWithText("Extra page").assertExists()
        // Three presses: the first leaves the extra page, the second the options page, and only
        // the third, from the first page, finishes the activity.
        pressBack(dialog)
        compose.onNodeWithText("Audio only").assertExists()
        pressBack(dialog)
        compose.onNodeWithText("Background playback").assertExists()
        assertFalse(dialog.isFinishing)
        pressBack(dialog)
        assertTrue(dialog.isFinishing)
    }

    /** A device's back press ends in finish(); Robolectric's Activity.onBackPressed only marks the activity finished. */
    private fun pressBack(activity: Activity) {
        activity.onBackPressed()
        // The mark from onBackPressed is cleared, so isFinishing afterwards reflects only what
        // finish() does in this activity.
        shadowOf(activity).resetIsFinishing()
        activity.finish()
    }

    @Test fun longPressOnResultOpensVideoMenu() {
        SearchPresenter.instance(app).startSearch("kayaking")
        startedActivity()
        // Lets the search results load before the long press looks for one.
        settle()
        compose.onNodeWithText("Kayaking the Upper Gorge at Dawn").performTouchInput { longClick() }
        // The long press asks for a second activity, the video menu, which is built here.
        startedActivity()
        compose.onNodeWithText("Open channel").assertExists()
        compose.onNodeWithText("Share").assertExists()
    }

    @Test fun videoMenuOpensChannelGroupSheet() {
        val video = Video().apply { videoId = "zx-2ItvJs-W"; channelId = "UCFKRuIp3UFgNA4AMxSZSfod"; title = "Kayaking"; author = "River Tales" }
        VideoMenuPresenter.instance(app).showMenu(video)
        val dialog = startedActivity()
        compose.onNodeWithText("Add to channel group").performClick()
        assertTrue(dialog.isFinishing)
        // Choosing the item closes the menu, and the next start request names AddToGroupActivity.
        assertEquals(AddToGroupActivity::class.java.name, startedIntent().component!!.className)
    }
}
