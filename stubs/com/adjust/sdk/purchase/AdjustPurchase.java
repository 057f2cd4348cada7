/*
 * Stand-in for Adjust purchase verification (not served). There is no verification server here,
 * so no purchase is ever verified: every request answers "not verified".
 */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

public class AdjustPurchase {
    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload,
                                      final OnADJPVerificationFinished listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVerificationFinished(
                        new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified));
            }
        });
    }
}
