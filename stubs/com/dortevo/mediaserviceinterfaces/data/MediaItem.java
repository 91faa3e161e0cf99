package com.dortevo.mediaserviceinterfaces.data;

/**
 * Stand-in for the media-service library's item type: one video or channel of a listing.
 */
public interface MediaItem {
    int TYPE_VIDEO = 0;
    int TYPE_CHANNEL = 1;

    int getType();
    String getVideoId();
    String getChannelId();
    String getTitle();
    String getAuthor();
    String getCardImageUrl();
    String getBadgeText();
    long getDurationMs();
    long getPublishedMs();
    boolean isLive();
    boolean isShorts();
}
