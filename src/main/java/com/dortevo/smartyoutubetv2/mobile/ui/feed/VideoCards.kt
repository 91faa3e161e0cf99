package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Subscriptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import com.dortevo.smartyoutubetv2.mobile.ui.favorites.FavoriteBadgeButton
import com.dortevo.smartyoutubetv2.mobile.ui.theme.YouTubeRed

/** The card for any item: a channel, a short or a video ([fillWidth]: the video card takes the whole width given). */
@Composable
fun VideoItem(video: Video, actions: VideoActions, modifier: Modifier = Modifier, fillWidth: Boolean = false) {
    when {
        video.isChannel -> ChannelCard(video, actions, modifier)
        video.isShorts -> ShortsCard(video, actions, modifier)
        else -> VideoCard(video, actions, fillWidth, modifier)
    }
}

/** A 16:9 thumbnail over the title, the second title and the menu button. */
@Composable
fun VideoCard(video: Video, actions: VideoActions, fillWidth: Boolean = false, modifier: Modifier = Modifier) {
    Column(
        modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier.widthIn(max = 480.dp))
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(onClick = { actions.onClick(video) }, onLongClick = { actions.onLongClick(video) })
            .padding(bottom = 8.dp),
    ) {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp))) {
            RemoteImage(video.cardImageUrl, Modifier.fillMaxSize())
            FavoriteBadgeButton(video, Modifier.align(Alignment.TopEnd))
            val badge = if (video.isLive) "LIVE" else video.badge
            if (!badge.isNullOrBlank()) {
                Text(
                    badge,
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp)
                        .background(if (video.isLive) YouTubeRed else Color.Black.copy(alpha = 0.78f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                )
            }
            if (video.percentWatched > 0f) {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth((video.percentWatched / 100f).coerceIn(0f, 1f)).height(3.dp).background(YouTubeRed))
            }
        }
        Row(Modifier.padding(top = 8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(video.title.orEmpty(), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(video.secondTitle?.toString().orEmpty(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = { actions.onLongClick(video) }, content = VideoCardsSlots.moreOptionsIcon)
        }
    }
}

/** A 9:16 thumbnail with the title below. */
@Composable
fun ShortsCard(video: Video, actions: VideoActions, modifier: Modifier = Modifier) {
    Column(modifier.combinedClickable(onClick = { actions.onClick(video) }, onLongClick = { actions.onLongClick(video) }).padding(bottom = 8.dp)) {
        RemoteImage(video.cardImageUrl, Modifier.fillMaxWidth().aspectRatio(9f / 16f).clip(RoundedCornerShape(8.dp)))
        Text(video.title.orEmpty(), style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
    }
}

/** A round avatar over the channel name; a [selected] channel's name is highlighted. */
@Composable
fun ChannelCard(channel: Video, actions: VideoActions, modifier: Modifier = Modifier, selected: Boolean = false) {
    Column(
        modifier.combinedClickable(onClick = { actions.onClick(channel) }, onLongClick = { actions.onLongClick(channel) }).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RemoteImage(channel.cardImageUrl, Modifier.size(72.dp).clip(CircleShape), width = 192, height = 192)
        Text(
            channel.title.orEmpty(),
            style = MaterialTheme.typography.labelMedium,
            color = if (selected) MaterialTheme.colorScheme.primary else Color.Unspecified,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/** The title of a row in a multi-row feed; a channel's own row is marked with the subscriptions icon. */
@Composable
fun SectionHeader(title: String, isSubscriptionRow: Boolean) {
    Row(Modifier.padding(start = 4.dp, top = 12.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (isSubscriptionRow) Icon(Icons.Outlined.Subscriptions, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}
