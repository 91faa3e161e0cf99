package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R

/** The All / Video / Audio chips; choosing one hands the filter to [onSelect]. */
@Composable
internal fun LazyItemScope.FilterTabs(filter: Filter, onSelect: (Filter) -> Unit) {
    // The chip row writes a MutableState: this one reads the caller's filter and writes through onSelect.
    val state = object : MutableState<Filter> {
        override var value: Filter
            get() = filter
            set(value) = onSelect(value)
        override operator fun component1() = filter
        override operator fun component2() = onSelect
    }
    filterRowItem(state).invoke(this)
}

@Composable
internal fun EmptyDownloadsNotice() {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.Download, contentDescription = null, modifier = Modifier.size(48.dp))
        Text(
            stringResource(R.string.mobile_downloads_empty),
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
internal fun InProgressHeader() = SectionTitle(stringResource(R.string.mobile_downloads_in_progress))

@Composable
internal fun CompletedHeader() = SectionTitle(stringResource(R.string.mobile_downloads_completed))

@Composable
internal fun FooterNotice() {
    Text(
        stringResource(R.string.mobile_downloads_footer),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
