package com.dortevo.smartyoutubetv2.mobile.links

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Whether video links open in this app, and the system page that lets them.
 */
object YouTubeLinks {
    enum class State { ENABLED, DISABLED, TAKEN_BY_YOUTUBE }

    private const val YOUTUBE_PACKAGE = "com.google.android.youtube"

    /** True while the last reading found that video links do not open in this app. */
    var needsSetup = false
        private set

    fun state(activity: Activity): State {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch")).addCategory(Intent.CATEGORY_BROWSABLE)
        val owner = activity.packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
        val state = when (owner) {
            activity.packageName -> State.ENABLED
            YOUTUBE_PACKAGE -> State.TAKEN_BY_YOUTUBE
            else -> State.DISABLED
        }
        needsSetup = state != State.ENABLED
        return state
    }

    /** The "open by default" page of this app (the app details before Android 12). */
    fun openSettings(activity: Activity) {
        val action = if (Build.VERSION.SDK_INT >= 31) Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS else Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        activity.startActivity(Intent(action, Uri.parse("package:${activity.packageName}")))
    }
}
