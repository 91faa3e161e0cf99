/*
 * Plays one media URI, passed as the intent data, full screen with ExoPlayer. onCreate lays out a
 * black frame, adds a thumbnail behind the controls for audio, then adds a PlayerView, and starts
 * playback from any saved position. onPause stops playback, onSaveInstanceState stores the
 * position, and onDestroy releases the player. The companion's intent() builds the Intent whose
 * extras onCreate reads. System bars are hidden in landscape and shown otherwise, both at creation
 * and on configuration changes.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.dortevo.smartyoutubetv2.mobile.R

class LocalPlayerActivity : Activity() {
    /**
     * Kept so the lifecycle callbacks can pause, read and release it; null after onDestroy, which
     * turns those calls into no-ops.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Start position in ms, restored from saved state; 0 on first launch.
     */
    private var position = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.Theme_SuperTube_Mobile_Player)
        super.onCreate(savedInstanceState)

        position = savedInstanceState?.getLong(KEY_POSITION) ?: 0L
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        // For audio, the thumbnail fills the frame underneath the player view, which is added
        // after it and so sits on top.
        if (intent.getBooleanExtra(EXTRA_AUDIO, false)) {
            val bg = ImageView(this)
            bg.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(this)
                .load(intent.getStringExtra(EXTRA_THUMB))
                .into(bg)
            root.addView(bg, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        val playerView = PlayerView(this).apply {
            useController = true
            controllerShowTimeoutMs = 3000
            controllerHideOnTouch = true
            // A timeout of 0 keeps the controls showing for audio instead of hiding them after 3
            // seconds.
            if (intent.getBooleanExtra(EXTRA_AUDIO, false)) controllerShowTimeoutMs = 0
            // The transparent shutter lets the thumbnail show through, since audio has no video
            // frames to cover it.
            setShutterBackgroundColor(Color.TRANSPARENT)
        }
        root.addView(playerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        setContentView(root)

        title = intent.getStringExtra(EXTRA_TITLE)
        val player = ExoPlayerFactory.newSimpleInstance(this)
        val ds = DefaultDataSourceFactory(this, "SuperTube")
        // intent.data must be set, or this throws.
        val source = ProgressiveMediaSource.Factory(ds).createMediaSource(intent.data!!)
        player.prepare(source)
        // Seeking before playback starts resumes a restored position, e.g. 42000 resumes at 42 s.
        player.seekTo(position)
        player.playWhenReady = true
        playerView.player = player
        this.player = player

        // Apply immersive mode if landscape
        applySystemBars(resources.configuration)
    }

    /**
     * Runs only for changes the activity handles itself, and keeps bar visibility in step with the
     * new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applySystemBars(newConfig)
    }

    private fun applySystemBars(config: Configuration) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses without releasing; the player is released only in onDestroy.
        player?.playWhenReady = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a recreated activity resume where playback stopped; stores 0 if there is no player.
        outState.putLong(KEY_POSITION, player?.currentPosition ?: 0L)
    }

    override fun onDestroy() {
        // The player is freed before the activity is torn down, and nulling the field makes later
        // callbacks skip it.
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        /**
         * These keys are shared by intent() and onCreate, so renaming one side breaks the other.
         */
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_THUMB = "thumb"
        private const val EXTRA_AUDIO = "audio"

        /**
         * Bundle key for the playback position kept across recreation.
         */
        private const val KEY_POSITION = "position"

        /**
         * Extra names are the ones read in onCreate; the grant lets the player open the
         * caller's content URI.
         */
        fun intent(context: Context, uri: Uri, title: String, isAudio: Boolean, thumbnail: String?) = 
            Intent(context, LocalPlayerActivity::class.java)
                .setData(uri)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_AUDIO, isAudio)
                .putExtra(EXTRA_THUMB, thumbnail)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
