/*
 * Function object that returns a new reordering flag, always starting as false, on each call.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object IsReorderingInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
