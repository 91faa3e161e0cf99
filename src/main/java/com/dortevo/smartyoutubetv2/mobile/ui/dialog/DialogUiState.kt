package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Mutable screen state for [AppDialogScreen]: the page back-stack plus display flags.
 * Bumping [revision] forces a recomposition.
 */
@Stable
class DialogUiState {
    /**
     * Observable list, so each push or pop recomposes the screen.
     */
    val pages = mutableStateListOf<DialogPage>()
    var isTransparent by mutableStateOf(false)
    var isOverlay by mutableStateOf(false)
    var revision by mutableStateOf(0)

    /**
     * Top of the back-stack; null before any page is shown.
     */
    val current: DialogPage? get() = pages.lastOrNull()
}
