/*
 * Supplies a fresh Compose state holding Filter.ALL, so each call starts unfiltered.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DefaultFilterState : () -> MutableState<Filter> {
    override fun invoke() = mutableStateOf(Filter.ALL)
}
