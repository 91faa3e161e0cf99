package com.dortevo.mediaserviceinterfaces;

import io.reactivex.Observable;

/**
 * Stand-in for the media-service library's device sign-in: a code the user enters at a link.
 */
public interface SignInService {
    Observable<SignInCode> getSignInCodeObserve();
    /** A code that pairs another device with this one. */
    Observable<String> getDeviceCodeObserve();

    interface SignInCode {
        String getUserCode();
        String getSignInUrl();
        /** The link with the code filled in, or null. */
        String getFullSignInUrl();
    }
}
