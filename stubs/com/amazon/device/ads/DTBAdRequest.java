/*
 * Stand-in for Amazon Publisher Services: a bid request. There is no Amazon demand here, so every
 * request answers onFailure and MAX loads without a bid.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError("No Amazon demand for " + sizes.length + " size(s)"));
            }
        });
    }
}
