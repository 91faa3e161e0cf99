/*
 * Tests the fullscreen orientation rules in FullscreenPolicy with no device. The auto-rotate
 * setting and the clock come in as lambdas over the fields, so a test steers them by assigning
 * `now` and `autoRotate`. The tests cover what toggle requests, portrait fullscreen for vertical
 * video, and when a landscape lock falls back to the sensor.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FullscreenPolicyTest {
    private var now = 0L
    private var autoRotate = true
    /**
     * The lambdas read the fields each time they run, so a change made later in a test still
     * reaches the policy.
     */
    private val policy = FullscreenPolicy({ autoRotate }, { now })

    @Test fun toggleBranches() {
        policy.toggle(isLandscape = false, isVerticalVideo = false)
        assertEquals(OrientationRequest.LANDSCAPE, policy.request)
        policy.toggle(isLandscape = true, isVerticalVideo = false)
        assertEquals(OrientationRequest.PORTRAIT, policy.request)
        policy.reset()
        policy.toggle(isLandscape = false, isVerticalVideo = true)
        assertTrue(policy.isPortraitFullscreen)
        assertTrue(policy.hidesSystemBars(false))
        policy.onVideoChanged(isVerticalVideo = false)
        assertFalse(policy.isPortraitFullscreen)
        assertEquals(OrientationRequest.SENSOR, policy.request)
    }

    @Test fun landscapeLockIsReleasedOnlyAfterTheDeviceSettles() {
        policy.toggle(isLandscape = false, isVerticalVideo = false)
        // The device must stay at 90 degrees for 600 ms after the first reading: 599 still keeps
        // the lock, and 600 releases it to SENSOR.
        assertFalse(policy.onDeviceRotated(90))
        now = 599
        assertFalse(policy.onDeviceRotated(90))
        now = 600
        assertTrue(policy.onDeviceRotated(90))
        assertEquals(OrientationRequest.SENSOR, policy.request)
    }

    @Test fun noReleaseWithoutAutoRotateOrOnABrokenPosture() {
        autoRotate = false
        policy.toggle(isLandscape = false, isVerticalVideo = false)
        // With auto-rotate off, holding 270 for 1000 ms still doesn't release.
        now = 0; policy.onDeviceRotated(270); now = 1000
        assertFalse(policy.onDeviceRotated(270))
        autoRotate = true
        policy.onDeviceRotated(270); now = 1300
        // The 45-degree reading breaks the hold, so at 1700 the lock stays, though 700 ms have
        // passed since the reading at 1000.
        policy.onDeviceRotated(45) // in between: the wait starts again
        now = 1700
        assertFalse(policy.onDeviceRotated(270))
        // 350 degrees is near upright, so it counts as portrait; -1 maps to UNKNOWN.
        assertEquals(DevicePosture.PORTRAIT, FullscreenPolicy.postureOf(350))
        assertEquals(DevicePosture.UNKNOWN, FullscreenPolicy.postureOf(-1))
    }
}
