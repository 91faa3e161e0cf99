/*
 * Wraps an upstream pair flow so that each collection runs through EndReachedFilterCollector,
 * which lets through only the pairs whose flag is true.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EndReachedFilterFlow(
    private val upstream: Flow<Pair<Boolean, Int>>,
) : Flow<Pair<Boolean, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Int>>) {
        upstream.collect(EndReachedFilterCollector(collector))
    }
}
