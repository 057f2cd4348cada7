/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): the listener of an acknowledgement.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
