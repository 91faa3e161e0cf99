/*
 * Runs download jobs end to end under Robolectric. Options are loaded for a stub catalog video and
 * an item is enqueued through Downloads, then start intents are handed to a real DownloadService.
 * The parts are fetched from the stub MediaServer's files and muxed into an output inserted
 * through FakeMediaStore. Work runs on background threads, so tests poll the shared DownloadStore
 * with waitFor while idling the main looper. download() registers the tracks the muxer reads
 * through ShadowMediaExtractor; without them the job ends FAILED at muxing. setUp clears the store
 * singleton, extractor tracks, Wi-Fi-only preference and network type before each test.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.downloads.DownloadOptionsSheet
import com.dortevo.smartyoutubetv2.mobile.ui.downloads.DownloadsScreen
import com.dortevo.smartyoutubetv2.mobile.ui.downloads.LocalPlayerActivity
import com.dortevo.youtubeapi.service.MediaServer
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.io.FileNotFoundException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The download jobs from the player's options to the played file, against the stubs' file server. */
@RunWith(AndroidJUnit4::class)
class DownloadsTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each access calls instance() again and sees the store created after setUp
     * cleared the old one.
     */
    private val store get() = DownloadStore.instance(app)
    /**
     * The stub server's media files sit in a media folder beside the catalog file named by the
     * supertube.catalog property. They are used to compare downloaded bytes with their source.
     */
    private val mediaDir = File(File(System.getProperty("supertube.catalog")!!).parentFile, "media")
    private val video = Video().apply {
        videoId = "zx-2ItvJs-W"; title = "Kayaking the Upper Gorge at Dawn"; cardImageUrl = MediaServer.url("red.png")
    }

    @Before fun setUp() {
        DownloadStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        MobilePrefs.instance(app).updateWifiOnlyDownloads(false)
        // Registers the fake provider under MediaStore's authority, so the output file inserted by
        // the service lands in the test's cache folder.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        ShadowMediaExtractor.reset()
        setNetwork(ConnectivityManager.TYPE_WIFI)
    }

    @Test fun optionsAreListedFromTheVideosFormats() {
        val (_, options) = options()
        // The catalog video yields two video heights and a single audio bitrate.
        assertEquals(listOf("720p", "360p", "m4a 128 kbps"), options.map { it.label })
        assertEquals(listOf(DownloadKind.VIDEO, DownloadKind.VIDEO, DownloadKind.AUDIO), options.map { it.kind })
        // A video option's size is its video part plus its audio part, here the lengths of
        // v360.mp4 and a128.m4a.
        assertEquals(media("v360.mp4").length() + media("a128.m4a").length(), options[1].sizeBytes)
    }

    @Test fun sheetEnqueuesTheChoiceAndADuplicateIsRefused() {
        val (info, options) = options()
        compose.setContent { DownloadOptionsSheet(options, { Downloads.download(app, video, info, it) }, {}) }
        compose.onNodeWithText("360p").performClick()
        compose.waitForIdle()
        val item = store.items.single()
        assertEquals(DownloadStatus.QUEUED, item.status)
        // The 360p option becomes two parts: video itag 134 first, then audio itag 140.
        assertEquals(listOf("134", "140"), item.parts.map { it.itag })
        assertEquals(app.getString(com.dortevo.smartyoutubetv2.mobile.R.string.mobile_download_queued), ShadowToast.getTextOfLatestToast())
        // The same option again must not add a second item; only the toast changes.
        Downloads.download(app, video, info, options[1])
        assertEquals(1, store.items.size)
        assertEquals(app.getString(com.dortevo.smartyoutubetv2.mobile.R.string.mobile_download_already), ShadowToast.getTextOfLatestToast())
    }

    @Test fun downloadsBothPartsAndMuxesThemIntoOneFile() {
        val done = download()
        // The muxed output is as long as the two source files together.
        assertEquals(done.parts.sumOf { media(it).length() }, done.outputBytes)
        assertEquals(done.outputBytes, app.contentResolver.openInputStream(Uri.parse(done.outputUri))!!.use { it.readBytes().size }.toLong())
        assertTrue(store.fileExists(done))
        // The temp file of a part is deleted once the output is written.
        assertFalse(temp(done.parts[0]).exists())
    }

    @Test fun resumeContinuesFromTheBytesOnDiskAndAnUnreadableStreamFails() {
        val item = enqueue()
        // Pausing before the service first runs leaves the item PAUSED with no bytes fetched.
        Downloads.pause(app, item)
        runService()
        assertEquals(DownloadStatus.PAUSED, store.get(item.id)!!.status)
        val part = temp(item.parts[0])
        assertFalse(part.exists())
        // The bytes written here are zeros. A correct resume keeps them and appends the rest,
        // which the final three assertions check byte for byte.
        part.writeBytes(ByteArray(1000)) // what the paused transfer left on disk
        Downloads.resume(app, store.get(item.id)!!)
        runService()
        // No track is registered for the extractor here, so the muxer can't read the parts.
        waitFor { store.get(item.id)!!.status == DownloadStatus.FAILED }
        // The error names the temp file of the video part, the first one the muxer opens.
        assertEquals("No video track in ${part.name}", store.get(item.id)!!.error)
        val source = media(item.parts[0]).readBytes()
        val bytes = part.readBytes()
        assertEquals(source.size, bytes.size)
        // A Range request from byte 1000 means the first 1000 bytes are not rewritten.
        assertArrayEquals(ByteArray(1000), bytes.copyOf(1000))
        assertArrayEquals(source.copyOfRange(1000, source.size), bytes.copyOfRange(1000, bytes.size))
    }

    @Test fun aServerIgnoringTheRangeSendsThePartAgainFromTheStart() {
        val item = enqueue()
        Downloads.pause(app, item)
        runService()
        val source = media(item.parts[0])
        // Answers every request with 200 and the whole file, whatever its Range header asks.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(200, source.length()); ex.responseBody.use { source.inputStream().copyTo(it) } }
            start()
        }
        try {
            // Points part 0 at the local server while keeping the source's file name.
            store.update(item.id) { it.copy(parts = it.parts.replaceAt(0) { p -> p.copy(url = "http://127.0.0.1:${server.address.port}/${source.name}") }) }
            // Since the range answer is 200 rather than 206, these 1000 zeros must be overwritten,
            // not appended to.
            temp(item.parts[0]).writeBytes(ByteArray(1000))
            Downloads.resume(app, store.get(item.id)!!)
            runService()
            // No extractor tracks are registered here, so the job still ends FAILED at muxing;
            // only the part's bytes are checked.
            waitFor { store.get(item.id)!!.status == DownloadStatus.FAILED }
            // The file must equal the source exactly, with no leftover prefix and no doubled
            // length.
            assertArrayEquals(source.readBytes(), temp(item.parts[0]).readBytes())
        } finally {
            server.stop(0)
        }
    }

    @Test fun aPausedJobUnwindingAfterTheResumeLeavesTheNewJobsSlot() {
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        @Suppress("UNCHECKED_CAST")
        val running = DownloadService::class.java.getDeclaredField("running").apply { isAccessible = true }.get(service) as MutableMap<Long, Job>
        val resumed = Job()
        // Stands for the job a resume put in place for item 7.
        running[7L] = resumed
        // The cancelled job of item 7 ends only now, after the resume gave the item a new job.
        val old = CoroutineScope(Dispatchers.IO).launch { service.run(7L) }
        waitFor { old.isCompleted }
        // When the earlier run of item 7 finishes, it must leave a slot that now belongs to
        // another job untouched.
        assertSame(resumed, running[7L])
    }

    @Test fun retryReplacesTheEntryOnlyOnceTheFormatsLoad() {
        // A finished entry whose video is not in the stub catalog, so loading its formats fails.
        val gone = DownloadItem(id = 1L, videoId = "not-in-catalog", title = "Gone", author = null, thumbnail = null,
            kind = DownloadKind.VIDEO, status = DownloadStatus.COMPLETED, parts = emptyList(), outputName = "Gone.mp4")
        store.add(gone)
        Downloads.retry(app, gone)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(com.dortevo.smartyoutubetv2.mobile.R.string.mobile_download_unavailable) }
        // The failed retry leaves the original entry in place.
        assertEquals(listOf(1L), store.items.map { it.id })
        val done = download()
        Downloads.retry(app, done)
        // A retry whose formats load replaces the old entry, so the old id disappears.
        waitFor { store.items.none { it.id == done.id } }
        // The fresh entry goes first, ahead of the older "Gone" entry.
        assertEquals(listOf(video.videoId, gone.videoId), store.items.map { it.videoId })
        assertEquals(DownloadStatus.QUEUED, store.items[0].status)
    }

    @Test fun aForbiddenUrlIsRefreshedOnce() {
        val item = enqueue()
        val expired = MediaServer.url("expired.mp4")
        // The stub server answers the next request for this URL with 403.
        MediaServer.failNextWith(expired, 403)
        store.update(item.id) { it.copy(parts = it.parts.replaceAt(0) { p -> p.copy(url = expired) }) }
        val done = download(item)
        // After the 403 the part's URL is loaded again, which matches the URL the item was
        // enqueued with, and the download completes.
        assertEquals(item.parts[0].url, done.parts[0].url)
    }

    @Test fun wifiOnlyWaitsWithoutWifi() {
        MobilePrefs.instance(app).updateWifiOnlyDownloads(true)
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        val item = enqueue()
        runService()
        // Gives the service time to act, which it must not do while on mobile data.
        repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(DownloadStatus.QUEUED, store.get(item.id)!!.status)
        assertFalse(temp(item.parts[0]).exists())
        // The latest notification tells why the job is waiting.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("Waiting for Wi-Fi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test fun removeAndDeleteRemovesTheFile() {
        val done = download()
        Downloads.remove(app, done, deleteFile = true)
        assertNull(store.get(done.id))
        // With deleteFile = true the MediaStore row is deleted too, so fileExists is false.
        assertFalse(store.fileExists(done))
    }

    @Test fun aFinishedItemOpensInTheLocalPlayer() {
        val done = download()
        compose.setContent { DownloadsScreen() }
        // The screen checks each output on its own, so the test waits until no item is shown as
        // File missing before clicking.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("File missing").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(done.title).performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(LocalPlayerActivity::class.java.name, intent.component!!.className)
        // The player is started with the output's content URI as its data.
        assertEquals(done.outputUri, intent.data.toString())
        val player = Robolectric.buildActivity(LocalPlayerActivity::class.java, intent).setup().get()
        assertEquals(done.title, player.title)
    }

    private fun options(): Pair<MediaItemFormatInfo, List<Downloads.Option>> {
        var result: Pair<MediaItemFormatInfo, List<Downloads.Option>>? = null
        // The callback fires asynchronously, so result is polled until it is set.
        Downloads.loadOptions(app, video) { info, options -> result = info to options }
        waitFor { result != null }
        return result!!
    }

    private fun enqueue(): DownloadItem {
        val (info, options) = options()
        // Enqueues the 360p option, the one with two parts.
        Downloads.download(app, video, info, options.first { it.label == "360p" })
        return store.items.first()
    }

    /** Runs an enqueued item with the tracks a device's extractor would find in its two parts. */
    private fun download(item: DownloadItem = enqueue()): DownloadItem {
        // Index matches part order: part 0 is the video (avc, 640x360) and part 1 the AAC stereo
        // audio. The tracks are keyed by each part's temp file path.
        val formats = listOf(
            android.media.MediaFormat.createVideoFormat("video/avc", 640, 360),
            android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2),
        )
        item.parts.forEachIndexed { i, p ->
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(temp(p).path), formats[i], media(p).readBytes())
        }
        runService()
        waitFor { store.get(item.id)!!.status.let { it == DownloadStatus.COMPLETED || it == DownloadStatus.FAILED } }
        // The item's error is the failure message, so a FAILED run shows why.
        return store.get(item.id)!!.also { assertEquals(it.error, DownloadStatus.COMPLETED, it.status) }
    }

    /** Hands the start commands the app sent to a service instance, as the system would. */
    private fun runService() {
        val service = Robolectric.buildService(DownloadService::class.java).create()
        // Drains every start intent queued so far and passes each one to the same service, with
        // start ids counting from 1.
        generateSequence { shadowOf(app).nextStartedService }.forEachIndexed { i, intent -> service.withIntent(intent).startCommand(0, i + 1) }
        // Runs what the service posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 15 seconds. Each 10 ms poll idles the main looper, so callbacks posted
        // from background work can run.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun setNetwork(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    private fun media(name: String) = File(mediaDir, name)
    /**
     * A part's source file is the last path segment of its URL.
     */
    private fun media(part: DownloadPart) = media(part.url.substringAfterLast('/'))
    private fun temp(part: DownloadPart) = File(DownloadStore.tempDir(app), part.tempFile)
}

/** MediaStore stand-in: each inserted row is a file in the cache folder. */
class FakeMediaStore : ContentProvider() {
    private val rows = HashMap<Long, File>()
    private var lastId = 0L

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids start at 1 and never repeat within one provider instance.
        val id = ++lastId
        // Only the row's file is recorded at insert. The file is created on the first write open,
        // which is why "r" below needs it to exist.
        rows[id] = File(context!!.cacheDir, "media_${id}_" + values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        return ContentUris.withAppendedId(uri, id)
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // An unknown id, or a read of a row whose file was never written, throws
        // FileNotFoundException. Write modes may create the file.
        val file = rows[ContentUris.parseId(uri)]?.takeIf { mode != "r" || it.exists() } ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
    /**
     * Reports 1 only when the row existed and its file was deleted.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (rows.remove(ContentUris.parseId(uri))?.delete() == true) 1 else 0
    /**
     * Stores nothing; it only confirms that the row is known.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = if (ContentUris.parseId(uri) in rows) 1 else 0
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
}
