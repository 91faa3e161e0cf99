package com.dortevo.smartyoutubetv2.common.app.views;

/**
 * The screen that shows the code pairing another device.
 */
public interface AddDeviceView {
    void showCode(String userCode);
    void close();
}
