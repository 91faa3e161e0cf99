/*
 * Forwards a pair downstream only when its Boolean flag is true, so pairs whose flag is false
 * never reach the wrapped collector.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import kotlinx.coroutines.flow.FlowCollector

internal class EndReachedFilterCollector(
    private val collector: FlowCollector<Pair<Boolean, Int>>,
) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(value: Pair<Boolean, Int>) {
        if (value.first) collector.emit(value)
    }
}
