/*
 * Groups the options of one dialog section under a title. The dialog picks how to render them from
 * the type, which is one of the constants below; AppDialogPresenter builds these categories.
 */
package com.dortevo.smartyoutubetv2.common.app.models.playback.ui;

import java.util.List;

/**
 * A titled list of options. The type tells how the dialog shows it.
 */
public class OptionCategory {
    public static final int TYPE_RADIO_LIST = 0;
    public static final int TYPE_CHECKBOX_LIST = 1;
    public static final int TYPE_SINGLE_SWITCH = 2;
    public static final int TYPE_SINGLE_BUTTON = 3;
    public static final int TYPE_STRING_LIST = 4;
    public static final int TYPE_LONG_TEXT = 5;
    public static final int TYPE_CHAT = 6;
    public static final int TYPE_COMMENTS = 7;

    private final String mTitle;
    /**
     * Held as passed, not copied, so option callbacks update the same items the category lists.
     */
    private final List<OptionItem> mOptions;
    private final int mType;

    public OptionCategory(String title, List<OptionItem> options, int type) {
        mTitle = title;
        mOptions = options;
        mType = type;
    }

    public String getTitle() { return mTitle; }
    public List<OptionItem> getOptions() { return mOptions; }
    public int getType() { return mType; }
}
