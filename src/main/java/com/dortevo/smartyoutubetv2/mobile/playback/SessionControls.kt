package com.dortevo.smartyoutubetv2.mobile.playback

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

/**
 * Mask constants shared by SharedMediaSession (reserved slots) and SkipQueueNavigator (queue
 * actions).
 */
object SessionControls {

    /**
     * Extras for the media session: keep the skip-previous/skip-next slots of the media
     * controls reserved instead of letting the remaining buttons take their place.
     */
    val SLOT_RESERVATION_KEYS: List<String> = listOf(
        "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS",
        "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT",
        "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS",
        "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT"
    )

    /**
     * The player actions passed through to the session: stop, pause, play, seek to,
     * play/pause, repeat mode and shuffle mode.
     */
    const val ENABLED_PLAYBACK_ACTIONS: Long = 0x240307L

    /** The queue navigator's supported actions: skip to previous and skip to next. */
    const val QUEUE_ACTIONS: Long = 0x30L

    /**
     * The actions published to the session for the given player actions and navigator.
     * The navigator's actions are filtered by the skip pair plus skip-to-queue-item.
     */
    fun publishedActions(playerActions: Long, navigator: MediaSessionConnector.QueueNavigator): Long {
        // Only bits set in both operand and mask survive. With SkipQueueNavigator, 0x30 and 0x1030
        // gives 0x30, so skip-to-queue-item is not published. Player actions outside the mask are
        // dropped.
        return (playerActions and ENABLED_PLAYBACK_ACTIONS) or
                (navigator.getSupportedQueueNavigatorActions(null) and 0x1030L)
    }
}
