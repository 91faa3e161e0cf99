package com.dortevo.smartyoutubetv2.mobile.playback

import android.content.Context
import android.os.Build
import android.view.WindowManager

/**
 * Caps playback at what the screen can show, so no rendition sharper than the screen is
 * fetched. Unmeasurable screens fall back to 1080p.
 */
internal object ScreenQuality {
    private val HEIGHTS = intArrayOf(2160, 1440, 1080, 720, 480, 360)

    /** A rendition may be up to 10% taller than the screen's short side. */
    private const val SCALE_TOLERANCE = 1.1

    /** @param screenShortSide the screen's shorter edge in pixels (the video's fit target). */
    fun fitHeight(screenShortSide: Int): Int {
        // Zero or negative means unmeasured: fall back to 1080.
        if (screenShortSide <= 0) return 1080
        // Picks the largest height within 110% of the short side, e.g. 1000 px allows 1100 and
        // gives 1080, 650 px allows 715 and gives 480; anything smaller gets 360.
        return HEIGHTS.firstOrNull { it <= screenShortSide * SCALE_TOLERANCE }
            ?: HEIGHTS.last()
    }

    fun screenShortSide(context: Context): Int {
        val manager = context.getSystemService(WindowManager::class.java)
        return if (Build.VERSION.SDK_INT >= 30 && manager != null) {
            // The largest possible window, so split-screen or a resized window doesn't lower the
            // cap.
            val bounds = manager.maximumWindowMetrics.bounds
            minOf(bounds.width(), bounds.height())
        } else {
            // WindowMetrics needs API 30; older versions use the display metrics
            val metrics = context.resources.displayMetrics
            minOf(metrics.widthPixels, metrics.heightPixels)
        }
    }
}
