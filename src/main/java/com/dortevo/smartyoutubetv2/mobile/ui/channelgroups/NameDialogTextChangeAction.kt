/*
 * Stores each text edit in the name state, replacing the previous value whole.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class NameDialogTextChangeAction(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        name.value = text
    }
}
