package com.dortevo.smartyoutubetv2.mobile.playback

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat

/**
 * Process-wide media session, shared by whichever object currently claims it.
 */
object SharedMediaSession {

    /**
     * Built from the application context and kept for the process. release() drops ownership only,
     * never this session.
     */
    private var session: MediaSessionCompat? = null
    /**
     * Ownership is not checked by get(), so any caller can reach the session.
     */
    private val ownership = SessionOwnership()

    /** The one [MediaSessionCompat], created on first access with the slot reservation extras. */
    fun get(context: Context): MediaSessionCompat =
        session ?: MediaSessionCompat(context.applicationContext, context.packageName).also { created ->
            created.setExtras(Bundle().apply { for (key in SessionControls.SLOT_RESERVATION_KEYS) putBoolean(key, true) })
            // Cached only after the extras are set, so every later caller gets them.
            session = created
        }

    /** Record [owner] as the current owner, replacing any previous one. */
    fun claim(owner: Any) = ownership.claim(owner)

    /** Release ownership iff [owner] holds it. Returns true if ownership was dropped, false
     *  (and ownership untouched) otherwise. */
    fun release(owner: Any): Boolean = ownership.release(owner)
}
