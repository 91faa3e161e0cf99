package com.dortevo.smartyoutubetv2.common.exoplayer.selector;

/**
 * One video, audio or subtitle format the player can switch to.
 */
public interface FormatItem {
    int TYPE_VIDEO = 0;
    int TYPE_AUDIO = 1;
    int TYPE_SUBTITLE = 2;

    int getType();
    String getTitle();
    int getHeight();
    String getLanguage();
    String getUrl();
    String getMimeType();
    long getBitrate();
}
