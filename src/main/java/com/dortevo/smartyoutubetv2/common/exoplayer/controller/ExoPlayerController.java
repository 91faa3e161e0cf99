/*
 * Turns the stream formats of a video into ExoPlayer media sources and loads them into the player
 * it is given. openDash sorts the formats into video, audio and subtitle lists and picks one of
 * each. buildSource then merges the chosen progressive streams with every subtitle as a
 * side-loaded track, and selectFormat later swaps a choice and rebuilds at the current position.
 * The manifest, playlist and URL-list openers clear the format lists and give the player a source
 * of their own. Until setPlayer is called, and after release, nothing reaches the player and
 * playback getters return defaults.
 */
package com.dortevo.smartyoutubetv2.common.exoplayer.controller;

import android.content.Context;
import android.net.Uri;

import com.dortevo.mediaserviceinterfaces.data.MediaFormat;
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter;
import com.dortevo.smartyoutubetv2.common.exoplayer.selector.ExoFormatItem;
import com.dortevo.smartyoutubetv2.common.exoplayer.selector.FormatItem;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerTweaksData;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the engine: turns the stream formats of a video into media sources, switches formats
 * and reports the engine's events to the presenter.
 */
public class ExoPlayerController {
    private final Context mContext;
    private final PlaybackPresenter mPresenter;
    /**
     * Built once with the application context and "SuperTube" as user agent; every progressive and
     * subtitle source reads through it.
     */
    private final DataSource.Factory mDataSourceFactory;
    private SimpleExoPlayer mPlayer;
    private DefaultTrackSelector mTrackSelector;
    private PlayerView mPlayerView;
    private Video mVideo;
    /**
     * Each list is refilled by openDash and emptied by the other openers. The getters below return
     * these same lists, not copies.
     */
    private final List<FormatItem> mVideoFormats = new ArrayList<>();
    private final List<FormatItem> mAudioFormats = new ArrayList<>();
    private final List<FormatItem> mSubtitleFormats = new ArrayList<>();
    /** Video formats that carry their own sound. */
    private final List<FormatItem> mMuxedFormats = new ArrayList<>();
    /**
     * These are the current choices. Separate audio is not added while the video choice is in
     * mMuxedFormats, and the subtitle choice only sets the preferred text language.
     */
    private FormatItem mVideoFormat;
    private FormatItem mAudioFormat;
    private FormatItem mSubtitleFormat;
    private long mLengthMs;
    private final Player.Listener mListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Only the ended state is passed on; other state changes are not reported.
            if (state == Player.STATE_ENDED) {
                mPresenter.onPlayEnd();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            mPresenter.onEngineError(error.type);
        }
    };

    public ExoPlayerController(Context context, PlaybackPresenter presenter) {
        mContext = context.getApplicationContext();
        mPresenter = presenter;
        mDataSourceFactory = new DefaultDataSourceFactory(mContext, "SuperTube");
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
        // The listener forwards end and error events to the presenter; release detaches it.
        if (player != null) {
            player.addListener(mListener);
        }
    }

    public void setTrackSelector(DefaultTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
    }

    public void setPlayerView(PlayerView playerView) {
        mPlayerView = playerView;
        // The view receives the current video at once, which is null before setVideo is called.
        // The view itself must not be null.
        playerView.setVideo(mVideo);
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.removeListener(mListener);
        }
        mPlayer = null;
        mTrackSelector = null;
    }

    public Video getVideo() {
        return mVideo;
    }

    public void setVideo(Video video) {
        mVideo = video;
        if (mPlayerView != null) {
            mPlayerView.setVideo(video);
        }
    }

    /** The video-only + audio-only pair of the chosen quality, or a muxed stream. */
    public void openDash(MediaItemFormatInfo formatInfo) {
        // Clearing first keeps the formats of the previous video out of the lists.
        clearFormats();
        mLengthMs = formatInfo.getLengthMs();
        add(formatInfo.getAdaptiveFormats(), false);
        // Formats with a direct URL are treated as muxed, so each one goes to the video list and
        // into mMuxedFormats.
        add(formatInfo.getUrlFormats(), true);
        add(formatInfo.getSubtitleFormats(), false);
        // Both sorts are descending, so index 0 holds the tallest video and the highest-bitrate
        // audio. pickVideo relies on this height order.
        Collections.sort(mVideoFormats, (a, b) -> b.getHeight() - a.getHeight());
        Collections.sort(mAudioFormats, (a, b) -> Long.compare(b.getBitrate(), a.getBitrate()));
        mVideoFormat = pickVideo();
        mAudioFormat = mAudioFormats.isEmpty() ? null : mAudioFormats.get(0);
        mSubtitleFormat = mSubtitleFormats.isEmpty() ? null : mSubtitleFormats.get(0);
        prepare(buildSource(), 0);
    }

    private void add(List<MediaFormat> formats, boolean muxed) {
        if (formats == null) {
            return;
        }
        for (MediaFormat format : formats) {
            // Formats without a URL are skipped, since every source is built from a URL.
            if (format.getUrl() == null) {
                continue;
            }
            ExoFormatItem item = ExoFormatItem.from(format);
            // A muxed item always goes to the video list. Otherwise video goes to video and audio
            // to audio, and anything else, including an empty MIME type, goes to subtitles.
            if (muxed) {
                mMuxedFormats.add(item);
            }
            (item.getType() == FormatItem.TYPE_VIDEO || muxed ? mVideoFormats : item.getType() == FormatItem.TYPE_AUDIO
                    ? mAudioFormats : mSubtitleFormats).add(item);
        }
    }

    /** The highest quality not above the preferred height, else the lowest there is. */
    private FormatItem pickVideo() {
        // Take heights [1080, 720, 360] and a preferred 480: the loop returns 360. A preferred 240
        // matches nothing, so the last entry, 360, is used. No preference takes the first, 1080,
        // and an empty list gives null.
        FormatItem preferred = PlayerData.instance(mContext).getFormat(FormatItem.TYPE_VIDEO);
        for (FormatItem item : mVideoFormats) {
            if (preferred == null || item.getHeight() <= preferred.getHeight()) {
                return item;
            }
        }
        return mVideoFormats.isEmpty() ? null : mVideoFormats.get(mVideoFormats.size() - 1);
    }

    private MediaSource buildSource() {
        List<MediaSource> sources = new ArrayList<>();
        if (mVideoFormat != null) {
            sources.add(progressive(mVideoFormat.getUrl()));
        }
        // Separate audio is added unless the chosen video carries its own sound. The contains
        // check matches by type and id through ExoFormatItem.equals, and with no video chosen the
        // audio is added alone.
        if (mAudioFormat != null && !mMuxedFormats.contains(mVideoFormat)) {
            sources.add(progressive(mAudioFormat.getUrl()));
        }
        for (FormatItem subtitle : mSubtitleFormats) {
            // Each subtitle becomes a single-sample source. The length is converted from
            // milliseconds to the microseconds the factory takes, so 90000 ms gives 90000000, and
            // an unknown length passes TIME_UNSET.
            sources.add(new SingleSampleMediaSource.Factory(mDataSourceFactory).createMediaSource(
                    new MediaItem.Subtitle(Uri.parse(subtitle.getUrl()), subtitle.getMimeType(), subtitle.getLanguage()),
                    mLengthMs > 0 ? mLengthMs * 1000 : C.TIME_UNSET));
        }
        // Every subtitle track is loaded, and the preferred language steers the track selector to
        // the chosen one.
        if (mSubtitleFormat != null) {
            setTextLanguage(mSubtitleFormat.getLanguage());
        }
        // A lone source is used directly; several are merged so that video, audio and text play on
        // one timeline.
        return sources.size() == 1 ? sources.get(0) : new MergingMediaSource(sources.toArray(new MediaSource[0]));
    }

    private MediaSource progressive(String url) {
        return new ProgressiveMediaSource.Factory(mDataSourceFactory).createMediaSource(MediaItem.fromUri(url));
    }

    private void prepare(MediaSource source, long positionMs) {
        // Without a player, the chosen formats stay set but nothing is loaded.
        if (mPlayer == null) {
            return;
        }
        mPlayer.setMediaSource(source, positionMs);
        mPlayer.prepare();
        if (mPlayerView != null && mVideoFormat != null) {
            mPlayerView.setQualityInfo(mVideoFormat.getTitle());
        }
    }

    /** Forgets the formats of the video played before. */
    private void clearFormats() {
        mVideoFormats.clear();
        mAudioFormats.clear();
        mSubtitleFormats.clear();
        mMuxedFormats.clear();
    }

    private void open(MediaItem item) {
        if (mPlayer == null) {
            return;
        }
        // Manifest and playlist sources bring their own tracks, so the format lists are emptied.
        clearFormats();
        mPlayer.setMediaItem(item);
        mPlayer.prepare();
    }

    public void openSabr(MediaItemFormatInfo formatInfo) {
        openDash(formatInfo);
    }

    public void openDash(InputStream dashManifest) {
        // The manifest is copied into one fixed cache file, overwritten on each call, so the
        // player can load it by file URI.
        File manifest = new File(mContext.getCacheDir(), "manifest.mpd");
        try (OutputStream out = new FileOutputStream(manifest)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int read; (read = dashManifest.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy is reported as a source error, and nothing is opened.
            mPresenter.onEngineError(ExoPlaybackException.TYPE_SOURCE);
            return;
        }
        openDashUrl(Uri.fromFile(manifest).toString());
    }

    public void openDashUrl(String dashManifestUrl) {
        // Setting the MIME type makes the player use its DASH handling whatever the URI looks
        // like; the HLS opener below does the same for playlists.
        open(new MediaItem.Builder().setUri(dashManifestUrl).setMimeType(MimeTypes.APPLICATION_MPD).build());
    }

    public void openHlsUrl(String hlsPlaylistUrl) {
        open(new MediaItem.Builder().setUri(hlsPlaylistUrl).setMimeType(MimeTypes.APPLICATION_M3U8).build());
    }

    public void openUrlList(List<String> urlList) {
        // The URLs play one after another, in list order, as one concatenated source.
        ConcatenatingMediaSource source = new ConcatenatingMediaSource();
        for (String url : urlList) {
            source.addMediaSource(progressive(url));
        }
        clearFormats();
        prepare(source, 0);
    }

    /** Live streams play from the playlist; the others from their formats. */
    public void openMerged(MediaItemFormatInfo formatInfo, String hlsPlaylistUrl) {
        // A live video without a playlist URL still goes through openDash.
        if (formatInfo.isLive() && hlsPlaylistUrl != null) {
            openHlsUrl(hlsPlaylistUrl);
        } else {
            openDash(formatInfo);
        }
    }

    public void openMerged(InputStream dashManifest, String hlsPlaylistUrl) {
        // Here the playlist is used whenever it is given, whether live or not.
        if (hlsPlaylistUrl != null) {
            openHlsUrl(hlsPlaylistUrl);
        } else {
            openDash(dashManifest);
        }
    }

    /** Switches to the format, keeping the position and the play state. */
    public void selectFormat(FormatItem option) {
        if (option == null) {
            return;
        }
        // A subtitle choice only changes the preferred text language. Every subtitle track is
        // already loaded, so no rebuild is needed.
        if (option.getType() == FormatItem.TYPE_SUBTITLE) {
            mSubtitleFormat = option;
            setTextLanguage(option.getLanguage());
            return;
        }
        // Any type other than video or subtitle is taken as audio.
        if (option.getType() == FormatItem.TYPE_VIDEO) {
            mVideoFormat = option;
        } else {
            mAudioFormat = option;
        }
        if (mPlayer != null && (mVideoFormat != null || mAudioFormat != null)) {
            // The source is rebuilt at the current position. prepare leaves playWhenReady alone,
            // so playing or paused stays as it was.
            prepare(buildSource(), mPlayer.getCurrentPosition());
        }
    }

    private void setTextLanguage(String language) {
        if (mTrackSelector != null) {
            // buildUponParameters starts from the current parameters, so only the text language
            // changes.
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setPreferredTextLanguage(language));
        }
    }

    public List<FormatItem> getVideoFormats() {
        return mVideoFormats;
    }

    public List<FormatItem> getAudioFormats() {
        return mAudioFormats;
    }

    public List<FormatItem> getSubtitleFormats() {
        return mSubtitleFormats;
    }

    public FormatItem getVideoFormat() {
        return mVideoFormat;
    }

    public FormatItem getAudioFormat() {
        return mAudioFormat;
    }

    public FormatItem getSubtitleFormat() {
        return mSubtitleFormat;
    }

    public boolean containsMedia() {
        return mPlayer != null && mPlayer.getMediaItemCount() > 0;
    }

    /**
     * Stops playback and drops the media items. The three choices are cleared, but the format
     * lists keep their contents until the next open.
     */
    public void resetPlayerState() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.clearMediaItems();
        }
        mVideoFormat = null;
        mAudioFormat = null;
        mSubtitleFormat = null;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public boolean isBuffering() {
        return mPlayer != null && mPlayer.getPlaybackState() == Player.STATE_BUFFERING;
    }

    public boolean isLoading() {
        return mPlayer != null && mPlayer.isLoading();
    }

    public boolean getPlayWhenReady() {
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    public void setPlayWhenReady(boolean play) {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(play);
        }
    }

    public long getPositionMs() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public void setPositionMs(long positionMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    /** -1 while unknown. */
    public long getDurationMs() {
        long duration = mPlayer != null ? mPlayer.getDuration() : C.TIME_UNSET;
        // No player and an unknown duration both give -1.
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    public float getSpeed() {
        return mPlayer != null ? mPlayer.getPlaybackParameters().speed : 1.0f;
    }

    /** With audio time stretching the pitch stays, otherwise it follows the speed. */
    public void setSpeed(float speed) {
        if (mPlayer != null && speed > 0) {
            // Non-positive speeds are ignored. With time stretching on, the current pitch is kept;
            // otherwise pitch equals speed, so 1.5x speed also raises the pitch by 1.5.
            float pitch = PlayerTweaksData.instance(mContext).isAudioTimeStretchingEnabled()
                    ? mPlayer.getPlaybackParameters().pitch : speed;
            mPlayer.setPlaybackParameters(new PlaybackParameters(speed, pitch));
        }
    }

    public float getPitch() {
        return mPlayer != null ? mPlayer.getPlaybackParameters().pitch : 1.0f;
    }

    public void setPitch(float pitch) {
        if (mPlayer != null && pitch > 0) {
            // The current speed is kept and only the pitch changes; non-positive values are
            // ignored.
            mPlayer.setPlaybackParameters(new PlaybackParameters(getSpeed(), pitch));
        }
    }

    public float getVolume() {
        return mPlayer != null ? mPlayer.getVolume() : 1.0f;
    }

    public void setVolume(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }
}
