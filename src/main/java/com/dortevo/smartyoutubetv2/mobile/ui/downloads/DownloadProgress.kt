package com.dortevo.smartyoutubetv2.mobile.ui.downloads

/** Fractional progress; 0 when total is unknown. */
private fun progress(total: Long, done: Long): Float {
    // E.g. 250 of 1000 gives 0.25; a total of 0 or less would otherwise give NaN or infinity.
    return if (total > 0) done.toFloat() / total else 0f
}
