/*
 * A single entry in an options dialog. Most entries have a title, a description, a callback and
 * selected and enabled states; the chat and comments entries instead hold a ChatReceiver or
 * CommentsReceiver and have no title or callback. The selected flag is plain data: callers such as
 * AppDialogPresenter set it themselves when the callback fires.
 */
package com.dortevo.smartyoutubetv2.common.app.models.playback.ui;

import android.content.Context;
import android.content.Intent;

/**
 * One option of an options-dialog category.
 */
public class OptionItem {
    private final CharSequence mTitle;
    private final String mDescription;
    private final OptionCallback mOnSelect;
    /**
     * Starts from the constructor argument; nothing in this class changes it when the callback
     * runs.
     */
    private boolean mIsSelected;
    /**
     * Stays enabled unless a caller turns it off.
     */
    private boolean mIsEnabled = true;
    private CharSequence mSubTitle;
    private String mSubFormat;
    private Intent mSubFormatIntent;
    private ChatReceiver mChatReceiver;
    private CommentsReceiver mCommentsReceiver;

    public interface OptionCallback {
        void onSelect(boolean checked);
    }

    public OptionItem(CharSequence title, String description, OptionCallback onSelect, boolean isSelected) {
        mTitle = title;
        mDescription = description;
        mOnSelect = onSelect;
        mIsSelected = isSelected;
    }

    public static OptionItem from(CharSequence title, OptionCallback onSelect, boolean isSelected) {
        return new OptionItem(title, null, onSelect, isSelected);
    }

    public static OptionItem from(CharSequence title, OptionCallback onSelect) {
        return new OptionItem(title, null, onSelect, false);
    }

    public static OptionItem from(ChatReceiver receiver) {
        // Title, description and callback are all null; only the receiver is set.
        OptionItem item = new OptionItem(null, null, null, false);
        item.mChatReceiver = receiver;
        return item;
    }

    public static OptionItem from(CommentsReceiver receiver) {
        OptionItem item = new OptionItem(null, null, null, false);
        item.mCommentsReceiver = receiver;
        return item;
    }

    public CharSequence getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public OptionCallback getOnSelect() { return mOnSelect; }
    public boolean isSelected() { return mIsSelected; }
    public void setSelected(boolean selected) { mIsSelected = selected; }
    public boolean isEnabled() { return mIsEnabled; }
    public void setEnabled(boolean enabled) { mIsEnabled = enabled; }
    public CharSequence getSubTitle() { return mSubTitle; }
    public String getSubFormat() { return mSubFormat; }
    /**
     * True once a sub-format has been set.
     */
    public boolean hasSubFormat() { return mSubFormat != null; }
    public Intent getSubFormatIntent(Context context) { return mSubFormatIntent; }
    public ChatReceiver getChatReceiver() { return mChatReceiver; }
    public CommentsReceiver getCommentsReceiver() { return mCommentsReceiver; }
}
