/*
 * Builds a lazy-list item body that draws the row at the given index, always passing true as
 * DownloadRow's second argument; an index outside items throws.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

fun downloadItemContent(items: List<DownloadItem>): @Composable LazyItemScope.(Int) -> Unit {
    return {
        DownloadRow(items[it], true)
    }
}
