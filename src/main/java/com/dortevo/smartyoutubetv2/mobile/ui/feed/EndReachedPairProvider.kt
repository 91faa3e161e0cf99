/*
 * Each call builds a fresh pair from the current reached flag and the current total.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.runtime.State

internal class EndReachedPairProvider(
    private val total: () -> Int,
    private val reached: State<Boolean>,
) : () -> Pair<Boolean, Int> {
    override fun invoke(): Pair<Boolean, Int> = reached.value to total()
}
