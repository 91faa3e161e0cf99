/*
 * Shows live chat as a fixed-height rounded card inside a lazy list, with ChatContent drawing the
 * messages from the given receiver.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.ChatReceiver
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.ChatContent

@Composable
internal fun LazyItemScope.WatchDetailsChatItem(receiver: ChatReceiver) {
    // Padding comes after height in the chain, so the 12dp and 8dp insets sit inside the 320dp box
    // instead of adding to it.
    Surface(
        modifier = Modifier.fillMaxWidth().height(320.dp).padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceContainer
    ) {
        ChatContent(receiver = receiver)
    }
}
