package com.dortevo.smartyoutubetv2.mobile.channelgroups

import java.io.InputStream
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Conversions between channel groups and the SmartTube payload, JSON exports and backup zips.
 */
object ChannelGroupFormats {
    const val SMARTTUBE_SUBSCRIPTIONS_ID = "1000"
    const val SMARTTUBE_NOTIFICATIONS_ID = "1001"

    // Separators and null token of the SmartTube payload.
    private const val GROUPS_DELIM = "%AR%"
    private const val GROUP_DELIM = "&sgi;"
    private const val ITEMS_DELIM = "&sga;"
    private const val ITEM_DELIM = "&ci;"
    private const val NULL = "null"

    private const val DATA_SUFFIX = "_channel_group_data"
    private const val PREFS_XML = "yt_service_prefs.xml"
    private const val FORMAT = "supertube-channel-groups"

    // Channel-group entries of a shared-preferences XML file.
    private val PREFS_ENTRY =
        Regex("<string name=\"[^\"]*$DATA_SUFFIX\">(.*?)</string>", RegexOption.DOT_MATCHES_ALL)

    fun parseSmartTube(raw: String?): List<ChannelGroupData> {
        if (raw.isNullOrBlank()) return emptyList()
        return split(raw, GROUPS_DELIM).mapNotNull { groupSpec ->
            val fields = split(groupSpec, GROUP_DELIM)
            // Groups without an id or title are dropped. A repeated channelId keeps its first
            // entry.
            val id = fields.field(0) ?: return@mapNotNull null
            val title = fields.field(1) ?: return@mapNotNull null
            val items = fields.field(3)
                ?.let { split(it, ITEMS_DELIM).mapNotNull { item -> parseSmartTubeItem(item) } }
                ?: emptyList()
            ChannelGroupData(id = id, title = title, iconUrl = fields.field(2), channels = items.distinctBy { it.channelId })
        }
    }

    private fun parseSmartTubeItem(spec: String): GroupChannel? {
        val fields = split(spec, ITEM_DELIM)
        // Items without a channelId are dropped.
        val channelId = fields.field(2) ?: return null
        return GroupChannel(channelId = channelId, title = fields.field(0), iconUrl = fields.field(1))
    }

    fun toSmartTube(groups: List<ChannelGroupData>): String {
        // A single space, not "", is written for no groups; parseSmartTube reads it back as an
        // empty list.
        if (groups.isEmpty()) return " "
        return groups.joinToString(GROUPS_DELIM) { g ->
            val channelsField = if (g.channels.isEmpty()) {
                " "
            } else {
                g.channels.joinToString(ITEMS_DELIM) { c ->
                    listOf(c.title, c.iconUrl, c.channelId, null, null, null, -1)
                        .joinToString(ITEM_DELIM) { it?.toString() ?: NULL }
                }
            }
            // Group layout is id, title, iconUrl, channels and a trailing null slot.
            listOf<String?>(g.id, g.title, g.iconUrl, channelsField, null)
                .joinToString(GROUP_DELIM) { it ?: NULL }
        }
    }

    /**
     * Filters out the notifications group and an empty Subscriptions group, and relabels a
     * non-empty Subscriptions group with a caller-supplied title and no id.
     */
    fun visibleGroups(groups: List<ChannelGroupData>, subscriptionsTitle: String): List<ChannelGroupData> =
        groups.mapNotNull { g ->
            when (g.id) {
                SMARTTUBE_NOTIFICATIONS_ID -> null
                // A non-empty Subscriptions group loses its id, so it no longer matches
                // SMARTTUBE_SUBSCRIPTIONS_ID.
                SMARTTUBE_SUBSCRIPTIONS_ID -> if (g.channels.isEmpty()) null
                else g.copy(id = null, title = subscriptionsTitle)
                else -> g
            }
        }

    // Splits on delim and drops trailing empty fields; inner empty fields keep their index.
    private fun split(data: String, delim: String): List<String> {
        // A blank payload such as the single space written by toSmartTube yields no fields. For
        // example, "a&ci;&ci;b&ci;&ci;" splits to ["a", "", "b"].
        if (data.isBlank()) return emptyList()
        val parts = data.split(delim)
        val lastNonEmpty = parts.indexOfLast { it.isNotEmpty() }
        return if (lastNonEmpty < 0) emptyList() else parts.take(lastNonEmpty + 1)
    }

    /**
     * The literal "null" token and an index past the end both read as null.
     */
    private fun List<String>.field(index: Int): String? =
        getOrNull(index)?.takeIf { it != NULL }

    /**
     * Reads channel groups from a backup zip: entries ending in `_channel_group_data` hold a
     * raw SmartTube payload, `yt_service_prefs.xml` holds payloads XML-escaped.
     * Returns null when no such source was found.
     */
    fun readBackupZip(input: InputStream): List<ChannelGroupData>? {
        val groups = mutableListOf<ChannelGroupData>()
        var found = false
        ZipInputStream(input).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // Only the part after the last '/' is compared, so matching entries inside folders
                // are read too.
                val name = entry.name.substringAfterLast('/')
                if (!entry.isDirectory && (name.endsWith(DATA_SUFFIX) || name == PREFS_XML)) {
                    // readBytes reads up to the end of the current entry only.
                    val text = String(zip.readBytes(), Charsets.UTF_8)
                    if (name.endsWith(DATA_SUFFIX)) {
                        // A data entry counts as found even when its payload holds no groups.
                        // Groups from several entries are appended without merging.
                        groups.addAll(parseSmartTube(text))
                        found = true
                    } else {
                        // Counts as found only when the prefs file has channel-group entries.
                        readPrefsXml(text)?.let {
                            groups.addAll(it)
                            found = true
                        }
                    }
                }
            }
        }
        return if (found) groups else null
    }

    // Extracts SmartTube payload entries from `yt_service_prefs.xml` and undoes the XML
    // entity escaping (&amp; &lt; &gt; &quot; &apos;). Returns null when there are no entries.
    internal fun readPrefsXml(xml: String): List<ChannelGroupData>? {
        // The lazy match keeps adjacent entries apart, and DOT_MATCHES_ALL lets a payload span
        // lines.
        val entries = PREFS_ENTRY.findAll(xml).toList()
        if (entries.isEmpty()) return null
        return entries
            .flatMap { parseSmartTube(unescapeXml(it.groupValues[1])) }
    }

    private fun unescapeXml(text: String): String =
        text.replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&apos;", "'")
            .replace("&#39;", "'")
            .replace("&amp;", "&") // last so double-escaped entities stay literal

    // Local ZIP file header signature "PK\3\4".
    fun isZip(head: ByteArray): Boolean =
        head.size >= 4 &&
        head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte() &&
        head[2] == 3.toByte() && head[3] == 4.toByte()

    /** Exports groups as a JSON array in the `supertube-channel-groups` format. */
    fun toExportJson(groups: List<ChannelGroupData>): String {
        val sb = StringBuilder("[\n")
        groups.forEachIndexed { index, g ->
            if (index > 0) sb.append(",\n")
            sb.append("  {\n")
            sb.append("    \"format\":").append(jsonText(FORMAT)).append(",\n")
            // A group without an id is exported as "supertube-<index>", e.g. "supertube-2" for the
            // third group.
            sb.append("    \"id\":").append(jsonText(g.id ?: "supertube-$index")).append(",\n")
            sb.append("    \"name\":").append(jsonText(g.title)).append(",\n")
            sb.append("    \"image\":{\"url\":").append(jsonText(g.iconUrl)).append("},\n")
            sb.append("    \"urls\":[")
                .append(g.channels.joinToString(",") { jsonText("https://www.youtube.com/channel/${it.channelId}") })
                .append("],\n")
            sb.append("    \"creationTime\":0,\n")
            sb.append("    \"channels\":[")
                .append(g.channels.joinToString(",") { c ->
                    "\n      {\"channelId\":${jsonText(c.channelId)},\"title\":${jsonText(c.title)},\"iconUrl\":${jsonText(c.iconUrl)}}"
                })
            // Places the closing bracket on its own line when channels were listed, otherwise
            // gives "[]".
            if (g.channels.isNotEmpty()) sb.append("\n    ")
            sb.append("]\n  }")
        }
        return sb.append("\n]\n").toString()
    }

    // Quotes value as a JSON string; quotes, backslashes, braces and control characters
    // are written as four-digit unicode escapes.
    private fun jsonText(value: String?): String {
        if (value == null) return "null"
        val sb = StringBuilder("\"")
        for (c in value) {
            when {
                c == '"' || c == '\\' || c == '{' || c == '}' || c.code.let { it < 0x20 } ->
                    sb.append("\\u").append("%04x".format(c.code))
                else -> sb.append(c)
            }
        }
        return sb.append('"').toString()
    }

    /**
     * "UC" followed by 22 word characters or dashes, 24 characters in all.
     */
    private val CHANNEL_ID = Regex("^UC[\\w-]{22}$")
    private val CHANNEL_URL = Regex("/channel/(UC[\\w-]{22})")

    /**
     * Parses a JSON group array, an object with `channelGroups`, a PocketTube export
     * (`ysc_collection`) or a NewPipe subscriptions export. Returns null for unknown or
     * malformed input.
     */
    fun parseJson(text: String, newPipeTitle: String): List<ChannelGroupData>? {
        // The BOM is removed after trimming, so whitespace before it is dropped but whitespace
        // after it remains.
        val trimmed = text.trim().removePrefix("\uFEFF")
        return try {
            when {
                trimmed.startsWith("[") -> parseGroupArray(JSONArray(trimmed))
                trimmed.startsWith("{") -> {
                    val root = JSONObject(trimmed)
                    // Keys are checked in this order, so an object with both channelGroups and
                    // subscriptions is read as a group array.
                    when {
                        root.has("channelGroups") -> parseGroupArray(root.getJSONArray("channelGroups"))
                        root.has("ysc_collection") -> parsePocketTube(root)
                        root.has("subscriptions") -> parseNewPipe(root, newPipeTitle)
                        else -> null
                    }
                }
                else -> null
            }
        } catch (e: Exception) {
            // Any parse failure, including one inside a string-encoded group, makes the whole
            // input null.
            null
        }
    }

    private fun parseGroupArray(array: JSONArray): List<ChannelGroupData>? {
        val groups = mutableListOf<ChannelGroupData>()
        for (i in 0 until array.length()) {
            // An entry that is neither an object nor a string rejects the whole array.
            val g = when (val entry = array.get(i)) {
                is JSONObject -> entry
                // group given as an encoded JSON string
                is String -> JSONObject(entry)
                else -> return null
            }
            val name = g.optStringOrNull("name") ?: g.optStringOrNull("title").orEmpty()
            if (name.isBlank()) return null // unnamed group: reject the whole array
            val channels = mutableListOf<GroupChannel>()
            g.optJSONArray("channels")?.let { jc ->
                for (j in 0 until jc.length()) {
                    val c = jc.optJSONObject(j) ?: continue
                    // Channels whose channelId is not a full UC id are skipped.
                    val channelId = c.optString("channelId").takeIf { it.matches(CHANNEL_ID) }
                        ?: continue
                    channels.add(
                        GroupChannel(channelId, c.optStringOrNull("title"), c.optStringOrNull("iconUrl")),
                    )
                }
            }
            // Channels may also be listed as plain URLs.
            g.optJSONArray("urls")?.let { ju ->
                for (j in 0 until ju.length()) {
                    val channelId = channelIdFromUrl(ju.optString(j)) ?: continue
                    // A URL adds a channel only when its id is not already listed.
                    if (channels.none { it.channelId == channelId })
                        channels.add(GroupChannel(channelId))
                }
            }
            groups.add(
                ChannelGroupData(
                    id = null,
                    title = name.trim(),
                    iconUrl = g.optJSONObject("image")?.optStringOrNull("url")
                        ?: g.optStringOrNull("iconUrl"),
                    channels = channels,
                ),
            )
        }
        return groups
    }

    private fun parsePocketTube(root: JSONObject): List<ChannelGroupData> {
        // Each key of ysc_collection names a group whose channel list is a top-level array under
        // the same key. A name without such an array is dropped.
        val names = root.getJSONObject("ysc_collection").keys().asSequence().toList()
        return names.mapNotNull { name ->
            val cs = root.optJSONArray(name) ?: return@mapNotNull null
            val channelIds = (0 until cs.length()).mapNotNull { channelIdFromUrl(cs.optString(it)) }
            ChannelGroupData(
                id = null,
                title = name,
                iconUrl = null,
                channels = channelIds.distinct().map { GroupChannel(it) },
            )
        }
    }

    private fun parseNewPipe(root: JSONObject, title: String): List<ChannelGroupData> {
        val subs = root.getJSONArray("subscriptions")
        val channels = (0 until subs.length()).mapNotNull { i ->
            val s = subs.optJSONObject(i) ?: return@mapNotNull null
            channelIdFromUrl(s.optString("url"))?.let { GroupChannel(it, s.optStringOrNull("name")) }
        }.distinctBy { it.channelId }
        // A NewPipe export always becomes one group titled by the caller.
        return listOf(ChannelGroupData(id = null, title = title, iconUrl = null, channels = channels))
    }

    /**
     * A plain list with one channel id or URL per line, as one group named [title]; no group when
     * no line holds a channel. Null for JSON text, which [parseJson] reads.
     */
    fun parseText(text: String, title: String): List<ChannelGroupData>? {
        if (text.trim().removePrefix("\uFEFF").let { it.startsWith("[") || it.startsWith("{") }) return null
        val channels = text.lines().mapNotNull { channelIdFromUrl(it) }.distinct().map { GroupChannel(it) }
        return if (channels.isEmpty()) emptyList() else listOf(ChannelGroupData(id = null, title = title, iconUrl = null, channels = channels))
    }

    fun channelIdFromUrl(text: String?): String? {
        val value = text?.trim() ?: return null
        // A bare id is accepted as is. Otherwise the first "/channel/UC…" id found anywhere in the
        // text is used, or null if none.
        if (value.matches(CHANNEL_ID)) return value
        return CHANNEL_URL.find(value)?.groupValues?.get(1)
    }

    private fun JSONObject.optStringOrNull(key: String): String? {
        // isNull is true for both a missing key and a JSON null. A blank string also maps to null.
        if (isNull(key)) return null
        return optString(key).takeIf { it.isNotBlank() }
    }

    /**
     * Merge plan for importing [incoming] groups into [existing]: an incoming group matches an
     * existing one by trimmed lowercased title. Matched groups gain only the channelIds not yet
     * present; unmatched titles become new groups.
     */
    fun planMerge(existing: List<ChannelGroupData>, incoming: List<ChannelGroupData>): List<MergeStep> {
        // One step per title; a title repeated in [incoming] extends its earlier step.
        val steps = mutableListOf<MergeStep>()
        for (group in incoming) {
            val title = group.title.trim()
            // Incoming groups with blank titles are ignored.
            if (title.isEmpty()) continue
            val key = title.lowercase()
            val match = existing.firstOrNull { it.title.trim().lowercase() == key }
            val pendingIndex = steps.indexOfFirst { it.title.trim().lowercase() == key }
            // Channels already in the existing group or already queued for this title are not
            // added again.
            val alreadyQueued = match?.channels.orEmpty() + steps.getOrNull(pendingIndex)?.newChannels.orEmpty()
            val seen = alreadyQueued.map { it.channelId }.toSet()
            val fresh = group.channels
                .distinctBy { it.channelId }
                .filter { it.channelId !in seen }
            when {
                // A queued step for the title takes priority over the existing match, so repeats
                // extend it. For example, two incoming "Music" groups give one step.
                pendingIndex >= 0 -> steps[pendingIndex] = steps[pendingIndex].let {
                    it.copy(newChannels = it.newChannels + fresh)
                }
                match != null -> {
                    // A matched group that gains nothing gets no step, but a new title is queued
                    // even with no channels.
                    if (fresh.isNotEmpty()) steps.add(
                        MergeStep(match.id, match.title, match.iconUrl, fresh),
                    )
                }
                else -> steps.add(
                    MergeStep(null, title, group.iconUrl, fresh),
                )
            }
        }
        return steps
    }

    /**
     * Untitled channels for which [authors] (channelId to author name) has a non-blank name,
     * returned with that name as title.
     */
    fun missingTitles(
        channels: List<GroupChannel>,
        authors: Map<String, String>,
    ): List<GroupChannel> = channels
        .filter { it.title.isNullOrBlank() }
        .mapNotNull { channel ->
            authors[channel.channelId]?.takeIf { it.isNotBlank() }
                ?.let { channel.copy(title = it) }
        }
}
