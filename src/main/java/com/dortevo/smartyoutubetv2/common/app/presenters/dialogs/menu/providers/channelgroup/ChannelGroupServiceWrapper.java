/*
 * Gives the app one shared object for channel-group storage: every method forwards its call
 * unchanged to the ChannelGroupService from YouTubeServiceManager and returns its result as is.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.menu.providers.channelgroup;

import android.content.Context;

import com.dortevo.mediaserviceinterfaces.ChannelGroupService;
import com.dortevo.mediaserviceinterfaces.data.ItemGroup;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import java.util.List;

/**
 * The app's access to the media service's channel-group storage.
 */
public class ChannelGroupServiceWrapper {
    private static ChannelGroupServiceWrapper sInstance;
    /**
     * Fetched once, when instance() first runs, and kept for the life of the singleton.
     */
    private final ChannelGroupService mService;

    private ChannelGroupServiceWrapper(ChannelGroupService service) {
        mService = service;
    }

    public static ChannelGroupServiceWrapper instance(Context context) {
        if (sInstance == null) {
            sInstance = new ChannelGroupServiceWrapper(YouTubeServiceManager.instance().getChannelGroupService());
        }
        return sInstance;
    }

    public List<ItemGroup> getChannelGroups() {
        return mService.getChannelGroups();
    }

    public ItemGroup.Item createChannel(String title, String iconUrl, String channelId) {
        return mService.createChannel(title, iconUrl, channelId);
    }

    /**
     * Creating a group and adding it are separate calls here, each passed straight through to the
     * service.
     */
    public ItemGroup createChannelGroup(String title, String iconUrl, List<ItemGroup.Item> items) {
        return mService.createChannelGroup(title, iconUrl, items);
    }

    public void addChannelGroup(ItemGroup group) {
        mService.addChannelGroup(group);
    }

    public ItemGroup findChannelGroupById(String id) {
        return mService.findChannelGroupById(id);
    }

    public void renameChannelGroup(ItemGroup group, String title) {
        mService.renameChannelGroup(group, title);
    }

    public void removeChannelGroup(ItemGroup group) {
        mService.removeChannelGroup(group);
    }
}
