package com.dortevo.smartyoutubetv2.common.app.models.errors;

/**
 * What an error view shows: a message and, when actionText is set, a button running onAction.
 */
public class ErrorFragmentData {
    private final String mMessage;
    private final String mActionText;
    private final Runnable mAction;

    public ErrorFragmentData(String message, String actionText, Runnable action) {
        mMessage = message;
        mActionText = actionText;
        mAction = action;
    }

    public String getMessage() { return mMessage; }
    public String getActionText() { return mActionText; }

    public void onAction() {
        if (mAction != null) {
            mAction.run();
        }
    }
}
