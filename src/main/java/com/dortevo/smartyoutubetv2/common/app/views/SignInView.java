package com.dortevo.smartyoutubetv2.common.app.views;

/**
 * The sign-in screen: the code to enter and the link to enter it at.
 */
public interface SignInView {
    void showCode(String userCode, String signInUrl);
    void showCode(String userCode, String signInUrl, String fullSignInUrl);
    void close();
}
