package com.dortevo.smartyoutubetv2.common.app.models.playback.ui;

import com.dortevo.smartyoutubetv2.common.app.models.data.Video;

/**
 * Live chat of the video being played: the view registers a callback for new messages.
 */
public interface ChatReceiver {
    interface Callback {
        void onChatItem(ChatItem item);
    }

    interface ChatItem {
        String getAuthorName();
        String getMessage();
    }

    void setCallback(Callback callback);
    Video getVideo();
}
