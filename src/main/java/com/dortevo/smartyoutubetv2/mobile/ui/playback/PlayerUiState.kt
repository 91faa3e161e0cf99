package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.ChatReceiver
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.SeekBarSegment
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState

/**
 * 플레이어 UI 상태를 한 곳에 모은다. 모두 Compose snapshot state 라 값이 바뀌면
 * 이를 읽는 Compose UI 가 자동 재구성된다.
 *
 * 버튼 상태는 버튼 id → 상태 값 mapping. 등록되지 않은 id 는 0.
 */
class PlayerUiState {
    // ── 메타데이터 ────────────────────────────────────────────────────────────
    var video by mutableStateOf<Video?>(null)
    var title by mutableStateOf<String?>(null)
    var subtitle by mutableStateOf<String?>(null)
    var channelIconUrl by mutableStateOf<String?>(null)
    var nextTitle by mutableStateOf<String?>(null)
    var qualityInfo by mutableStateOf<String?>(null)
    var backgroundUrl by mutableStateOf<String?>(null)
    var chatReceiver by mutableStateOf<ChatReceiver?>(null)
    /**
     * Assign a new list to trigger recomposition, because changing a list's contents in place is
     * not observed by this state.
     */
    var segments by mutableStateOf<List<SeekBarSegment>>(emptyList())

    // ── UI 토글 상태 ──────────────────────────────────────────────────────────
    var isOverlayShown by mutableStateOf(true)
    var isSuggestionsShown by mutableStateOf(false)
    /** mini progress bar 표시 여부. */
    var isProgressShown by mutableStateOf(false)
    /** 자막 표시 토글. */
    var isSubtitlesShown by mutableStateOf(true)
    var isInPip by mutableStateOf(false)
    var isPortraitFullscreen by mutableStateOf(false)

    // ── 재생/시간/속도 ────────────────────────────────────────────────────────
    var isPlaying by mutableStateOf(false)
    var isBuffering by mutableStateOf(false)
    /**
     * All three times are in milliseconds and start at zero.
     */
    var positionMs by mutableLongStateOf(0L)
    var durationMs by mutableLongStateOf(0L)
    var bufferedMs by mutableLongStateOf(0L)
    /**
     * Playback rate multiplier, where 1.0 is normal speed.
     */
    var speed by mutableFloatStateOf(1.0f)
    /**
     * Width over height. The 16:9 default is about 1.78 and holds until a real aspect is set.
     */
    var videoAspect by mutableFloatStateOf(16f / 9f)

    // ── 버튼 상태 (SnapshotStateMap, key=버튼 id) ───────────────────────────────
    val buttonStates: SnapshotStateMap<Int, Int> = mutableStateMapOf()

    /**
     * Missing ids read as 0, so callers never see null. Reading through the map still subscribes
     * to that key, so a later put recomposes.
     */
    fun buttonState(id: Int): Int = buttonStates[id] ?: 0

    /** Manual revision counter — 호출부가 증가시켜 재구성 트리거로 사용한다. */
    var revision by mutableIntStateOf(0)

    /** 추천 목록 자료. */
    val suggestions = FeedState()
}
