/*
 * Collects option categories through the append methods and hands them to the dialog view on
 * showDialog, which empties the list for the next page. If the view is not shown, the categories
 * wait until the view reports that it is initialized. onFinish drops anything collected.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.content.Context;

import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionCategory;
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.views.AppDialogView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Collects option categories and shows them as one page of the options dialog. Showing while the
 * dialog is open pushes a page onto its back stack.
 */
public class AppDialogPresenter extends BasePresenter<AppDialogView> {
    private static AppDialogPresenter sInstance;
    /**
     * Categories appended since the last showDialog.
     */
    private final List<OptionCategory> mCategories = new ArrayList<>();
    /**
     * A page waiting for the view to start; showDialog sets it and onViewInitialized shows it
     * once.
     */
    private List<OptionCategory> mPendingCategories;
    private String mPendingTitle;

    private AppDialogPresenter(Context context) {
        super(context);
    }

    public static AppDialogPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDialogPresenter(context);
        }
        return sInstance;
    }

    public void appendCategory(OptionCategory category) {
        mCategories.add(category);
    }

    /** Radio list over names; the chosen index is handed on and becomes the only selected option. */
    public void appendRadioCategory(String title, String[] names, int selected, IntConsumer onSelect) {
        List<OptionItem> options = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            // Example: with names [Low, Mid, High], a click on Mid marks only index 1 as selected
            // and passes 1 on; the checked flag is ignored.
            options.add(OptionItem.from(names[i], checked -> {
                for (int j = 0; j < options.size(); j++) {
                    options.get(j).setSelected(j == index);
                }
                onSelect.accept(index);
            }, i == selected));
        }
        appendCategory(new OptionCategory(title, options, OptionCategory.TYPE_RADIO_LIST));
    }

    public void appendStringsCategory(String title, List<OptionItem> options) {
        appendCategory(new OptionCategory(title, options, OptionCategory.TYPE_STRING_LIST));
    }

    /** A switch shown in place; the option keeps its selection in step with the switch. */
    public void appendSingleSwitch(String title, boolean isChecked, OptionItem.OptionCallback onChange) {
        // A one-element array, so the callback can reach the item it belongs to; a lambda cannot
        // read the local it is being assigned to.
        OptionItem[] option = new OptionItem[1];
        option[0] = OptionItem.from(title, checked -> {
            // The selection follows the switch's new state before the caller is told.
            option[0].setSelected(checked);
            onChange.onSelect(checked);
        }, isChecked);
        appendCategory(new OptionCategory(title, Collections.singletonList(option[0]), OptionCategory.TYPE_SINGLE_SWITCH));
    }

    public void appendSingleButton(String title, OptionItem.OptionCallback onClick) {
        appendCategory(new OptionCategory(title, Collections.singletonList(OptionItem.from(title, onClick)),
                OptionCategory.TYPE_SINGLE_BUTTON));
    }

    public void showDialog(String title) {
        // Copy, then clear, so categories appended after this call start a new page instead of
        // joining this one.
        List<OptionCategory> categories = new ArrayList<>(mCategories);
        mCategories.clear();
        // A dialog already shown gets the page at once; otherwise the view is started and the page
        // waits in the pending fields.
        if (getView() != null && getView().isShown()) {
            getView().show(categories, title, true, false, false, 0);
        } else {
            mPendingCategories = categories;
            mPendingTitle = title;
            ViewManager.instance(getContext()).startView(AppDialogView.class);
        }
    }

    public void closeDialog() {
        if (getView() != null) {
            getView().finish();
        }
    }

    @Override
    public void onViewInitialized() {
        if (mPendingCategories != null) {
            // Clearing the pending list means a later re-initialization does not show the same
            // page again.
            getView().show(mPendingCategories, mPendingTitle, true, false, false, 0);
            mPendingCategories = null;
        }
    }

    @Override
    public void onFinish() {
        // Drops categories that were appended but never shown, along with any page still waiting.
        mCategories.clear();
        mPendingCategories = null;
    }
}
