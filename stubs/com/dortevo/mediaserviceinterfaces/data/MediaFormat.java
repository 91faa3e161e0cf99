package com.dortevo.mediaserviceinterfaces.data;

/**
 * Stand-in for the media-service library's stream format: numbers come as text, as the site
 * gives them.
 */
public interface MediaFormat {
    String getUrl();
    String getMimeType();
    String getITag();
    Integer getWidth();
    Integer getHeight();
    String getFps();
    String getBitrate();
    String getClen();
    String getQualityLabel();
    String getLanguage();
    boolean isDrc();
}
