/*
 * Keyboard action callback that ignores its scope and only clears focus through the given
 * FocusManager, which ends editing of the focused field.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

internal class ClearFocusOnSearch(
    private val focusManager: FocusManager,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusManager.clearFocus()
    }
}
