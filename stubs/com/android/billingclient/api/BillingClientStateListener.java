/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): the listener of the connection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
