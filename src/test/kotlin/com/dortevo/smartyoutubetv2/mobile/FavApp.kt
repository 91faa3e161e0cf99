package com.dortevo.smartyoutubetv2.mobile

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortevo.smartyoutubetv2.common.app.models.data.Playlist
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.SplashPresenter
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity
import com.dortevo.smartyoutubetv2.mobile.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helpers of the favorites, backup and update tests: the app started as its users start it. */
object FavApp {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Lets the service threads answer and the main looper run what they posted. */
    fun settle(times: Int = 10) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(30)
    }

    /** Waits (running the main looper) until [get] gives a value. */
    fun <T> await(what: String, get: () -> T?): T {
        repeat(300) { get()?.let { return it }; settle(1) }
        error("Timed out waiting for $what")
    }

    /**
     * Forgets the stores and presenters of an earlier app in this JVM (they keep its context), as a
     * fresh process would, and starts the application again.
     */
    fun resetStores() {
        listOf(FavoritesStore::class.java, MobilePrefs::class.java, ChannelGroupsStore::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        listOf(ViewManager::class.java, SplashPresenter::class.java, BrowsePresenter::class.java, PlaybackPresenter::class.java, Playlist::class.java).forEach {
            it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        }
        (app as MobileApplication).onCreate()
    }

    /** Starts the launcher activity (with [extras]) and then the Browse screen it opens. */
    fun start(extras: Intent.() -> Unit = {}): ActivityController<BrowseActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java).apply(extras)).setup().get()
        val next = await("the Browse screen") { shadowOf(splash).nextStartedActivity }
        return Robolectric.buildActivity(BrowseActivity::class.java, next).setup()
    }

    fun video(id: String, title: String, author: String = "River Club") = Video().apply {
        videoId = id
        this.title = title
        this.author = author
    }
}
