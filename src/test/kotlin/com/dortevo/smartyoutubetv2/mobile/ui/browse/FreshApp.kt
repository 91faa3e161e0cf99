package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.test.core.app.ApplicationProvider
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.SplashPresenter
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager
import com.dortevo.smartyoutubetv2.mobile.MobileApplication
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import org.junit.rules.ExternalResource

/**
 * Robolectric makes a new application for each test while the app's singletons keep the first
 * one: they are dropped and the application's start runs again for this test's application.
 */
class FreshApp : ExternalResource() {
    override fun before() {
        listOf(ViewManager::class.java to "sInstance", MobilePrefs::class.java to "instance",
            BrowsePresenter::class.java to "sInstance", SplashPresenter::class.java to "sInstance")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
        ApplicationProvider.getApplicationContext<MobileApplication>().onCreate()
    }
}
