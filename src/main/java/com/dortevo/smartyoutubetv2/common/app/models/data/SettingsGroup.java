/*
 * Pairs a settings section with the items listed for it; BrowsePresenter builds one each time the
 * settings section loads.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

import java.util.List;

/**
 * The settings items of a settings section.
 */
public class SettingsGroup {
    private final BrowseSection mCategory;
    private final List<SettingsItem> mItems;

    public SettingsGroup(BrowseSection category, List<SettingsItem> items) {
        mCategory = category;
        mItems = items;
    }

    public BrowseSection getCategory() { return mCategory; }
    public List<SettingsItem> getItems() { return mItems; }
}
