/*
 * Lazily builds one shared OkHttpClient with 20-second connect and read timeouts.
 */
package com.dortevo.sharedutils.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stands in for the shared-utils singleton that owns the app's one OkHttpClient.
 */
public final class OkHttpManager {
    private static volatile OkHttpManager sInstance;
    private final OkHttpClient mClient;

    private OkHttpManager() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpManager instance() {
        if (sInstance == null) {
            synchronized (OkHttpManager.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpManager();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
