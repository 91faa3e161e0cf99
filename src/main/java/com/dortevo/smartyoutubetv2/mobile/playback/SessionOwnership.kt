package com.dortevo.smartyoutubetv2.mobile.playback

/**
 * Tracks which object currently owns the shared media session; only one owner at a time.
 */
class SessionOwnership {

    /**
     * Compared by identity, so two equal but distinct objects are different owners. Null means
     * unowned.
     */
    private var owner: Any? = null

    /** Record [newOwner] as the current owner, replacing any previous one. */
    fun claim(newOwner: Any) {
        this.owner = newOwner
    }

    /** True iff [candidate] is the current owner. */
    fun isOwner(candidate: Any): Boolean =
        owner === candidate

    /** Release ownership iff [leaving] holds it; false (ownership untouched) otherwise. */
    fun release(leaving: Any): Boolean {
        // A stale owner releasing after another has claimed leaves the new owner in place.
        if (owner !== leaving) return false
        owner = null
        return true
    }
}
