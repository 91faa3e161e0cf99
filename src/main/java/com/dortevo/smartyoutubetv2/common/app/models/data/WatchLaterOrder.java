/*
 * Gathers the pages of a watch-later list and merges them into one video group in reverse order.
 * loadAll keeps taking pages from the Pages callback while each page has a next-page key, up to
 * MAX_PAGES. Its list of pages is the kind of input reversed takes. shouldReverse picks the order
 * from a shuffle flag and a group type.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watch later list order helpers.
 */
public final class WatchLaterOrder {
    public static final String CHANNEL_ID = "VLWL";
    public static final String PLAYLIST_ID = "WL";
    static final int MAX_PAGES = 200;

    private WatchLaterOrder() {
    }

    public interface Pages {
        MediaGroup next(MediaGroup group) throws Exception;
    }

    public static boolean isWatchLater(Video video) {
        return video != null && CHANNEL_ID.equals(video.channelId);
    }

    public static List<MediaGroup> loadAll(MediaGroup first, Pages pages) throws Exception {
        List<MediaGroup> groups = new ArrayList<>();
        MediaGroup group = first;

        // The page cap ends loading after 200 pages even if more remain.
        while (group != null && groups.size() < MAX_PAGES) {
            groups.add(group);
            // A null next-page key ends the loop without calling pages.next. A null returned page
            // also ends it, and exceptions propagate.
            group = group.getNextPageKey() != null ? pages.next(group) : null;
        }

        return groups;
    }

    public static VideoGroup reversed(List<MediaGroup> groups, String fallbackTitle) {
        List<Video> list = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        String title = null;
        int type = -1;

        for (MediaGroup group : groups) {
            // Only the first non-empty title is kept, and the type comes from the first group even
            // if it has no items.
            if (title == null && group.getTitle() != null && !group.getTitle().isEmpty()) {
                title = group.getTitle();
            }
            if (type == -1) {
                type = group.getType();
            }
            if (group.getMediaItems() == null) {
                continue;
            }
            for (MediaItem item : group.getMediaItems()) {
                Video video = Video.from(item);
                // Videos with no id are always kept. For a repeated id, HashSet.add returns false,
                // so only the copy from the earliest page stays.
                if (video != null && (video.videoId == null || ids.add(video.videoId))) {
                    list.add(video);
                }
            }
        }

        Collections.reverse(list);

        VideoGroup result = VideoGroup.from(list);
        result.setTitle(title != null ? title : fallbackTitle);
        result.setType(type);
        // The id is the hash of the finished group, taken after its title and type are set.
        result.setId(result.hashCode());

        return result;
    }

    // Type 1 inverts the flag, types 3, 4 and 5 never reverse, others keep the flag.
    public static boolean shouldReverse(boolean shuffle, int type) {
        // For example, shuffle true with type 1 gives false, and with type 2 gives true.
        switch (type) {
            case 3:
            case 4:
            case 5:
                return false;
            case 1:
                return !shuffle;
            default:
                return shuffle;
        }
    }
}
