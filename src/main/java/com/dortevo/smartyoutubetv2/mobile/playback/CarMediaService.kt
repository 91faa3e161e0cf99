package com.dortevo.smartyoutubetv2.mobile.playback

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat

import androidx.media.MediaBrowserServiceCompat

/**
 * Exposes the app's shared media session to whitelisted browser clients such as Android Auto.
 * The browse tree is empty: clients only control what is already playing.
 */
class CarMediaService : MediaBrowserServiceCompat() {
    override fun onCreate() {
        super.onCreate()
        // Clients get the same session the player activity drives, so their controls reach the
        // current playback.
        setSessionToken(SharedMediaSession.get(this).sessionToken)
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        // Returning null refuses the connection for any client outside the whitelist.
        return BrowserRoot(CarMedia.ROOT_ID, null).takeIf {
            CarMedia.isAllowedClient(clientPackageName, packageName)
        }
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Always empty: there is nothing to browse, only transport control.
        result.sendResult(mutableListOf())
    }
}
