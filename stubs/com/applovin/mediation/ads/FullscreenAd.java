/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): what its full-screen ads share. A
 * filled ad is ready until shown; showing runs displayed, (rewarded: the reward,) hidden. A
 * destroyed ad drops its listener and its ad. Its parameters go nowhere.
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd readyAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        StandInAdNetwork.load(adUnitId, null, listener, new StandInAdNetwork.OnFilled() {
            @Override
            public void onFilled(MaxAd ad) {
                readyAd = ad;
            }
        });
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void destroy() {
        listener = null;
        readyAd = null;
    }

    public void showAd(String placement) {
        if (readyAd == null) {
            return;
        }
        final MaxAd ad = new MaxAd(adUnitId, readyAd.getNetworkName(), placement, readyAd.getRevenue());
        final MaxAdListener shownListener = listener;
        readyAd = null;
        StandInAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                shownListener.onAdDisplayed(ad);
                if (shownListener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) shownListener).onUserRewarded(ad, new MaxReward());
                }
                shownListener.onAdHidden(ad);
            }
        });
    }
}
