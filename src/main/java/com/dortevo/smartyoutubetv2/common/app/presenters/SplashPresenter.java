/*
 * Handles launch. It reads a video id from the launching intent, opens the browse screen, starts
 * playback of that video if an id was found, then finishes the splash view.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.views.BrowseView;
import com.dortevo.smartyoutubetv2.common.app.views.SplashView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;

/**
 * The start: opens the main screen, then the video a launching watch link names, and closes the
 * splash view.
 */
public class SplashPresenter extends BasePresenter<SplashView> {
    @SuppressLint("StaticFieldLeak")
    private static SplashPresenter sInstance;

    private SplashPresenter(Context context) {
        super(context);
    }

    public static SplashPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new SplashPresenter(context);
        }
        return sInstance;
    }

    @Override
    public void onViewInitialized() {
        if (getView() == null) {
            return;
        }
        String videoId = videoIdOf(getView().getNewIntent());
        ViewManager.instance(getContext()).startView(BrowseView.class);
        if (videoId != null) {
            // The Video carries only its id; no title or other fields are set here.
            Video video = new Video();
            video.videoId = videoId;
            PlaybackPresenter.instance(getContext()).openVideo(video);
        }
        getView().finishView();
    }

    /** The id of a watch link (…/watch?v=ID or youtu.be/ID), else null. */
    static String videoIdOf(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        String id = uri.getQueryParameter("v");
        if (id == null && "youtu.be".equals(uri.getHost())) {
            id = uri.getLastPathSegment();
        }
        return id;
    }
}
