/*
 * Checks two rule sets of the download code without network or muxing. DownloadStore must rebuild
 * its list from a hand-written downloads.json, and Downloads.buildOptions must pick which stream
 * combinations to offer from fake format lists. The fake MediaFormat class F and the info()
 * builder supply only the fields buildOptions reads, and every other getter returns a fixed value.
 * setUp clears the store singleton before each test, so each instance() call reads the file
 * written just before it.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortevo.mediaserviceinterfaces.data.MediaFormat
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DownloadRulesTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        // DownloadStore.instance caches its object in a static field named instance. Nulling it
        // forces the next call to load downloads.json again instead of reusing another test's
        // list.
        DownloadStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test fun storeLoadRequeuesUnfinishedItemsAndSkipsBrokenEntries() {
        // Five entries cover the load rules: an interrupted DOWNLOADING entry with half-finished
        // part data, a PROCESSING entry, a COMPLETED entry with an output, an entry with no name
        // and an entry with an unknown kind.
        File(context.filesDir, "downloads.json").writeText("""[
            {"id":1,"videoId":"a","title":"A","kind":"VIDEO","status":"DOWNLOADING","name":"a.mp4",
             "parts":[{"url":"u","file":"f","mime":"video/mp4","total":10,"done":4}]},
            {"id":2,"videoId":"b","title":"B","kind":"AUDIO","status":"PROCESSING","name":"b.m4a","parts":[]},
            {"id":3,"videoId":"c","title":"C","kind":"VIDEO","status":"COMPLETED","name":"c.mp4","out":"content://m/3","size":99,"parts":[]},
            {"id":4,"videoId":"d","title":"D","kind":"VIDEO","status":"PAUSED","parts":[]},
            {"id":5,"videoId":"e","title":"E","kind":"GIF","status":"QUEUED","name":"e","parts":[]}
        ]""")
        val items = DownloadStore.instance(context).items
        // Item 4, which has no name, and item 5, whose kind is GIF, are skipped rather than
        // failing the whole load.
        assertEquals(listOf(1L, 2L, 3L), items.map { it.id })
        // Items that were mid-download or mid-processing come back QUEUED so they run again, while
        // COMPLETED stays as it is.
        assertEquals(listOf(DownloadStatus.QUEUED, DownloadStatus.QUEUED, DownloadStatus.COMPLETED), items.map { it.status })
        // Without a stored size, outputBytes is -1.
        assertEquals(listOf(-1L, -1L, 99L), items.map { it.outputBytes })
        assertNull(items[0].parts[0].itag)
        // Progress is done over total across the parts: 4 / 10 = 0.4.
        assertEquals(0.4f, items[0].progress)
    }

    @Test fun storeLoadOfAnUnreadableFileIsEmpty() {
        File(context.filesDir, "downloads.json").writeText("{not json")
        assertTrue(DownloadStore.instance(context).items.isEmpty())
    }

    @Test fun videoOptionsTakeTheBestAvcPerHeightWithTheBestMp4Audio() {
        // At 1080p, itag 299 (60 fps, 2.5 Mbps) must win over itag 137 (30 fps, 8 Mbps), so frame
        // rate ranks above bitrate here.
        val best1080 = F("video/mp4; codecs=\"avc1\"", "299", 1080, "60", "2500000", "500")
        val audio = F("audio/mp4", "140", bitrate = "130000", clen = "20")
        // The list adds a 1440p stream with no clen and a webm vp9 stream. It also adds audio that
        // is lower in bitrate, DRC-marked, webm, or missing a URL.
        val options = Downloads.buildOptions(info(listOf(
            F("video/mp4; codecs=\"avc1\"", "137", 1080, "30", "8000000", "900"), best1080,
            F("video/mp4; codecs=\"avc1\"", "400", 1440, "30", "9000000"),
            F("video/webm; codecs=\"vp9\"", "247", 720, "30", "3000000"),
            F("video/mp4; codecs=\"avc1\"", "136", 720, "30", "1500000", "300"),
            F("audio/mp4", "139", bitrate = "48000"), audio, F("audio/mp4", "141", bitrate = "128000"),
            F("audio/mp4", "drc", bitrate = "256000", drc = true), F("audio/webm", "251", bitrate = "160000"),
            F("audio/mp4", "nourl", bitrate = "320000", url = null),
        )))
        val video = options.filter { it.kind == DownloadKind.VIDEO }
        assertEquals(listOf("1080p", "720p"), video.map { it.label })
        // The 1080p option pairs 299 with 140, the highest-bitrate mp4 audio that is neither DRC
        // nor without a URL.
        assertEquals(listOf(best1080, audio), video[0].formats)
        // Size is the sum of the two clen values: 500 + 20 = 520.
        assertEquals(520L, video[0].sizeBytes)
        // mp4 first, then by bitrate; 128 and 130 kbps share a 16 kbps bucket
        assertEquals(listOf("m4a 130 kbps", "m4a 48 kbps", "opus 160 kbps"), options.filter { it.kind == DownloadKind.AUDIO }.map { it.label })
    }

    @Test fun withoutAudioStreamsMuxedFilesAndAacExtractionAreOffered() {
        // Only a video-only adaptive stream exists, so the offered video comes from the muxed url
        // formats.
        val small = F("video/mp4; codecs=\"avc1, mp4a\"", "18", 360, clen = "70")
        val options = Downloads.buildOptions(info(
            listOf(F("video/mp4; codecs=\"avc1\"", "136", 720)),
            listOf(F("video/mp4; codecs=\"avc1, mp4a\"", "22", 720, clen = "200"), small, F("video/webm", "43", 360)),
        ))
        // 720p and 360p come from the muxed mp4 files 22 and 18. The webm 43 and the adaptive 136
        // are not offered, and AAC extracts audio from a muxed file.
        assertEquals(listOf("720p", "360p", "AAC"), options.map { it.label })
        // AAC uses the smaller muxed mp4 (clen 70 rather than 200), and its size is unknown (-1)
        // because extraction yields only part of the file.
        assertEquals(listOf(-1L, true, listOf(small)), options[2].let { listOf(it.sizeBytes, it.extractAudio, it.formats) })
        // Six mp4 audio streams at 32 to 192 kbps fall in six different 16 kbps buckets, yet only
        // four options result.
        assertEquals(4, Downloads.buildOptions(info((1..6).map { F("audio/mp4", "a$it", bitrate = "${it * 32000}") })).size)
    }

    /**
     * A fixed MediaFormat. By default each stream has a local URL ending in its itag, and passing
     * url = null models a stream without a URL.
     */
    private class F(
        private val mime: String, private val itag: String, private val height: Int? = null, private val fps: String? = null,
        private val bitrate: String? = null, private val clen: String? = null, private val drc: Boolean = false,
        private val url: String? = "http://127.0.0.1/$itag",
    ) : MediaFormat {
        override fun getUrl() = url
        override fun getMimeType() = mime
        override fun getITag() = itag
        override fun getWidth(): Int? = null
        override fun getHeight() = height
        override fun getFps() = fps
        override fun getBitrate() = bitrate
        override fun getClen() = clen
        override fun getQualityLabel(): String? = null
        override fun getLanguage(): String? = null
        override fun isDrc() = drc
    }

    /**
     * A format info with the given adaptive and muxed lists and fixed metadata.
     */
    private fun info(adaptive: List<MediaFormat>, muxed: List<MediaFormat> = emptyList()) = object : MediaItemFormatInfo {
        override fun getVideoId() = "v"
        override fun getTitle() = "T"
        override fun getAuthor() = "A"
        override fun getChannelId() = "c"
        override fun getLengthMs() = 0L
        override fun isLive() = false
        override fun getAdaptiveFormats() = adaptive
        override fun getUrlFormats() = muxed
        override fun getSubtitleFormats() = emptyList<MediaFormat>()
    }
}
