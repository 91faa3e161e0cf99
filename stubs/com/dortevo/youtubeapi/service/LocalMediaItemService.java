package com.dortevo.youtubeapi.service;

import com.dortevo.mediaserviceinterfaces.MediaItemService;
import com.dortevo.mediaserviceinterfaces.data.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.*;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Stand-in for the media-service library's per-video service: formats served by MediaServer,
 * watch-page data, the user's marks (kept in Catalog's state) and the catalog's comments.
 */
final class LocalMediaItemService implements MediaItemService {

    @Override public Observable<MediaItemFormatInfo> getFormatInfoObserve(String videoId) {
        return Observable.fromCallable(() -> {
            Catalog c = Catalog.get();
            JSONObject v = c.video(videoId);
            Data.Item info = Data.Item.video(c, v);
            JSONArray fs = v.optJSONArray("formats");
            for (int i = 0; fs != null && i < fs.length(); i++) {
                JSONObject f = fs.optJSONObject(i);
                List<MediaFormat> to = f.optString("mimeType").startsWith("text/") ? info.subtitles
                        : f.optBoolean("muxed") ? info.muxed : info.adaptive;
                to.add(new Data.Format(f));
            }
            return info;
        });
    }

    @Override public Observable<MediaItemMetadata> getMetadataObserve(String videoId) {
        return Observable.fromCallable(() -> {
            Catalog c = Catalog.get();
            Data.Item m;
            synchronized (c) {
                JSONObject v = c.video(videoId);
                JSONObject ch = c.channels.get(v.optString("channelId"));
                m = Data.Item.video(c, v);
                m.secondTitle = m.author + " • " + date(m.publishedMs);
                m.description = v.optString("description");
                m.authorImage = ch == null ? null : Catalog.url(ch.optString("iconUrl", null));
                m.subscribers = ch == null ? null : count(ch.optLong("subscriberCount")) + " subscribers";
                m.subscribed = c.subscribed.contains(m.channelId);
                Integer like = c.likes.get(videoId);
                m.likeStatus = like == null ? MediaItemMetadata.LIKE_STATUS_INDIFFERENT : like;
            }
            m.suggestions = Collections.singletonList(LocalContentService.page("suggest", videoId, 0));
            return m;
        });
    }

    @Override public Completable setLikeStatusObserve(String videoId, int likeStatus) {
        return change(c -> {
            c.video(videoId);
            if (likeStatus == MediaItemMetadata.LIKE_STATUS_INDIFFERENT) c.likes.remove(videoId); else c.likes.put(videoId, likeStatus);
        });
    }

    @Override public Completable setSubscribedObserve(String channelId, boolean subscribed) {
        return change(c -> {
            c.channel(channelId);
            if (subscribed) c.subscribed.add(channelId); else c.subscribed.remove(channelId);
        });
    }

    @Override public Completable addToPlaylistObserve(String playlistId, String videoId) {
        return change(c -> {
            c.video(videoId);
            List<String> list = c.playlists.computeIfAbsent(playlistId, k -> new ArrayList<>());
            if (!list.contains(videoId)) list.add(videoId);
        });
    }

    @Override public Completable removeFromPlaylistObserve(String playlistId, String videoId) {
        return change(c -> {
            List<String> list = c.playlists.get(playlistId);
            if (list != null) list.remove(videoId);
        });
    }

    @Override public Completable addToHistoryObserve(String videoId) {
        return change(c -> {
            c.video(videoId);
            c.history.remove(videoId);
            c.history.add(0, videoId);
        });
    }

    @Override public Observable<CommentGroup> getCommentsObserve(String videoId) {
        return Observable.fromCallable(() -> comments(videoId, 0));
    }

    @Override public Observable<CommentGroup> continueCommentsObserve(String nextCommentsKey) {
        return Observable.fromCallable(() -> {
            String[] k = nextCommentsKey.split(":", 2);
            return comments(k[1], Integer.parseInt(k[0]));
        });
    }

    private static CommentGroup comments(String videoId, int offset) {
        JSONArray all = Catalog.get().video(videoId).optJSONArray("comments");
        int size = all == null ? 0 : all.length(), end = Math.min(size, offset + Catalog.PAGE);
        Data.Comments page = new Data.Comments();
        for (int i = offset; i < end; i++) {
            JSONObject o = all.optJSONObject(i);
            Data.Comment c = new Data.Comment();
            c.id = videoId + "." + i;
            c.message = o.optString("text");
            c.author = o.optString("author");
            c.photo = Catalog.url(o.optString("authorPhoto", null));
            c.date = date(o.optLong("publishedMs"));
            c.likes = String.valueOf(o.optLong("likes"));
            page.comments.add(c);
        }
        page.nextKey = end < size ? end + ":" + videoId : null;
        return page;
    }

    private interface Change { void apply(Catalog c); }

    /** Applies a change to the user's state and saves it. */
    private static Completable change(Change change) {
        return Completable.fromAction(() -> {
            Catalog c = Catalog.get();
            synchronized (c) {
                change.apply(c);
                c.save();
            }
        });
    }

    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static String count(long n) {
        return n < 1000 ? String.valueOf(n) : n < 1_000_000 ? String.format(Locale.US, "%.1fK", n / 1e3) : String.format(Locale.US, "%.1fM", n / 1e6);
    }
}
