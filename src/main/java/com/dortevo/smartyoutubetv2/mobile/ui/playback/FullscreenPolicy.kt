package com.dortevo.smartyoutubetv2.mobile.ui.playback

/**
 * The fullscreen/orientation state machine, kept free of Compose and Android types.
 *
 * - [request] is what the window's orientation should be locked to.
 * - [isPortraitFullscreen] is true while a vertical video fills the portrait screen without a lock.
 * - [hidesSystemBars] tells whether system UI should be hidden.
 */
internal class FullscreenPolicy(
    private val isAutoRotateEnabled: () -> Boolean,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    var request: OrientationRequest = OrientationRequest.SENSOR
        private set

    var isPortraitFullscreen = false
        private set

    /** The posture the device was in when fullscreen was last toggled. */
    private var postureAtToggle = DevicePosture.UNKNOWN

    /** The last known (non-unknown) posture reported by the sensor. */
    private var lastPosture = DevicePosture.UNKNOWN

    /** When the device first reached a posture that may release the lock, or [NONE]. */
    private var releaseCandidateSinceMs = NONE

    // Leaving portrait fullscreen is checked first, so it never changes the lock. Any pending
    // release is dropped so a rotation under way can't free the new lock.
    fun toggle(isLandscape: Boolean, isVerticalVideo: Boolean) {
        releaseCandidateSinceMs = NONE
        // Lets canRelease tell a deliberate turn from a device that was already landscape when
        // toggled.
        postureAtToggle = lastPosture
        when {
            // Leave portrait fullscreen.
            isPortraitFullscreen -> isPortraitFullscreen = false

            // Leave landscape fullscreen.
            isLandscape -> request = OrientationRequest.PORTRAIT

            // Vertical video: fill the portrait screen without locking.
            isVerticalVideo -> isPortraitFullscreen = true

            // Horizontal video: lock to landscape.
            else -> request = OrientationRequest.LANDSCAPE
        }
    }

    /** Returns `true` when the lock has just been released back to [OrientationRequest.SENSOR]. */
    fun onDeviceRotated(degrees: Int): Boolean {
        val posture = postureOf(degrees)
        if (posture != DevicePosture.UNKNOWN) lastPosture = posture
        // No reading means the toggle-time posture is forgotten, so a later landscape reading can
        // free a portrait lock.
        if (degrees < 0) postureAtToggle = DevicePosture.UNKNOWN

        // Any reading that can't release restarts the wait, so the posture must hold without a
        // break.
        if (request == OrientationRequest.SENSOR || !isAutoRotateEnabled() || !canRelease(posture)) {
            releaseCandidateSinceMs = NONE
            return false
        }

        val now = clock()
        when {
            releaseCandidateSinceMs == NONE -> {
                // The posture has to hold for SETTLE_MS before the lock is released.
                releaseCandidateSinceMs = now
                return false
            }

            // E.g. candidate at 1000 ms: a reading at 1500 keeps the lock, and one at 1600
            // releases it, since 600 is not below SETTLE_MS.
            now - releaseCandidateSinceMs < SETTLE_MS -> return false
        }

        request = OrientationRequest.SENSOR
        releaseCandidateSinceMs = NONE
        return true
    }

    // postureAtToggle and lastPosture survive a reset.
    fun reset() {
        request = OrientationRequest.SENSOR
        isPortraitFullscreen = false
        releaseCandidateSinceMs = NONE
    }

    private fun canRelease(posture: DevicePosture): Boolean = when (request) {
        // Only a landscape reading frees it.
        OrientationRequest.LANDSCAPE -> posture == DevicePosture.LANDSCAPE

        // Portrait frees it; so does landscape, unless the device was already landscape at toggle time.
        OrientationRequest.PORTRAIT -> when {
            posture == DevicePosture.PORTRAIT -> true
            posture == DevicePosture.LANDSCAPE &&
                postureAtToggle != DevicePosture.LANDSCAPE -> true

            else -> false
        }

        // Not locked: nothing to release.
        OrientationRequest.SENSOR -> false
    }

    // Landscape always hides the bars, locked or not.
    fun hidesSystemBars(isLandscape: Boolean): Boolean = isLandscape || isPortraitFullscreen

    /** Portrait fullscreen only applies to vertical videos. */
    fun onVideoChanged(isVerticalVideo: Boolean) {
        if (!isVerticalVideo) isPortraitFullscreen = false
    }

    companion object {
        /** How long a releasing posture must persist before a lock is released. */
        const val SETTLE_MS = 600L

        /** No release candidate. */
        private const val NONE = -1L

        /** Maps a sensor angle in degrees (negative when unknown) to a posture. */
        fun postureOf(degrees: Int): DevicePosture = when {
            degrees < 0 -> DevicePosture.UNKNOWN

            // Checked before 31..329, which contains both landscape ranges. E.g. 45 → UNKNOWN, 330
            // → PORTRAIT.
            degrees in   60..120 || degrees in  240..300 -> DevicePosture.LANDSCAPE

            // Between the landscape ranges and near-upright.
            degrees in  31..329 -> DevicePosture.UNKNOWN

            // Within 30° of upright.
            else -> DevicePosture.PORTRAIT
        }
    }
}
