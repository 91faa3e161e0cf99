/*
 * Saves favorites, settings and channel groups into one JSON backup at a content URI, and restores
 * from such a backup. Export builds a root object with a format marker and version, then writes it
 * indented as UTF-8. Import reads the whole text, rejects anything without the marker, applies
 * settings, merges channel groups, and imports favorites last, returning that import's result.
 */
package com.dortevo.smartyoutubetv2.mobile.prefs

import android.content.Context
import android.net.Uri
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupFormats
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import org.json.JSONArray
import org.json.JSONObject

object BackupManager {
    fun export(context: Context, uri: Uri) {
        val root = JSONObject()
        root.put("format", "supertube-backup")
        root.put("version", 1)
        root.put("createdAt", System.currentTimeMillis())
        root.put("favorites", FavoritesStore.instance(context).exportJson())
        root.put("settings", MobilePrefs.instance(context).exportJson())
        // Channel groups are included alongside favorites + settings.
        root.put("channelGroups", JSONArray(ChannelGroupsStore.instance(context).exportJson()))
        // Mode "wt" truncates an existing file, so a shorter backup leaves none of the old bytes
        // behind; if the resolver returns no stream, nothing is written and no error is raised.
        context.contentResolver.openOutputStream(uri, "wt")?.use { out ->
            out.write(root.toString(2).toByteArray(Charsets.UTF_8))
        }
    }

    /** Returns the result of the favorites import, 0 if the backup has no favorites, or -1 on a bad file. */
    fun import(context: Context, uri: Uri): Int {
        val content = context.contentResolver.openInputStream(uri)?.use {
            it.bufferedReader(Charsets.UTF_8).readText()
        } ?: return -1
        // Malformed JSON returns -1 before any store is touched.
        val root = try { JSONObject(content) } catch (e: Exception) { return -1 }
        if (root.optString("format") != "supertube-backup") return -1

        root.optJSONObject("settings")?.let { MobilePrefs.instance(context).importJson(it) }
        if (root.has("channelGroups")) {
            // Merge into the existing channel groups. Parse the raw JSON text directly.
            val defaultName = context.getString(R.string.mobile_groups_newpipe)
            // A null result from parseJson leaves the existing groups unchanged.
            ChannelGroupFormats.parseJson(content, defaultName)?.let {
                ChannelGroupsStore.instance(context).merge(it)
            }
        }
        // Settings and channel groups have already been applied at this point, so a backup without
        // favorites still changes stored state and returns 0.
        val favorites = root.optJSONArray("favorites") ?: return 0
        return FavoritesStore.instance(context).importJson(favorites)
    }
}
