/*
 * Keeps one feed row's videos as Compose-observable state and merges incoming VideoGroup pages
 * into it. add prepends or appends a group's videos, remembering groups so a repeat delivery only
 * adds what is past the current item count. remove, removeAuthor and sync then edit those items;
 * clear resets items and remembered groups together.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dortevo.sharedutils.helpers.Helpers
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup

class VideoRowState(
    val id: Int,
    title: String?,
    val isShorts: Boolean,
) {
    // Observable Compose state. [items] is snapshot-backed; [revision] is bumped after an
    // in-place [Video.sync], which the list itself can't observe.
    var title by mutableStateOf(title)
    val items: SnapshotStateList<Video> = mutableStateListOf<Video>()
    /**
     * Groups already merged, in row order; add checks membership here to tell a repeat delivery
     * from a new group.
     */
    private val groups = ArrayList<VideoGroup>()
    var revision by mutableIntStateOf(0)
        private set

    fun add(group: VideoGroup) {
        val data = group.videos ?: return
        // Action 5: videos go to the top of the row.
        if (group.action == VideoGroup.ACTION_PREPEND) {
            val index = items.size
            if (groups.contains(group)) {
                // The row's item count serves as the offset of unseen videos: with 10 items and a
                // group now holding 15, videos 10..14 go to the top.
                if (data.size > index) items.addAll(0, data.subList(index, data.size))
            } else {
                items.addAll(0, data)
                groups.add(0, group)
            }
        } else {
            val index = items.size
            if (groups.contains(group)) {
                // With 10 items and 15 videos, only videos 10..14 are appended.
                if (index > data.size) items.addAll(data) else items.addAll(data.subList(index, data.size))
            } else {
                items.addAll(data)
                groups.add(group)
            }
        }
    }

    fun remove(group: VideoGroup) {
        // Iterates a copy, because removing from item.group may change the list being walked.
        for (item in group.videos?.toList() ?: return) {
            // Repeats until every occurrence is gone, dropping the video from its own group each
            // time.
            while (items.remove(item)) {
                item.group?.remove(item)
            }
        }
    }

    fun removeAuthor(group: VideoGroup) {
        val author = group.videos?.firstOrNull()?.author ?: return
        items.removeAll { Helpers.equals(author, it.author) }
    }

    fun sync(group: VideoGroup) {
        var modified = false
        for (data in group.videos ?: return) {
            for (item in items) {
                if (item == data) {
                    item.sync(data)
                    modified = true
                }
            }
        }
        // Bumped once per call, only if at least one item matched.
        if (modified) revision++
    }

    fun clear() {
        items.clear()
        groups.clear()
    }

    /** A row of one channel's videos (all items share one author). */
    val isSubscriptionRow: Boolean
        get() = items.isNotEmpty() && items.all { it.author != null && it.author == items[0].author }

    val lastVideo: Video?
        get() = items.lastOrNull()
}
