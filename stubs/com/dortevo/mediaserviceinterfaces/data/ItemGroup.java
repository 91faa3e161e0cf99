package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/**
 * Stand-in for the media-service library's channel group.
 */
public interface ItemGroup {
    String getId();
    String getTitle();
    String getIconUrl();
    List<Item> getItems();
    boolean contains(String channelId);
    /** Replaces items with the same channel id in place and appends the others. */
    void addAll(List<Item> items);
    void remove(String channelId);

    interface Item {
        String getChannelId();
        String getTitle();
        String getIconUrl();
    }
}
