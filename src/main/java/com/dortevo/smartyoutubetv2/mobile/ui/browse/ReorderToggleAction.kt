/*
 * Click handler that flips the shared reordering flag, so each call switches mode.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.MutableState

internal class ReorderToggleAction(private val isReordering: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isReordering.value = !isReordering.value
    }
}
