/*
 * A mutable card built from a service MediaItem or ItemGroup. Its identity rests on the video id,
 * or, for cards without one, on the channel id plus the channel flag. sync merges a refreshed copy
 * of the card into the existing object.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

import com.dortevo.mediaserviceinterfaces.data.ItemGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

/**
 * One video, channel or playlist card, as the presenters hand it to the views.
 */
public class Video {
    public String videoId;
    public String channelId;
    public String playlistId;
    public String title;
    public CharSequence secondTitle;
    public String author;
    public String cardImageUrl;
    public String badge;
    public String subscriberCount;
    public boolean isLive;
    public boolean isShorts;
    public boolean isChannel;
    /**
     * Set by the loader when the card is opened from the play queue.
     */
    public boolean fromQueue;
    /** 0..100 */
    public float percentWatched;
    public long durationMs;
    public long liveDurationMs;
    /**
     * Points back to the row holding the card; VideoGroup.add sets it, and paging reads it to find
     * the row to continue.
     */
    public VideoGroup group;

    public static Video from(MediaItem item) {
        if (item == null) {
            return null;
        }
        Video video = new Video();
        video.videoId = item.getVideoId();
        video.channelId = item.getChannelId();
        video.playlistId = item.getPlaylistId();
        video.title = item.getTitle();
        video.author = item.getAuthor();
        video.cardImageUrl = item.getCardImageUrl();
        video.badge = item.getBadgeText();
        video.isLive = item.isLive();
        video.isShorts = item.isShorts();
        video.isChannel = item.getType() == MediaItem.TYPE_CHANNEL;
        video.durationMs = item.getDurationMs();
        // Channel cards get no second line, so getSecondTitleFull falls back to the author for
        // them.
        video.secondTitle = video.isChannel ? null : item.getAuthor();
        return video;
    }

    /** A channel group as a card, so that it can be pinned or unpinned like a channel. */
    public static Video from(ItemGroup group) {
        Video video = new Video();
        video.channelId = group.getId();
        video.title = group.getTitle();
        video.cardImageUrl = group.getIconUrl();
        video.isChannel = true;
        return video;
    }

    public String getTitleFull() {
        return title;
    }

    public CharSequence getSecondTitleFull() {
        return secondTitle != null ? secondTitle : author;
    }

    public String getAuthor() {
        return author;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    /** Takes over the fields that a refreshed copy of the same video brings. */
    public void sync(Video other) {
        if (other == null) {
            return;
        }
        // A null text field in the copy keeps the current value. Badge, live flag and watched
        // percentage are always overwritten, so a copy without a badge clears it.
        if (other.title != null) title = other.title;
        if (other.secondTitle != null) secondTitle = other.secondTitle;
        if (other.author != null) author = other.author;
        if (other.cardImageUrl != null) cardImageUrl = other.cardImageUrl;
        badge = other.badge;
        isLive = other.isLive;
        percentWatched = other.percentWatched;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Video)) return false;
        Video other = (Video) o;
        // If either side has a video id, both must share it, so a video card never equals a
        // channel card. Only when both lack a video id do the channel id and the channel flag
        // decide; for example, two channel cards with the same channel id are equal.
        if (videoId != null || other.videoId != null) {
            return videoId != null && videoId.equals(other.videoId);
        }
        return channelId != null && channelId.equals(other.channelId) && isChannel == other.isChannel;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals checks first, so equal cards hash alike; a card with
        // neither id hashes to 0.
        return videoId != null ? videoId.hashCode() : channelId != null ? channelId.hashCode() : 0;
    }
}
