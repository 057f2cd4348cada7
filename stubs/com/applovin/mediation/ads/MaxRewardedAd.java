/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): a rewarded ad unit. Each call of
 * getInstance hands out a new one.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxRewardedAd extends FullscreenAd {
    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // The library keeps one shared instance per ad unit; this stub makes a new one.
        return new MaxRewardedAd(adUnitId);
    }
}
