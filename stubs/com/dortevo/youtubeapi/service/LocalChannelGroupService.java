package com.dortevo.youtubeapi.service;

import com.dortevo.mediaserviceinterfaces.ChannelGroupService;
import com.dortevo.mediaserviceinterfaces.data.ItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media-service library's channel-group storage: the groups of Catalog's
 * state, saved with it.
 */
final class LocalChannelGroupService implements ChannelGroupService {

    @Override public List<ItemGroup> getChannelGroups() {
        Catalog c = Catalog.get();
        synchronized (c) {
            return new ArrayList<>(c.groups);
        }
    }

    @Override public ItemGroup.Item createChannel(String title, String iconUrl, String channelId) {
        return channelId == null || channelId.isEmpty() ? null : new Data.Channel(channelId, title, iconUrl);
    }

    /** A new group with a new id; addChannelGroup stores it. */
    @Override public ItemGroup createChannelGroup(String title, String iconUrl, List<ItemGroup.Item> items) {
        Catalog c = Catalog.get();
        Data.ChannelGroup group;
        synchronized (c) {
            group = new Data.ChannelGroup(String.valueOf(++c.groupSeq), title, iconUrl);
        }
        if (items != null) group.addAll(items);
        return group;
    }

    /** Replaces the group with the same id in place, or appends it. */
    @Override public void addChannelGroup(ItemGroup group) {
        Data.ChannelGroup g = group instanceof Data.ChannelGroup ? (Data.ChannelGroup) group
                : new Data.ChannelGroup(group.getId(), group.getTitle(), group.getIconUrl());
        if (g != group) g.addAll(group.getItems());
        change(group.getId(), (c, i) -> {
            if (i >= 0) c.groups.set(i, g); else c.groups.add(g);
        });
    }

    @Override public ItemGroup findChannelGroupById(String id) {
        Catalog c = Catalog.get();
        synchronized (c) {
            int i = indexOf(c, id);
            return i >= 0 ? c.groups.get(i) : null;
        }
    }

    @Override public void renameChannelGroup(ItemGroup group, String title) {
        if (group instanceof Data.ChannelGroup) ((Data.ChannelGroup) group).title = title;
        change(group.getId(), (c, i) -> {
            if (i >= 0) c.groups.get(i).title = title;
        });
    }

    @Override public void removeChannelGroup(ItemGroup group) {
        change(group.getId(), (c, i) -> {
            if (i >= 0) c.groups.remove(i);
        });
    }

    private interface Change { void apply(Catalog c, int index); }

    /** Changes the groups, given the index of the group with this id (or -1), and saves. */
    private static void change(String id, Change change) {
        Catalog c = Catalog.get();
        synchronized (c) {
            change.apply(c, indexOf(c, id));
            c.save();
        }
    }

    private static int indexOf(Catalog c, String id) {
        for (int i = 0; i < c.groups.size(); i++) if (c.groups.get(i).id.equals(id)) return i;
        return -1;
    }
}
