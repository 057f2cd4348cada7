/*
 * Robolectric tests of the in-app purchase bridge. AthenaIAPHelper talks to BillingClient, whose
 * static helpers addProduct, completeNextPurchaseWith and recordPurchase set up what billing
 * returns. Every result reaches the game as a recorded "name json" line through
 * ShadowAthenaIAPHelper. Each test resets statics, launches AppActivity, and registers a one-time
 * product and a subscription product. Each helper call is followed by idle(), so posted work has
 * run before callbacks are checked. Adjust tracking is observed only through log lines under the
 * "Adjust" tag.
 */
package org.cocos2dx.iaputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.CppGame;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CppGame.ShadowAppActivity.class, CppGame.ShadowAthenaIAPHelper.class})
public class AthenaIAPHelperTest {
    @Before
    public void setUp() throws Exception {
        CppGame.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        // Drops the calls made during launch, so each test sees only its own.
        CppGame.calls.clear();
        // Prices are in micros: 1990000 is 1.99 USD.
        BillingClient.addProduct(new ProductDetails("coins", BillingClient.ProductType.INAPP, "Coins (Game)", "Coins",
                new ProductDetails.OneTimePurchaseOfferDetails(1990000, "USD", "$1.99"), null));
        // The subscription has a free first phase and a paid 4.99 EUR phase. The tests expect the
        // paid phase's price and currency, not the free phase's.
        BillingClient.addProduct(new ProductDetails("vip", BillingClient.ProductType.SUBS, "VIP (Game)", "VIP", null,
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("vip-offer",
                        new ProductDetails.PricingPhases(Arrays.asList(
                                new ProductDetails.PricingPhase(0, "USD", "Free"),
                                new ProductDetails.PricingPhase(4990000, "EUR", "4,99 €")))))));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void initAndQuery() {
        // With this empty key, purchases that carry an empty signature are accepted in the tests
        // below.
        AthenaIAPHelper.init("");
        idle();
        AthenaIAPHelper.querySkuDetails(new String[]{"coins"}, new String[]{"vip"});
        idle();
        CppGame.calls.clear();
    }

    // State 0 yields a purchase that succeeds, and state 2 one that is reported as not completed
    // yet, as the tests below show.
    private static Purchase purchase(String sku, int state) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + sku).put("productId", sku)
                .put("purchaseTime", 1700000000000L).put("purchaseToken", "token-" + sku).put("purchaseState", state);
        // Empty signature.
        return new Purchase(json.toString(), "");
    }

    /** The JSON of the only callback of that name. */
    private static String callback(String name) {
        List<String> found = CppGame.callsOf(name);
        assertEquals(CppGame.calls.toString(), 1, found.size());
        // Strips the name and the space after it, leaving the JSON. The assertion message prints
        // every call when the count is not exactly one.
        return found.get(0).substring(name.length() + 1);
    }

    private static boolean adjustLogged(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            // Matches on the end of each message, so any Adjust log line that ends with the call
            // name counts.
            if (item.msg.endsWith(call)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initReportsBillingSupported() {
        // Before init, subscriptions are reported as unsupported.
        assertFalse(AthenaIAPHelper.areSubscriptionsSupported());

        AthenaIAPHelper.init("");
        idle();

        // The callback has an empty payload, which is why the line ends with a space.
        assertEquals(Arrays.asList("OnBillingSupported "), CppGame.calls);
        assertTrue(AthenaIAPHelper.areSubscriptionsSupported());
    }

    @Test
    public void querySkuDetailsFillsTheInventoryAndPrices() throws Exception {
        AthenaIAPHelper.init("");
        idle();
        // "unknown" has no registered product, so it is left out and two entries come back instead
        // of three.
        AthenaIAPHelper.querySkuDetails(new String[]{"coins", "unknown"}, new String[]{"vip"});
        idle();

        // Two success callbacks arrive; the second holds both registered products.
        List<String> answers = CppGame.callsOf("OnQuerySkuDetailsSucceeded");
        assertEquals(2, answers.size());
        // 27 is the length of "OnQuerySkuDetailsSucceeded" plus its space, so what remains is the
        // JSON.
        JSONArray skuMap = new JSONObject(answers.get(1).substring(27)).getJSONArray("skuMap");
        assertEquals(2, skuMap.length());
        for (int i = 0; i < 2; i++) {
            // Each entry is a pair of the sku and its details as a JSON string.
            JSONObject details = new JSONObject(skuMap.getJSONArray(i).getString(1));
            boolean coins = skuMap.getJSONArray(i).getString(0).equals("coins");
            assertEquals(coins ? "$1.99" : "4,99 €", details.getString("price"));
            assertEquals(coins ? "USD" : "EUR", details.getString("price_currency_code"));
            assertEquals(coins ? "Coins (Game)" : "VIP (Game)", details.getString("title"));
        }
        // The localized price uses a dot decimal even when the shown price uses a comma (4,99 €
        // gives 4.99). An unknown sku gives an empty string.
        assertEquals("1.99", AthenaIAPHelper.getLocalizedPrice("coins"));
        assertEquals("4.99", AthenaIAPHelper.getLocalizedPrice("vip"));
        assertEquals("EUR", AthenaIAPHelper.getCurrencyCode("vip"));
        assertEquals("", AthenaIAPHelper.getLocalizedPrice("unknown"));

        // An empty product list with no subscriptions counts as a failure and is reported once.
        AthenaIAPHelper.querySkuDetails(new String[0], null);
        idle();
        assertEquals(1, CppGame.callsOf("OnQuerySkuDetailsFailed").size());
    }

    @Test
    public void completedPurchasesSucceedAndAreTracked() throws Exception {
        initAndQuery();
        Purchase coins = purchase("coins", 0);
        // Queues the purchase that the next purchase flow ends with; without one, the flow fails,
        // as the next test shows.
        BillingClient.completeNextPurchaseWith(coins);
        AthenaIAPHelper.purchaseProduct("coins", "");
        idle();

        // The success payload is the purchase's original JSON, unchanged.
        assertEquals(coins.getOriginalJson(), callback("OnPurchaseSucceeded"));
        assertTrue(AthenaIAPHelper.hasPurchase("coins"));
        // Product: Adjust's verification never passes here, so no revenue is tracked until it does.
        assertFalse(adjustLogged("trackEvent"));
        // Delivers a passed Adjust verification result directly; the revenue event is logged only
        // after this.
        AthenaIAPHelper.getInstance().onVerificationFinished(
                new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStatePassed));
        assertTrue(adjustLogged("trackEvent"));

        // Subscriptions are tracked as Play Store subscriptions rather than as revenue events.
        BillingClient.completeNextPurchaseWith(purchase("vip", 0));
        AthenaIAPHelper.purchaseSubscription("vip", "");
        idle();
        assertEquals(2, CppGame.callsOf("OnPurchaseSucceeded").size());
        assertTrue(AthenaIAPHelper.hasPurchase("vip"));
        assertTrue(adjustLogged("trackPlayStoreSubscription"));
    }

    @Test
    public void unpaidUnknownPendingAndBadlySignedPurchasesFail() throws Exception {
        initAndQuery();
        AthenaIAPHelper.purchaseProduct("coins", "");
        idle();
        // With no purchase queued, the flow fails and the game receives "1|" instead of a text
        // message.
        assertEquals("1|", callback("OnPurchaseFailed"));

        CppGame.calls.clear();
        AthenaIAPHelper.purchaseProduct("unknown", "");
        idle();
        assertEquals("Cannot find ProductDetails of sku: unknown", callback("OnPurchaseFailed"));

        CppGame.calls.clear();
        // A purchase in state 2 fails as not yet completed.
        BillingClient.completeNextPurchaseWith(purchase("coins", 2));
        AthenaIAPHelper.purchaseProduct("coins", "");
        idle();
        assertEquals("Purchase is not completed yet", callback("OnPurchaseFailed"));

        CppGame.calls.clear();
        // A fresh RSA key goes to init, and the purchase carries a zero-filled 256-byte signature
        // that does not match it, so the purchase is rejected and not stored.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        AthenaIAPHelper.init(Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        BillingClient.completeNextPurchaseWith(new Purchase(purchase("coins", 0).getOriginalJson(),
                Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
        AthenaIAPHelper.purchaseProduct("coins", "");
        idle();
        assertEquals("Purchase signature verification failed", callback("OnPurchaseFailed"));
        assertFalse(AthenaIAPHelper.hasPurchase("coins"));
    }

    @Test
    public void consumeRemovesThePurchase() throws Exception {
        initAndQuery();
        BillingClient.completeNextPurchaseWith(purchase("coins", 0));
        AthenaIAPHelper.purchaseProduct("coins", "");
        idle();

        // Consuming returns the purchase's JSON and removes it from the inventory.
        AthenaIAPHelper.consumeProduct("coins");
        idle();
        assertEquals(purchase("coins", 0).getOriginalJson(), callback("OnConsumePurchaseSucceeded"));
        assertFalse(AthenaIAPHelper.hasPurchase("coins"));

        // A second consume of the same sku finds no purchase and fails with the sku named.
        AthenaIAPHelper.consumeProduct("coins");
        idle();
        assertEquals("Cannot find purchase for sku: coins", callback("OnConsumePurchaseFailed"));
    }

    @Test
    public void queryInventoryAcknowledgesAndRestoreReportsOwnedPurchases() throws Exception {
        // Called before init, both queries report failure.
        AthenaIAPHelper.queryInventory();
        AthenaIAPHelper.restorePurchases();
        idle();
        assertEquals(1, CppGame.callsOf("OnQueryInventoryFailed").size());
        assertEquals(1, CppGame.callsOf("OnRestoreFailed").size());

        initAndQuery();
        // Two owned purchases recorded on the billing side; the query must return both and store
        // them in the inventory.
        BillingClient.recordPurchase(purchase("coins", 0));
        BillingClient.recordPurchase(purchase("vip", 0));
        AthenaIAPHelper.queryInventory();
        idle();
        JSONArray owned = new JSONObject(callback("OnQueryInventorySucceeded")).getJSONArray("purchaseMap");
        assertEquals(2, owned.length());
        // The purchase JSON in the query callback is not yet acknowledged. The same purchases come
        // back acknowledged from the later restore.
        assertFalse(new Purchase(owned.getJSONArray(0).getString(1), "").isAcknowledged());
        assertTrue(AthenaIAPHelper.hasPurchase("coins") && AthenaIAPHelper.hasPurchase("vip"));

        AthenaIAPHelper.restorePurchases();
        idle();
        owned = new JSONObject(callback("OnRestoreFinished")).getJSONArray("purchaseMap");
        assertEquals(2, owned.length());
        for (int i = 0; i < 2; i++) {
            assertTrue(new Purchase(owned.getJSONArray(i).getString(1), "").isAcknowledged());
        }
    }
}
