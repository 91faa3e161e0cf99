package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the selected group id. */
internal object SelectedIdStateFactory : () -> MutableState<String?> {
    /**
     * Starts as null, so no group id is selected at first.
     */
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
