package com.dortevo.smartyoutubetv2.common.app.views;

import android.content.Intent;

/**
 * The start screen: it hands over the launching intent and closes once the next view opens.
 */
public interface SplashView {
    void finishView();
    Intent getNewIntent();
}
