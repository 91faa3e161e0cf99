package com.dortevo.smartyoutubetv2.mobile.playback

import android.os.Bundle
import android.os.ResultReceiver
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

/**
 * Queue navigator for the MediaSession: publishes the prev/next skip actions and routes them
 * through [PlaybackCommands].
 *
 * There is no real queue to report, so the active item id is 0, the supported actions are
 * SKIP_TO_PREVIOUS|SKIP_TO_NEXT, and the timeline and queue item callbacks are no-ops.
 */
class SkipQueueNavigator(private val commands: PlaybackCommands) : MediaSessionConnector.QueueNavigator {

    override fun onTimelineChanged(player: Player) {
        // No real timeline to export.
    }

    override fun onCurrentWindowIndexChanged(player: Player) {
        // Single-track "queue"; nothing to update.
    }

    /**
     * The dispatcher is not used; the skip goes straight to commands.
     */
    override fun onSkipToPrevious(player: Player, controlDispatcher: ControlDispatcher) {
        commands.previous()
    }

    override fun onSkipToNext(player: Player, controlDispatcher: ControlDispatcher) {
        commands.next()
    }

    /**
     * Left a no-op: publishedActions masks skip-to-queue-item out, so the session never offers it.
     */
    override fun onSkipToQueueItem(player: Player, controlDispatcher: ControlDispatcher, id: Long) {
    }

    /**
     * Constant 0, since there is no real queue to point into.
     */
    override fun getActiveQueueItemId(player: Player): Long = 0L

    /** Skip to previous and skip to next. */
    override fun getSupportedQueueNavigatorActions(player: Player?): Long =
        SessionControls.QUEUE_ACTIONS

    /**
     * False tells the connector this navigator did not handle the custom command.
     */
    override fun onCommand(player: Player, controlDispatcher: ControlDispatcher, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
        return false
    }
}
