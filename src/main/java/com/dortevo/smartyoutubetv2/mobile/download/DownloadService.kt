/*
 * Runs queued downloads in a foreground service. Each part of an item is fetched in ranged HTTP
 * chunks into a temp file, and the parts are then muxed or published as the final output. Start
 * commands, unmetered-network changes and finished jobs all call schedule. Schedule launches up to
 * two run coroutines and tracks them in running. Each run downloads every part in turn, then calls
 * finish, and always reschedules when it exits. Item state lives in the shared store, where status
 * moves from QUEUED through DOWNLOADING and PROCESSING to COMPLETED, or to PAUSED, FAILED or back
 * to QUEUED. Scheduling and store reads run on the main dispatcher, while bytes are transferred on
 * IO.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.splash.SplashActivity
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadService : Service() {
    internal lateinit var store: DownloadStore
    /**
     * SupervisorJob keeps one failing download from cancelling its siblings or the scope;
     * onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Maps an item id to its job. Its size caps parallel downloads, and its keys stop schedule
     * from launching the same item twice.
     */
    private val running = ConcurrentHashMap<Long, Job>()
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreate() {
        super.onCreate()
        store = DownloadStore.instance(this)
        createChannel()
        // Schedules only when the network reports unmetered, so items held back for Wi-Fi resume
        // on their own.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                    scope.launch { schedule() }
                }
            }
        }
        // A failed registration is swallowed; scheduling then happens only on start commands and
        // finished jobs.
        runCatching {
            getSystemService(ConnectivityManager::class.java)!!.registerDefaultNetworkCallback(callback)
        }
        networkCallback = callback
    }

    /**
     * Every command promotes the service to the foreground first, because both start helpers use
     * startForegroundService.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = buildNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // The job is cancelled before the item is marked PAUSED. The cancelled run catches
        // CancellationException without writing a status, so PAUSED stays, and the freed slot can
        // go to another queued item.
        if (intent?.action == ACTION_PAUSE) {
            // A missing extra yields -1.
            val id = intent.getLongExtra(EXTRA_ID, -1L)
            running.remove(id)?.cancel()
            store.update(id) { it.copy(status = DownloadStatus.PAUSED) }
        }
        scope.launch { schedule() }
        return START_STICKY
    }

    /**
     * The block has no suspension points and runs on the main thread, so concurrent callers cannot
     * interleave while they pick candidates and fill slots.
     */
    internal suspend fun schedule() = withContext(Dispatchers.Main) {
        // With Wi-Fi-only on and a metered network, nothing starts; the service stays in the
        // foreground and shows the waiting text.
        if (mustWaitForWifi()) {
            updateNotification()
            return@withContext
        }
        // Ordered by id. With items 3, 5 and 7 queued and nothing running, 3 and 5 start; 7 waits
        // until a finally block reschedules.
        val candidates = store.items
            .filter { it.status == DownloadStatus.QUEUED && it.id !in running.keys }
            .sortedBy { it.id }
        for (item in candidates) {
            if (running.size >= MAX_PARALLEL) break
            running[item.id] = scope.launch { run(item.id) }
        }
        // The service stops only when nothing is running and nothing is queued.
        if (running.isEmpty()) {
            if (store.items.any { it.status == DownloadStatus.QUEUED }) {
                updateNotification()
            } else {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        } else {
            updateNotification()
        }
    }

    internal suspend fun run(id: Long) {
        try {
            store.update(id) { it.copy(status = DownloadStatus.DOWNLOADING) }
            // If the item has been removed, run returns here; the finally block still frees the
            // slot and reschedules.
            val item = withContext(Dispatchers.Main) { store.get(id) } ?: return
            // Parts download one after another, in list order.
            for (index in item.parts.indices) downloadPart(id, index)
            val fetched = withContext(Dispatchers.Main) { store.get(id) } ?: return
            // A pause or other status change makes downloadPart return without throwing, so only
            // an item still DOWNLOADING moves on to finishing.
            if (fetched.status != DownloadStatus.DOWNLOADING) return
            store.update(id) { it.copy(status = DownloadStatus.PROCESSING) }
            val (path, size) = finish(fetched)
            store.update(id) { it.copy(status = DownloadStatus.COMPLETED, outputUri = path, outputBytes = size) }
            // Temp files are deleted only after completion is recorded. After a pause or failure
            // they remain, so a later run resumes from their length.
            fetched.parts.forEach { File(DownloadStore.tempDir(this), it.tempFile).delete() }
        } catch (_: WaitForWifi) {
            // back to the queue until an unmetered network is available
            store.update(id) { it.copy(status = DownloadStatus.QUEUED) }
        } catch (_: CancellationException) {
            // job cancelled; nothing to record
        } catch (e: Exception) {
            // Other errors, including the HTTP errors raised by error(), mark the item FAILED with
            // the message.
            store.update(id) { it.copy(status = DownloadStatus.FAILED, error = e.message) }
        } finally {
            // Runs on every exit path, so the queue advances after success, failure, pause or a
            // Wi-Fi wait. Only this job's own entry goes: a paused job that unwinds after a resume
            // leaves the new job's entry.
            running.remove(id, coroutineContext.job)
            scope.launch { schedule() }
        }
    }

    /**
     * Loops over chunked requests until the part is complete, the item leaves DOWNLOADING, or the
     * coroutine is cancelled. A metered network with Wi-Fi-only set throws WaitForWifi, which run
     * turns back into QUEUED.
     */
    private suspend fun downloadPart(id: Long, index: Int) {
        // Persists across loop passes, so an expired URL is refreshed at most once per call; a
        // second 403 or 410 fails the item.
        var freshUrlTried = false
        while (coroutineContext.isActive) {
            val item = withContext(Dispatchers.Main) { store.get(id) } ?: return
            if (item.status != DownloadStatus.DOWNLOADING) return
            if (mustWaitForWifi()) throw WaitForWifi()
            val part = item.parts[index]
            // A part with a known size that is already fully downloaded is skipped.
            if (part.totalBytes > 0 && part.downloadedBytes >= part.totalBytes) return

            val output = File(DownloadStore.tempDir(this), part.tempFile)
            // The resume offset is the file length rather than the stored count, because stored
            // progress is written at most every 500 ms.
            var downloaded = if (output.exists()) output.length() else 0L
            // The range end is inclusive. For example, offset 0 with a 20 MiB total gives
            // 0-8388607, while offset 16 MiB is clipped to total-1 = 20971519.
            val requestedEnd = if (part.totalBytes > 0) min(downloaded + CHUNK - 1, part.totalBytes - 1) else downloaded + CHUNK - 1
            val connection = URL(part.url).openConnection() as HttpURLConnection
            connection.setRequestProperty("User-Agent", Downloads.USER_AGENT)
            connection.setRequestProperty("Range", "bytes=$downloaded-$requestedEnd")
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            val code = connection.responseCode
            if (code == HttpURLConnection.HTTP_FORBIDDEN ||
                code == HttpURLConnection.HTTP_GONE) {
                // the stream URL expired; fetch a fresh one once
                connection.disconnect()
                if (freshUrlTried) error("HTTP $code")
                freshUrlTried = true
                refreshUrl(id, index, part)
                continue
            }
            // 416 means the offset is past the end, so the current length is recorded as both the
            // downloaded count and the total.
            if (code == 416) {
                // nothing left in the requested range: the part is complete
                connection.disconnect()
                store.update(id) { current ->
                    current.copy(parts = current.parts.mapIndexed { i, p ->
                        if (i == index) p.copy(downloadedBytes = downloaded, totalBytes = downloaded) else p
                    })
                }
                return
            }
            if (code !in 200..299) {
                connection.disconnect()
                error("HTTP $code")
            }
            // A 200 ignores the range and carries the whole part, so it is written from the start.
            val whole = code == HttpURLConnection.HTTP_OK
            if (whole) downloaded = 0L
            // Falls back to the figure after '/' in Content-Range: "bytes 0-8388607/20971520"
            // gives 20971520, and a "*" or missing header gives -1.
            val total = if (part.totalBytes > 0) part.totalBytes else {
                connection.getHeaderField("Content-Range")?.substringAfter('/')?.toLongOrNull() ?: -1L
            }
            var lastWrite = 0L
            // Seeking to the offset appends a 206 chunk after the bytes already on disk.
            RandomAccessFile(output, "rw").use { file ->
                file.seek(downloaded)
                connection.inputStream.use { input ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        // Checked on each buffer, so a pause stops the transfer within one read.
                        coroutineContext.ensureActive()
                        val count = input.read(buffer)
                        if (count == -1) break
                        file.write(buffer, 0, count)
                        downloaded += count
                        val now = System.currentTimeMillis()
                        // Progress and the notification update at most every 500 ms. Because
                        // lastWrite starts at 0, the first buffer always triggers an update.
                        if (now - lastWrite > 500) {
                            lastWrite = now
                            val written = downloaded
                            store.update(id, false) { current ->
                                current.copy(parts = current.parts.mapIndexed { i, p ->
                                    if (i == index) p.copy(downloadedBytes = written, totalBytes = total) else p
                                })
                            }
                            withContext(Dispatchers.Main) { updateNotification() }
                        }
                    }
                }
            }
            connection.disconnect()
            // a whole part is done; with an unknown size, a short chunk means the end of the stream
            val done = whole || total > 0 && downloaded >= total || total <= 0 && downloaded < requestedEnd
            store.update(id) { current ->
                current.copy(parts = current.parts.mapIndexed { i, p ->
                    if (i == index) {
                        // When the size was unknown and the stream has ended, the final length
                        // becomes the total, so the completion check at the top of the loop holds
                        // next time.
                        p.copy(downloadedBytes = downloaded, totalBytes = if (done && total <= 0) downloaded else total)
                    } else p
                })
            }
            if (done) return
            // Suspends briefly between chunks; delay also observes cancellation.
            delay(1)
        }
    }

    /**
     * Fetches fresh format info for the item's video and takes the URL of the format with the same
     * itag. blockingFirst blocks the current IO thread until the first result arrives.
     */
    private suspend fun refreshUrl(id: Long, index: Int, part: DownloadPart) {
        val item = withContext(Dispatchers.Main) { store.get(id) } ?: return
        val info = YouTubeServiceManager.instance().getMediaItemService()
            .getFormatInfoObserve(item.videoId).blockingFirst()
        val replacement = (info.adaptiveFormats.orEmpty() + info.urlFormats.orEmpty())
            .firstOrNull { it.iTag == part.itag && !it.url.isNullOrEmpty() }
            ?: error("Format not available anymore")
        store.update(id) { current ->
            current.copy(parts = current.parts.mapIndexed { i, p ->
                if (i == index) p.copy(url = replacement.url) else p
            })
        }
    }

    /**
     * A video with two parts is muxed. An audio item whose stream has a video MIME type gets its
     * audio extracted. Anything else publishes the first part as is. Intermediate files in
     * cacheDir are deleted in finally blocks even if publishing throws. Returns the published URI
     * string and its byte size.
     */
    private fun finish(item: DownloadItem): Pair<String, Long> {
        val files = item.parts.map { File(DownloadStore.tempDir(this), it.tempFile) }
        if (item.kind == DownloadKind.VIDEO && files.size == 2) {
            val muxed = File(cacheDir, "mux_${item.id}.mp4")
            try {
                Muxer.mux(files[0], files[1], muxed)
                val uri = Muxer.publish(this, muxed, item.outputName, item.kind)
                return uri.toString() to muxed.length()
            } finally {
                muxed.delete()
            }
        }
        if (item.kind == DownloadKind.AUDIO &&
            item.parts[0].mimeType?.startsWith("video/") == true) {
            val audio = File(cacheDir, "audio_${item.id}.m4a")
            try {
                Muxer.extractAudio(files[0], audio)
                val uri = Muxer.publish(this, audio, item.outputName, item.kind)
                return uri.toString() to audio.length()
            } finally {
                audio.delete()
            }
        }
        val uri = Muxer.publish(this, files[0], item.outputName, item.kind)
        return uri.toString() to files[0].length()
    }

    private fun mustWaitForWifi(): Boolean {
        // Returns true only when Wi-Fi-only downloads are enabled and the active network is
        // metered.
        if (!MobilePrefs.instance(this).wifiOnlyDownloads) return false
        return getSystemService(ConnectivityManager::class.java)!!.isActiveNetworkMetered
    }

    private fun createChannel() {
        val channel = NotificationChannel(CHANNEL_ID, getString(R.string.mobile_downloads),
            NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }

    /**
     * Sums the active items' byte counts into one percentage: 30 of 120 MB shows 25. A total of
     * zero or less shows an indeterminate bar.
     */
    private fun buildNotification(): Notification {
        val active = store.items.filter {
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.PROCESSING
        }
        val total = active.sumOf { it.totalBytes }
        val downloaded = active.sumOf { it.downloadedBytes }
        val pending = Intent(this, SplashActivity::class.java)
            .putExtra(EXTRA_OPEN_DOWNLOADS, true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The immutable flag is required on recent Android versions; UPDATE_CURRENT replaces the
        // extras of an existing pending intent.
        val open = PendingIntent.getActivity(this, 0, pending,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val title = active.firstOrNull()?.title ?: getString(R.string.mobile_downloads)
        val text = if (mustWaitForWifi())
            getString(R.string.mobile_download_status_waiting_wifi)
        else resources.getQuantityString(R.plurals.mobile_active_downloads, active.size, active.size)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(text)
            .setProgress(100, if (total > 0) (downloaded * 100 / total).toInt() else 0, total <= 0)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(open)
            .build()
    }

    internal fun updateNotification() {
        getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, buildNotification())
    }

    override fun onDestroy() {
        networkCallback?.let {
            runCatching { getSystemService(ConnectivityManager::class.java)!!.unregisterNetworkCallback(it) }
        }
        // Cancelling the scope cancels every running download job.
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val EXTRA_OPEN_DOWNLOADS = "open_downloads"
        private const val CHANNEL_ID = "downloads"
        private const val NOTIFICATION_ID = 4242
        private const val MAX_PARALLEL = 2
        /**
         * 8 MiB requested per ranged HTTP request.
         */
        private const val CHUNK = 8L * 1024 * 1024
        private const val ACTION_PAUSE = "pause"
        private const val EXTRA_ID = "id"

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, DownloadService::class.java))
        }

        /**
         * Delivered as a start command, so onStartCommand handles the pause and then reschedules.
         */
        fun pause(context: Context, id: Long) {
            ContextCompat.startForegroundService(context, Intent(context, DownloadService::class.java)
                .setAction(ACTION_PAUSE).putExtra(EXTRA_ID, id))
        }
    }
}
