package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/**
 * Stand-in for the media-service library's page of comments.
 */
public interface CommentGroup {
    List<CommentItem> getComments();
    String getNextCommentsKey();
}
