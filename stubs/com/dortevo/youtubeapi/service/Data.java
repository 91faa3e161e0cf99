package com.dortevo.youtubeapi.service;

import com.dortevo.mediaserviceinterfaces.SignInService;
import com.dortevo.mediaserviceinterfaces.data.*;

import org.json.JSONObject;

import java.io.File;
import java.util.*;

/** Stand-in for the media-service library's data objects, filled from the local catalog. */
final class Data {
    /** A video, channel or playlist of a listing; for a video also its formats and watch-page data. */
    static final class Item implements MediaItem, MediaItemFormatInfo, MediaItemMetadata {
        int type;
        String videoId, channelId, playlistId, title, author, image, badge, secondTitle, description, authorImage, subscribers;
        long durationMs, publishedMs;
        boolean live, shorts, subscribed;
        int likeStatus;
        List<MediaGroup> suggestions;
        final List<MediaFormat> adaptive = new ArrayList<>(), muxed = new ArrayList<>(), subtitles = new ArrayList<>();

        static Item video(Catalog c, JSONObject v) {
            Item i = new Item();
            i.videoId = v.optString("id");
            i.channelId = v.optString("channelId", null);
            i.title = v.optString("title");
            i.author = c.author(v);
            i.image = Catalog.url(v.optString("thumbnail", null));
            i.durationMs = v.optLong("durationMs");
            i.publishedMs = v.optLong("publishedMs");
            i.live = v.optBoolean("isLive");
            i.shorts = v.optBoolean("isShorts");
            long s = i.durationMs / 1000;
            i.badge = i.live ? "LIVE" : s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%d:%02d", s / 60, s % 60);
            return i;
        }

        static Item channel(JSONObject ch) {
            Item i = new Item();
            i.type = TYPE_CHANNEL;
            i.channelId = ch.optString("id");
            i.title = i.author = ch.optString("title");
            i.image = Catalog.url(ch.optString("iconUrl", null));
            return i;
        }

        /** A playlist, under its "VL" channel id too, shown with its first video's thumbnail. */
        static Item playlist(String id, MediaGroup videos) {
            Item i = new Item();
            i.type = TYPE_PLAYLIST;
            i.playlistId = id;
            i.channelId = "VL" + id;
            i.title = videos.getTitle();
            i.image = videos.getMediaItems().isEmpty() ? null : videos.getMediaItems().get(0).getCardImageUrl();
            return i;
        }

        public int getType() { return type; }
        public String getVideoId() { return videoId; }
        public String getChannelId() { return channelId; }
        public String getPlaylistId() { return playlistId; }
        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getCardImageUrl() { return image; }
        public String getBadgeText() { return badge; }
        public long getDurationMs() { return durationMs; }
        public long getLengthMs() { return durationMs; }
        public long getPublishedMs() { return publishedMs; }
        public boolean isLive() { return live; }
        public boolean isShorts() { return shorts; }
        public List<MediaFormat> getAdaptiveFormats() { return adaptive; }
        public List<MediaFormat> getUrlFormats() { return muxed; }
        public List<MediaFormat> getSubtitleFormats() { return subtitles; }
        public String getSecondTitle() { return secondTitle; }
        public String getDescription() { return description; }
        public String getAuthorImageUrl() { return authorImage; }
        public String getSubscriberCount() { return subscribers; }
        public boolean isSubscribed() { return subscribed; }
        public int getLikeStatus() { return likeStatus; }
        public List<MediaGroup> getSuggestions() { return suggestions; }
    }

    static final class Group implements MediaGroup {
        final int type;
        final String title, nextKey;
        final List<MediaItem> items;

        Group(int type, String title, List<MediaItem> items, String nextKey) {
            this.type = type; this.title = title; this.items = items; this.nextKey = nextKey;
        }

        public int getType() { return type; }
        public String getTitle() { return title; }
        public List<MediaItem> getMediaItems() { return items; }
        public String getNextPageKey() { return nextKey; }
    }

    /** A catalog format; "file" is served by MediaServer and its size is the clen. */
    static final class Format implements MediaFormat {
        final JSONObject f;
        final String url, clen;

        Format(JSONObject f) {
            this.f = f;
            String file = f.optString("file", null);
            File local = file != null ? new File(Catalog.mediaDir(), file) : null;
            url = file != null ? Catalog.url(file) : f.optString("url", null);
            clen = local != null && local.isFile() ? String.valueOf(local.length()) : f.optString("clen", null);
        }

        public String getUrl() { return url; }
        public String getMimeType() { return f.optString("mimeType", null); }
        public String getITag() { return f.optString("itag", null); }
        public Integer getWidth() { return f.has("width") ? f.optInt("width") : null; }
        public Integer getHeight() { return f.has("height") ? f.optInt("height") : null; }
        public String getFps() { return f.optString("fps", null); }
        public String getBitrate() { return f.optString("bitrate", null); }
        public String getClen() { return clen; }
        public String getLanguage() { return f.optString("language", null); }
        public boolean isDrc() { return f.optBoolean("drc"); }
        public String getQualityLabel() {
            if (f.has("qualityLabel") || !f.has("height")) return f.optString("qualityLabel", null);
            return f.optInt("height") + "p" + (f.optInt("fps") > 30 ? f.optString("fps") : "");
        }
    }

    static final class Comment implements CommentItem {
        String id, message, author, photo, date, likes;

        public String getId() { return id; }
        public String getMessage() { return message; }
        public String getAuthorName() { return author; }
        public String getAuthorPhoto() { return photo; }
        public String getPublishedDate() { return date; }
        public String getLikeCount() { return likes; }
    }

    static final class Comments implements CommentGroup {
        final List<CommentItem> comments = new ArrayList<>();
        String nextKey;

        public List<CommentItem> getComments() { return comments; }
        public String getNextCommentsKey() { return nextKey; }
    }

    static final class Code implements SignInService.SignInCode {
        final String code, url;

        Code(String code, String url) { this.code = code; this.url = url; }

        public String getUserCode() { return code; }
        public String getSignInUrl() { return url; }
        public String getFullSignInUrl() { return url + "?user_code=" + code; }
    }

    static final class Channel implements ItemGroup.Item {
        final String id, title, iconUrl;

        Channel(String id, String title, String iconUrl) { this.id = id; this.title = title; this.iconUrl = iconUrl; }

        public String getChannelId() { return id; }
        public String getTitle() { return title; }
        public String getIconUrl() { return iconUrl; }
    }

    /** A channel group; changes are saved with the rest of the state. */
    static final class ChannelGroup implements ItemGroup {
        final String id;
        String title, iconUrl;
        final List<Channel> items = new ArrayList<>();

        ChannelGroup(String id, String title, String iconUrl) { this.id = id; this.title = title; this.iconUrl = iconUrl; }

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getIconUrl() { return iconUrl; }
        public synchronized List<ItemGroup.Item> getItems() { return new ArrayList<>(items); }
        public synchronized boolean contains(String channelId) { return indexOf(channelId) >= 0; }

        public void addAll(List<ItemGroup.Item> add) {
            synchronized (this) {
                for (ItemGroup.Item it : add) {
                    int i = indexOf(it.getChannelId());
                    Channel c = new Channel(it.getChannelId(), it.getTitle(), it.getIconUrl());
                    if (i >= 0) items.set(i, c); else items.add(c);
                }
            }
            Catalog.get().save();
        }

        public void remove(String channelId) {
            synchronized (this) {
                int i = indexOf(channelId);
                if (i >= 0) items.remove(i);
            }
            Catalog.get().save();
        }

        private int indexOf(String channelId) {
            for (int i = 0; i < items.size(); i++) if (Objects.equals(items.get(i).id, channelId)) return i;
            return -1;
        }
    }
}
