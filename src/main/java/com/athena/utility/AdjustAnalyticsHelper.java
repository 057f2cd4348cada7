/*
 * Static wrappers over the Adjust SDK. init starts the SDK once against the chosen environment.
 * Each tracking call then builds one Adjust object from the purchase data it is given and hands it
 * straight to the SDK. Both tracking calls report through the SDK that init started.
 */
package com.athena.utility;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;

/**
 * Starts the Adjust SDK and tracks purchases through it.
 */
public class AdjustAnalyticsHelper {
    // Event token of the revenue event
    private static final String REVENUE_EVENT_TOKEN = "YOUR_ADJUST_REVENUE_EVENT_TOKEN";

    /**
     * With isProduction false the SDK runs in its sandbox environment.
     */
    public static void init(Application application, String appToken, boolean isProduction) {
        // Any value other than true selects the sandbox, so a build that passes false reports into
        // Adjust's test environment.
        String environment = isProduction ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        Adjust.initSdk(new AdjustConfig(application, appToken, environment));
    }

    /**
     * priceMicros is the price in millionths of the currency unit, so 1.99 USD arrives as 1990000.
     * The signature and token are passed on to Adjust unchanged.
     */
    public static void trackingSubscription(long priceMicros, String currency, String sku, String orderId,
                                            String signature, String purchaseToken, long purchaseTime) {
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(priceMicros, currency, sku,
                orderId, signature, purchaseToken);
        // The purchase time is not a constructor argument, so it is set separately before
        // tracking. It is in epoch milliseconds, such as 1700000000000.
        subscription.setPurchaseTime(purchaseTime);
        Adjust.trackPlayStoreSubscription(subscription);
    }

    /**
     * Every call reports under the one fixed event token. Revenue here is a plain amount such as
     * 1.99, not micros, and the order id ties the event to one order.
     */
    public static void trackingRevenueEvent(double revenue, String currency, String orderId) {
        AdjustEvent event = new AdjustEvent(REVENUE_EVENT_TOKEN);
        event.setRevenue(revenue, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }
}
