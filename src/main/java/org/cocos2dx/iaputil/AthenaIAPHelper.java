/*
 * Connects Google Play Billing to native C++ game code. Static entry points called from native
 * code forward to one lazily created instance, which owns a BillingClient, an Inventory cache of
 * product details and purchases, and the public key used for signature checks. Requests start on
 * the activity's UI thread, and Play Billing answers through the listener interfaces this class
 * implements. Most outcomes go back to native code through raiseCallbackEvent, often carrying the
 * whole inventory serialized to JSON. init must run, and the connection must finish setting up,
 * before any query, purchase or consume will proceed, because each of those checks isInited first.
 */
package org.cocos2dx.iaputil;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.athena.utility.AdjustAnalyticsHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The singleton itself is passed as the listener to the BillingClient builder, startConnection,
 * queryProductDetailsAsync, consumeAsync and Adjust verification, so all those results come back
 * into the override methods below.
 */
public class AthenaIAPHelper implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, ConsumeResponseListener, OnADJPVerificationFinished {
    public static final String TAG = "AthenaIAPHelper";

    /**
     * Gates debugLog; while false, nothing is written to logcat.
     */
    private boolean _enableDebug = false;

    /**
     * Shared by every static entry point, so inventory, client and key persist between calls from
     * native code.
     */
    private static AthenaIAPHelper _instance = null;
    /**
     * Taken from the Cocos2dx context in initIAP and used for runOnUiThread and as the host of the
     * purchase screen.
     */
    private Activity _currentActivity;
    /**
     * Null until the UI runnable in initIAP builds it, and set back to null by unbindService or
     * when building throws.
     */
    private BillingClient _billingClient;

    /**
     * Base64 text of an X.509-encoded RSA key; when null or empty, isSignatureValid accepts every
     * purchase.
     */
    private String _publicKey;
    /**
     * Created on the first init and kept across later inits, so cached details and purchases
     * survive a reconnect.
     */
    private Inventory _inventory = null;
    /**
     * When true, each purchase that passes the state and signature checks in onPurchasesUpdated is
     * also sent to adjustPurchaseTracking.
     */
    private boolean _enableAdjustTracking = true;

    // One-time product and subscription product queries are tracked separately;
    // the completion handler runs once both are done.
    private boolean _isRestoringInAppPurchases = false;
    private boolean _isRestoringSubsPurchases = false;
    /**
     * Same pairing for queryInventoryAsync, kept apart from the restore flags so a restore and an
     * inventory query running together don't complete each other.
     */
    private boolean _isQueryingInAppPurchases = false;
    private boolean _isQueryingSubsPurchases = false;

    // C++ callback
    private static final String BILLING_SUPPORTED_CALLBACK = "OnBillingSupported";
    /**
     * These names are the first argument onNativeCallback receives; the second is a JSON string,
     * an error text, or empty for billing supported.
     */
    private static final String BILLING_NOT_SUPPORTED_CALLBACK = "OnBillingNotSupported";

    /**
     * The success payload is the whole serialized inventory, not only the products just fetched,
     * and it can fire twice for one request (items and subscriptions).
     */
    private static final String QUERY_SKU_DETAILS_SUCCEEDED_CALLBACK = "OnQuerySkuDetailsSucceeded";
    private static final String QUERY_SKU_DETAILS_FAILED_CALLBACK = "OnQuerySkuDetailsFailed";

    /**
     * Raised after both purchase queries have answered; on success the payload is inventoryToJson
     * output.
     */
    private static final String QUERY_INVENTORY_SUCCEEDED_CALLBACK = "OnQueryInventorySucceeded";
    private static final String QUERY_INVENTORY_FAILED_CALLBACK = "OnQueryInventoryFailed";

    /**
     * Success carries one purchase's original JSON, so a flow returning several purchases can
     * raise a mix of succeeded and failed callbacks.
     */
    private static final String PURCHASE_SUCCEEDED_CALLBACK = "OnPurchaseSucceeded";
    private static final String PURCHASE_FAILED_CALLBACK = "OnPurchaseFailed";

    /**
     * Success carries the consumed purchase's original JSON.
     */
    private static final String CONSUME_PURCHASE_SUCCEEDED_CALLBACK = "OnConsumePurchaseSucceeded";
    private static final String CONSUME_PURCHASE_FAILED_CALLBACK = "OnConsumePurchaseFailed";

    /**
     * Finished carries the serialized inventory, failed carries an error text.
     */
    private static final String RESTORE_FINISHED_CALLBACK = "OnRestoreFinished";
    private static final String RESTORE_FAILED_CALLBACK = "OnRestoreFailed";


    /**
     * Lazy creation on first use; every static method below goes through this, so they all share
     * one state.
     */
    public static AthenaIAPHelper getInstance() {
        if (_instance == null) {
            _instance = new AthenaIAPHelper();
        }
        return _instance;
    }

    public static void enableDebug(boolean debug) {
        getInstance()._enableDebug = debug;
    }

    /**
     * Safe to call again: if the client is already ready, initIAP only refreshes the activity and
     * key and returns.
     */
    public static void init(String base64PublicKey) {
        getInstance().initIAP(base64PublicKey);
    }

    /**
     * Returns false until onBillingSetupFinished has made the client ready, even on devices that
     * support subscriptions.
     */
    public static boolean areSubscriptionsSupported() {
        if(!getInstance().isInited())
            return false;
        return getInstance().isSubscriptionSupport();
    }

    public static void restorePurchases() {
        getInstance().restorePurchasesAsync();
    }

    public static void queryInventory() {
        getInstance().queryInventoryAsync();
    }

    public static void querySkuDetails(String[] itemSkus, String[] subsSkus) {
        getInstance().querySkuDetailsAsync(itemSkus, subsSkus);
    }

    /**
     * launchPurchaseFlow handles one-time and subscription products alike, but needs the sku's
     * ProductDetails cached by an earlier querySkuDetails.
     */
    public static void purchaseProduct(String sku, String payload) {
        getInstance().launchPurchaseFlow(sku);
    }
    //"Please call purchaseProduct, it can handle both Product & Subscription purchase"
    public static void purchaseSubscription(String sku, String payload) {
        getInstance().launchPurchaseFlow(sku);
    }

    /**
     * The purchase is looked up by sku in the inventory; the result arrives later through
     * onConsumeResponse.
     */
    public static void consumeProduct(String sku) {
        getInstance().consumeAsync(sku);
    }

    /**
     * False before setup completes or before any inventory exists; otherwise the answer comes from
     * the cached purchases.
     */
    public static boolean hasPurchase(String sku) {
        if(!getInstance().isInited() || getInstance()._inventory == null)
            return false;
        return getInstance()._inventory.hasPurchase(sku);
    }

    /**
     * Empty string when billing isn't ready or the sku's details were never queried.
     */
    public static String getCurrencyCode(String sku) {
        if(!getInstance().isInited() || getInstance()._inventory == null)
            return "";

        ProductDetails skuDetails = getInstance()._inventory.getSkuDetails(sku);
        if(skuDetails == null)
            return "";
        return getPriceCurrencyCode(skuDetails);
    }

    /**
     * Unlike the store's formatted price, this has no currency symbol and uses the default
     * locale's grouping; for example 1234500000 micros becomes 1234.5 and formats as "1,234.50" in
     * an English locale, and 990000 micros gives "0.99".
     */
    public static String getLocalizedPrice(String sku) {
        if(!getInstance().isInited() || getInstance()._inventory == null)
            return "";

        ProductDetails skuDetails = getInstance()._inventory.getSkuDetails(sku);
        if(skuDetails == null)
            return "";
        // Play Billing prices are in micros, millionths of a currency unit.
        float price = getPriceAmountMicros(skuDetails) / 1000000f;
        return String.format("%1$,.2f", price);
    }

    /**
     * Takes the one-time offer price when present, otherwise the last pricing phase of the first
     * subscription offer, which follows any introductory phases; returns 0 when neither exists.
     */
    private static long getPriceAmountMicros(ProductDetails skuDetails) {
        if(skuDetails == null)
            return 0;

        long result = 0;
        ProductDetails.OneTimePurchaseOfferDetails itemOffer = skuDetails.getOneTimePurchaseOfferDetails();
        if(itemOffer != null)
        {
            result = itemOffer.getPriceAmountMicros();
        }
        else {
            List<ProductDetails.SubscriptionOfferDetails> subsOffers = skuDetails.getSubscriptionOfferDetails();
            if (subsOffers != null && !subsOffers.isEmpty()) {
                List<ProductDetails.PricingPhase> pricingPhases = subsOffers.get(0).getPricingPhases().getPricingPhaseList();
                if (pricingPhases != null && !pricingPhases.isEmpty())
                    result = pricingPhases.get(pricingPhases.size() - 1).getPriceAmountMicros(); //get last pricing
            }
        }
        return result;
    }

    /**
     * Uses the same selection as getPriceAmountMicros, so amount and currency always describe the
     * same offer and phase.
     */
    private static String getPriceCurrencyCode(ProductDetails skuDetails) {
        if(skuDetails == null)
            return "";

        ProductDetails.OneTimePurchaseOfferDetails itemOffer = skuDetails.getOneTimePurchaseOfferDetails();
        if (itemOffer != null)
            return itemOffer.getPriceCurrencyCode();

        List<ProductDetails.SubscriptionOfferDetails> subsOffers = skuDetails.getSubscriptionOfferDetails();
        if(subsOffers != null && !subsOffers.isEmpty()) {
            List<ProductDetails.PricingPhase> pricingPhases = subsOffers.get(0).getPricingPhases().getPricingPhaseList();
            if(pricingPhases != null && !pricingPhases.isEmpty()) {
                return pricingPhases.get(pricingPhases.size() -1 ).getPriceCurrencyCode(); //get last pricing
            }

        }

        return "";
    }

    /**
     * Prefixes messages so native and Java logs can be told apart under the shared tag.
     */
    private void debugLog(String message) {
        if (_enableDebug)
            Log.d(TAG, "JAVA AthenaIAP " + message);
    }

    // callbacks need to be run on the OpenGL thread
    private void raiseCallbackEvent(final String tmpCallbackType, final String tmpCallbackData) {
        // Billing listeners run on the Android main thread; posting keeps the native callback on
        // the engine's GL thread, with the two strings captured as finals.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onNativeCallback(tmpCallbackType, tmpCallbackData);
            }
        });
    }

    /**
     * Implemented on the native side; receives the callback name and its payload string.
     */
    private native static void onNativeCallback(String callback, String jsonStr);

    /**
     * isReady is false between startConnection and a successful onBillingSetupFinished, and after
     * a disconnect, so calls made then fail with the "Please init" messages.
     */
    private boolean isInited() {

        return (_currentActivity != null && _billingClient != null && _billingClient.isReady());
    }

    private void initIAP(final String base64PublicKey) {
        // Assumes the Cocos2dx context is an Activity; the cast throws otherwise.
        _currentActivity = (Activity) Cocos2dxActivity.getContext();
        _publicKey = base64PublicKey;

        // The key and activity above are updated even when this returns early with the existing
        // ready client.
        if(isInited())
            return;

        // A client that exists but isn't ready is dropped by unbindService before a new one is
        // built.
        _currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                unbindService();

                try {
                    if( _inventory == null)
                        _inventory = new Inventory();
                    debugLog( "Starting setup.");
                    // The singleton becomes the purchases listener, so every purchase result lands
                    // in onPurchasesUpdated; pending purchases are enabled for one-time products.
                    _billingClient = BillingClient.newBuilder(_currentActivity)
                            .setListener(getInstance())
                            .enablePendingPurchases(
                                    PendingPurchasesParams.newBuilder()
                                            .enableOneTimeProducts().build())
                            .build();
                    // Setup finishes asynchronously in onBillingSetupFinished or
                    // onBillingServiceDisconnected.
                    _billingClient.startConnection(getInstance());
                }
                catch (Exception e) {
                    // On failure no callback is raised; the client stays null and isInited stays
                    // false.
                    _billingClient = null;
                    debugLog("initIAP has an exception: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Instance method that, unlike the static wrapper, asks the client even if it isn't ready yet.
     */
    public boolean isSubscriptionSupport()
    {
        if(_billingClient == null)
            return false;

        BillingResult result = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if(result == null)
            return false;

        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * endConnection runs only on a ready client; if anything throws, the reference is kept rather
     * than cleared.
     */
    public void unbindService() {
        if (_billingClient != null) {
            try {
                if (_billingClient.isReady())
                    _billingClient.endConnection();

                _billingClient = null;
            }
            catch(Exception e)
            {
                debugLog( "Error while call _billingClient.endConnection: " + e.getMessage());
            }
        }
    }

    /**
     * Serializes the whole inventory, so the payload also contains purchases and details cached by
     * earlier calls.
     */
    private void onRestoreCompleted() {
        String jsonStr = "";
        try {
            jsonStr= inventoryToJson(_inventory);
        }
        catch (JSONException e) {
            raiseCallbackEvent(RESTORE_FAILED_CALLBACK, "Couldn't serialize the inventory");
            return;
        }
        raiseCallbackEvent(RESTORE_FINISHED_CALLBACK, jsonStr);
    }

    /**
     * Fires two purchase queries whose listeners each add returned purchases to the inventory and
     * clear their flag; whichever answers second calls onRestoreCompleted.
     */
    private void restorePurchasesAsync() {
        if(!isInited() ) {
            raiseCallbackEvent(RESTORE_FAILED_CALLBACK, "Billing isn't support. Please init before restorePurchases");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set before the request so the in-app listener can't see both flags clear
                    // while the subscription request is still out.
                    _isRestoringInAppPurchases = true;
                    _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build(), new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    for (Purchase purchase : list) {
                                        _inventory.addPurchase(purchase);
                                    }

                                    //Restore inapp done
                                    _isRestoringInAppPurchases = false;
                                    //call private method
                                    if(!_isRestoringInAppPurchases && !_isRestoringSubsPurchases)
                                        onRestoreCompleted();
                                }
                            });

                    // Set before its request for the same reason; this also keeps the in-app
                    // listener from completing early.
                    _isRestoringSubsPurchases = true;
                    _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            for (Purchase purchase : list) {
                                _inventory.addPurchase(purchase);
                            }

                            //Restore subs done
                            _isRestoringSubsPurchases = false;
                            //call private method
                            if(!_isRestoringInAppPurchases && !_isRestoringSubsPurchases)
                                onRestoreCompleted();
                        }
                    });
                }
                catch (Exception e)
                {
                    debugLog( "restorePurchasesAsync has an exception: " + e.getMessage());
                    raiseCallbackEvent(RESTORE_FAILED_CALLBACK, "restorePurchasesAsync has an exception: " + e.getMessage());
                }
            }
        });


    }


    /**
     * Issues up to two product-details requests, each answered separately by
     * onProductDetailsResponse.
     */
    private void querySkuDetailsAsync(final String[] itemSkus, final String[] subsSkus) {

        if (!isInited() ) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "Billing isn't support. Please init before querySkuDetails");
            return;
        }


        _currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Null and empty arrays both count as absent; e.g. itemSkus ["coins"] with
                    // subsSkus null sends only the INAPP query.
                    boolean isHasItems = itemSkus != null && itemSkus.length > 0;
                    boolean isHasSubs = subsSkus != null && subsSkus.length > 0;
                    if(!isHasItems && !isHasSubs) {
                        raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK,
                                "Both itemSkus & subsSkus are empty. At least one of them mustn't be empty");
                        return;
                    }

                    //querySkuDetailsAsync in INAPP
                    if (isHasItems)
                    {
                        // Every id in this list is typed INAPP; subscription ids go in their own
                        // request below.
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        for(String productId :itemSkus)
                        {
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(productId)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build());
                        }

                        // Query in-apps details.
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();

                        // Query Product Details asynchronously in the background.
                        // The result provides a formatted price for display for any consumables and non-consumables.
                        _billingClient.queryProductDetailsAsync(queryProductDetailsParams, getInstance());
                    }

                    //querySkuDetailsAsync in SUBS
                    if (isHasSubs)
                    {
                        // Built the same way but typed SUBS, so an id placed in the wrong array is
                        // asked for under the wrong type.
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        for(String productId :subsSkus)
                        {
                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(productId)
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build());
                        }

                        // Query subscription details.
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();

                        // Now query Product Details.
                        _billingClient.queryProductDetailsAsync(queryProductDetailsParams, getInstance());
                    }
                }
                catch (Exception e)
                {
                    debugLog( "Error querySkuDetailsAsync: " + e.getMessage());
                    raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "querySkuDetailsAsync has an exception: " + e.getMessage());
                }
            }
        });


    }

    /**
     * Acknowledges completed purchases before reporting; acknowledgements finish later and are
     * only logged, so the JSON sent here reflects each purchase as it was when queried.
     */
    private void onQuerryCompleted() {

        acknowledgeAllCompletedPurchases();

        String jsonStr = "";
        try {
            jsonStr= inventoryToJson(_inventory);
        }
        catch (JSONException e) {
            raiseCallbackEvent(QUERY_INVENTORY_FAILED_CALLBACK, "Couldn't serialize the inventory");
            return;
        }
        raiseCallbackEvent(QUERY_INVENTORY_SUCCEEDED_CALLBACK, jsonStr);
    }

    /**
     * Same two-query pairing as restorePurchasesAsync, but started on the calling thread and
     * followed by acknowledgement of completed purchases.
     */
    private void queryInventoryAsync() {

        if (!isInited() ) {
            raiseCallbackEvent(QUERY_INVENTORY_FAILED_CALLBACK, "Billing isn't support. Please init before queryInventory");
            return;
        }

        // Set before the request so the first listener to answer can't trigger completion on its
        // own.
        _isQueryingInAppPurchases = true;
        _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                for(Purchase purchase : list) {
                    _inventory.addPurchase(purchase);
                }

                //query inapp done
                _isQueryingInAppPurchases = false;
                //call private method
                if(!_isQueryingInAppPurchases && !_isQueryingSubsPurchases)
                    onQuerryCompleted();
            }
        });

        _isQueryingSubsPurchases = true;
        _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                for(Purchase purchase : list) {
                    _inventory.addPurchase(purchase);
                }

                //query subs done
                _isQueryingSubsPurchases = false;
                //call private method
                if(!_isQueryingInAppPurchases && !_isQueryingSubsPurchases)
                    onQuerryCompleted();
            }
        });


    }

    private void launchPurchaseFlow(final String sku) {

        if (!isInited() ) {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before launchPurchaseFlow");
            return;
        }

        try {
            //flow: queryProductDetailsUseCase -> purchase
            ProductDetails skuDetails = _inventory.getSkuDetails(sku);
            if (skuDetails != null) {
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                .setProductDetails(skuDetails);

                //In subscription mode, it brings offerToken for us
                List<ProductDetails.SubscriptionOfferDetails> subsOffers = skuDetails.getSubscriptionOfferDetails();
                // Subscription purchases need an offer token, and the first offer is taken;
                // one-time products have no subscription offers, so no token is set.
                if (subsOffers != null && !subsOffers.isEmpty()) {
                    productDetailsParamsBuilder.setOfferToken(
                            subsOffers.get(0).getOfferToken());
                }

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        Arrays.asList(
                                productDetailsParamsBuilder.build());

                // Launch the billing flow
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // The purchase result arrives later in onPurchasesUpdated through the client's
                // listener.
                _billingClient.launchBillingFlow(_currentActivity, billingFlowParams);
            } else {
                debugLog("launchPurchaseFlow failed. Cannot find ProductDetails of sku: " + sku);
                raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Cannot find ProductDetails of sku: " + sku);
            }
        }
        catch (Exception e)
        {
            debugLog("launchPurchaseFlow has exception: " + e.getMessage());
            // The failure text carries the sku, while the exception message goes only to the debug
            // log.
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "launchPurchaseFlow has an exception: " + sku);
        }

    }

    //1. consume
    //2. send CONSUME_PURCHASE_SUCCEEDED_CALLBACK

    private void consumeAsync(final String sku) {

        // The purchase must already be cached, from onPurchasesUpdated, a restore or an inventory
        // query.
        if (!isInited() ) {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before consume");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Purchase purchase = _inventory.getPurchase(sku);
                    if (purchase == null) {
                        raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Cannot find purchase for sku: " + sku);
                        return;
                    }

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // The answer comes to onConsumeResponse, which gets only the token and finds
                    // the purchase again by it.
                    _billingClient.consumeAsync(consumeParams, getInstance());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "consumeAsync has an exception: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Result is only logged; sku is used for log text, and the token alone identifies the
     * purchase.
     */
    private void acknowledgePurchase(final String sku, String purchaseToken) {
        if (!isInited() ) {
            debugLog("Billing isn't support. Please init before acknowledgePurchase");
            return;
        }

        debugLog("Start acknowledgePurchase " + sku);
        // 1. Instantiate an AcknowledgePurchaseParams object .
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // 2. Acknowledge the purchase
        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                debugLog("onAcknowledgePurchaseResponse " + sku + " " + convertBillingResultToString(billingResult));
            }
        });
    }

    /**
     * Purchases still pending or already acknowledged are skipped.
     */
    private void acknowledgeAllCompletedPurchases()
    {
        if(_inventory == null)
            return;

        Map<String, Purchase> allPurchases = _inventory.getPurchaseMap();
        for(Purchase purchase : allPurchases.values())
        {
            if(!purchase.isAcknowledged() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                acknowledgePurchase(_inventory.getSkuFromPurchase(purchase), purchase.getPurchaseToken());
            }
        }
    }

    /**
     * Produces
     * {"purchaseMap":[[key,json],...],"purchaseHistoryMap":[...],"skuMap":[[key,json],...]}; each
     * inner json is itself a JSON document stored as a string value, so the native side must parse
     * it a second time.
     */
    private String inventoryToJson(Inventory inventory) throws JSONException {
        // JSONStringer needs each object/array call matched by its end call in order, or it throws
        // JSONException.
        JSONStringer stringer = new JSONStringer().object();
        stringer.key("purchaseMap");
        stringer.array();

        for (Map.Entry<String, Purchase> entry : inventory.getPurchaseMap().entrySet()) {
            stringer.array();
                stringer.value(entry.getKey());
                stringer.value(entry.getValue().getOriginalJson());
            stringer.endArray();
        }
        stringer.endArray();

        stringer.key("purchaseHistoryMap");
        stringer.array();
        for (Map.Entry<String, PurchaseHistoryRecord> entry : inventory.getPurchaseHistoryRecordMap().entrySet()) {
            stringer.array();
                stringer.value(entry.getKey());
                stringer.value(entry.getValue().getOriginalJson());
            stringer.endArray();
        }
        stringer.endArray();

        stringer.key("skuMap");
        stringer.array();
        for (Map.Entry<String, ProductDetails> entry : inventory.getSkuMap().entrySet()) {
            stringer.array();
                stringer.value(entry.getKey());
                stringer.value(productDetailsToJson(entry.getValue()));
            stringer.endArray();
        }
        stringer.endArray();

        stringer.endObject();
        return stringer.toString();
    }

    /**
     * Returns "{}" if building fails; "price" here is the store's formatted text with currency
     * symbol, unlike getLocalizedPrice.
     */
    private String productDetailsToJson(ProductDetails details)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("productId", details.getProductId());
            jsonObj.put("type", details.getProductType());
            jsonObj.put("title", details.getTitle());
            jsonObj.put("name", details.getName());
            // Stored as a long, e.g. 990000 for a 0.99 price.
            jsonObj.put("price_amount_micros", getPriceAmountMicros(details));
            jsonObj.put("price_currency_code", getPriceCurrencyCode(details));

            // localized formatted price
            ProductDetails.OneTimePurchaseOfferDetails itemOffer = details.getOneTimePurchaseOfferDetails();
            if (itemOffer != null)
            {
                jsonObj.put("price", itemOffer.getFormattedPrice());
            }
            else {
                List<ProductDetails.SubscriptionOfferDetails> subsOffers = details.getSubscriptionOfferDetails();
                if (subsOffers != null && !subsOffers.isEmpty()) {
                    // Same offer and phase as getPriceAmountMicros, so "price" matches
                    // "price_amount_micros".
                    List<ProductDetails.PricingPhase> pricingPhases = subsOffers.get(0).getPricingPhases().getPricingPhaseList();
                    if (pricingPhases != null && !pricingPhases.isEmpty())
                        jsonObj.put("price", pricingPhases.get(pricingPhases.size() - 1).getFormattedPrice()); //get last pricing
                }
            }

            return jsonObj.toString();
        }
        catch (JSONException ex)
        {

        }

        return  "{}";
    }

    /**
     * Billing supported is reported only when the code is OK and the client is ready.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        try {

            if (!isBillingResultOK(billingResult)) {
                raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, convertBillingResultToString(billingResult));
                return;
            }
            debugLog( "billingClient.isReady = " + _billingClient.isReady());
            if (!_billingClient.isReady()) {
                raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, "BillingResult is not ready");
                return;
            }

            raiseCallbackEvent(BILLING_SUPPORTED_CALLBACK, "");
        }
        catch (Exception e) {
            raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, "onBillingSetupFinished has an exception: " + e.getMessage());
        }
    }

    /**
     * No reconnect happens here; once disconnected the client isn't ready, so the next init
     * rebuilds it.
     */
    @Override
    public void onBillingServiceDisconnected() {
        debugLog( "Billing service disconnected.");
        raiseCallbackEvent(BILLING_NOT_SUPPORTED_CALLBACK, "Billing service disconnected.");
    }

    // Process the result of the products details query. This is called from querySkuDetailsAsync
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        // Called once per request sent by querySkuDetailsAsync, so a failure for one product type
        // doesn't cancel the other.
        if (!isInited() ) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "Billing isn't support. Please init before onProductDetailsResponse");
            return;
        }

        if (!isBillingResultOK(billingResult)) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, convertBillingResultToString(billingResult));
            return;
        }

        // A null result or empty list leaves the inventory unchanged but still raises success with
        // the current inventory.
        List<ProductDetails> productDetailsList = queryProductDetailsResult != null ?
                queryProductDetailsResult.getProductDetailsList() : null;

        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            for (ProductDetails details : productDetailsList) {
                _inventory.addSkuDetails(details);
            }
        }
        String jsonStr = "";
        try {
            jsonStr= inventoryToJson(_inventory);
        }
        catch (JSONException e) {
            raiseCallbackEvent(QUERY_SKU_DETAILS_FAILED_CALLBACK, "Couldn't serialize the inventory");
            return;
        }
        raiseCallbackEvent(QUERY_SKU_DETAILS_SUCCEEDED_CALLBACK, jsonStr);
    }


    // Handle a result from querying of purchases and report an updated list to the UI.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        //Update post purchasing event

        if (!isInited() ) {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before onPurchasesUpdated");
            return;
        }

        // User cancellation and other non-OK codes land here; the payload is "code|debugMessage",
        // e.g. "1|..." for a cancelled flow.
        if (!isBillingResultOK(billingResult)) {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, convertBillingResultToString(billingResult));
            return;
        }

        if (purchases == null || purchases.isEmpty())
        {
            raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Have successful callback but Purchase is empty");
            return;
        }

        // Each purchase is handled on its own; a pending purchase reports failure and is not
        // stored until a later query returns it as purchased.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                debugLog("onPurchasesUpdated: purchase is not completed yet, state = " + purchase.getPurchaseState());
                raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Purchase is not completed yet");
                continue;
            }

            // Checked before storing; with no key configured every purchase passes.
            if (!isSignatureValid(purchase)) {
                debugLog("onPurchasesUpdated: purchase signature verification failed");
                raiseCallbackEvent(PURCHASE_FAILED_CALLBACK, "Purchase signature verification failed");
                continue;
            }

            // Stored before the callback so hasPurchase and consumeProduct see it; acknowledgement
            // happens later through the inventory query.
            _inventory.addPurchase(purchase);
            raiseCallbackEvent(PURCHASE_SUCCEEDED_CALLBACK, purchase.getOriginalJson());

            if(_enableAdjustTracking) {
                adjustPurchaseTracking(purchase);
            }
        }

    }

    /**
     * Reports failure if billing is no longer ready or the code isn't OK, before touching the
     * inventory.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        if (!isInited() ) {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Billing isn't support. Please init before onConsumeResponse");
            return;
        }

        if (!isBillingResultOK(billingResult)) {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, convertBillingResultToString(billingResult));
            return;
        }

        // The consume callback supplies only the token, so the purchase is found by token and then
        // mapped back to its sku.
        Purchase purchase = _inventory.getPurchaseByToken(purchaseToken);
        if(purchase == null)
        {
            raiseCallbackEvent(CONSUME_PURCHASE_FAILED_CALLBACK, "Cannot find purchase for purchaseToken: " + purchaseToken);
            return;
        }

        String sku = _inventory.getSkuFromPurchase(purchase);
        // Removes the cached entry under its sku, so hasPurchase stops reporting it.
        _inventory.erasePurchase(sku);

        raiseCallbackEvent(CONSUME_PURCHASE_SUCCEEDED_CALLBACK, purchase.getOriginalJson());
    }

    /**
     * Verifies a SHA1withRSA signature over the purchase's original JSON bytes with the configured
     * key; an empty key accepts, while a missing signature, bad Base64 or a bad key rejects.
     */
    private boolean isSignatureValid(Purchase purchase)
    {
        if (TextUtils.isEmpty(_publicKey))
            return true;

        try {
            byte[] keyBytes = Base64.decode(_publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            String signature = purchase.getSignature();
            if (TextUtils.isEmpty(signature))
                return false;
            // Both the key and the signature are decoded with Base64.DEFAULT before use.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e) {
            debugLog("isSignatureValid has an exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Example: response code 7 with debug text "x" becomes "7|x".
     */
    private String convertBillingResultToString(BillingResult result)
    {
        if(result == null)
            return "BillingResult is null";

        return result.getResponseCode() + "|" + result.getDebugMessage();
    }

    /**
     * Null counts as failure, so callers can pass results without checking them first.
     */
    private boolean isBillingResultOK(BillingResult result)
    {
        if(result == null)
            return false;

        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Subscriptions are tracked at once with their price in micros, while one-time products are
     * first verified through Adjust and their revenue is sent in onVerificationFinished; nothing
     * is tracked when details aren't cached.
     */
    private void adjustPurchaseTracking(Purchase purchase)
    {
        String sku = _inventory.getSkuFromPurchase(purchase);
        ProductDetails skuDetails = _inventory.getSkuDetails(sku);
        if(skuDetails == null)
        {
            debugLog("adjustPurchaseTracking skipped, missing ProductDetails for sku: " + sku);
            return;
        }
        String currencyCode = getPriceCurrencyCode(skuDetails);
        String orderId = purchase.getOrderId();

        //Subscription
        if(BillingClient.ProductType.SUBS.equals(skuDetails.getProductType()))
        {
            AdjustAnalyticsHelper.trackingSubscription(getPriceAmountMicros(skuDetails), currencyCode, sku, orderId, purchase.getSignature(),
                    purchase.getPurchaseToken(), purchase.getPurchaseTime());
        }
        else { //Product
            //IN-APP
            _verifyingSkuId = sku;
            _verifyingOrderId = orderId;
            AdjustPurchase.verifyPurchase(sku, purchase.getPurchaseToken(),
                    purchase.getDeveloperPayload(), this);
        }
    }

    //Use only in IN-APP mode
    private static String _verifyingSkuId = "";
    private static String _verifyingOrderId = "";
    /**
     * Revenue is sent only for the Passed state, converted to units as a double, e.g. 4990000
     * micros gives 4.99.
     */
    @Override
    public void onVerificationFinished(ADJPVerificationInfo adjpVerificationInfo)
    {
        if(adjpVerificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            ProductDetails skuDetails = _inventory.getSkuDetails(_verifyingSkuId);
            if(skuDetails != null)
                AdjustAnalyticsHelper.trackingRevenueEvent(getPriceAmountMicros(skuDetails) / 1000000.0, getPriceCurrencyCode(skuDetails), _verifyingOrderId);
        }
    }

}
