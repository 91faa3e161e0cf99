package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.download.DownloadKind
import com.dortevo.smartyoutubetv2.mobile.download.Downloads

/** Bottom sheet listing a video's download options (kind, quality, size when known). */
@Composable
fun DownloadOptionsSheet(
    options: List<Downloads.Option>,
    onDownload: (Downloads.Option) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.navigationBarsPadding().padding(bottom = 8.dp)) {
            Text(
                stringResource(R.string.mobile_download),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            for (option in options) {
                val audio = option.kind == DownloadKind.AUDIO
                val kind = stringResource(if (audio) R.string.mobile_filter_audio else R.string.mobile_filter_video)
                ListItem(
                    modifier = Modifier.clickable { onDownload(option) },
                    headlineContent = { Text(option.label) },
                    supportingContent = {
                        // A size of -1 means unknown and is left out.
                        Text(if (option.sizeBytes > 0) "$kind · ${Formatter.formatShortFileSize(context, option.sizeBytes)}" else kind)
                    },
                    leadingContent = {
                        Icon(if (audio) Icons.Outlined.MusicNote else Icons.Outlined.Movie, contentDescription = null)
                    },
                    colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                )
            }
        }
    }
}
