package com.dortevo.mediaserviceinterfaces.data;

/**
 * Stand-in for the media-service library's comment.
 */
public interface CommentItem {
    String getId();
    String getMessage();
    String getAuthorName();
    String getAuthorPhoto();
    String getPublishedDate();
    String getLikeCount();
}
