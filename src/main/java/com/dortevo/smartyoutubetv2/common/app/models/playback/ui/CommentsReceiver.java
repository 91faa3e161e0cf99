package com.dortevo.smartyoutubetv2.common.app.models.playback.ui;

import com.dortevo.mediaserviceinterfaces.data.CommentGroup;

/**
 * Comments of a video: the view registers a callback, asks for more pages and may hand back a
 * backup of what it showed.
 */
public interface CommentsReceiver {
    interface Backup {
    }

    interface Callback {
        void onCommentGroup(CommentGroup group);
    }

    void setCallback(Callback callback);
    void onLoadMore(CommentGroup group);
    void setBackup(Backup backup);
    Backup getBackup();
    String getTitle();
}
