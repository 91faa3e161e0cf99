/*
 * Ties one player to a media session and a media notification, fed by suppliers for the current
 * video and its duration. With withSession it takes the shared session from SharedMediaSession and
 * wraps it in a MediaSessionConnector that builds metadata and hands skips to SkipQueueNavigator.
 * Otherwise it only publishes the notification. Construction adds a player listener and a
 * headphone-unplug receiver, gives PlaybackService the commands and starts it; onVideoChanged must
 * follow each video switch, and release undoes these steps. Artwork loads asynchronously through
 * Glide and, when it arrives, refreshes both the metadata and the notification.
 */
package com.dortevo.smartyoutubetv2.mobile.playback

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.dortevo.sharedutils.helpers.Helpers
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.download.Downloads

/**
 * Bridges the player to one media session and a media notification so Android Auto,
 * headsets and the lockscreen can drive the app.
 */
internal class PlaybackMediaSession(
    private val activity: Activity,
    private val player: SimpleExoPlayer,
    private val commands: PlaybackCommands,
    private val video: () -> Video?,
    private val durationMs: () -> Long,
    withSession: Boolean
) {
    /** Null when this activity only publishes notifications. */
    private val session: MediaSessionCompat? = if (withSession) {
        // The session is shared, so claim records this instance; release later deactivates the
        // session only when SharedMediaSession.release(this) returns true. This uses
        // activity.applicationContext because context is declared further down and is not yet set
        // here.
        SharedMediaSession.get(activity.applicationContext).also {
            SharedMediaSession.claim(this)
            it.isActive = true
        }
    } else {
        null
    }
    /**
     * Null both without a session and when createConnector hits a version mismatch; every use goes
     * through ?. so the rest keeps working without it.
     */
    val connector: MediaSessionConnector? = session?.let { createConnector(it) }
    private val context = activity.applicationContext

    // artwork for the session metadata and the notification (as bitmap)
    internal var artwork: Bitmap? = null
    /**
     * URL of the latest requested load, used to skip repeated loads and to drop results that
     * arrive for an older video.
     */
    private var artworkUrl: String? = null
    private var artworkTarget: CustomTarget<Bitmap>? = null

    /**
     * Each state or playWhenReady change rebuilds the notification, so its play/pause button and
     * ongoing flag follow the player.
     */
    private val playerListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            updateNotification()
        }
    }

    // needed to pause the playback when headphones are disconnected
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Pauses only while playback is wanted, and goes through commands, the same route as
            // the notification's pause button.
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY && player.playWhenReady) {
                commands.pause()
            }
        }
    }

    init {
        player.addListener(playerListener)
        // The broadcast comes from the system, so the receiver needs no export to other apps.
        ContextCompat.registerReceiver(
            context, noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Order matters: updateNotification sets currentNotification before start, because
        // onStartCommand stops the service at once when it is still null.
        PlaybackService.commands = commands
        updateNotification() // shows it right away
        PlaybackService.start(activity) // foreground service keeps it alive behind the lockscreen
    }

    /** Call whenever the played video changes: media buttons, scrubber and metadata follow it. */
    fun onVideoChanged() {
        // Metadata is refreshed right away so the new title shows while the artwork is still
        // loading. Once the artwork arrives, loadArtwork refreshes it again.
        loadArtwork(artworkUrlOf(video()))
        connector?.invalidateMediaSessionMetadata()
        updateNotification()
    }

    fun release() {
        player.removeListener(playerListener)
        // unregisterReceiver throws if the receiver is not registered, as on a second release;
        // that failure is ignored.
        runCatching { context.unregisterReceiver(noisyReceiver) }
        artworkTarget?.let { Glide.with(context).clear(it) }
        session?.let { current ->
            if (SharedMediaSession.release(this)) {
                // Only the instance SharedMediaSession lets go of detaches the player and
                // deactivates the session; otherwise the session stays as it is.
                connector?.setPlayer(null)
                current.isActive = false
            }
        }
        // only drop the command routing if it still points at our commands
        if (PlaybackService.commands === commands) {
            PlaybackService.commands = null
        }
        // PlaybackService defers the stop to the next main-loop pass, so a new instance built
        // right after this one keeps the service running.
        PlaybackService.stop(context)
    }

    private fun createConnector(session: MediaSessionCompat): MediaSessionConnector? {
        val connector = MediaSessionConnector(session)
        try {
            // setPlayer is the first call that can throw NoSuchMethodError, so the connector is
            // dropped before any further setup.
            connector.setPlayer(player)
        } catch (e: NoSuchMethodError) {
            return null // player and connector versions don't match: go on without a connector
        }
        connector.setMediaMetadataProvider { buildMetadata() }
        connector.setEnabledPlaybackActions(
            PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_SEEK_TO or
                    PlaybackStateCompat.ACTION_SET_REPEAT_MODE or
                    PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE
        )
        // Zero increments leave the session without rewind and fast-forward actions; only seeking
        // to a position remains.
        connector.setRewindIncrementMs(0)
        connector.setFastForwardIncrementMs(0)
        // Skip next and previous go to SkipQueueNavigator, which is given the same commands.
        connector.setQueueNavigator(SkipQueueNavigator(commands))
        return connector
    }

    private fun buildMetadata(): MediaMetadataCompat? {
        // Without a current video no metadata is built.
        val video = video() ?: return null
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, video.videoId)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.titleFull)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, video.titleFull)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.author)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, Helpers.toString(video.secondTitleFull))
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artworkUrlOf(video))
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs())
            .build()
    }

    private fun artworkUrlOf(video: Video?): String? {
        // The card image wins; for a video with no cardImageUrl but videoId "abc",
        // Downloads.thumbnailOf("abc") is used; with neither the result is null.
        return video?.cardImageUrl
            ?: video?.videoId?.let { Downloads.thumbnailOf(it) }
    }

    private fun loadArtwork(url: String?) {
        // The same URL, or null twice, returns early and keeps both the current bitmap and any
        // load still running.
        if (url == artworkUrl) {
            return
        }
        artworkUrl = url
        // Cleared first, so the previous video's picture is not shown next to the new title while
        // the new one loads.
        artwork = null
        artworkTarget?.let { Glide.with(context).clear(it) }
        if (url == null) {
            return
        }
        artworkTarget = Glide.with(context).asBitmap().load(url).centerCrop()
            .into(object : CustomTarget<Bitmap>(ARTWORK_WIDTH, ARTWORK_HEIGHT) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // url is the value captured when this load started; a later loadArtwork call
                    // has since replaced artworkUrl.
                    if (url != artworkUrl) return  // a newer card raced us
                    // push the loaded artwork into the session metadata and the notification
                    artwork = resource
                    connector?.invalidateMediaSessionMetadata()
                    updateNotification()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    internal fun updateNotification() {
        val notification = buildNotification()
        // stored even when it can't be shown: the foreground service starts with it
        PlaybackService.currentNotification = notification
        // POST_NOTIFICATIONS is only enforced from API 33 on
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission on API 33+ nothing is posted, but currentNotification is
            // already set for the service.
            return
        }
        val nm = NotificationManagerCompat.from(context)
        // Notifications turned off for the app: nothing is posted.
        if (nm.areNotificationsEnabled())
            nm.notify(PlaybackService.NOTIFICATION_ID, notification)
    }

    private fun buildNotification(): Notification {
        createChannel()
        val video = video()
        // playWhenReady, not actual playback, so a buffering player still counts as playing and
        // shows the pause button.
        val playing = player.playWhenReady
        val play = when {
            // one toggle button for play and pause
            playing -> action(
                android.R.drawable.ic_media_pause, R.string.mobile_pause,
                PlaybackService.ACTION_PAUSE
            )
            else -> action(
                android.R.drawable.ic_media_play, R.string.mobile_play,
                PlaybackService.ACTION_PLAY
            )
        }

        // Actions are added as previous, play/pause, next, and the compact view shows indexes 0, 1
        // and 2, so all three stay visible. setOngoing(playing) lets the notification be swiped
        // away only while paused, which fires the STOP delete intent.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(video?.titleFull ?: video?.title)
            .setContentText(video?.author)
            .setLargeIcon(artwork)
            // tapping the notification brings the player back instead of doing nothing
            .setContentIntent(openPlayerIntent())
            // swiping it away must stop the session, not leave a ghost controller behind
            .setDeleteIntent(commandIntent(PlaybackService.ACTION_STOP))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setOngoing(playing)
            .addAction(
                action(
                    android.R.drawable.ic_media_previous, R.string.mobile_previous,
                    PlaybackService.ACTION_PREVIOUS
                )
            )
            .addAction(play)
            .addAction(
                action(
                    android.R.drawable.ic_media_next, R.string.mobile_next,
                    PlaybackService.ACTION_NEXT
                )
            )
            .setStyle(
                MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2)
                    .let { style ->
                        // links the notification to the session when there is one
                        session?.sessionToken?.let { style.setMediaSession(it) } ?: style
                    }
            )
            .build()
    }

    /** A notification button that sends [action] to [PlaybackService]. */
    private fun action(
        icon: Int,
        title: Int,
        action: String
    ): NotificationCompat.Action {
        return NotificationCompat.Action(
            icon,
            context.getString(title),
            commandIntent(action)
        )
    }

    private fun commandIntent(action: String): PendingIntent {
        val intent = Intent(context, PlaybackService::class.java).setAction(action)
        // Each action's hashCode is its own request code, so the PendingIntents for PLAY, PAUSE
        // and the others don't replace each other. FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing one.
        return PendingIntent.getService(
            context, action.hashCode(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /** Reopens the activity that hosts the player. */
    private fun openPlayerIntent(): PendingIntent {
        // The intent starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
        val intent = Intent(context, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createChannel() {
        val nm = context.getSystemService(NotificationManager::class.java)!!
        // The channel is created once; later calls find it and return.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        NotificationChannel(
            CHANNEL_ID, context.getString(R.string.mobile_playback_channel), NotificationManager.IMPORTANCE_LOW
        ).apply {
            setShowBadge(false)
        }.also(nm::createNotificationChannel)
    }

    private companion object {
        const val CHANNEL_ID = "playback"

        // wide + center-cropped: 16:9 video frames on arbitrary phone aspect ratios
        const val ARTWORK_WIDTH = 512
        /**
         * 512 by 288 is 16:9 (512 / 16 × 9 = 288), matching video frames after the center crop.
         */
        const val ARTWORK_HEIGHT = 288
    }
}
