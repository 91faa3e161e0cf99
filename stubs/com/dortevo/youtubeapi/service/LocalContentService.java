package com.dortevo.youtubeapi.service;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

import io.reactivex.Observable;

/**
 * Stand-in for the media-service library's listings: pages of 8 computed from the local
 * catalog and the user's state. A page key is "kind:offset:argument".
 */
final class LocalContentService implements ContentService {
    private static final List<String> KINDS = Arrays.asList("latest", "row", "subs", "shorts", "history", "trending",
            "playlist", "channels", "uploads", "chshorts", "chsearch", "search", "suggest", "playlists");

    @Override public Observable<List<MediaGroup>> getHomeObserve() {
        return Observable.fromCallable(() -> {
            List<MediaGroup> rows = new ArrayList<>();
            rows.add(page("latest", "", 0));
            for (String id : Catalog.get().channels.keySet()) rows.add(page("row", id, 0));
            return rows;
        });
    }

    @Override public Observable<MediaGroup> getSubscriptionsObserve() { return observe("subs", ""); }
    @Override public Observable<MediaGroup> getShortsObserve() { return observe("shorts", ""); }
    @Override public Observable<MediaGroup> getHistoryObserve() { return observe("history", ""); }
    @Override public Observable<MediaGroup> getTrendingObserve() { return observe("trending", ""); }
    @Override public Observable<MediaGroup> getPlaylistObserve(String playlistId) { return observe("playlist", playlistId); }
    @Override public Observable<MediaGroup> getSubscribedChannelsObserve() { return observe("channels", ""); }
    @Override public Observable<MediaGroup> getSearchObserve(String query) { return observe("search", query); }

    @Override public Observable<MediaGroup> getChannelSearchObserve(String channelId, String query) {
        return observe("chsearch", channelId + ":" + query);
    }

    @Override public Observable<List<MediaGroup>> getPlaylistsObserve() {
        return Observable.fromCallable(() -> {
            Catalog c = Catalog.get();
            List<String> ids;
            synchronized (c) {
                ids = new ArrayList<>(c.playlists.keySet());
            }
            List<MediaItem> items = new ArrayList<>();
            for (String id : ids) items.add(Data.Item.playlist(id, page("playlist", id, 0)));
            return Collections.singletonList(new Data.Group(KINDS.indexOf("playlists"), "Playlists", items, null));
        });
    }

    @Override public Observable<List<MediaGroup>> getChannelObserve(String channelId) {
        return Observable.fromCallable(() -> {
            List<MediaGroup> list = new ArrayList<>();
            list.add(page("uploads", channelId, 0));
            MediaGroup shorts = page("chshorts", channelId, 0);
            if (!shorts.getMediaItems().isEmpty()) list.add(shorts);
            return list;
        });
    }

    @Override public Observable<List<String>> getSearchTagsObserve(String query) {
        return Observable.fromCallable(() -> {
            String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            Set<String> tags = new LinkedHashSet<>();
            Catalog c = Catalog.get();
            List<String> texts = new ArrayList<>();
            for (JSONObject ch : c.channels.values()) texts.add(ch.optString("title"));
            for (JSONObject v : c.videos) texts.add(v.optString("title"));
            for (String t : texts) {
                String low = t.toLowerCase(Locale.ROOT);
                if (!q.isEmpty() && tags.size() < 10 && (low.startsWith(q) || low.contains(" " + q))) tags.add(t);
            }
            return new ArrayList<>(tags);
        });
    }

    @Override public Observable<MediaGroup> continueGroupObserve(MediaGroup group) {
        return Observable.fromCallable(() -> {
            String key = group.getNextPageKey();
            if (key == null) throw new IllegalArgumentException("No next page of " + group.getTitle());
            String[] k = key.split(":", 3);
            return page(k[0], k[2], Integer.parseInt(k[1]));
        });
    }

    private static Observable<MediaGroup> observe(String kind, String arg) {
        return Observable.fromCallable(() -> page(kind, arg, 0));
    }

    static MediaGroup page(String kind, String arg, int offset) {
        Catalog c = Catalog.get();
        Data.Group all;
        synchronized (c) {
            all = all(c, kind, arg);
        }
        int end = Math.min(all.items.size(), offset + Catalog.PAGE);
        List<MediaItem> items = new ArrayList<>(all.items.subList(Math.min(offset, end), end));
        return new Data.Group(all.type, all.title, items, end < all.items.size() ? kind + ":" + end + ":" + arg : null);
    }

    /** The whole list of a kind of page, titled. */
    private static Data.Group all(Catalog c, String kind, String arg) {
        int type = KINDS.indexOf(kind);
        switch (kind) {
            case "latest": return videos(type, "Latest", c, c.videos(v -> !isShorts(v)));
            case "row": case "uploads": {
                String title = kind.equals("row") ? c.channel(arg).optString("title") : "Videos";
                return videos(type, title, c, c.videos(v -> arg.equals(v.optString("channelId")) && !isShorts(v)));
            }
            case "chshorts": return videos(type, "Shorts", c, c.videos(v -> arg.equals(v.optString("channelId")) && isShorts(v)));
            case "subs": return videos(type, "Subscriptions", c, c.videos(v -> c.subscribed.contains(v.optString("channelId")) && !isShorts(v)));
            case "shorts": return videos(type, "Shorts", c, c.videos(LocalContentService::isShorts));
            case "history": return videos(type, "History", c, c.videosOf(c.history));
            case "trending": {
                // The most commented regular videos; newer first among equals.
                List<JSONObject> list = c.videos(v -> !isShorts(v));
                list.sort(Comparator.comparingInt((JSONObject v) -> count(v.optJSONArray("comments"))).reversed());
                return videos(type, "Trending", c, list);
            }
            case "playlist": {
                List<String> ids = c.playlists.get(arg);
                if (ids == null) throw new IllegalArgumentException("Unknown playlist: " + arg);
                return videos(type, Catalog.WATCH_LATER.equals(arg) ? "Watch later" : arg, c, c.videosOf(ids));
            }
            case "channels": {
                List<MediaItem> list = new ArrayList<>();
                for (String id : c.subscribed) if (c.channels.containsKey(id)) list.add(Data.Item.channel(c.channels.get(id)));
                return new Data.Group(type, "Channels", list, null);
            }
            case "search": return videos(type, arg, c, c.videos(v -> matches(c, v, arg)));
            case "chsearch": {
                String[] a = arg.split(":", 2);
                c.channel(a[0]);
                return videos(type, a[1], c, c.videos(v -> a[0].equals(v.optString("channelId")) && matches(c, v, a[1])));
            }
            case "suggest": {
                // Other videos of the same kind (short or not), the same channel's first.
                JSONObject self = c.video(arg);
                String channel = self.optString("channelId");
                List<JSONObject> list = c.videos(v -> v != self && isShorts(v) == isShorts(self));
                list.sort(Comparator.comparing((JSONObject v) -> !channel.equals(v.optString("channelId"))));
                return videos(type, "Up next", c, list);
            }
            default: throw new IllegalArgumentException("Unknown page key: " + kind);
        }
    }

    private static Data.Group videos(int type, String title, Catalog c, List<JSONObject> videos) {
        List<MediaItem> items = new ArrayList<>();
        for (JSONObject v : videos) items.add(Data.Item.video(c, v));
        return new Data.Group(type, title, items, null);
    }

    private static boolean isShorts(JSONObject v) { return v.optBoolean("isShorts"); }

    private static int count(JSONArray a) { return a == null ? 0 : a.length(); }

    /** Every word of the query is in the title or the author, ignoring case. */
    private static boolean matches(Catalog c, JSONObject v, String query) {
        String text = (v.optString("title") + " " + c.author(v)).toLowerCase(Locale.ROOT);
        for (String word : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) if (!text.contains(word)) return false;
        return true;
    }
}
