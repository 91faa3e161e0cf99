/*
 * Exposes clearing of stored recent searches as a plain () -> Unit callback.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

internal class ClearRecentSearchesAction(private val prefs: MobilePrefs) : Function0<Unit> {
    override fun invoke() { prefs.clearRecentSearches() }
}
