package com.dortevo.youtubeapi.service;

import com.dortevo.mediaserviceinterfaces.SignInService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for the media-service library's device sign-in: a fresh code per request and the
 * link http://127.0.0.1:port/device of MediaServer. It never signs anyone in.
 */
final class LocalSignInService implements SignInService {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The codes given out so far, which the /device page lists. */
    static final List<String> ISSUED = new ArrayList<>();

    @Override public Observable<SignInCode> getSignInCodeObserve() {
        return Observable.fromCallable(() -> new Data.Code(code(), MediaServer.url("device")));
    }

    @Override public Observable<String> getDeviceCodeObserve() {
        return Observable.fromCallable(LocalSignInService::code);
    }

    private static String code() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(i == 4 ? "-" : "").append((char) ('A' + RANDOM.nextInt(26)));
        synchronized (ISSUED) {
            ISSUED.add(b.toString());
        }
        return b.toString();
    }
}
