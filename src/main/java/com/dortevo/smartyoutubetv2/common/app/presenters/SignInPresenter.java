/*
 * Runs the sign-in screen. start() opens SignInView, and once that view initializes a sign-in code
 * is requested from the service. The user code and both URLs are then passed to the view.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.views.SignInView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import io.reactivex.disposables.Disposable;

/**
 * Device sign-in: asks the service for a code and the link to enter it at, and shows them.
 */
public class SignInPresenter extends BasePresenter<SignInView> {
    @SuppressLint("StaticFieldLeak")
    private static SignInPresenter sInstance;
    private Disposable mCodeAction;

    private SignInPresenter(Context context) {
        super(context);
    }

    public static SignInPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new SignInPresenter(context);
        }
        return sInstance;
    }

    public void start() {
        ViewManager.instance(getContext()).startView(SignInView.class);
    }

    @Override
    public void onViewInitialized() {
        // A request left from an earlier view is cancelled before the new one starts, so one
        // request at most is active.
        if (mCodeAction != null) {
            mCodeAction.dispose();
        }
        // Only the result is handled here; the view check drops a code that arrives after the view
        // was destroyed.
        mCodeAction = RxHelper.execute(YouTubeServiceManager.instance().getSignInService().getSignInCodeObserve(), code -> {
            if (getView() != null) {
                getView().showCode(code.getUserCode(), code.getSignInUrl(), code.getFullSignInUrl());
            }
        }, null);
    }

    @Override
    public void onViewDestroyed() {
        // The request is cancelled before the base class clears the view.
        if (mCodeAction != null) {
            mCodeAction.dispose();
        }
        super.onViewDestroyed();
    }
}
