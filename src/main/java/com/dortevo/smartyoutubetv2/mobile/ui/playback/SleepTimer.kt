package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Sleep timer — 지정한 분이 지나거나 현재 영상이 끝나면 정지 신호를 준다. */
object SleepTimer {
    var endAtMs: Long by mutableLongStateOf(0L)
        private set
    var atEndOfVideo: Boolean by mutableStateOf(false)
        private set
    /** 마지막으로 확인한 현재 시각 — 남은-시간 표시가 이 값을 읽어 재구성된다. */
    var nowMs: Long by mutableLongStateOf(System.currentTimeMillis())

    val isActive: Boolean get() = endAtMs > 0L || atEndOfVideo

    fun start(minutes: Int) {
        atEndOfVideo = false
        // For example, 30 minutes gives now plus 1,800,000 ms.
        endAtMs = System.currentTimeMillis() + minutes * 60_000L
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
        nowMs = System.currentTimeMillis()
        val hit = (endAtMs > 0L && nowMs >= endAtMs)
            || (atEndOfVideo && durationMs > 0L && positionMs >= durationMs - 1500)
        // Cancel so that one expiry returns true only once.
        if (hit) cancel()
        return hit
    }

    /** 남은 분 (올림). */
    fun remainingMinutes(): Long = ((endAtMs - nowMs).coerceAtLeast(0L) + 59_999) / 60_000
}
