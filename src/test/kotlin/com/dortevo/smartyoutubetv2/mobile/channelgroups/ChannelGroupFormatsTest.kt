/*
 * Checks ChannelGroupFormats on small fixed inputs. It covers the legacy separator-delimited
 * payload in both directions and backup zips that hold it either raw or inside a prefs XML. It
 * also covers the JSON export layout, the JSON and plain-text import formats, and the merge plan
 * against existing groups. The helpers g and ch build whole expected ChannelGroupData and
 * GroupChannel values, so each assertion compares complete lists. The tests share no state beyond
 * the fixed ids a, b and c.
 */
package com.dortevo.smartyoutubetv2.mobile.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupFormats as F
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The import formats, the export layout and the merge rules (Android's org.json, hence Robolectric). */
@RunWith(RobolectricTestRunner::class)
class ChannelGroupFormatsTest {
    /**
     * Each id is "UC" plus 22 characters, 24 in all. That is the shape channelIdFromUrl extracts,
     * while shorter strings such as "bad" or "junk" are dropped by the parsers below.
     */
    private val a = "UC" + "a".repeat(22)
    private val b = "UC" + "b".repeat(22)
    private val c = "UC" + "c".repeat(22)
    /**
     * Builds a group; icon is named because the vararg channels come before it, so an icon-only
     * group is written g(id, title, icon = ...).
     */
    private fun g(id: String?, title: String, vararg ch: GroupChannel, icon: String? = null) = ChannelGroupData(id, title, icon, ch.toList())
    private fun ch(id: String, title: String? = null, icon: String? = null) = GroupChannel(id, title, icon)

    @Test fun legacyPayload() {
        val groups = listOf(g("1000", "Subs", ch(a, "A t")), g("x", "Empty", icon = "u"))
        val raw = F.toSmartTube(groups)
        // Groups are joined by %AR%, and a group's fields by &sgi; in the order id, title, icon,
        // channels, then a trailing null. A channel's fields are joined by &ci; in the order
        // title, icon, id, then null, null, null, -1. A missing icon is written as null, and a
        // group with no channels writes a single space where the channel list goes.
        assertEquals("1000&sgi;Subs&sgi;null&sgi;A t&ci;null&ci;$a&ci;null&ci;null&ci;null&ci;-1&sgi;null%AR%x&sgi;Empty&sgi;u&sgi; &sgi;null", raw)
        assertEquals(groups, F.parseSmartTube(raw))
        // Short records still parse: g1's channel has only title, icon and id. The g2 record,
        // whose title field is the literal null, yields no group. An empty id stays an empty
        // string, and a trailing " " channel field means no channels.
        assertEquals(
            listOf(g("g1", "Music", ch(a, "T1", "I1")), g("", "T"), g("g4", "Empty")),
            F.parseSmartTube("g1&sgi;Music&sgi;null&sgi;T1&ci;I1&ci;$a%AR%g2&sgi;null&sgi;x%AR%&sgi;T&sgi;%AR%g4&sgi;Empty&sgi;null&sgi; &sgi;null"),
        )
        // A blank payload is an empty list, not null.
        assertEquals(emptyList<ChannelGroupData>(), F.parseSmartTube(" "))
        // Of these four groups, the one with id 1001 and the channel-less one with id 1000 are
        // left out. The 1000 group with channels comes back with a null id and the passed title
        // "S", and the plain group x is kept as it is.
        assertEquals(listOf(g(null, "S", ch(a)), g("x", "X")),
            F.visibleGroups(listOf(g("1001", "N", ch(a)), g("1000", "E"), g("1000", "x", ch(a)), g("x", "X")), "S"))
    }

    /**
     * Builds an in-memory zip from name/text pairs. Each putNextEntry ends the previous entry, and
     * use closes the stream, so toByteArray sees a complete archive.
     */
    private fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()) } }
    }.toByteArray()

    @Test fun backupZip() {
        // One raw payload stored in a *_channel_group_data entry, and two payloads stored as
        // string values in a prefs XML whose names end the same way. XML entities in the prefs
        // file are decoded once, so &amp;amp;1 becomes &amp;1 in the channel title.
        val bytes = zip(
            "backup/x_channel_group_data" to "g0&sgi;Zero&sgi;null&sgi;T&ci;null&ci;$b",
            "shared_prefs/yt_service_prefs.xml" to "<map><string name=\"a_channel_group_data\">g1&amp;sgi;Mu&lt;si&gt;c&amp;sgi;null&amp;sgi;T&amp;amp;1&amp;ci;null&amp;ci;$a</string>" +
                "<string name=\"b_channel_group_data\">g2&amp;sgi;Two</string></map>",
        )
        assertEquals(true, F.isZip(bytes))
        // Groups come out in entry order, then in document order within the XML;
        // b_channel_group_data carries only an id and a title.
        assertEquals(listOf(g("g0", "Zero", ch(b, "T")), g("g1", "Mu<si>c", ch(a, "T&amp;1")), g("g2", "Two")),
            F.readBackupZip(ByteArrayInputStream(bytes)))
        // A zip with no matching entry yields null. An XML file at the top level with an empty map
        // counts as no match.
        assertNull(F.readBackupZip(ByteArrayInputStream(zip("a.txt" to "x", "yt_service_prefs.xml" to "<map/>"))))
        // A matching entry that holds only a blank payload gives an empty list, which is distinct
        // from the null returned for a zip with no backup in it.
        assertEquals(emptyList<ChannelGroupData>(), F.readBackupZip(ByteArrayInputStream(zip("q_channel_group_data" to " "))))
    }

    @Test fun exportLayoutReadsBack() {
        // The first title mixes a quote, braces, a backslash and a newline to check the escaping.
        val json = F.toExportJson(listOf(g(null, "Mu\"s{i}c\\\n", ch(a, "A")), g("7", "E", icon = "i")))
        assertEquals("[\n  {\n    \"format\":\"supertube-channel-groups\",\n    \"id\":\"supertube-0\",\n" +
            "    \"name\":\"Mu\\u0022s\\u007bi\\u007dc\\u005c\\u000a\",\n    \"image\":{\"url\":null},\n" +
            "    \"urls\":[\"https://www.youtube.com/channel/$a\"],\n    \"creationTime\":0,\n" +
            "    \"channels\":[\n      {\"channelId\":\"$a\",\"title\":\"A\",\"iconUrl\":null}\n    ]\n  },\n" +
            "  {\n    \"format\":\"supertube-channel-groups\",\n    \"id\":\"7\",\n    \"name\":\"E\",\n    \"image\":{\"url\":\"i\"},\n" +
            "    \"urls\":[],\n    \"creationTime\":0,\n    \"channels\":[]\n  }\n]\n", json)
        // An empty list still writes the brackets, with a blank line between them.
        assertEquals("[\n\n]\n", F.toExportJson(emptyList()))
        // On reading back, ids are not kept (both come back null), the icon is kept, and the title
        // loses its trailing newline.
        assertEquals(listOf(g(null, "Mu\"s{i}c\\", ch(a, "A")), g(null, "E", icon = "i")), F.parseJson(json, "NP"))
    }

    @Test fun jsonFormats() {
        // Group array: string entries, name falling back to title (also for a JSON null name), urls adding missing ids.
        assertEquals(listOf(g(null, "T", ch(a), ch(b)), g(null, "S")),
            F.parseJson("\uFEFF[{\"name\":null,\"title\":\"T\",\"channels\":[{\"channelId\":\"$a\"},{\"channelId\":\"bad\"}]," +
                "\"urls\":[\"https://x/channel/$a\",\"$b\"]},\"{\\\"name\\\":\\\" S \\\"}\"]", "NP"))
        // A group whose name is blank leaves nothing to import, and the result is null rather than
        // an empty list.
        assertNull(F.parseJson("[{\"name\":\" \"}]", "NP"))
        assertNull(F.parseJson("[1]", "NP"))
        assertNull(F.parseJson("\uFEFF [ ]", "NP"))
        assertEquals(listOf(g(null, "C")), F.parseJson("{\"channelGroups\":[{\"name\":\"C\"}],\"subscriptions\":[]}", "NP"))
        // The keys of ysc_collection name the groups, and a top-level array under the same key
        // supplies the channels. "Gone" has no such array and produces no group. The URL and the
        // bare id of a collapse to a single entry, and junk is dropped.
        assertEquals(listOf(g(null, "Music", ch(a), ch(b))),
            F.parseJson("{\"ysc_collection\":{\"Music\":{},\"Gone\":1},\"Music\":[\"https://www.youtube.com/channel/$a\",\"$a\",\"$b\",\"junk\"]}", "NP"))
        // A subscriptions export becomes a single group titled with the fallback name "NP". The
        // first entry's name becomes the channel title, and the later /channel/ entry for the same
        // id is dropped as a duplicate. The @handle URL yields no channel.
        assertEquals(listOf(g(null, "NP", ch(a, "Aname"))),
            F.parseJson("{\"subscriptions\":[{\"service_id\":0,\"url\":\"https://www.youtube.com/channel/$a\",\"name\":\"Aname\"}," +
                "{\"url\":\"/channel/$a\",\"name\":\"dup\"},{\"url\":\"https://x/@h\"}]}", "NP"))
        assertNull(F.parseJson("{\"other\":1}", "NP"))
        // Surrounding spaces are trimmed, and only the 24 characters after /channel/ are taken, so
        // the trailing EXTRA is ignored.
        assertEquals(a, F.channelIdFromUrl(" https://m.youtube.com/channel/${a}EXTRA "))
        assertNull(F.channelIdFromUrl("https://www.youtube.com/@handle"))
    }

    @Test fun plainList() {
        // Each line that is an id or a channel URL adds a channel, and the repeated a appears
        // once. Other lines such as "note" are skipped, and the single group takes the passed
        // title.
        assertEquals(listOf(g(null, "L", ch(a), ch(b))), F.parseText("$a\nhttps://www.youtube.com/channel/$b\nnote\n$a", "L"))
        assertEquals(emptyList<ChannelGroupData>(), F.parseText("nothing here", "L"))
        // Text that starts like JSON but doesn't parse gives null, not the empty list of plain
        // text with no ids.
        assertNull(F.parseText("[broken", "L"))
    }

    @Test fun mergeRules() {
        val existing = listOf(g("e1", "Music", ch(a)), g("e2", " Pad "))
        // Titles are matched trimmed and case-insensitively. "music", " MUSIC " and the last
        // "Music" all go into existing group e1, while "New" and "new" form one new group. The
        // blank title "  " is dropped, and "pad" and "PAD" go into existing group e2.
        val incoming = listOf(g(null, "music", ch(a), ch(b)), g(null, " MUSIC ", ch(b), ch(c)), g(null, "New", icon = "ic"),
            g(null, "new", ch(a)), g(null, "  ", ch(a)), g(null, "pad", ch(a)), g(null, "PAD", ch(a), ch(b)), g(null, "Music", ch(a)))
        // Only channels a group lacks are listed: e1 already has a, so it gains b then c. An
        // existing group keeps its own title, including the spaces in " Pad ". The new group keeps
        // the icon "ic" of its first incoming entry. Steps follow the order in which the groups
        // first appear in incoming.
        assertEquals(listOf(MergeStep("e1", "Music", null, listOf(ch(b), ch(c))), MergeStep(null, "New", "ic", listOf(ch(a))),
            MergeStep("e2", " Pad ", null, listOf(ch(a), ch(b)))), F.planMerge(existing, incoming))
        // Channels a and c are not returned: a already has a title, and c's map title is blank.
        // Channel b, which lacks a title, comes back with "B" from the map.
        assertEquals(listOf(ch(b, "B")), F.missingTitles(listOf(ch(a, "A"), ch(b), ch(c, " ")), mapOf(a to "x", b to "B", c to " ")))
    }
}
