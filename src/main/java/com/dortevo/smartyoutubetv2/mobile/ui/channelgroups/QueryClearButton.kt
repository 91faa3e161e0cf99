/*
 * Composable trailing slot for the search field that shows a clear button only while the query is
 * non-empty. Clicking that button runs ClearQueryAction on the same query state. Because the query
 * is read inside the body, this slot recomposes whenever the query changes.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class QueryClearButton(
    private val query: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (getAddChannelsSheetQuery(query).isNotEmpty()) {
            IconButton(onClick = ClearQueryAction(query), content = { Icon(Icons.Filled.Close, contentDescription = null) })
        }
    }
}
