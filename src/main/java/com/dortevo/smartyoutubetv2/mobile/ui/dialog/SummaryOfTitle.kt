/*
 * Turns an option item into its title text, usable wherever a function from item to text is
 * expected.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem

object SummaryOfTitle: (OptionItem) -> CharSequence {
    override operator fun invoke(opt: OptionItem): CharSequence {
        // A null title becomes an empty string, and any other title is copied to a plain String.
        return opt.title?.toString() ?: ""
    }
}
