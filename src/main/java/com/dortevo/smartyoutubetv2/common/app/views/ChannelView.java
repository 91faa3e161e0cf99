package com.dortevo.smartyoutubetv2.common.app.views;

import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;

/**
 * A channel's page: its shelves as rows.
 */
public interface ChannelView {
    void update(VideoGroup videoGroup);
    void showProgressBar(boolean show);
    void clear();
    void setPosition(int index);
}
