/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): the listener of a product details query.
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
