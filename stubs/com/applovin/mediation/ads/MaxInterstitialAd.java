/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): an interstitial ad unit.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
