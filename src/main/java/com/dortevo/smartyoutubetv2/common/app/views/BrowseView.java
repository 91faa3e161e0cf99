/*
 * Declares what the main browse screen offers its presenter. It can add, remove, clear, select and
 * refresh sections, fill a section from either a video group or a settings group, move the
 * selection to an item by index or by video, and show an error, a progress bar or an updated
 * badge.
 */
package com.dortevo.smartyoutubetv2.common.app.views;

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection;
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsGroup;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;
import com.dortevo.smartyoutubetv2.common.app.models.errors.ErrorFragmentData;

/**
 * The main screen: sections and the content of the selected one.
 */
public interface BrowseView {
    void addSection(int index, BrowseSection section);
    void removeSection(BrowseSection category);
    void removeAllSections();
    void selectSection(int index, boolean focusOnContent);
    void updateSection(VideoGroup group);
    void updateSection(SettingsGroup group);
    void clearSection(BrowseSection section);
    void showError(ErrorFragmentData data);
    void showProgressBar(boolean show);
    boolean isProgressBarShowing();
    boolean isEmpty();
    void focusOnContent();
    void selectSectionItem(int index);
    void selectSectionItem(Video item);
    void updateBadge();
}
