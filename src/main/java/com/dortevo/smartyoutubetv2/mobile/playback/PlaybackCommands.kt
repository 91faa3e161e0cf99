package com.dortevo.smartyoutubetv2.mobile.playback

/** The small, app-owned command surface exposed to the media session and the foreground service. */
interface PlaybackCommands {
    /**
     * PlaybackService calls these for notification buttons; pause is also called when headphones
     * are unplugged.
     */
    fun play()
    fun pause()
    fun next()
    fun previous()
    fun stop()
}
