package com.dortevo.sharedutils.rx;

/**
 * Stand-in for the maker's shared Rx result callback.
 */
public interface OnResult<T> {
    void onResult(T result);
}
