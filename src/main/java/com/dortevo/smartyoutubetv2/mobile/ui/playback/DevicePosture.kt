package com.dortevo.smartyoutubetv2.mobile.ui.playback

/**
 * The orientation the device is physically held in, derived from the sensor angle.
 */
internal enum class DevicePosture {
    /**
     * PORTRAIT is within 30° of upright; LANDSCAPE is 60–120° or 240–300°.
     */
    PORTRAIT,
    LANDSCAPE,

    /** No reading, or an angle between the portrait and landscape ranges. */
    UNKNOWN,
}
