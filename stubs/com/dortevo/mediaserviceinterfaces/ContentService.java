package com.dortevo.mediaserviceinterfaces;

import com.dortevo.mediaserviceinterfaces.data.MediaGroup;

import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for the media-service library's listings. Each MediaGroup whose getNextPageKey()
 * is not null continues through continueGroupObserve.
 */
public interface ContentService {
    Observable<List<MediaGroup>> getHomeObserve();
    Observable<MediaGroup> getSubscriptionsObserve();
    Observable<MediaGroup> getShortsObserve();
    Observable<MediaGroup> getHistoryObserve();
    Observable<MediaGroup> getTrendingObserve();
    /** One group per playlist of the user. */
    Observable<List<MediaGroup>> getPlaylistsObserve();
    Observable<MediaGroup> getPlaylistObserve(String playlistId);
    /** The subscribed channels as channel items. */
    Observable<MediaGroup> getSubscribedChannelsObserve();
    /** The channel page: its uploads, then its shorts. */
    Observable<List<MediaGroup>> getChannelObserve(String channelId);
    Observable<MediaGroup> getChannelSearchObserve(String channelId, String query);
    Observable<MediaGroup> getSearchObserve(String query);
    Observable<List<String>> getSearchTagsObserve(String query);
    Observable<MediaGroup> continueGroupObserve(MediaGroup group);
}
