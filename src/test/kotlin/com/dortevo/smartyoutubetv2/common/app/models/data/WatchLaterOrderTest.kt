/*
 * Tests WatchLaterOrder without real services: fake builds any interface through
 * java.lang.reflect.Proxy, and page builds a MediaGroup with a title, a next-page key, a type (6
 * unless given) and one MediaItem per video id. The tests cover the id check, page following with
 * its cap, reversing with repeats dropped, and the shouldReverse cases.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class WatchLaterOrderTest {
    /** An interface instance answering the named getters; other getters give zero, false or null. */
    private inline fun <reified T> fake(vararg values: Pair<String, Any?>): T = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { p, m, args ->
        if (m.name == "equals") p === args[0] else values.toMap()[m.name] ?: when (m.returnType) { Int::class.java -> 0; Long::class.java -> 0L; Boolean::class.java -> false; else -> null }
    } as T

    /**
     * Items are fakes too, so each one answers only getVideoId, and a null id yields an item whose
     * id is null.
     */
    private fun page(title: String?, next: String?, vararg ids: String?, type: Int = 6) = fake<MediaGroup>(
        "getTitle" to title, "getNextPageKey" to next, "getType" to type,
        "getMediaItems" to ids.map { fake<MediaItem>("getVideoId" to it) })

    @Test fun isWatchLater() {
        // Only "VLWL" counts; a bare "WL" and a null video are both rejected.
        assertTrue(WatchLaterOrder.isWatchLater(Video().apply { channelId = "VLWL" }))
        assertFalse(WatchLaterOrder.isWatchLater(Video().apply { channelId = "WL" }))
        assertFalse(WatchLaterOrder.isWatchLater(null))
    }

    @Test fun loadAllFollowsPagesUpToTheLimit() {
        val first = page("A", "1", "a")
        var asked = 0
        // First has next key "1", so the loader runs; calls 1 and 2 give next "k" and call 3 gives
        // null, so the result is first plus three pages, which makes 4.
        val pages = WatchLaterOrder.loadAll(first) { asked++; page(null, if (asked < 3) "k" else null) }
        assertEquals(4, pages.size)
        assertSame(first, pages[0])
        // With no next key the loader must never run, since it would throw; only the first page
        // comes back.
        assertEquals(1, WatchLaterOrder.loadAll(page(null, null)) { error("not asked") }.size)
        // A loader that always has a next key still stops at MAX_PAGES.
        assertEquals(WatchLaterOrder.MAX_PAGES, WatchLaterOrder.loadAll(first) { page(null, "k") }.size)
    }

    @Test fun reversedDropsRepeatsAndKeepsFirstTitleAndType() {
        // Ids a,b,null then b,c,null: the second b is dropped but both nulls stay, giving
        // a,b,null,c,null, which reverses to null,c,null,b,a. The empty first title falls through
        // to "Later", while the type comes from the first page.
        val group = WatchLaterOrder.reversed(listOf(page("", "k", "a", "b", null, type = 1), page("Later", null, "b", "c", null)), "Fallback")
        assertEquals(listOf(null, "c", null, "b", "a"), group.videos.map { it.videoId })
        assertEquals("Later", group.title)
        assertEquals(1, group.type)
        assertEquals(group.hashCode(), group.id)
        val empty = WatchLaterOrder.reversed(emptyList(), "Fallback")
        // With no pages, the given fallback title is used and the type is -1.
        assertEquals("Fallback" to -1, empty.title to empty.type)
    }

    @Test fun shouldReverse() {
        // Types 3 to 5 are never reversed when the flag is true.
        for (type in 3..5) assertFalse(WatchLaterOrder.shouldReverse(true, type))
        // Type 1 is reversed only when the flag is false, type 6 is reversed with it true, and
        // type 0 with it false is not.
        assertTrue(WatchLaterOrder.shouldReverse(false, 1))
        assertFalse(WatchLaterOrder.shouldReverse(true, 1))
        assertTrue(WatchLaterOrder.shouldReverse(true, 6))
        assertFalse(WatchLaterOrder.shouldReverse(false, 0))
    }
}
