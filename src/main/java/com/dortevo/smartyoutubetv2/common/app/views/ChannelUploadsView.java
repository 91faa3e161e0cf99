package com.dortevo.smartyoutubetv2.common.app.views;

import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;

/**
 * A channel's uploads or a playlist as one grid.
 */
public interface ChannelUploadsView {
    void update(VideoGroup videoGroup);
    void showProgressBar(boolean show);
    void clear();
    /** Null when the view has no preference. */
    Boolean isWatchLaterNewestFirst();
}
