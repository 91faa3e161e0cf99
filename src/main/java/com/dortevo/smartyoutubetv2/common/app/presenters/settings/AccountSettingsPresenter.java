/*
 * Shows the account page in the shared dialog with two options, sign-in and add-device. Each
 * option closes the dialog and then starts the matching presenter's screen. The option list is
 * rebuilt on every show() call.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.settings;

import android.content.Context;

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem;
import com.dortevo.smartyoutubetv2.common.app.presenters.AddDevicePresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.SignInPresenter;

import java.util.ArrayList;
import java.util.List;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;

/**
 * The account page: sign in, or link another device.
 */
public class AccountSettingsPresenter extends BasePresenter<Void> {
    private static AccountSettingsPresenter sInstance;

    private AccountSettingsPresenter(Context context) {
        super(context);
    }

    public static AccountSettingsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountSettingsPresenter(context);
        }
        return sInstance;
    }

    public void show() {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        List<OptionItem> options = new ArrayList<>();
        options.add(OptionItem.from(context.getString(R.string.mobile_sign_in), checked -> {
            dialog.closeDialog();
            // SignInPresenter.start opens the sign-in view, which then requests a code on its own.
            SignInPresenter.instance(context).start();
        }));
        options.add(OptionItem.from(context.getString(R.string.dialog_add_device), checked -> {
            dialog.closeDialog();
            AddDevicePresenter.instance(context).start();
        }));
        // The same account string titles both the category and the dialog.
        dialog.appendStringsCategory(context.getString(R.string.mobile_account), options);
        dialog.showDialog(context.getString(R.string.mobile_account));
    }
}
