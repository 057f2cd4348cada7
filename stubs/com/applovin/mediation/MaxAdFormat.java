/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): the banner formats and their sizes
 * in dp.
 */
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat(728, 90);

    private final int width;
    private final int height;

    private MaxAdFormat(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AppLovinSdkUtils.Size getSize() {
        return new AppLovinSdkUtils.Size(width, height);
    }

    /**
     * The given width with the format's height.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
        // The library fits the height to the width; this stub keeps the format's fixed height.
        return new AppLovinSdkUtils.Size(widthDp, height);
    }
}
