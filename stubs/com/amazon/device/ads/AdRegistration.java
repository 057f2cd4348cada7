/*
 * Stand-in for Amazon Publisher Services: the app's registration and its MRAID settings. There is
 * no Amazon demand here, so none of them is kept.
 */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public static AdRegistration getInstance(String appKey, Context context) {
        return new AdRegistration();
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }
}
