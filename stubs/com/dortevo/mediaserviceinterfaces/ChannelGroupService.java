/*
 * Channel-group storage operations, declared without implementation.
 */
package com.dortevo.mediaserviceinterfaces;

import com.dortevo.mediaserviceinterfaces.data.ItemGroup;

import java.util.List;

/**
 * Stand-in for the media-service library's channel-group storage.
 */
public interface ChannelGroupService {
    List<ItemGroup> getChannelGroups();
    /** Null when channelId is empty. */
    ItemGroup.Item createChannel(String title, String iconUrl, String channelId);
    ItemGroup createChannelGroup(String title, String iconUrl, List<ItemGroup.Item> items);
    void addChannelGroup(ItemGroup group);
    ItemGroup findChannelGroupById(String id);
    void renameChannelGroup(ItemGroup group, String title);
    void removeChannelGroup(ItemGroup group);
}
