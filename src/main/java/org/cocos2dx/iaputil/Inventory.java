/*
 * In-memory store of billing results keyed by product id. addPurchase keys each purchase by its
 * first product, and addSkuDetails keys details by their own id. A later entry for the same id
 * replaces the earlier one. The map getters return the live maps themselves, so a caller that
 * changes them changes this inventory. getPurchaseByToken is the one lookup that does not use the
 * key and scans every stored purchase.
 */
package org.cocos2dx.iaputil;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases, product details and purchase history records, each keyed by sku.
 */
public class Inventory {
    private final Map<String, Purchase> _purchaseMap = new HashMap<>();
    private final Map<String, ProductDetails> _skuMap = new HashMap<>();
    private final Map<String, PurchaseHistoryRecord> _purchaseHistoryRecordMap = new HashMap<>();

    public void addPurchase(Purchase purchase) {
        _purchaseMap.put(getSkuFromPurchase(purchase), purchase);
    }

    public Purchase getPurchase(String sku) {
        return _purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return _purchaseMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        _purchaseMap.remove(sku);
    }

    public Purchase getPurchaseByToken(String purchaseToken) {
        for (Purchase purchase : _purchaseMap.values()) {
            // Linear scan over the stored purchases; returns null when none carries the token.
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        }
        return null;
    }

    /**
     * The first product id of the purchase.
     */
    public String getSkuFromPurchase(Purchase purchase) {
        // A purchase covering several products is stored under the first one only, so hasPurchase
        // is false for its other ids. An empty product list throws IndexOutOfBoundsException here.
        return purchase.getProducts().get(0);
    }

    public void addSkuDetails(ProductDetails details) {
        _skuMap.put(details.getProductId(), details);
    }

    public ProductDetails getSkuDetails(String sku) {
        return _skuMap.get(sku);
    }

    public Map<String, Purchase> getPurchaseMap() {
        return _purchaseMap;
    }

    public Map<String, ProductDetails> getSkuMap() {
        return _skuMap;
    }

    public Map<String, PurchaseHistoryRecord> getPurchaseHistoryRecordMap() {
        return _purchaseHistoryRecordMap;
    }
}
