package com.dortevo.mediaserviceinterfaces.data;

/**
 * Stand-in for the media-service library's item type: one video, channel or playlist of a listing.
 */
public interface MediaItem {
    int TYPE_VIDEO = 0;
    int TYPE_CHANNEL = 1;
    int TYPE_PLAYLIST = 2;

    int getType();
    String getVideoId();
    String getChannelId();
    String getPlaylistId();
    String getTitle();
    String getAuthor();
    String getCardImageUrl();
    String getBadgeText();
    long getDurationMs();
    long getPublishedMs();
    boolean isLive();
    boolean isShorts();
}
