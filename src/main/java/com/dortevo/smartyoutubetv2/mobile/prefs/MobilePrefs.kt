/*
 * Keeps mobile-only settings in one SharedPreferences file and mirrors each value into Compose
 * snapshot state, so UI reading these properties recomposes when they change. Every update method
 * writes the state first and then persists it with an asynchronous apply(). Section order and
 * recent searches are stored as delimited strings and parsed back when the object is built.
 * exportJson and importJson move the same values to and from JSON, and applyMobileDefaults runs
 * versioned one-time default changes against the shared player and UI settings.
 */
package com.dortevo.smartyoutubetv2.mobile.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dortevo.sharedutils.helpers.DeviceHelpers
import com.dortevo.smartyoutubetv2.common.exoplayer.selector.ExoFormatItem
import com.dortevo.smartyoutubetv2.common.prefs.MainUIData
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore
import org.json.JSONArray
import org.json.JSONObject

/**
 * SharedPreferences wrapper for mobile-only state: feed layout, section order, recent searches
 * and download / watch later options.
 */
class MobilePrefs private constructor(context: Context) {

    /**
     * Declared before the state properties because their initializers read from it; moving it
     * below them would touch prefs before it is set.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("supertube_prefs", Context.MODE_PRIVATE)

    /**
     * An unknown or missing saved name falls back to LIST through readLayout.
     */
    var feedLayout by mutableStateOf(readLayout()); private set

    val sectionOrder: SnapshotStateList<Int> = mutableStateListOf()
    val recentSearches: SnapshotStateList<String> = mutableStateListOf()
    var wifiOnlyDownloads by mutableStateOf(prefs.getBoolean(KEY_WIFI_ONLY, false)); private set
    var watchLaterNewestFirst by mutableStateOf(prefs.getBoolean(KEY_WATCH_LATER_NEWEST_FIRST, true)); private set

    init {
        // A stored empty string parses to an empty list rather than null, so it is kept instead of
        // being replaced by the default order; the inserts below then still add the three store
        // sections.
        val saved = readIntList(KEY_SECTION_ORDER)?.toMutableList() ?: DEFAULT_SECTION_ORDER.toMutableList()
        // Favorites go right after 3, or at the end if 3 is absent. Either way they are present before
        // the index lookups below.
        if (FavoritesStore.SECTION_ID !in saved) {
            val idx = saved.indexOf(3)
            saved.add(if (idx == -1) saved.size else idx + 1, FavoritesStore.SECTION_ID)
        }
        // Insert downloads and then channel groups right after favorites, only if not already present
        if (DownloadStore.SECTION_ID !in saved) {
            saved.add(saved.indexOf(FavoritesStore.SECTION_ID) + 1, DownloadStore.SECTION_ID)
        }
        if (ChannelGroupsStore.SECTION_ID !in saved) {
            // Both inserts use the same slot after favorites, so channel groups land ahead of downloads,
            // matching the default order favorites, channel groups, downloads.
            saved.add(saved.indexOf(FavoritesStore.SECTION_ID) + 1, ChannelGroupsStore.SECTION_ID)
        }
        // Only the in-memory list is filled here; the merged order is written back only when
        // setSectionOrder is called.
        sectionOrder.addAll(saved)
        recentSearches.addAll(readStringList(KEY_RECENT_SEARCHES))
    }

    fun updateFeedLayout(layout: FeedLayout) {
        feedLayout = layout
        prefs.edit().putString(KEY_FEED_LAYOUT, layout.name).apply()
    }

    fun setSectionOrder(ids: List<Int>) {
        sectionOrder.clear()
        sectionOrder.addAll(ids)
        // Comma-joined so that readIntList can split it back.
        prefs.edit().putString(KEY_SECTION_ORDER, ids.joinToString(",")).apply()
    }

    fun addRecentSearch(query: String) {
        val q = query.trim()
        if (q.isEmpty()) return
        // Duplicates are matched ignoring case, so adding "Cats" when "cats" sits at index 3
        // removes that entry and puts "Cats" at index 0.
        recentSearches.removeAll { it.equals(q, ignoreCase = true) }
        recentSearches.add(0, q)
        // Trims from the tail, so the oldest entries drop once the list passes 20.
        while (recentSearches.size > MAX_RECENT_SEARCHES) recentSearches.removeAt(recentSearches.lastIndex)
        saveRecentSearches()
    }

    fun removeRecentSearch(query: String) {
        // Unlike addRecentSearch, this matches the exact string, including case.
        recentSearches.remove(query)
        saveRecentSearches()
    }

    fun clearRecentSearches() {
        recentSearches.clear()
        saveRecentSearches()
    }

    /** Exports all mobile prefs as JSON. */
    fun exportJson(): JSONObject {
        return JSONObject().apply {
            put("layout", feedLayout.name)
            put("sectionOrder", JSONArray(sectionOrder.toList()))
            put("recentSearches", JSONArray(recentSearches.toList()))
            put("wifiOnlyDownloads", wifiOnlyDownloads)
            put("watchLaterNewestFirst", watchLaterNewestFirst)
        }
    }

    /** Restores prefs from a JSON snapshot. Missing keys are left unchanged. */
    fun importJson(json: JSONObject) {
        // optString gives an empty string for a missing key, which matches no enum name, so the
        // layout stays as it is.
        json.optString("layout").let { name ->
            FeedLayout.values().firstOrNull { it.name == name }?.let { updateFeedLayout(it) }
        }
        json.optJSONArray("sectionOrder")?.let { arr ->
            setSectionOrder((0 until arr.length()).map { arr.getInt(it) })
        }
        // Entries are merged into the current list through addRecentSearch, not swapped in. For an
        // array a0..a24, a24 is added first and a0 last; each add trims the tail, so the result is
        // a0..a19 with a0 at index 0.
        json.optJSONArray("recentSearches")?.let { arr ->
            // Add in reverse so the most-recent item ends up at index 0.
            (0 until arr.length()).map { arr.getString(it) }.reversed().forEach { addRecentSearch(it) }
        }
        // getBoolean throws JSONException when the value cannot be read as a boolean; settings
        // handled on earlier lines have already been applied by then.
        if (json.has("wifiOnlyDownloads")) updateWifiOnlyDownloads(json.getBoolean("wifiOnlyDownloads"))
        if (json.has("watchLaterNewestFirst")) updateWatchLaterNewestFirst(json.getBoolean("watchLaterNewestFirst"))
    }

    fun updateWifiOnlyDownloads(enabled: Boolean) {
        wifiOnlyDownloads = enabled
        prefs.edit().putBoolean(KEY_WIFI_ONLY, enabled).apply()
    }

    fun updateWatchLaterNewestFirst(enabled: Boolean) {
        watchLaterNewestFirst = enabled
        prefs.edit().putBoolean(KEY_WATCH_LATER_NEWEST_FIRST, enabled).apply()
    }

    /**
     * Applies mobile-optimised defaults.
     * Each block is guarded by [DEFAULTS_VERSION] so every upgrade applies only new defaults.
     */
    fun applyMobileDefaults(
        playerData: PlayerData,
        mainUIData: MainUIData,
        groupsMenuItemId: Long,
        screenFitHeight: Int,
    ) {
        // Zero means no defaults have run yet. For example, a stored 2 skips the v1 and v2 blocks
        // and runs only v3 and v4.
        val appliedVersion = prefs.getInt(KEY_DEFAULTS_VERSION, 0)
        if (appliedVersion >= DEFAULTS_VERSION) return

        // v1: background mode
        if (appliedVersion < 1 && playerData.backgroundMode == PlayerData.BACKGROUND_MODE_DEFAULT) {
            // Only changes a background mode still at its default, leaving a user's own choice
            // alone.
            playerData.backgroundMode = PlayerData.BACKGROUND_MODE_PIP
        }
        // v2: subscription groups
        if (appliedVersion < 2) {
            mainUIData.setMenuItemEnabled(groupsMenuItemId)
        }
        // v3: fit-to-screen resolution — only update default (index 0) if absent or higher than screenFitHeight.
        if (appliedVersion < 3) {
            val existing = playerData.getFormat(0)
            if (existing == null || existing.height > screenFitHeight) {
                // Falls back to avc when the device does not report VP9 support at this height.
                val codec = if (DeviceHelpers.isVP9ResolutionSupported(screenFitHeight)) "vp9" else "avc"
                // Width is derived for a 16:9 frame with integer division: 1080 gives
                // "1920,1080,60,…" and 720 gives 1280.
                val spec = "${screenFitHeight * 16 / 9},$screenFitHeight,60,$codec"
                playerData.setFormat(ExoFormatItem.fromVideoSpec(spec, false))
            }
        }
        // v4: extra menu item
        if (appliedVersion < 4) {
            mainUIData.setMenuItemEnabled(274877906944L)
        }
        // Recorded only after every block finishes; if a block throws, the version is not stored
        // and the whole batch runs again on the next call.
        prefs.edit().putInt(KEY_DEFAULTS_VERSION, DEFAULTS_VERSION).apply()
    }

    private fun saveRecentSearches() {
        prefs.edit().putString(KEY_RECENT_SEARCHES, recentSearches.joinToString(SEPARATOR)).apply()
    }

    private fun readLayout(): FeedLayout {
        val saved = prefs.getString(KEY_FEED_LAYOUT, null) ?: return FeedLayout.LIST
        // valueOf throws on an unknown name; runCatching turns that into the LIST fallback.
        return runCatching { FeedLayout.valueOf(saved) }.getOrNull() ?: FeedLayout.LIST
    }

    private fun readIntList(key: String): List<Int>? =
        prefs.getString(key, null)?.split(",")?.mapNotNull { it.toIntOrNull() }

    private fun readStringList(key: String): List<String> =
        prefs.getString(key, null)?.split(SEPARATOR)?.filter { it.isNotBlank() } ?: emptyList()

    companion object {
        private const val KEY_FEED_LAYOUT = "feed_layout"
        private const val KEY_SECTION_ORDER = "section_order"
        private const val KEY_RECENT_SEARCHES = "recent_searches"
        private const val KEY_WIFI_ONLY = "wifi_only_downloads"
        private const val KEY_WATCH_LATER_NEWEST_FIRST = "watch_later_newest_first"
        // Joins and splits recent searches, so a query containing this character would be split
        // into separate entries when read back.
        private const val SEPARATOR = "\u001F"
        private const val MAX_RECENT_SEARCHES = 20

        private const val KEY_DEFAULTS_VERSION = "mobile_defaults_version"
        // v1: background mode, v2: subscription groups, v3: fit-to-screen resolution, v4: extra menu item
        private const val DEFAULTS_VERSION = 4

        // New installs start from this order; existing saved orders get the store sections added
        // by the init block.
        private val DEFAULT_SECTION_ORDER = listOf(
            6,
            5,
            12,
            3,
            FavoritesStore.SECTION_ID,
            ChannelGroupsStore.SECTION_ID,
            DownloadStore.SECTION_ID,
            8,
            14,
            19,
            17,
            7,
            20,
            16,
            21,
            22,
            13,
        )

        // Volatile so a thread that skips the lock still sees a fully published instance.
        @Volatile
        private var instance: MobilePrefs? = null

        fun instance(context: Context): MobilePrefs =
            instance ?: synchronized(this) {
                // Checked again inside the lock so that two racing callers do not both construct
                // the object; the first caller's context is the one whose application context is
                // used.
                instance ?: MobilePrefs(context).also { instance = it }
            }
    }
}
