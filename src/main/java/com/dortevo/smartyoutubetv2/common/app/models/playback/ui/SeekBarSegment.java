package com.dortevo.smartyoutubetv2.common.app.models.playback.ui;

/**
 * A marked stretch of the seek bar, as fractions of the length.
 */
public class SeekBarSegment {
    public float startProgress;
    public float endProgress;
    /** ARGB */
    public int color;
}
