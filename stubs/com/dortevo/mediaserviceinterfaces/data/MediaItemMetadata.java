/*
 * Watch-page data of one video, with like status coded 0 to 2.
 */
package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/**
 * Stand-in for the media-service library's watch-page data of one video.
 */
public interface MediaItemMetadata {
    int LIKE_STATUS_INDIFFERENT = 0;
    int LIKE_STATUS_LIKE = 1;
    int LIKE_STATUS_DISLIKE = 2;

    String getVideoId();
    String getTitle();
    String getSecondTitle();
    String getDescription();
    String getAuthor();
    String getAuthorImageUrl();
    String getChannelId();
    String getSubscriberCount();
    boolean isSubscribed();
    int getLikeStatus();
    boolean isLive();
    List<MediaGroup> getSuggestions();
}
