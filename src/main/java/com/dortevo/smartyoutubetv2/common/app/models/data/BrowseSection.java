package com.dortevo.smartyoutubetv2.common.app.models.data;

/**
 * One section of the main screen: its content is shown as rows, a grid, a channel strip with
 * a feed, or the settings list, by type.
 */
public class BrowseSection {
    public static final int TYPE_GRID = 0;
    public static final int TYPE_ROW = 1;
    public static final int TYPE_SETTINGS_GRID = 2;
    public static final int TYPE_MULTI_GRID = 3;

    private final int mId;
    private final String mTitle;
    private final int mType;
    private final int mResId;
    private String mIconUrl;

    public BrowseSection(int id, String title, int type, int resId) {
        mId = id;
        mTitle = title;
        mType = type;
        mResId = resId;
    }

    public int getId() { return mId; }
    public String getTitle() { return mTitle; }
    public int getType() { return mType; }
    public int getResId() { return mResId; }
    public String getIconUrl() { return mIconUrl; }
    public void setIconUrl(String iconUrl) { mIconUrl = iconUrl; }
}
