/*
 * Turns a video's format info into download choices and queues the chosen one as a DownloadItem in
 * DownloadStore, then starts DownloadService. loadOptions fetches format info asynchronously
 * through RxHelper and passes it to buildOptions. A pick then goes through download, which rejects
 * an active duplicate, and on to queue, which builds the item's parts and file names. pause,
 * resume and remove change the stored entry and signal the service, while retry rebuilds a Video
 * and goes back through the whole load path.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dortevo.mediaserviceinterfaces.data.MediaFormat
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.sharedutils.rx.OnResult
import com.dortevo.sharedutils.rx.RxHelper
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.youtubeapi.service.YouTubeServiceManager

/**
 * Lists selectable download qualities from a video's format info and enqueues the chosen one.
 */
object Downloads {
    const val USER_AGENT = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36"

    /**
     * One selectable choice: formats lists the streams to fetch, with a two-element list always
     * being video then audio, sizeBytes is -1 when unknown, and extractAudio marks audio taken
     * from a muxed mp4.
     */
    class Option(
        val kind: DownloadKind,
        val label: String,
        val sizeBytes: Long,
        val formats: List<MediaFormat>, // parts to fetch
        val extractAudio: Boolean = false
    )

    /** Loads format info and delivers selectable options; reports unavailability on error or when there are none. */
    fun loadOptions(context: Context, video: Video, onResult: (MediaItemFormatInfo, List<Option>) -> Unit) {
        /**
         * Without a videoId no request is made, onResult is never called and no message is shown.
         */
        val videoId = video.videoId ?: return
        val appCtx = context.applicationContext
        RxHelper.execute(
            YouTubeServiceManager.instance().mediaItemService.getFormatInfoObserve(videoId),
            OnResult<MediaItemFormatInfo> { info ->
                val options = buildOptions(info)
                // An empty option list is reported exactly like a failed request.
                if (options.isEmpty()) unavailable(appCtx) else onResult(info, options)
            },
            { unavailable(appCtx) }
        )
    }

    /** Enqueues a pick from the options sheet. */
    fun download(context: Context, video: Video, info: MediaItemFormatInfo, option: Option) {
        // This only asks when context is an Activity on Android 13 or later, and queueing
        // continues whatever the answer.
        requestNotificationPermission(context)
        val appCtx = context.applicationContext
        val store = DownloadStore.instance(appCtx)
        // The match is on videoId and kind only, so while one video download is active, another
        // video quality of the same video is refused; inactive entries never block.
        if (store.items.any { it.videoId == video.videoId && it.kind == option.kind && it.isActive }) {
            MessageHelpers.showMessage(appCtx, appCtx.getString(R.string.mobile_download_already))
            return
        }
        queue(appCtx, video, info, option)
    }

    /** Convenience for menus: picks the best option of the given kind and enqueues it. */
    @JvmOverloads
    fun download(context: Context, video: Video, kind: DownloadKind, beforeQueue: () -> Unit = {}) {
        MessageHelpers.showMessage(context, context.getString(R.string.mobile_download_preparing))
        // The first option of the kind is the best one, because buildOptions orders video by
        // height descending and audio with mp4 first, then by bitrate.
        loadOptions(context, video) { info, options ->
            val option = options.firstOrNull { it.kind == kind }
            if (option != null) {
                // beforeQueue runs only once an option exists, and before the duplicate check in
                // the other download overload.
                beforeQueue()
                download(context, video, info, option)
            } else {
                unavailable(context)
            }
        }
    }

    internal fun buildOptions(info: MediaItemFormatInfo): List<Option> {
        // Formats without a url are dropped before any selection, so they can never become parts.
        val adaptive = info.adaptiveFormats?.filter { !it.url.isNullOrEmpty() } ?: emptyList()
        val muxed = info.urlFormats?.filter { it.mimeType?.startsWith("video/mp4") == true && !it.url.isNullOrEmpty() } ?: emptyList()

        // The highest-bitrate non-DRC mp4 audio track is paired with every adaptive video option;
        // an unparsable bitrate counts as 0.
        val bestAudio = adaptive
            .filter { it.mimeType?.startsWith("audio/mp4") == true && !it.isDrc }
            .maxByOrNull { it.bitrate?.toLongOrNull() ?: 0L }

        val options = ArrayList<Option>()

        // Video: pick the best AVC video-only per height up to 1080p,
        // ranked by fps first, then bitrate.
        val videoOnly = adaptive.filter {
            it.mimeType?.startsWith("video/mp4") == true &&
                it.mimeType?.contains("avc1") == true &&
                (it.height ?: 0) in 1..1080
        }
        val perHeight = videoOnly.groupBy { it.height }
            .mapNotNull { (_, group) -> group.maxByOrNull { score(it) } }
            .sortedByDescending { it.height ?: 0 }

        // Adaptive video needs both a video stream and bestAudio; if either is missing, all video
        // options come from muxed formats instead.
        if (perHeight.isNotEmpty() && bestAudio != null) {
            for (video in perHeight) {
                val label = video.qualityLabel ?: "${video.height}p"
                // The size is the sum of the two parts' clen values.
                val size = size(video) + size(bestAudio)
                options.add(Option(DownloadKind.VIDEO, label, size, listOf(video, bestAudio)))
            }
        } else {
            // Fallback: single muxed mp4 per height.
            for (format in muxed.groupBy { it.height }.values.map { it.first() }.sortedByDescending { it.height ?: 0 }) {
                // In the muxed fallback, the first format seen for each height is kept, with the
                // tallest height first.
                val label = format.qualityLabel ?: "${format.height}p"
                options.add(Option(DownloadKind.VIDEO, label, size(format), listOf(format)))
            }
        }

        // Audio: up to 4 distinct non-DRC tracks, mp4 first, then by bitrate; AAC fallback from muxed.
        val audios = adaptive.filter { it.mimeType?.startsWith("audio/") == true && !it.isDrc }
            .sortedWith(compareByDescending<MediaFormat> { it.mimeType?.contains("mp4") == true }
                .thenByDescending { it.bitrate?.toLongOrNull() ?: 0L })
        // The key is the mime type before ";" plus the bitrate in 16 kbps buckets, so audio/mp4 at
        // 128000 and at 130000 both give bucket 8, and only the first, higher one survives the
        // sort; at most 4 are kept.
        val distinctAudio = audios.distinctBy { it.mimeType?.substringBefore(";").orEmpty() + (it.bitrate?.toLongOrNull() ?: 0L) / 16000 }.take(4)
        if (distinctAudio.isNotEmpty()) {
            for (audio in distinctAudio) {
                val ext = if (audio.mimeType?.contains("webm") == true) "opus" else "m4a"
                // A bitrate of 131072 gives "131 kbps"; with no bitrate the label trims down to
                // just the extension.
                val kbps = audio.bitrate?.toLongOrNull()?.let { "${it / 1000} kbps" }.orEmpty()
                options.add(Option(DownloadKind.AUDIO, "$ext $kbps".trim(), size(audio), listOf(audio)))
            }
        } else {
            // No DASH audio: derive AAC from the smallest muxed mp4, flagged for audio extraction.
            val base = muxed.minByOrNull { it.height ?: 0 }
            if (base != null) {
                // The size stays -1 because only the audio of the lowest-height muxed file is
                // wanted.
                options.add(Option(DownloadKind.AUDIO, "AAC", -1, listOf(base), extractAudio = true))
            }
        }
        return options
    }

    /**
     * fps dominates the bitrate: 60 fps at 2,000,000 scores 60,002,000, which beats 30 fps at
     * 4,000,000 with 30,004,000.
     */
    private fun score(format: MediaFormat): Long = (format.fps?.toIntOrNull() ?: 0) * 1_000_000 + (format.bitrate?.toLongOrNull() ?: 0L) / 1000

    /**
     * Returns -1 when clen is absent or not a number.
     */
    private fun size(format: MediaFormat): Long = format.clen?.toLongOrNull() ?: -1L

    fun pause(context: Context, item: DownloadItem) {
        // The store is marked PAUSED before the service is told to pause this id.
        DownloadStore.instance(context).update(item.id) { it.copy(status = DownloadStatus.PAUSED) }
        DownloadService.pause(context, item.id)
    }

    fun resume(context: Context, item: DownloadItem) {
        // The error is cleared and the status returns to QUEUED, then the service is started.
        DownloadStore.instance(context).update(item.id) { it.copy(status = DownloadStatus.QUEUED, error = null) }
        DownloadService.start(context)
    }

    fun remove(context: Context, item: DownloadItem, deleteFile: Boolean) {
        val store = DownloadStore.instance(context)
        // Only an active item needs the service to stop its transfer before the entry goes.
        if (item.isActive) DownloadService.pause(context, item.id)
        if (deleteFile) store.deleteFile(item)
        store.remove(item.id)
    }

    fun retry(context: Context, item: DownloadItem) {
        val store = DownloadStore.instance(context)
        // Rebuild a minimal Video so the formats are resolved again.
        val video = Video().apply {
            videoId = item.videoId
            title = item.title
            author = item.author
            cardImageUrl = item.thumbnail
        }
        // The old entry is removed only once an option has loaded, so a failed load keeps it
        // listed. It still goes before the active-duplicate check in download, which so can never
        // match it.
        download(context, video, item.kind) { store.remove(item.id) }
    }

    private fun queue(context: Context, video: Video, info: MediaItemFormatInfo, option: Option) {
        // The title falls back down to the videoId and then "", and sanitize turns an empty name
        // into "video".
        val title = video.titleFull ?: video.title ?: info.title ?: video.videoId ?: ""
        // The timestamp is both the item id and part of every temp file name.
        val id = System.currentTimeMillis()
        val base = "${video.videoId}_$id"
        // Video is always mp4; webm audio stays webm unless it is extracted, and everything else
        // is m4a.
        val ext = when {
            option.kind == DownloadKind.VIDEO -> "mp4"
            option.formats[0].mimeType?.contains("webm") == true && !option.extractAudio -> "webm"
            else -> "m4a"
        }
        val parts = option.formats.mapIndexed { i, format ->
            val name = when {
                // A two-format option is the video-then-audio pair from buildOptions, giving names
                // such as "<videoId>_<id>_video.mp4" and "<videoId>_<id>_audio.m4a".
                option.formats.size == 2 -> if (i == 0) "video.mp4" else "audio.m4a"
                // A muxed video or an extraction source is saved whole as full.mp4.
                option.extractAudio || option.kind == DownloadKind.VIDEO -> "full.mp4"
                else -> "audio.$ext"
            }
            format.toPart("${base}_$name")
        }
        DownloadStore.instance(context).add(
            DownloadItem(
                id = id,
                videoId = video.videoId,
                title = title,
                author = video.author ?: info.author,
                thumbnail = video.cardImageUrl ?: thumbnailOf(video.videoId),
                kind = option.kind,
                status = DownloadStatus.QUEUED,
                parts = parts,
                outputName = "${sanitize(title)}.$ext",
                quality = option.label
            )
        )
        // The item is stored before the service starts.
        DownloadService.start(context)
        MessageHelpers.showMessage(context, context.getString(R.string.mobile_download_queued))
    }

    fun thumbnailOf(videoId: String): String =
        "https://i.ytimg.com/vi/$videoId/hqdefault.jpg"

    private fun unavailable(context: Context) {
        MessageHelpers.showMessage(context, context.getString(R.string.mobile_download_unavailable))
    }

    /**
     * Each part starts with 0 bytes downloaded, and totalBytes is -1 when clen is unknown.
     */
    private fun MediaFormat.toPart(file: String) = DownloadPart(
        itag = iTag,
        url = url,
        tempFile = file,
        mimeType = mimeType,
        totalBytes = clen?.toLongOrNull() ?: -1L,
        downloadedBytes = 0L
    )

    /**
     * Path separators, reserved characters and control characters become "_", so "A/B: C" gives
     * "A_B_ C", and the result is trimmed and cut to 120 characters.
     */
    private fun sanitize(name: String): String =
        name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim().take(120).ifEmpty { "video" }

    private fun requestNotificationPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context is Activity &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request code is 0 and no result is handled here.
            ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }
}
