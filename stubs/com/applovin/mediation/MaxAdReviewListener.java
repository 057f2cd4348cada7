/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): Ad Review's creative ids. There is
 * no Ad Review service here, so none is generated.
 */
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
