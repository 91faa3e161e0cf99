/*
 * Holds one shared play queue with a cursor into it. setCurrent places the cursor by Video.equals,
 * and previous steps it back.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue: what next / previous walk before the suggestions.
 */
public class Playlist {
    private static Playlist sInstance;
    private final List<Video> mVideos = new ArrayList<>();
    /**
     * -1 means there is no current video; it is set by clear, and by setCurrent when the video is
     * not in the queue.
     */
    private int mCurrentIndex = -1;

    public static Playlist instance() {
        if (sInstance == null) {
            sInstance = new Playlist();
        }
        return sInstance;
    }

    public void clear() {
        mVideos.clear();
        mCurrentIndex = -1;
    }

    public void addAll(List<Video> videos) {
        mVideos.addAll(videos);
    }

    public void setCurrent(Video video) {
        mCurrentIndex = mVideos.indexOf(video);
    }

    public Video previous() {
        // Index 0 or -1 has nothing before it, so the cursor stays where it is and null is
        // returned.
        if (mCurrentIndex <= 0) {
            return null;
        }
        return mVideos.get(--mCurrentIndex);
    }

    public List<Video> getAll() {
        return mVideos;
    }
}
