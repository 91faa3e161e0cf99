/*
 * Click callback that resets the query to an empty string through the same setter used for typing.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class ClearQueryAction(
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setAddChannelsSheetQuery(query, "")
    }
}
