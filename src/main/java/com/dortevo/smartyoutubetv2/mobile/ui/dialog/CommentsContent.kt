package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dortevo.mediaserviceinterfaces.data.CommentGroup
import com.dortevo.mediaserviceinterfaces.data.CommentItem
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.CommentsReceiver
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage

/**
 * The comments of a video, page by page as the end is reached. What was shown is handed back to
 * the receiver as a backup, so reopening the page doesn't load it again.
 */
@Composable
fun CommentsContent(receiver: CommentsReceiver) {
    val backup = receiver.backup as? CommentsBackup
    val comments = remember(receiver) { mutableStateListOf<CommentItem>().apply { backup?.let { addAll(it.items) } } }
    var group by remember(receiver) { mutableStateOf<CommentGroup?>(backup?.group) }
    var loading by remember(receiver) { mutableStateOf(backup == null) }
    DisposableEffect(receiver) {
        receiver.setCallback { page ->
            comments.addAll(page.comments.orEmpty())
            group = page
            loading = false
        }
        onDispose {
            receiver.setCallback(null)
            receiver.backup = CommentsBackup(comments.toList(), group)
        }
    }
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        items(comments) { comment ->
            ListItem(
                headlineContent = { Text(comment.authorName.orEmpty()) },
                supportingContent = { Text(comment.message.orEmpty()) },
                overlineContent = comment.publishedDate?.let { { Text(it) } },
                leadingContent = {
                    RemoteImage(comment.authorPhoto, modifier = Modifier.size(36.dp).clip(CircleShape), width = 96, height = 96)
                },
            )
        }
        val current = group
        item {
            when {
                loading -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                comments.isEmpty() -> Text(stringResource(R.string.mobile_no_comments), modifier = Modifier.padding(16.dp))
                current?.nextCommentsKey != null -> LaunchedEffect(comments.size) {
                    loading = true
                    receiver.onLoadMore(current)
                }
            }
        }
    }
}
