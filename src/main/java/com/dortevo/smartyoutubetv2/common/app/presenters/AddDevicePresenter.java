/*
 * A shared presenter that opens the pairing view. Each time that view is initialized, it fetches a
 * device code from the sign-in service and shows it. The request is disposed when a new one starts
 * or the view is destroyed.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.views.AddDeviceView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import io.reactivex.disposables.Disposable;

/**
 * Pairing of another device: asks the service for a code and shows it.
 */
public class AddDevicePresenter extends BasePresenter<AddDeviceView> {
    @SuppressLint("StaticFieldLeak")
    private static AddDevicePresenter sInstance;
    /**
     * The code request in flight, if any.
     */
    private Disposable mCodeAction;

    private AddDevicePresenter(Context context) {
        super(context);
    }

    public static AddDevicePresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new AddDevicePresenter(context);
        }
        return sInstance;
    }

    public void start() {
        ViewManager.instance(getContext()).startView(AddDeviceView.class);
    }

    @Override
    public void onViewInitialized() {
        if (mCodeAction != null) {
            // Cancels the request from an earlier initialization, so only one code reaches the
            // view.
            mCodeAction.dispose();
        }
        mCodeAction = RxHelper.execute(YouTubeServiceManager.instance().getSignInService().getDeviceCodeObserve(), code -> {
            // The view may be gone by the time the code arrives.
            if (getView() != null) {
                getView().showCode(code);
            }
        }, null);
    }

    @Override
    public void onViewDestroyed() {
        // Stops the request before the base class releases the view.
        if (mCodeAction != null) {
            mCodeAction.dispose();
        }
        super.onViewDestroyed();
    }
}
