package com.dortevo.smartyoutubetv2.common.app.presenters.base;

import android.content.Context;

/**
 * A presenter outlives its views: each view attaches itself with setView and detaches in
 * onViewDestroyed.
 */
public abstract class BasePresenter<T> {
    private final Context mContext;
    private T mView;

    protected BasePresenter(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public T getView() {
        return mView;
    }

    public void setView(T view) {
        mView = view;
    }

    public void onViewInitialized() {
    }

    public void onViewResumed() {
    }

    public void onViewPaused() {
    }

    public void onViewDestroyed() {
        mView = null;
    }

    public void onFinish() {
    }
}
