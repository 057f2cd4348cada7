/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): the listener of a purchases query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
