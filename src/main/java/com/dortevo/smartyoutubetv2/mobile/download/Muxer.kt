/*
 * Builds mp4 files from separate downloaded streams and copies finished files into shared storage.
 * remux opens one MediaExtractor per input, selects the first track whose MIME type starts with
 * the wanted prefix, adds those formats to a MediaMuxer in the same order, then copies samples
 * without decoding until every extractor runs out. On failure it deletes the partial output and
 * rethrows; extractors and the muxer are released in every case. publish inserts a MediaStore row,
 * streams the file into it and removes the row again if the copy fails.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import android.content.ContentValues
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.nio.ByteBuffer

/**
 * Joins downloaded streams into one mp4 with MediaExtractor / MediaMuxer, and publishes finished
 * files to shared storage through MediaStore: videos under Movies, audio under Music.
 */
object Muxer {
    /** Muxes the video track of [video] and the audio track of [audio] into [out]. */
    fun mux(video: File, audio: File, out: File) = remux(out, listOf(video to "video/", audio to "audio/"))

    /** Copies the audio track of [input] into [out] without re-encoding. */
    fun extractAudio(input: File, out: File) = remux(out, listOf(input to "audio/"))

    private fun remux(out: File, sources: List<Pair<File, String>>) {
        // Each extractor is added as soon as it is created so the finally block can release it
        // even if a later source fails.
        val extractors = ArrayList<MediaExtractor>()
        var muxer: MediaMuxer? = null
        try {
            // Formats come out in the order of sources, so index i names the same input in
            // extractors, formats, tracks and done.
            val formats = sources.map { (file, mime) ->
                val extractor = MediaExtractor().also { extractors.add(it) }
                extractor.setDataSource(file.path)
                // The inputs are read as they are: a file without the wanted track fails the job.
                val track = (0 until extractor.trackCount).firstOrNull {
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith(mime) == true
                } ?: error("No ${mime.trimEnd('/')} track in ${file.name}")
                extractor.selectTrack(track)
                extractor.getTrackFormat(track)
            }
            // Assigned to muxer through also so the finally block can release it even if addTrack
            // or start throws.
            val target = MediaMuxer(out.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).also { muxer = it }
            // Every track must be added before start(); addTrack returns the muxer's track index
            // for each source.
            val tracks = formats.map { target.addTrack(it) }
            target.start()
            // Takes the largest KEY_MAX_INPUT_SIZE any source declares, or 0 when none declares
            // one.
            val largest = formats.maxOf { if (it.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) it.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 0 }
            // At least BUFFER_SIZE; e.g. a declared maximum of 2_500_000 bytes gives a buffer that
            // size, while no declaration gives 1_048_576.
            val buffer = ByteBuffer.allocate(maxOf(largest, BUFFER_SIZE))
            val info = MediaCodec.BufferInfo()
            val done = BooleanArray(extractors.size)
            while (true) {
                // Interleaves the sources by presentation time.
                val i = extractors.indices.filter { !done[it] }.minByOrNull { extractors[it].sampleTime } ?: break
                val extractor = extractors[i]
                // clear() resets the position so each sample is written from offset 0.
                buffer.clear()
                val size = extractor.readSampleData(buffer, 0)
                // A negative size means the source has no more samples; it is left out of later
                // choices.
                if (size < 0) {
                    done[i] = true
                    continue
                }
                // Sync samples are passed on as key frames; all others carry no flags.
                val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                info.set(0, size, extractor.sampleTime, flags)
                target.writeSampleData(tracks[i], buffer, info)
                extractor.advance()
            }
            // stop() finalizes the file and is only reached once every source has been fully
            // copied.
            target.stop()
        } catch (e: Exception) {
            // The partial output is removed so a failed job leaves no broken file, and the
            // exception still reaches the caller.
            out.delete()
            throw e
        } finally {
            // muxer stays null if the failure came before it was created.
            muxer?.release()
            extractors.forEach { it.release() }
        }
    }

    /** Copies [file] into a new MediaStore entry named [displayName] and returns its content URI. */
    fun publish(context: Context, file: File, displayName: String, kind: DownloadKind): Uri {
        val resolver = context.contentResolver
        val audio = kind == DownloadKind.AUDIO
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, when {
                // Video is always labelled mp4; audio is webm only when the name ends in ".webm",
                // otherwise mp4.
                !audio -> "video/mp4"
                displayName.endsWith(".webm") -> "audio/webm"
                else -> "audio/mp4"
            })
            val folder = if (audio) Environment.DIRECTORY_MUSIC else Environment.DIRECTORY_MOVIES
            // From Android 10 the row is placed by relative path and marked pending so other apps
            // do not see it until the copy finishes; older versions need an absolute path in DATA
            // and an existing folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                val dir = Environment.getExternalStoragePublicDirectory(folder).apply { mkdirs() }
                @Suppress("DEPRECATION")
                put(MediaStore.MediaColumns.DATA, File(dir, displayName).path)
            }
        }
        val collection = if (audio) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // A null from insert stops here before anything is written.
        val uri = resolver.insert(collection, values) ?: error("Can't create $displayName")
        try {
            val output = resolver.openOutputStream(uri) ?: error("Can't write $displayName")
            output.use { out -> file.inputStream().use { it.copyTo(out) } }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing IS_PENDING makes the entry visible once the copy is complete.
                resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
            }
        } catch (e: Exception) {
            // Deleting the row removes the half-written entry before the exception is rethrown.
            resolver.delete(uri, null, null)
            throw e
        }
        return uri
    }

    /**
     * 1 shl 20 = 1_048_576 bytes, the smallest sample buffer remux allocates.
     */
    private const val BUFFER_SIZE = 1 shl 20
}
