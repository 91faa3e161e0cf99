package com.dortevo.mediaserviceinterfaces;

import com.dortevo.mediaserviceinterfaces.data.CommentGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo;
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Stand-in for the media-service library's per-video service: streams, watch page, the
 * user's marks on a video and its comments.
 */
public interface MediaItemService {
    Observable<MediaItemFormatInfo> getFormatInfoObserve(String videoId);
    Observable<MediaItemMetadata> getMetadataObserve(String videoId);
    /** likeStatus: one of MediaItemMetadata.LIKE_STATUS_*. */
    Completable setLikeStatusObserve(String videoId, int likeStatus);
    Completable setSubscribedObserve(String channelId, boolean subscribed);
    Completable addToPlaylistObserve(String playlistId, String videoId);
    Completable removeFromPlaylistObserve(String playlistId, String videoId);
    Completable addToHistoryObserve(String videoId);
    Observable<CommentGroup> getCommentsObserve(String videoId);
    Observable<CommentGroup> continueCommentsObserve(String nextCommentsKey);
}
