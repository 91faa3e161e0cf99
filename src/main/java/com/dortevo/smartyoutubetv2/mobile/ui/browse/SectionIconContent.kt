/*
 * Composable wrapper that draws a section's icon by forwarding the section and its selected flag
 * to SectionIconView.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.Composable

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection

internal class SectionIconContent(
    private val section: BrowseSection,
    private val isSelected: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SectionIconView(section, isSelected)
    }
}
