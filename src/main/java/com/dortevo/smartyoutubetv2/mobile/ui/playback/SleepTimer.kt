/*
 * Keeps one process-wide sleep timer in Compose snapshot state and gives the user a chip and
 * bottom sheet to set or cancel it. The timer runs in one of two modes at a time: a deadline on
 * the elapsed-realtime clock, or a stop at the end of the current video. Starting either mode
 * clears the other. Each call to shouldStop refreshes nowMs, which recomposes the
 * remaining-minutes label, and a firing timer cancels itself, so it reports true once per arming.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import android.os.SystemClock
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
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R

/** Sleep timer — 지정한 분이 지나거나 현재 영상이 끝나면 정지 신호를 준다. */
object SleepTimer {
    /**
     * A value of 0 means no deadline is set; values come from elapsedRealtime, so changes to the
     * wall clock do not move the deadline.
     */
    var endAtMs: Long by mutableLongStateOf(0L)
        private set
    var atEndOfVideo: Boolean by mutableStateOf(false)
        private set
    /** 마지막으로 확인한 현재 시각 — 남은-시간 표시가 이 값을 읽어 재구성된다. */
    var nowMs: Long by mutableLongStateOf(SystemClock.elapsedRealtime())

    val isActive: Boolean get() = endAtMs > 0L || atEndOfVideo

    fun start(minutes: Int) {
        atEndOfVideo = false
        // Multiplying by a Long keeps large minute counts from overflowing Int; for example, 15
        // minutes sets the deadline 900_000 ms from now.
        endAtMs = SystemClock.elapsedRealtime() + minutes * 60_000L
    }

    fun startAtEndOfVideo() {
        endAtMs = 0L
        atEndOfVideo = true
    }

    fun cancel() { endAtMs = 0L; atEndOfVideo = false }

    /**
     * 만료 시 true 반환하고 자동 cancel — 호출부는 재생 정지 담당.
     * 영상 끝 판단을 위해 현재 position/duration 을 받는다.
     */
    fun shouldStop(positionMs: Long, durationMs: Long): Boolean {
        nowMs = SystemClock.elapsedRealtime()
        // End-of-video mode fires within 1500 ms of the end, so a 600_000 ms video stops from
        // position 598_500 onward; while the duration is 0 (unknown), this mode never fires.
        val hit = (endAtMs > 0L && nowMs >= endAtMs)
            || (atEndOfVideo && durationMs > 0L && positionMs >= durationMs - 1500)
        if (hit) cancel()
        return hit
    }

    /** 남은 분 (올림). */
    fun remainingMinutes(): Long = ((endAtMs - nowMs).coerceAtLeast(0L) + 59_999) / 60_000
}

/**
 * The minute choices offered in the sheet, in display order.
 */
private val OPTIONS = listOf(15, 30, 45, 60, 90)

/** Chip showing the sleep timer state; tapping it opens a sheet to pick or cancel the timer. */
@Composable
fun SleepTimerChip() {
    var showSheet by remember { mutableStateOf(false) }
    val active = SleepTimer.isActive

    // End-of-video mode takes precedence over the countdown, and the plain title shows only when
    // neither mode is armed.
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

                // Both the row and its radio button run the action and then close the sheet, so a
                // single tap applies the choice.
                @Composable
                fun option(text: String, selected: Boolean, onClick: () -> Unit) {
                    ListItem(
                        headlineContent = { Text(text) },
                        leadingContent = { RadioButton(selected = selected, onClick = { onClick(); showSheet = false }) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                        modifier = Modifier.clickable { onClick(); showSheet = false },
                    )
                }

                // Off shows as selected whenever no timer is armed; the minute rows are never
                // shown as selected, even when one of them is running.
                option(stringResource(R.string.mobile_sleep_off), !SleepTimer.isActive) { SleepTimer.cancel() }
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
