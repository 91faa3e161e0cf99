/*
 * Composable title for a section item that shows the section's title in NavLabel, or an empty
 * label when the title is null.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.Composable

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection

private class SectionTitleContent(private val section: BrowseSection) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        NavLabel(section.title ?: "")
    }
}
