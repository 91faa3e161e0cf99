package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.common.app.views.PlaybackView
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import kotlinx.coroutines.delay

/**
 * Shown on other screens while a minimized, background or PiP player holds media: tap reopens
 * the player, close stops it.
 */
@Composable
fun MiniPlayerBar(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var player by remember { mutableStateOf<PlaybackActivity?>(null) }
    var mini by remember { mutableStateOf<MiniState?>(null) }
    LaunchedEffect(Unit) {
        while (true) {
            val current = (PlaybackPresenter.instance(context).view as? PlaybackActivity)
                ?.takeIf { it.isEngineBlocked() && it.containsMedia() && !it.isDestroyed }
            current?.pollEngine()
            player = current
            mini = current?.state?.let { s ->
                MiniState(
                    title = s.title.orEmpty(),
                    author = s.video?.author,
                    thumbnail = s.video?.cardImageUrl,
                    playing = s.isPlaying,
                    progress = if (s.durationMs > 0) s.positionMs.toFloat() / s.durationMs else 0f,
                )
            }
            delay(500)
        }
    }
    val activity = player ?: return
    val state = mini ?: return
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clickable { ViewManager.instance(context).startView(PlaybackView::class.java) },
        tonalElevation = 3.dp,
    ) {
        Column {
            LinearProgressIndicator(progress = { state.progress.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
            Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                RemoteImage(state.thumbnail, modifier = Modifier.size(96.dp, 54.dp), width = 192, height = 108)
                Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(state.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                    state.author?.let {
                        Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    }
                }
                IconButton(onClick = {
                    if (state.playing) activity.presenter.onPauseClicked() else activity.presenter.onPlayClicked()
                    activity.setPlayWhenReady(!state.playing)
                    mini = state.copy(playing = !state.playing)
                }) {
                    Icon(
                        if (state.playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = stringResource(if (state.playing) R.string.mobile_pause else R.string.mobile_play),
                    )
                }
                IconButton(onClick = {
                    activity.finishReally()
                    player = null
                    mini = null
                }) {
                    MiniPlayerBarCloseIcon()
                }
            }
        }
    }
}
