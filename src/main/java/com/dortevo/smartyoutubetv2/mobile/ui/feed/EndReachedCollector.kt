/*
 * Calls the end-reached callback for every emitted pair, ignoring both the flag and the count.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import kotlinx.coroutines.flow.FlowCollector

internal class EndReachedCollector(
    private val onEndReached: () -> Unit,
) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(pair: Pair<Boolean, Int>) {
        onEndReached()
    }
}
