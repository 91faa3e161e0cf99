/*
 * The three filter choices; DefaultFilterState starts with ALL.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

enum class Filter {
    ALL,
    VIDEO,
    AUDIO
}
