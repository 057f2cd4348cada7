/*
 * Stand-in for the ad demand behind AppLovin MAX (an ad service, not rebuilt here). It fills every
 * load unless a test's own call switches it to answer no-fill. Answers come on the main looper.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class StandInAdNetwork {
    public static final String NETWORK_NAME = "StandIn";
    private static boolean noFill = false;

    public static void setNoFill(boolean answerNoFill) {
        noFill = answerNoFill;
    }

    interface OnFilled {
        void onFilled(MaxAd ad);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Answers one load: the filled ad goes to onFilled, when given, and then to onAdLoaded, a
     * no-fill to onAdLoadFailed.
     */
    static void load(final String adUnitId, final String placement, final MaxAdListener listener,
                     final OnFilled onFilled) {
        post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                    return;
                }
                MaxAd ad = new MaxAd(adUnitId, NETWORK_NAME, placement, 0.0);
                if (onFilled != null) {
                    onFilled.onFilled(ad);
                }
                listener.onAdLoaded(ad);
            }
        });
    }
}
