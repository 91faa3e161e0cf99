package com.dortevo.youtubeapi.service;

import com.dortevo.mediaserviceinterfaces.*;

/**
 * Stand-in for the media-service library's entry point: services over the local catalog
 * (see Catalog) and the local MediaServer.
 */
public class YouTubeServiceManager {
    private static final YouTubeServiceManager INSTANCE = new YouTubeServiceManager();
    private final MediaItemService mMediaItemService = new LocalMediaItemService();
    private final ContentService mContentService = new LocalContentService();
    private final SignInService mSignInService = new LocalSignInService();
    private final ChannelGroupService mChannelGroupService = new LocalChannelGroupService();

    public static YouTubeServiceManager instance() { return INSTANCE; }
    public MediaItemService getMediaItemService() { return mMediaItemService; }
    public ContentService getContentService() { return mContentService; }
    public SignInService getSignInService() { return mSignInService; }
    public ChannelGroupService getChannelGroupService() { return mChannelGroupService; }
}
