/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here). Its store answers
 * unpaid: the catalogue is empty and nothing is owned until a test's own call adds a product or
 * records a purchase, and the purchase flow is cancelled unless a test's own call hands it the
 * purchase to complete with. Answers come on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue, owned purchases and the queued flow purchase are static, so every client shares them;
 * each answer is posted to the main looper and reaches listeners only once a test idles it.
 */
public class BillingClient {
    private static Map<String, ProductDetails> catalogue;
    private static Map<String, Purchase> ownedByToken;
    private static Purchase nextFlowPurchase;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** A test's own call: the store sells this product. */
    public static void addProduct(ProductDetails details) {
        catalogue().put(details.getProductId(), details);
    }

    /** A test's own call: this purchase is owned already. */
    public static void recordPurchase(Purchase purchase) {
        owned().put(purchase.getPurchaseToken(), purchase);
    }

    /** A test's own call: the next purchase flow completes with this purchase. */
    public static void completeNextPurchaseWith(Purchase purchase) {
        nextFlowPurchase = purchase;
    }

    private static Map<String, ProductDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<>();
        }
        return catalogue;
    }

    private static Map<String, Purchase> owned() {
        if (ownedByToken == null) {
            ownedByToken = new LinkedHashMap<>();
        }
        return ownedByToken;
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // Only the subscriptions feature is ever reported supported here; every other feature
        // answers FEATURE_NOT_SUPPORTED.
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = catalogue().get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())) {
                found.add(details);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(found));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned().values()) {
            // Unlike Play Billing, a purchase is returned only when its first product is in this
            // catalogue with the asked type.
            ProductDetails details = catalogue().get(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(params.getProductType())) {
                found.add(purchase);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * The params are ignored and OK is always returned; the flow completes with the queued
     * purchase, used once, or reports USER_CANCELED when none is queued.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = nextFlowPurchase;
        nextFlowPurchase = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                recordPurchase(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final boolean wasOwned = owned().remove(token) != null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(wasOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        Purchase purchase = owned().get(params.getPurchaseToken());
        if (purchase != null) {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                recordPurchase(new Purchase(json.toString(), purchase.getSignature()));
                responseCode = BillingResponseCode.OK;
            } catch (JSONException e) {
                responseCode = BillingResponseCode.ERROR;
            }
        }
        final BillingResult billingResult = result(responseCode);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
