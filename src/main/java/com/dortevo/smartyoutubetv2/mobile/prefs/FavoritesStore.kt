package com.dortevo.smartyoutubetv2.mobile.prefs

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

/**
 * Local store for the personal video collection, kept in its own prefs file and
 * organised into folders. Videos are saved/removed per folder; the default ("Favorites")
 * folder is pre-created and its name follows the app language.
 *
 * Persisted as JSON in SharedPreferences.
 */
class FavoritesStore private constructor(context: Context) {

    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("supertube_favorites", Context.MODE_PRIVATE)

    // Default ("Favorites") folder name in the app's current language — the folder's
    // hasDefaultName flag tracks it.
    private val defaultName: String = context.getString(R.string.mobile_favorites)

    // The default name in every shipped language — so a default folder stored in
    // another language still counts as "the default" after a language switch.
    private val translatedDefaultNames: Set<String> by lazy {
        // A locale whose resources cannot be resolved is skipped rather than failing the whole
        // set.
        appLocales().mapNotNull { locale ->
            val localized = Configuration(appContext.resources.configuration).apply {
                setLocale(locale)
            }
            runCatching {
                appContext.createConfigurationContext(localized).getString(R.string.mobile_favorites)
            }.getOrNull()
        }.toSet()
    }

    /**
     * Must follow defaultName, because parse uses it while this initializer runs. Any load failure
     * gives an empty list, so init then replaces unreadable stored data with one default folder.
     */
    val folders: SnapshotStateList<FavoriteFolder> = mutableStateListOf<FavoriteFolder>().apply {
        addAll(load())
    }

    /**
     * Guarantees at least one folder exists from construction on.
     */
    init {
        if (folders.isEmpty()) {
            folders.add(defaultFolder())
            save()
        }
    }

    private fun defaultFolder(): FavoriteFolder =
        FavoriteFolder(System.currentTimeMillis(), defaultName, emptyList(), hasDefaultName = true)

    /** Whether the video is in ANY folder. */
    fun isFavorite(videoId: String?): Boolean {
        if (videoId == null) return false
        return folders.any { folder -> folder.videos.any { it.videoId == videoId } }
    }

    fun isInFolder(videoId: String?, folderId: Long): Boolean {
        if (videoId == null) return false
        return folders.firstOrNull { it.id == folderId }?.videos?.any { it.videoId == videoId } == true
    }

    /** Adds or removes [video] in [folderId]; returns true when it is saved there afterwards. */
    fun toggle(video: Video, folderId: Long): Boolean {
        // Returns false without changing anything when no snapshot can be built or the folder id
        // is unknown.
        val snapshot = FavoriteVideo.from(video) ?: return false
        val index = folders.indexOfFirst { it.id == folderId }
        if (index == -1) return false
        val folder = folders[index]
        val saved = folder.videos.any { it.videoId == snapshot.videoId }
        val videos = if (saved) folder.videos.filterNot { it.videoId == snapshot.videoId }
        else listOf(snapshot) + folder.videos
        folders[index] = folder.copy(videos = videos)
        save()
        return !saved
    }

    fun remove(videoId: String, folderId: Long) {
        val index = folders.indexOfFirst { it.id == folderId }
        if (index == -1) return
        val folder = folders[index]
        folders[index] = folder.copy(videos = folder.videos.filterNot { it.videoId == videoId })
        save()
    }

    /** Removes a video from every folder. */
    fun removeEverywhere(videoId: String) {
        // Saves and fires onChanged even when no folder held the video.
        folders.indices.forEach { i ->
            val folder = folders[i]
            if (folder.videos.any { it.videoId == videoId })
                folders[i] = folder.copy(videos = folder.videos.filterNot { it.videoId == videoId })
        }
        save()
    }

    fun createFolder(name: String): FavoriteFolder {
        // A blank name yields a default-named folder flagged hasDefaultName.
        val trimmed = name.trim()
        val folder = FavoriteFolder(
            System.currentTimeMillis(),
            trimmed.ifEmpty { defaultName },
            emptyList(),
            hasDefaultName = trimmed.isEmpty()
        )
        folders.add(folder)
        save()
        return folder
    }

    fun renameFolder(folderId: Long, name: String) {
        val index = folders.indexOfFirst { it.id == folderId }
        if (index == -1) return
        // Blank names are ignored; the stored name is trimmed and is no longer the default one.
        if (name.isBlank()) return
        folders[index] = folders[index].copy(name = name.trim(), hasDefaultName = false)
        save()
    }

    fun deleteFolder(folderId: Long) {
        folders.removeAll { it.id == folderId }
        // Deleting the last folder immediately recreates a default one.
        if (folders.isEmpty())
            folders.add(defaultFolder())
        save()
    }

    private fun save() {
        // The preferences are updated in memory at once and written to disk asynchronously;
        // listeners run after that.
        prefs.edit().putString("folders", toJson(folders.toList()).toString()).apply()
        onChanged?.invoke()
    }

    /** Full collection (folders + saved videos, default flag preserved) as a backup array. */
    fun exportJson(): JSONArray = toJson(folders.toList())

    /**
     * Merges a backup; folders merge by name (videos de-duplicated by id);
     * returns how many videos were imported. Persists once, after all merges.
     * Default folders match by flag, across languages.
     */
    @Throws(JSONException::class)
    fun importJson(json: JSONArray): Int {
        var imported = 0
        // parse builds the whole list first, so a malformed backup throws before any folder is
        // changed.
        parse(json).forEach { incoming ->
            val match = folders.indexOfFirst {
                // A default folder merges into any existing default folder whatever its name.
                // Other folders match case-insensitively and never a default one.
                if (incoming.hasDefaultName) it.hasDefaultName
                else !it.hasDefaultName && it.name.equals(incoming.name, ignoreCase = true)
            }
            if (match == -1) {
                // Adding the size keeps ids distinct within one millisecond. At t=1000 with 3
                // folders the id is 1003, and the next is 1004.
                folders.add(incoming.copy(id = System.currentTimeMillis() + folders.size))
                imported += incoming.videos.size
            } else {
                val target = folders[match]
                // Deduplicates only against the target's existing videos. Imports are appended
                // after them.
                val fresh = incoming.videos.filter { video -> target.videos.none { it.videoId == video.videoId } }
                folders[match] = target.copy(videos = target.videos + fresh)
                imported += fresh.size
            }
        }
        save()
        return imported
    }

    private fun toJson(source: List<FavoriteFolder>): JSONArray = JSONArray().apply {
        source.forEach { folder ->
            put(JSONObject().apply {
                put("id", folder.id)
                // Default folders store no name — on load it follows the app language.
                put("name", if (folder.hasDefaultName) "" else folder.name)
                put("videos", JSONArray().apply {
                    folder.videos.forEach { video ->
                        put(JSONObject().apply {
                            put("id", video.videoId)
                            put("title", video.title)
                            put("second", video.secondTitle)
                            put("author", video.author)
                            put("thumb", video.thumbnail)
                            put("badge", video.badge)
                            put("channel", video.channelId)
                            put("live", video.isLive)
                        })
                    }
                })
            })
        }
    }

    /**
     * A missing key falls back to an empty array.
     */
    private fun load(): List<FavoriteFolder> = try {
        parse(JSONArray(prefs.getString("folders", "[]")))
    } catch (_: Exception) {
        emptyList()
    }

    @Throws(JSONException::class)
    private fun parse(json: JSONArray): List<FavoriteFolder> = (0 until json.length()).map { i ->
        val folderJson = json.getJSONObject(i)
        val videosArray = folderJson.getJSONArray("videos")
        // A user folder named exactly like any translated default is loaded as the default folder.
        val stored = folderJson.getString("name")
        // A default folder may also be stored under its name in some shipped language.
        val isDefault = stored.isEmpty() || stored in translatedDefaultNames
        FavoriteFolder(
            id = folderJson.getLong("id"),
            name = if (isDefault) defaultName else stored,
            hasDefaultName = isDefault,
            videos = (0 until videosArray.length()).map { j ->
            val item = videosArray.getJSONObject(j)
            FavoriteVideo(
                videoId = item.getString("id"),
                title = item.optStringOrNull("title"),
                secondTitle = item.optStringOrNull("second"),
                author = item.optStringOrNull("author"),
                thumbnail = item.optStringOrNull("thumb"),
                badge = item.optStringOrNull("badge"),
                channelId = item.optStringOrNull("channel"),
                isLive = item.optBoolean("live")
            )
        })
    }

    /**
     * Locales the app ships, read from the locales_config resource.
     */
    private fun appLocales(): List<Locale> = buildList {
        // The use block closes the XML parser even if reading throws.
        appContext.resources.getXml(R.xml.locales_config).use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "locale") {
                    // Reads android:name from the framework namespace; locale tags without it are
                    // ignored.
                    parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name")
                        ?.let { add(Locale.forLanguageTag(it)) }
                }
            }
        }
    }

    /** [optString] turns JSON null into the literal string "null" — keep that from poisoning thumbnails etc. */
    private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

    companion object {
        const val SECTION_ID = -1000

        @Volatile
        private var instance: FavoritesStore? = null

        /** Fired after every persisted change. */
        var onChanged: (() -> Unit)? = null

        // The first caller's context fixes defaultName for the process lifetime. Only the
        // application context is kept.
        fun instance(context: Context): FavoritesStore = instance ?: synchronized(this) {
            instance ?: FavoritesStore(context).also { instance = it }
        }
    }
}
