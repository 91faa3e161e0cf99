package com.dortevo.smartyoutubetv2.mobile.ui.playback

/**
 * The orientation the player asks the window for.
 */
internal enum class OrientationRequest {
    /** Unlocked: follow the sensor. */
    SENSOR,

    /** Locked to landscape. */
    LANDSCAPE,

    /** Locked to portrait. */
    PORTRAIT,
}
