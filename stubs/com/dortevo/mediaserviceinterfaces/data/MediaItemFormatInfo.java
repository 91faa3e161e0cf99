package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/**
 * Stand-in for the media-service library's stream info of one video.
 */
public interface MediaItemFormatInfo {
    String getVideoId();
    String getTitle();
    String getAuthor();
    String getChannelId();
    long getLengthMs();
    boolean isLive();
    List<MediaFormat> getAdaptiveFormats();
    List<MediaFormat> getUrlFormats();
    List<MediaFormat> getSubtitleFormats();
}
