package com.dortevo.sharedutils.rx;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the maker's shared Rx helpers: work on the io scheduler, results on the main
 * thread.
 */
public final class RxHelper {
    private RxHelper() { }

    public static <T> Disposable execute(Observable<T> observable, OnResult<T> onResult, OnError onError) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult::onResult, e -> {
                    if (onError != null) onError.onError(e);
                    else android.util.Log.e("RxHelper", "Unhandled error", e);
                });
    }
}
