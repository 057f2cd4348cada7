/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): a record of the purchase history.
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;

    public PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
