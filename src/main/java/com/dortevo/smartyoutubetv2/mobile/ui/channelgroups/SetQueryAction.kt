/*
 * Text-change callback that forwards each new string to the sheet's query setter instead of
 * assigning the state directly.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class SetQueryAction(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setAddChannelsSheetQuery(query, text)
    }
}
