/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): a banner view. It draws nothing of
 * its own and does not refresh, its parameters go nowhere, and a load is answered by the stand-in
 * network.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private String placement;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        StandInAdNetwork.load(adUnitId, placement, listener, null);
    }

    /**
     * Empty here, unlike the library, whose banners refresh on their own by default.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
