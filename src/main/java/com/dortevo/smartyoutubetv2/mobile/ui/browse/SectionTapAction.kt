/*
 * Tap handler for a section item that either selects the section or increments a shared retap
 * counter.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.MutableIntState

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection

private class SectionTapAction(
    private val isSelected: Boolean,
    private val onSelectSection: (Int) -> Unit,
    private val section: BrowseSection,
    private val retaps: MutableIntState
) : () -> Unit {
    /**
     * Tapping the selected section twice raises retaps by 2 and never calls onSelectSection, so
     * observers of the counter can react.
     */
    override fun invoke() {
        // Tapping the already selected section counts as a retap
        if (isSelected) retaps.intValue++ else onSelectSection(section.id)
    }
}
