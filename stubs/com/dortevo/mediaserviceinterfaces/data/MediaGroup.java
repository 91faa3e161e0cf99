package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/**
 * Stand-in for the media-service library's page of items; a next page exists while
 * getNextPageKey() is not null.
 */
public interface MediaGroup {
    int getType();
    String getTitle();
    List<MediaItem> getMediaItems();
    String getNextPageKey();
}
