/*
 * Tests the sign-in and link-device code screens that open from the account page of the options
 * dialog. The Android main-thread scheduler is replaced with a TestScheduler, so the service's
 * answers wait until the test lets them through. That lets the spinner be checked first. `answer`
 * then steps the scheduler and the frames by hand until a code shows. Further tests check copying
 * the code, the browser link and the disabled browser button on the link-device screen.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.signin

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dortevo.smartyoutubetv2.common.app.presenters.AddDevicePresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.SignInPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.AccountSettingsPresenter
import com.dortevo.smartyoutubetv2.mobile.FavApp.app
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.resetApp
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.startedActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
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
class CodeScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    /** Holds the service's answers back until [answer], so the screen can be seen before the code. */
    private val main = TestScheduler()
    /**
     * Four capitals, a dash, four capitals; any text of that form on screen counts as the code.
     */
    private val code = Regex("[A-Z]{4}-[A-Z]{4}")
    private val isCode = SemanticsMatcher("a code") { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { code.matches(it.text) } == true }
    /**
     * Any node with progress range info counts as the spinner.
     */
    private val spinner = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    @Before fun setUp() {
        // Work that is scheduled onto the main thread runs only when `main.triggerActions()` is
        // called.
        RxAndroidPlugins.setMainThreadSchedulerHandler { main }
        resetApp(AppDialogPresenter::class.java, AccountSettingsPresenter::class.java, SignInPresenter::class.java, AddDevicePresenter::class.java)
    }

    /**
     * Restores the default schedulers so other tests aren't left on the held-back one.
     */
    @After fun tearDown() = RxAndroidPlugins.reset()

    /** The spinner never idles, so frames are stepped by hand until the code replaces it. */
    private fun answer() = repeat(300) {
        // Frames advance only by hand, so the spinner can't keep the test waiting for idle.
        rule.mainClock.autoAdvance = false
        // Runs the held-back work, then pushes state changes into Compose before the next frame.
        main.triggerActions()
        Snapshot.sendApplyNotifications()
        rule.mainClock.advanceTimeByFrame()
        // Stops as soon as a code shows and hands the clock back; after 300 rounds without one it
        // just returns, and the code lookups that follow fail.
        if (rule.onAllNodes(isCode).fetchSemanticsNodes().isNotEmpty()) return rule.mainClock.run { autoAdvance = true }
        // Gives work on other threads time to finish between rounds.
        Thread.sleep(40)
    }

    /** Account page of the options dialog, then [option] on it. */
    private fun openFromAccount(option: String): CodeActivity {
        AccountSettingsPresenter.instance(app).show()
        // Lets the held-back work run so the dialog's activity is started before it is read.
        main.triggerActions()
        startedActivity()
        rule.onNodeWithText(option).performClick()
        return startedActivity() as CodeActivity
    }

    private fun shownCode() = rule.onAllNodes(isCode).onFirst().fetchSemanticsNode().config[SemanticsProperties.Text][0].text

    @Test fun signInShowsCodeAndLinkCopiesAndOpensTheLink() {
        val screen = openFromAccount("Sign in")
        assertTrue(screen is SignInActivity)
        // Frames are frozen before the check, so the spinner is still up while the answer waits.
        rule.mainClock.autoAdvance = false
        assertTrue(rule.onAllNodes(spinner).fetchSemanticsNodes().isNotEmpty())
        answer()
        val shown = shownCode()
        val link = rule.onAllNodes(hasText("/device", substring = true)).onFirst().fetchSemanticsNode().config[SemanticsProperties.Text][0].text
        // The link must point at a local loopback address.
        assertTrue(link, link.startsWith("http://127.0.0.1:"))
        rule.onAllNodes(hasText("Copy code") and hasClickAction()).onFirst().performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // Copy puts exactly the shown code on the clipboard and confirms with a toast.
        assertEquals(shown, clip.getItemAt(0).text.toString())
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast())
        rule.onAllNodes(hasText("Open in browser") and hasClickAction()).onFirst().performClick()
        val view = shadowOf(screen).nextStartedActivity
        // Open in browser views the link with the code added as the user_code query parameter.
        assertEquals(Intent.ACTION_VIEW to "$link?user_code=$shown", view.action to view.dataString)
    }

    @Test fun addDeviceShowsItsCodeWithoutBrowserButton() {
        openFromAccount("Link a device")
        answer()
        assertTrue(shownCode().isNotEmpty())
        rule.onNodeWithText("Enter this code on the other device to link it with this app.").assertExists()
        // The link-device screen still shows the browser button, but disabled.
        rule.onAllNodes(hasText("Open in browser") and hasClickAction()).onFirst().assertIsNotEnabled()
    }
}
