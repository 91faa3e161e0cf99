/*
 * Reads the dialog's text from shared state when tapped and passes it to onConfirm.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class NameDialogConfirmAction(
    private val onConfirm: (String) -> Unit,
    private val name: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(name.value)
    }
}
