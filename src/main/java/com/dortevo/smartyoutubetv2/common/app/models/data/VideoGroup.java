/*
 * Wraps a list of cards with the id, title, type and section the view uses to place them, plus the
 * action and position that tell the view how to merge them. Groups built from a service MediaGroup
 * keep it for paging. copyWith turns a next page into a group with the same identity, so it lands
 * in the same row.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A row or page of cards with what the view should do with it (action) and where (position).
 */
public class VideoGroup {
    public static final int ACTION_APPEND = 0;
    public static final int ACTION_REPLACE = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_REMOVE_AUTHOR = 3;
    public static final int ACTION_SYNC = 4;
    public static final int ACTION_PREPEND = 5;
    /**
     * A shared counter that gives each new group a distinct id; copyWith and setId let several
     * groups share one id.
     */
    private static int sNextId = 1;

    private int mId = sNextId++;
    private String mTitle;
    private int mType = -1;
    private int mAction = ACTION_APPEND;
    private int mPosition = -1;
    private boolean mIsShorts;
    private BrowseSection mSection;
    private List<Video> mVideos = new ArrayList<>();
    private MediaGroup mMediaGroup;

    public static VideoGroup from(List<Video> videos) {
        VideoGroup group = new VideoGroup();
        for (Video video : videos) {
            group.add(video);
        }
        return group;
    }

    public static VideoGroup from(MediaGroup mediaGroup) {
        return from(mediaGroup, null);
    }

    public static VideoGroup from(MediaGroup mediaGroup, BrowseSection section) {
        VideoGroup group = new VideoGroup();
        group.mSection = section;
        // A null MediaGroup gives an empty group that still carries the section, with a null title
        // and type -1.
        if (mediaGroup == null) {
            return group;
        }
        group.mMediaGroup = mediaGroup;
        group.mTitle = mediaGroup.getTitle();
        group.mType = mediaGroup.getType();
        if (mediaGroup.getMediaItems() != null) {
            // Starts true only for a non-empty list and is cleared by any converted card that is
            // not a short. Items that convert to null are skipped.
            boolean allShorts = !mediaGroup.getMediaItems().isEmpty();
            for (MediaItem item : mediaGroup.getMediaItems()) {
                Video video = Video.from(item);
                if (video != null) {
                    group.add(video);
                    allShorts &= video.isShorts;
                }
            }
            group.mIsShorts = allShorts;
        }
        return group;
    }

    /** A copy of this group's identity (id, title, section) with other videos. */
    public VideoGroup copyWith(MediaGroup mediaGroup) {
        // Building through from() takes a fresh id from the counter, which is then overwritten.
        // The page's own title is replaced by this row's title, and the action is not copied, so
        // it stays ACTION_APPEND.
        VideoGroup group = from(mediaGroup, mSection);
        group.mId = mId;
        group.mTitle = mTitle;
        group.mPosition = mPosition;
        return group;
    }

    private void add(Video video) {
        // Each added card records this group, which paging later reads back through video.group.
        video.group = this;
        mVideos.add(video);
    }

    public void remove(Video video) {
        // Removal goes by Video.equals, so another instance with the same id is removed too; only
        // the first match goes.
        mVideos.remove(video);
    }

    public int getId() { return mId; }
    public void setId(int id) { mId = id; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public int getType() { return mType; }
    public void setType(int type) { mType = type; }
    public int getAction() { return mAction; }
    public void setAction(int action) { mAction = action; }
    public int getPosition() { return mPosition; }
    public void setPosition(int position) { mPosition = position; }
    public boolean isShorts() { return mIsShorts; }
    public BrowseSection getSection() { return mSection; }
    public void setSection(BrowseSection section) { mSection = section; }
    public List<Video> getVideos() { return mVideos; }
    public MediaGroup getMediaGroup() { return mMediaGroup; }
    public boolean isEmpty() { return mVideos.isEmpty(); }
}
