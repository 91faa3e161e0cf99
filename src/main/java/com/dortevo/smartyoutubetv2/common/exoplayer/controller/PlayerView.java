package com.dortevo.smartyoutubetv2.common.exoplayer.controller;

import com.dortevo.smartyoutubetv2.common.app.models.data.Video;

/**
 * What the engine controller tells the screen besides the picture.
 */
public interface PlayerView {
    void setQualityInfo(String info);
    void setVideo(Video video);
}
