package com.dortevo.smartyoutubetv2.mobile.playback

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.dortevo.sharedutils.mylogger.Log

/**
 * Foreground service that keeps playback alive while the media notification is shown
 * and routes the notification's buttons to the current [PlaybackCommands].
 */
class PlaybackService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a notification there is nothing to go foreground with, so the service stops at
        // once.
        val notification = currentNotification ?: run {
            stopSelf()
            return START_NOT_STICKY
        }
        // Goes foreground on every start command, button taps included, before the action runs;
        // the media playback type only exists from API 29, older versions get 0.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            if (Build.VERSION.SDK_INT >= 29) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else 0
        )

        val action = intent?.action
        // The plain start intent has no action and only refreshes the foreground state; when
        // commands is null, taps are dropped.
        when (action) {
            ACTION_PLAY -> commands?.play()
            ACTION_PAUSE -> commands?.pause()
            ACTION_NEXT -> commands?.next()
            ACTION_PREVIOUS -> commands?.previous()
            ACTION_STOP -> commands?.stop()
        }
        // Not restarted after being killed: a new process would have no notification or commands.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PlaybackService"

        const val NOTIFICATION_ID = 4343
        const val ACTION_PLAY = "es.gestal.supertube.playback.PLAY"
        const val ACTION_PAUSE = "es.gestal.supertube.playback.PAUSE"
        const val ACTION_NEXT = "es.gestal.supertube.playback.NEXT"
        const val ACTION_PREVIOUS = "es.gestal.supertube.playback.PREVIOUS"
        const val ACTION_STOP = "es.gestal.supertube.playback.STOP"
        /**
         * Deferred stops are posted on the main looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Commands of the playback that currently owns the notification; null when there is none. */
        internal var commands: PlaybackCommands? = null
        internal var currentNotification: Notification? = null
        private var pendingStop: Runnable? = null
        /**
         * Set only after startForegroundService succeeds and cleared only by the posted stop.
         */
        private var isStarted = false

        fun start(context: Context) {
            // A start cancels any stop queued by a previous release.
            pendingStop?.let { mainHandler.removeCallbacks(it) }
            pendingStop = null
            // Already running: no second startForegroundService.
            if (isStarted) return

            try {
                ContextCompat.startForegroundService(context, Intent(context, PlaybackService::class.java))
                isStarted = true
            } catch (e: IllegalStateException) {
                // the system may refuse to start the service, e.g. from the background
                Log.e(TAG, "Can't start the playback service: %s", e.message)
            }
        }

        fun stop(context: Context) {
            // Deferred to the next main-loop pass, so a stop directly followed by a start
            // keeps the service running instead of dropping it in between.
            if (pendingStop != null) return

            // The application context, so the posted runnable doesn't hold on to an activity.
            val appContext = context.applicationContext
            val runnable = Runnable {
                pendingStop = null
                isStarted = false
                // Cleared so a later onStartCommand without a fresh notification stops itself.
                currentNotification = null
                appContext.stopService(Intent(appContext, PlaybackService::class.java))
                // Also cancelled here, since notify may have posted the notification without the
                // service running.
                NotificationManagerCompat.from(appContext).cancel(NOTIFICATION_ID)
            }
            mainHandler.post(runnable)
            pendingStop = runnable
        }
    }
}
