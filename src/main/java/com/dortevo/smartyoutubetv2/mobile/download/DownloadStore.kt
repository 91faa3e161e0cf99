/*
 * Holds the download list in memory as Compose snapshot state and mirrors it, whole, to a JSON
 * file in internal storage. The single instance is built by instance(), whose constructor reads
 * the file. add, update and remove then change the list on the main thread and rewrite the file.
 * Unforced saves within two seconds of the last write are skipped, so the file can lag the list
 * until the next forced save. Finished files are checked and deleted through their content URI via
 * the content resolver.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Process-wide, persisted registry of downloads. Its item list is observable state, and all
 * mutations are applied on the main thread.
 */
class DownloadStore private constructor(private val context: Context) {

    /**
     * Rewritten in full by every save that is not throttled.
     */
    private val file = File(context.filesDir, "downloads.json")
    /**
     * Used by onMain to move calls made on other threads onto the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Time of the last write attempt in epoch milliseconds; starting at 0 means the first unforced
     * save is never throttled.
     */
    private var lastSave = 0L

    /** The reactive model — composables read this directly. */
    val items: SnapshotStateList<DownloadItem> = mutableStateListOf()

    init {
        // Entries that fail to parse are left out here, so they also vanish from the file at the
        // next save.
        items.addAll(load())
        // Nothing is genuinely running after a process restart; reset it so its card isn't stuck
        // on a spinner.
        for (i in items.indices) {
            if (items[i].status == DownloadStatus.DOWNLOADING || items[i].status == DownloadStatus.PROCESSING) {
                items[i] = items[i].copy(status = DownloadStatus.QUEUED)
            }
        }
    }

    /**
     * Linear search that returns the first match, or null if no entry has this id.
     */
    fun get(id: Long): DownloadItem? = items.firstOrNull { it.id == id }

    val activeCount: Int get() = items.count { it.isActive }

    /**
     * New entries go to the front, so the list runs newest-added first; ids are not checked for
     * duplicates, and update and remove act on the first match.
     */
    fun add(item: DownloadItem) = onMain {
        items.add(0, item)
        save(force = true)
    }

    /**
     * transform receives the current entry and returns its replacement; passing force = false lets
     * frequent calls be throttled by save.
     */
    fun update(id: Long, force: Boolean = true, transform: (DownloadItem) -> DownloadItem) = onMain {
        val i = items.indexOfFirst { it.id == id }
        // An id that no longer exists, for example because it was removed before this posted block
        // ran, is silently ignored.
        if (i == -1) return@onMain
        items[i] = transform(items[i])
        save(force)
    }

    /** Deletes the entry (cancelling nothing — callers handle that) and its temp parts. */
    fun remove(id: Long) = onMain {
        val item = items.firstOrNull { it.id == id } ?: return@onMain
        // Part files are found by name under tempDir; a failed delete only returns false and is
        // not checked.
        for (part in item.parts) File(tempDir(context), part.tempFile).delete()
        items.remove(item)
        save(force = true)
    }

    /** True if the finished file still exists (it can be deleted out from under us in Files/MediaStore). */
    fun fileExists(item: DownloadItem): Boolean {
        // An item with no output URI is reported as having no file.
        val out = item.outputUri ?: return false
        return try {
            // Opening the URI read-only serves as the existence check; a null descriptor or any
            // exception counts as missing.
            context.contentResolver.openFileDescriptor(Uri.parse(out), "r")?.use { true } ?: false
        } catch (_: Exception) {
            false
        }
    }

    /** Deletes the finished file from storage. */
    fun deleteFile(item: DownloadItem) {
        val out = item.outputUri ?: return
        try {
            // Resolver errors are swallowed, so a file that is already gone is not reported.
            context.contentResolver.delete(Uri.parse(out), null, null)
        } catch (_: Exception) {
        }
    }

    private fun onMain(block: () -> Unit) {
        // Runs inline on the main thread, so the change is visible when the call returns; from
        // other threads it is posted and applied later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    // --- persistence ---------------------------------------------------------

    private fun save(force: Boolean) {
        val now = System.currentTimeMillis()
        // Unforced writes are throttled to one per 2 seconds.
        if (!force && now - lastSave < 2_000) return
        // Set before writing, so a failed write still starts the two-second throttle window.
        lastSave = now
        val arr = JSONArray()
        for (item in items) arr.put(toJson(item))
        try {
            // Write errors are ignored, and the in-memory list stays ahead of the file.
            file.writeText(arr.toString())
        } catch (_: Exception) {
        }
    }

    private fun load(): List<DownloadItem> {
        return try {
            if (!file.exists()) return emptyList()
            // An unreadable file yields an empty list; a single bad entry is skipped by the
            // runCatching below.
            val arr = JSONArray(file.readText())
            (0 until arr.length()).mapNotNull { i -> runCatching { fromJson(arr.getJSONObject(i)) }.getOrNull() }
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun toJson(item: DownloadItem): JSONObject {
        // Keys must match fromJson; JSONObject.put with a null value drops the key, which is why
        // fromJson reads nullable fields with optNullable.
        val o = JSONObject()
            .put("id", item.id).put("videoId", item.videoId).put("title", item.title)
            .put("author", item.author).put("thumb", item.thumbnail)
            .put("kind", item.kind.name).put("status", item.status.name)
            .put("out", item.outputUri).put("name", item.outputName)
            .put("quality", item.quality).put("error", item.error)
            .put("created", item.createdAt).put("size", item.outputBytes)
        val parts = JSONArray()
        for (p in item.parts) parts.put(
            JSONObject().put("itag", p.itag).put("url", p.url).put("file", p.tempFile)
                .put("mime", p.mimeType).put("total", p.totalBytes).put("done", p.downloadedBytes),
        )
        o.put("parts", parts)
        return o
    }

    /**
     * Missing required keys (id, videoId, title, kind, status, parts, name, or a part's url, file,
     * total, done) throw, and load then skips the entry; created defaults to 0 and size to -1.
     */
    private fun fromJson(o: JSONObject): DownloadItem {
        val parts = o.getJSONArray("parts")
        return DownloadItem(
            id = o.getLong("id"), videoId = o.getString("videoId"), title = o.getString("title"),
            author = o.optNullable("author"), thumbnail = o.optNullable("thumb"),
            kind = DownloadKind.valueOf(o.getString("kind")),
            status = DownloadStatus.valueOf(o.getString("status")),
            parts = (0 until parts.length()).map { i ->
                val p = parts.getJSONObject(i)
                // Arguments are positional and follow the order toJson writes them: itag, url,
                // file, mime, total, done.
                DownloadPart(
                    p.optNullable("itag"), p.getString("url"), p.getString("file"),
                    p.optNullable("mime"), p.getLong("total"), p.getLong("done"),
                )
            },
            outputUri = o.optNullable("out"), outputName = o.getString("name"),
            quality = o.optNullable("quality"), error = o.optNullable("error"),
            createdAt = o.optLong("created"), outputBytes = o.optLong("size", -1L),
        )
    }

    /**
     * Treats a missing key and an explicit JSON null alike as null; any other value is read as a
     * string.
     */
    private fun JSONObject.optNullable(key: String): String? =
        if (has(key) && !isNull(key)) getString(key) else null

    companion object {
        const val SECTION_ID = -1001

        /** App-specific dir for download part files. */
        fun tempDir(context: Context): File =
            File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads").apply { mkdirs() }

        /**
         * Volatile so that the unsynchronized first read in instance() sees a fully built store.
         */
        @Volatile private var instance: DownloadStore? = null
        /**
         * The second null check inside synchronized stops two threads from each building a store;
         * the application context is kept so the store holds no activity.
         */
        fun instance(context: Context): DownloadStore = instance ?: synchronized(this) {
            instance ?: DownloadStore(context.applicationContext).also { instance = it }
        }
    }
}
