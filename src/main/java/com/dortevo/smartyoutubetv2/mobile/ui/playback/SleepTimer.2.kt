package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R

/**
 * Timer lengths in minutes, listed in the sheet in this order.
 */
private val OPTIONS = listOf(15, 30, 45, 60, 90)

/** Chip showing the sleep timer state; tapping it opens a sheet to pick or cancel the timer. */
@Composable
fun SleepTimerChip() {
    // Held with remember, not rememberSaveable, so an open sheet closes after a configuration
    // change.
    var showSheet by remember { mutableStateOf(false) }
    val active = SleepTimer.isActive()

    // Order matters: end-of-video mode is checked before the countdown, and endAtMs of zero or
    // less means no countdown, giving the plain title.
    val label = when {
        SleepTimer.atEndOfVideo -> stringResource(R.string.mobile_sleep_end_short)
        SleepTimer.endAtMs > 0 ->
            stringResource(R.string.mobile_sleep_minutes, SleepTimer.remainingMinutes())
        else -> stringResource(R.string.mobile_sleep_timer)
    }

    FilterChip(
        selected = active,
        onClick = { showSheet = true },
        label = { Text(label, maxLines = 1) },
        leadingIcon = { Icon(Icons.Outlined.Timer, contentDescription = null) },
        shape = RoundedCornerShape(18.dp),
    )

    if (showSheet) {
        ModalBottomSheet(onDismissRequest = { showSheet = false }) {
            Column(modifier = Modifier.navigationBarsPadding().padding(bottom = 16.dp)) {
                Text(
                    text = stringResource(R.string.mobile_sleep_timer),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                )

                @Composable
                fun option(text: String, selected: Boolean, onClick: () -> Unit) {
                    ListItem(
                        headlineContent = { Text(text) },
                        leadingContent = { RadioButton(selected = selected, onClick = { onClick(); showSheet = false }) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                        modifier = Modifier.clickable { onClick(); showSheet = false },
                    )
                }

                // Off is marked whenever no timer runs. The minute rows always pass false, so a
                // running countdown marks no row.
                option(stringResource(R.string.mobile_sleep_off), !SleepTimer.isActive()) { SleepTimer.cancel() }
                OPTIONS.forEach { m ->
                    option(stringResource(R.string.mobile_sleep_minutes, m.toLong()), false) { SleepTimer.start(m) }
                }
                option(
                    stringResource(R.string.mobile_sleep_end),
                    SleepTimer.atEndOfVideo,
                ) { SleepTimer.startAtEndOfVideo() }
            }
        }
    }
}
