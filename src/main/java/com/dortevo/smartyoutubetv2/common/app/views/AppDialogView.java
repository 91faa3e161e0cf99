/*
 * Declares what the options dialog screen offers its presenter: showing option categories with a
 * title, flags and an id, stepping back or clearing earlier pages, and reporting its own state.
 */
package com.dortevo.smartyoutubetv2.common.app.views;

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionCategory;

import java.util.List;

/**
 * The options dialog: pages of option categories with a back stack.
 */
public interface AppDialogView {
    void show(List<OptionCategory> categories, CharSequence title, boolean isExpandable, boolean isTransparent,
              boolean isOverlay, int id);
    void goBack();
    void clearBackstack();
    boolean canGoBack();
    boolean isShown();
    boolean isTransparent();
    boolean isOverlay();
    int getViewId();
    boolean isPaused();
    void finish();
}
