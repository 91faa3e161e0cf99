package com.dortevo.smartyoutubetv2.mobile.ui.browse

import com.dortevo.smartyoutubetv2.mobile.FavApp
import org.junit.rules.ExternalResource

/**
 * Robolectric makes a new application for each test while the app's singletons keep the first
 * one: they are dropped and the application's start runs again for this test's application.
 */
class FreshApp : ExternalResource() {
    override fun before() = FavApp.resetStores()
}
