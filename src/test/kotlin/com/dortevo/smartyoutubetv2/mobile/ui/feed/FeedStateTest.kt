/*
 * Tests how FeedState folds VideoGroup updates into its rows, and that VideoGrid keeps paging
 * after it is handed a different row. Each group carries an action, and may carry an id and a
 * position. updateGrid merges every group into row 0, and updateRows finds or places a row by the
 * group id. The asserts read the state left by every earlier call, so the steps within a test must
 * stay in this order.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FeedStateTest {
    @get:Rule val compose = createComposeRule()

    /**
     * The id doubles as the title so a row reads back as its ids, and every video has author "a"
     * unless one is given.
     */
    private fun video(id: String, author: String = "a") = Video().apply { videoId = id; title = id; this.author = author }

    /**
     * The id is set only when passed, so a group built without one keeps whatever id
     * VideoGroup.from gives it; the position defaults to -1.
     */
    private fun group(vararg videos: Video, action: Int = VideoGroup.ACTION_APPEND, id: Int? = null, position: Int = -1) =
        VideoGroup.from(videos.toList()).apply { this.action = action; id?.let { this.id = it }; this.position = position }

    /**
     * Defaults to row 0, the single row that updateGrid fills.
     */
    private fun FeedState.ids(row: Int = 0) = rows[row].items.map { it.videoId }

    @Test
    fun gridActions() {
        val feed = FeedState()
        feed.updateGrid(group(video("1"), video("2", "b"), video("3")))
        // A prepend puts the new item ahead of the three appended ones, giving 0, 1, 2, 3.
        feed.updateGrid(group(video("0"), action = VideoGroup.ACTION_PREPEND))
        assertEquals(listOf("0", "1", "2", "3"), feed.ids())
        feed.updateGrid(group(video("1"), action = VideoGroup.ACTION_REMOVE))
        assertEquals(listOf("0", "2", "3"), feed.ids())
        // Removal here goes by the author "b" of the given video, so "2" goes although no item has
        // the id "x".
        feed.updateGrid(group(video("x", "b"), action = VideoGroup.ACTION_REMOVE_AUTHOR))
        assertEquals(listOf("0", "3"), feed.ids())
        // Read before the sync, because a sync edits the matching item in place (index 1, id "3")
        // and must raise the revision by exactly one.
        val revision = feed.rows[0].revision
        feed.updateGrid(group(video("3").apply { title = "new" }, action = VideoGroup.ACTION_SYNC))
        assertEquals("new", feed.rows[0].items[1].title)
        assertEquals(revision + 1, feed.rows[0].revision)
        feed.updateGrid(group(video("9"), action = VideoGroup.ACTION_REPLACE))
        assertEquals(listOf("9"), feed.ids())
    }

    @Test
    fun rowActions() {
        val feed = FeedState()
        // Groups 10 and 20 have no position, so they are appended in order; group 30 at position 0
        // then goes in front, giving 30, 10, 20.
        feed.updateRows(group(video("1"), id = 10))
        feed.updateRows(group(video("2"), id = 20))
        feed.updateRows(group(video("0"), id = 30, position = 0))
        assertEquals(listOf(30, 10, 20), feed.rows.map { it.id })
        // A group whose id is already shown adds its items to that row, which is now at index 1,
        // instead of opening a new row.
        feed.updateRows(group(video("3"), id = 10))
        assertEquals(listOf("1", "3"), feed.ids(1))
        feed.updateRows(group(video("3"), id = 10, action = VideoGroup.ACTION_REMOVE))
        assertEquals(listOf("1"), feed.ids(1))
        // Replace with an id only swaps that row's items; row 20 sits at index 2 after the insert
        // above.
        feed.updateRows(group(video("5"), id = 20, position = 2, action = VideoGroup.ACTION_REPLACE))
        assertEquals(listOf("5"), feed.ids(2))
        // Replace without an id leaves one row holding just the new video.
        feed.updateRows(group(video("7"), action = VideoGroup.ACTION_REPLACE))
        assertEquals(listOf(listOf("7")), feed.rows.map { r -> r.items.map { it.videoId } })
    }

    /** A grid handed another row keeps its list state, and pages from the row it shows now. */
    @Test
    fun gridPagesFromTheRowItShows() {
        // Each call builds a new row, so reassigning `row` hands the grid a different state object
        // rather than changed items.
        fun rowOf(vararg ids: String) = VideoRowState(0, null, false).apply { items.addAll(ids.map { video(it) }) }
        var row by mutableStateOf(rowOf("1", "2"))
        val ended = mutableListOf<String>()
        // The third callback records the id it is called with; the expected "2" then "5" means it
        // fires once per row, with that row's last item.
        compose.setContent { VideoGrid(row, VideoActions({}, {}, { ended += it.videoId })) }
        compose.waitForIdle()
        // Writing the snapshot state makes the same VideoGrid recompose with the new row.
        row = rowOf("3", "4", "5")
        compose.waitForIdle()
        assertEquals(listOf("2", "5"), ended)
    }
}
