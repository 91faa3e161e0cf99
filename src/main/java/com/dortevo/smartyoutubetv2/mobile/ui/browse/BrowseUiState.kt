package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection

/**
 * Compose-observable state of the browse screen.
 */
class BrowseUiState {
    val sections = mutableStateListOf<BrowseSection>()
    val contents = mutableStateMapOf<Int, SectionContent>()

    /**
     * -1 means nothing is selected; selectedSection is then null unless some section uses id -1.
     */
    var selectedSectionId by mutableIntStateOf(-1)
    var isMoreListShown by mutableStateOf(false)
    var isLoading by mutableStateOf(false)

    // Locally provided sections, listed after the network ones in the "More" list.
    var localSections: List<BrowseSection> = emptyList()

    /**
     * Network sections are searched first, so when ids collide the network section wins over a
     * local one.
     */
    val selectedSection: BrowseSection?
        get() = sections.find { it.id == selectedSectionId } ?: localSections.find { it.id == selectedSectionId }

    /**
     * The first call for an id creates and stores its content; later calls return that same
     * instance.
     */
    fun contentOf(section: BrowseSection): SectionContent = contents.getOrPut(section.id) { SectionContent(section) }

    /** Primary tabs: the sections listed in PRIMARY_SECTIONS, or the first three if none of them is present. */
    val primarySections: List<BrowseSection>
        get() = PRIMARY_SECTIONS.mapNotNull { id -> sections.find { it.id == id } }
            .ifEmpty { sections.take(3) }

    /** "More" list: every network section not in the primary tabs, plus the local ones. */
    val secondarySections: List<BrowseSection>
        get() = sections.filterNot { primarySections.contains(it) } + localSections

    fun isPrimary(sectionId: Int): Boolean = primarySections.any { it.id == sectionId }
}
