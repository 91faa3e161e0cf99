/*
 * Runs once per process start, before any activity, to wire the shared view layer to this app's
 * screens and to set app-wide hooks and defaults. Each common view interface is registered with
 * ViewManager against the activity that implements it, so later requests to show a view open the
 * matching activity. It then links favorites changes to the home-screen widget and hands the
 * player and main UI settings to MobilePrefs together with a resolution derived from this screen's
 * short side.
 */
package com.dortevo.smartyoutubetv2.mobile

import android.app.Application
import com.dortevo.smartyoutubetv2.common.app.views.AddDeviceView
import com.dortevo.smartyoutubetv2.common.app.views.AppDialogView
import com.dortevo.smartyoutubetv2.common.app.views.BrowseView
import com.dortevo.smartyoutubetv2.common.app.views.ChannelUploadsView
import com.dortevo.smartyoutubetv2.common.app.views.ChannelView
import com.dortevo.smartyoutubetv2.common.app.views.PlaybackView
import com.dortevo.smartyoutubetv2.common.app.views.SearchView
import com.dortevo.smartyoutubetv2.common.app.views.SignInView
import com.dortevo.smartyoutubetv2.common.app.views.SplashView
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager
import com.dortevo.smartyoutubetv2.common.prefs.MainUIData
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData
import com.dortevo.smartyoutubetv2.mobile.playback.ScreenQuality
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity
import com.dortevo.smartyoutubetv2.mobile.ui.channel.ChannelActivity
import com.dortevo.smartyoutubetv2.mobile.ui.channel.ChannelUploadsActivity
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.AppDialogActivity
import com.dortevo.smartyoutubetv2.mobile.ui.playback.PlaybackActivity
import com.dortevo.smartyoutubetv2.mobile.ui.search.SearchActivity
import com.dortevo.smartyoutubetv2.mobile.ui.signin.AddDeviceActivity
import com.dortevo.smartyoutubetv2.mobile.ui.signin.SignInActivity
import com.dortevo.smartyoutubetv2.mobile.ui.splash.SplashActivity
import com.dortevo.smartyoutubetv2.mobile.widget.FavoritesWidgetProvider

/**
 * Joins the common layer's views to this app's activities.
 */
class MobileApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Done in Application.onCreate so the mapping exists before the first activity of the
        // process asks ViewManager to show a view.
        ViewManager.instance(this).apply {
            register(SplashView::class.java, SplashActivity::class.java)
            register(BrowseView::class.java, BrowseActivity::class.java)
            register(PlaybackView::class.java, PlaybackActivity::class.java)
            register(SearchView::class.java, SearchActivity::class.java)
            register(AppDialogView::class.java, AppDialogActivity::class.java)
            register(ChannelView::class.java, ChannelActivity::class.java)
            register(ChannelUploadsView::class.java, ChannelUploadsActivity::class.java)
            register(SignInView::class.java, SignInActivity::class.java)
            register(AddDeviceView::class.java, AddDeviceActivity::class.java)
        }
        // The home-screen widget follows every change of the favorites.
        FavoritesStore.onChanged = { FavoritesWidgetProvider.refresh(this) }
        // The mobile defaults not applied yet (first start or upgrade), the resolution fitted to this screen.
        MobilePrefs.instance(this).applyMobileDefaults(
            PlayerData.instance(this),
            MainUIData.instance(this),
            MainUIData.MENU_ITEM_CHANNEL_GROUPS,
            ScreenQuality.fitHeight(ScreenQuality.screenShortSide(this)),
        )
    }
}
