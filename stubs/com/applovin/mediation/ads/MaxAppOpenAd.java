/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): an app open ad unit.
 */
package com.applovin.mediation.ads;

import android.content.Context;

public class MaxAppOpenAd extends FullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId);
    }
}
