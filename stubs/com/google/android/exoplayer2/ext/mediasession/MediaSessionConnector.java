package com.google.android.exoplayer2.ext.mediasession;

import android.os.*;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.*;

import static android.support.v4.media.session.PlaybackStateCompat.*;

/**
 * Stand-in for ExoPlayer's 2.14 mediasession extension (not served): connects a
 * MediaSessionCompat to a Player through a DefaultControlDispatcher and a QueueNavigator.
 */
public final class MediaSessionConnector {
    private static final long PLAYER_ACTIONS = ACTION_STOP | ACTION_PAUSE | ACTION_PLAY | ACTION_SEEK_TO | ACTION_PLAY_PAUSE
            | ACTION_SET_REPEAT_MODE | ACTION_SET_SHUFFLE_MODE;

    public interface QueueNavigator {
        long getSupportedQueueNavigatorActions(Player player);
        void onTimelineChanged(Player player);
        void onCurrentWindowIndexChanged(Player player);
        long getActiveQueueItemId(Player player);
        void onSkipToPrevious(Player player, ControlDispatcher controlDispatcher);
        void onSkipToQueueItem(Player player, ControlDispatcher controlDispatcher, long id);
        void onSkipToNext(Player player, ControlDispatcher controlDispatcher);
        boolean onCommand(Player player, ControlDispatcher controlDispatcher, String command, Bundle extras, ResultReceiver cb);
    }

    public interface MediaMetadataProvider {
        MediaMetadataCompat getMetadata(Player player);
    }

    public final MediaSessionCompat mediaSession;
    private final DefaultControlDispatcher dispatcher = new DefaultControlDispatcher(0, 0);
    private final Player.EventListener listener = new Player.EventListener() {
        @Override public void onEvents(Player p, Player.Events events) {
            if (navigator != null && events.contains(Player.EVENT_TIMELINE_CHANGED)) navigator.onTimelineChanged(p);
            if (events.containsAny(Player.EVENT_POSITION_DISCONTINUITY, Player.EVENT_MEDIA_ITEM_TRANSITION)) {
                if (navigator != null) navigator.onCurrentWindowIndexChanged(p);
                invalidateMediaSessionMetadata();
            }
            invalidateMediaSessionPlaybackState();
        }
    };
    private Player player;
    private MediaMetadataProvider metadataProvider;
    private QueueNavigator navigator;
    private long enabledActions = PLAYER_ACTIONS;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(new Callback(), new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()));
    }

    /**
     * Unlike the library, which rejects a player whose application looper differs from the
     * connector's, this stub accepts any player.
     */
    public void setPlayer(Player player) {
        if (this.player != null) this.player.removeListener(listener);
        this.player = player;
        if (player != null) player.addListener(listener);
        invalidateMediaSessionMetadata();
        invalidateMediaSessionPlaybackState();
    }

    public void setMediaMetadataProvider(MediaMetadataProvider provider) {
        metadataProvider = provider;
        invalidateMediaSessionMetadata();
    }

    /**
     * The mask here leaves out rewind and fast forward, so unlike the library they cannot be
     * disabled through the enabled actions, and onRewind and onFastForward below need only a
     * player.
     */
    public void setEnabledPlaybackActions(long actions) {
        enabledActions = actions & PLAYER_ACTIONS;
        invalidateMediaSessionPlaybackState();
    }

    /** Above 0 offers rewind by that much. */
    public void setRewindIncrementMs(int ms) {
        dispatcher.setRewindIncrementMs(ms);
        invalidateMediaSessionPlaybackState();
    }

    /** Above 0 offers fast forward by that much. */
    public void setFastForwardIncrementMs(int ms) {
        dispatcher.setFastForwardIncrementMs(ms);
        invalidateMediaSessionPlaybackState();
    }

    public void setQueueNavigator(QueueNavigator navigator) {
        this.navigator = navigator;
        invalidateMediaSessionPlaybackState();
    }

    /**
     * With no player or no metadata provider this stub publishes null, where the library publishes
     * an empty metadata object.
     */
    public void invalidateMediaSessionMetadata() {
        mediaSession.setMetadata(player != null && metadataProvider != null ? metadataProvider.getMetadata(player) : null);
    }

    /** Publishes the player's state, position, speed and the enabled actions. */
    public void invalidateMediaSessionPlaybackState() {
        PlaybackStateCompat.Builder b = new PlaybackStateCompat.Builder();
        if (player == null) {
            mediaSession.setPlaybackState(b.setState(STATE_NONE, 0, 0).build());
            return;
        }
        int ready = player.getPlayWhenReady() ? STATE_PLAYING : STATE_PAUSED, state = player.getPlaybackState();
        state = player.getPlayerError() != null ? STATE_ERROR : state == Player.STATE_READY ? ready
                : state == Player.STATE_BUFFERING ? (ready == STATE_PLAYING ? STATE_BUFFERING : STATE_PAUSED)
                : state == Player.STATE_ENDED ? STATE_STOPPED : STATE_NONE;
        long actions = enabledActions | (dispatcher.isRewindEnabled() ? ACTION_REWIND : 0) | (dispatcher.isFastForwardEnabled() ? ACTION_FAST_FORWARD : 0);
        if (navigator != null) {
            actions |= navigator.getSupportedQueueNavigatorActions(player) & (ACTION_SKIP_TO_PREVIOUS | ACTION_SKIP_TO_NEXT | ACTION_SKIP_TO_QUEUE_ITEM);
        }
        b.setActions(actions).setBufferedPosition(player.getBufferedPosition())
                .setState(state, player.getCurrentPosition(), state == STATE_PLAYING ? player.getPlaybackParameters().speed : 0, SystemClock.elapsedRealtime())
                .setActiveQueueItemId(navigator != null ? navigator.getActiveQueueItemId(player) : MediaSessionCompat.QueueItem.UNKNOWN_ID);
        mediaSession.setPlaybackState(b.build());
    }

    /** Routes the session's commands to the player (when enabled) and the navigator. */
    private final class Callback extends MediaSessionCompat.Callback {
        private boolean can(long action) {
            return player != null && (enabledActions & action) != 0;
        }

        @Override public void onPlay() {
            if (!can(ACTION_PLAY)) return;
            if (player.getPlaybackState() == Player.STATE_IDLE) dispatcher.dispatchPrepare(player);
            if (player.getPlaybackState() == Player.STATE_ENDED) dispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), C.TIME_UNSET);
            dispatcher.dispatchSetPlayWhenReady(player, true);
        }

        @Override public void onPause() { if (can(ACTION_PAUSE)) dispatcher.dispatchSetPlayWhenReady(player, false); }
        @Override public void onStop() { if (can(ACTION_STOP)) dispatcher.dispatchStop(player, true); }
        @Override public void onSeekTo(long ms) { if (can(ACTION_SEEK_TO)) dispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), ms); }
        @Override public void onRewind() { if (player != null) dispatcher.dispatchRewind(player); }
        @Override public void onFastForward() { if (player != null) dispatcher.dispatchFastForward(player); }

        @Override public void onSetRepeatMode(int mode) {
            if (can(ACTION_SET_REPEAT_MODE)) dispatcher.dispatchSetRepeatMode(player, mode == REPEAT_MODE_ONE ? Player.REPEAT_MODE_ONE
                    : mode == REPEAT_MODE_ALL || mode == REPEAT_MODE_GROUP ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        }

        @Override public void onSetShuffleMode(int mode) {
            if (can(ACTION_SET_SHUFFLE_MODE)) dispatcher.dispatchSetShuffleModeEnabled(player, mode == SHUFFLE_MODE_ALL || mode == SHUFFLE_MODE_GROUP);
        }

        /**
         * Unlike the library, these skips do not check that the navigator reports the action as
         * supported; a player and a navigator are enough.
         */
        @Override public void onSkipToPrevious() { if (player != null && navigator != null) navigator.onSkipToPrevious(player, dispatcher); }
        @Override public void onSkipToNext() { if (player != null && navigator != null) navigator.onSkipToNext(player, dispatcher); }
        @Override public void onSkipToQueueItem(long id) { if (player != null && navigator != null) navigator.onSkipToQueueItem(player, dispatcher, id); }

        /**
         * The library offers the command to each registered command receiver until one handles it;
         * here only the navigator gets it, and its result is dropped.
         */
        @Override public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            if (player != null && navigator != null) navigator.onCommand(player, dispatcher, command, extras, cb);
        }
    }
}
