package com.dortevo.sharedutils.rx;

/**
 * Stand-in for the maker's shared Rx error callback.
 */
public interface OnError {
    void onError(Throwable error);
}
