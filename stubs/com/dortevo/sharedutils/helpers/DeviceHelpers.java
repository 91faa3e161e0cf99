package com.dortevo.sharedutils.helpers;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Stand-in for the maker's shared device helpers: codec support asked from MediaCodecList.
 */
public final class DeviceHelpers {
    private DeviceHelpers() { }

    /** Whether some VP9 decoder handles videos of this height. */
    public static boolean isVP9ResolutionSupported(int height) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase("video/x-vnd.on2.vp9")) continue;
                    MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (caps != null && caps.getSupportedHeights().contains(height)) return true;
                }
            }
        } catch (RuntimeException e) {
            // no codec list on this device
        }
        return false;
    }
}
