/*
 * Adapter from a section callback to an id callback that passes the section's id to
 * onSelectSection.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection

private class SectionSelectAction(private val onSelectSection: (Int) -> Unit) : (BrowseSection) -> Unit {
    override fun invoke(section: BrowseSection) {
        onSelectSection(section.id)
    }
}
