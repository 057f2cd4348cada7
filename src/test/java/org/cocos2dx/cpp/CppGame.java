/*
 * Test support shared by the Robolectric tests. Its shadow classes replace the app's native and
 * game-facing methods: instead of reaching C++, each appends a line to calls, and ShadowUtility
 * answers the best score from bestScore. A test calls reset in @Before, sets bestScore if it needs
 * one, drives the app, then inspects calls or callsOf. The first reset in a JVM snapshots every
 * non-final static field of the listed classes, and each later reset writes those snapshots back.
 */
package org.cocos2dx.cpp;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.StandInAdNetwork;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.iaputil.AthenaIAPHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import sonar.systems.frameworks.MAX.MAXAds;
import sonar.systems.frameworks.NativeAdListener;

/**
 * Plays the C++ game: the shadows feed the best score and record each call into the game, one
 * line of its name and arguments. reset() also gives the app's static state back its first
 * values, since Robolectric keeps classes loaded from one test to the next.
 */
public class CppGame {
    /**
     * Classes whose mutable statics are captured and restored. A class that holds static state
     * between tests must be listed here, or its values carry over from one test to the next.
     */
    private static final Class<?>[] STATEFUL = {AppActivity.class, PushNotification.class, MAXAds.class,
            AthenaIAPHelper.class, Cocos2dxActivity.class, AppLovinSdk.class, AppLovinPrivacySettings.class,
            StandInAdNetwork.class, BillingClient.class};
    /**
     * Null until the first reset. Afterwards it maps each captured static field to the value it
     * had at that moment.
     */
    private static Map<Field, Object> firstValues;
    public static final List<String> calls = new ArrayList<>();
    /**
     * Read by ShadowUtility.getBestScore. reset sets it back to 0, so a test that needs a score
     * sets it after calling reset.
     */
    public static int bestScore;

    public static void reset() throws IllegalAccessException {
        calls.clear();
        bestScore = 0;
        // The first reset only records values and restores nothing. Whatever the statics hold at
        // that point becomes the baseline for every later test.
        boolean first = firstValues == null;
        if (first) {
            firstValues = new HashMap<>();
        }
        for (Class<?> type : STATEFUL) {
            for (Field field : type.getDeclaredFields()) {
                // Final fields are skipped, because Field.set refuses to change a static final
                // field even after setAccessible.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    // Needed for private fields such as AppActivity.instance; without it, get and
                    // set throw IllegalAccessException.
                    field.setAccessible(true);
                    if (first) {
                        // Only the reference is kept for object fields, so changes made later
                        // inside such an object are not undone by a restore.
                        firstValues.put(field, field.get(null));
                    } else {
                        // Field objects from getDeclaredFields compare equal across calls, so each
                        // field finds the value captured for it on the first pass.
                        field.set(null, firstValues.get(field));
                    }
                }
            }
        }
    }

    static void record(Object... call) {
        StringBuilder line = new StringBuilder();
        for (Object part : call) {
            // Joins the parts with single spaces and no leading space, and a null part prints as
            // "null". For example, ("OnBillingSupported", "") gives "OnBillingSupported " with a
            // trailing space.
            line.append(line.length() == 0 ? "" : " ").append(part);
        }
        calls.add(line.toString());
    }

    /** The calls whose line starts with the given name. */
    public static List<String> callsOf(String name) {
        List<String> found = new ArrayList<>();
        for (String call : calls) {
            // The name must be the whole line or be followed by a space, so a longer call name
            // that merely starts with the same text does not match.
            if (call.equals(name) || call.startsWith(name + " ")) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * Only the three native methods are replaced; the rest of the activity runs normally through
     * ShadowActivity.
     */
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        @Implementation
        protected static void PauseUserMusic() {
            record("PauseUserMusic");
        }

        @Implementation
        protected static void ResumeUserMusic() {
            record("ResumeUserMusic");
        }

        @Implementation
        protected void onATTFlowComplete() {
            record("onATTFlowComplete");
        }
    }

    /**
     * Replaces Utility.getBestScore, so code that asks for the best score gets the test's
     * bestScore instead.
     */
    @Implements(Utility.class)
    public static class ShadowUtility {
        @Implementation
        protected static int getBestScore() {
            return bestScore;
        }
    }

    @Implements(AthenaIAPHelper.class)
    public static class ShadowAthenaIAPHelper {
        @Implementation
        protected static void onNativeCallback(String callback, String jsonStr) {
            // Stored as the callback name, a space, then the JSON. AthenaIAPHelperTest's callback
            // helper cuts the line at that space to get the JSON back.
            record(callback, jsonStr);
        }
    }

    @Implements(NativeAdListener.class)
    public static class ShadowNativeAdListener {
        @Implementation protected static void onBannerLoaded(String a, String n) { record("onBannerLoaded", a, n); }
        /**
         * The failure shadows record the error code but drop the message.
         */
        @Implementation protected static void onBannerFailedLoaded(String a, int c, String m) { record("onBannerFailedLoaded", a, c); }
        @Implementation protected static void onInterstitialLoaded(String a, String n) { record("onInterstitialLoaded", a, n); }
        @Implementation protected static void onInterstitialFailedLoaded(String a, int c, String m) { record("onInterstitialFailedLoaded", a, c); }
        @Implementation protected static void onInterstitialOpening(String a, String n) { record("onInterstitialOpening", a, n); }
        @Implementation protected static void onInterstitialClosed(String a, String n) { record("onInterstitialClosed", a, n); }
        @Implementation protected static void onRewardedLoaded(String a, String n) { record("onRewardedLoaded", a, n); }
        @Implementation protected static void onRewardedFailedLoaded(String a, int c, String m) { record("onRewardedFailedLoaded", a, c); }
        @Implementation protected static void onRewardedOpening(String a, String n) { record("onRewardedOpening", a, n); }
        @Implementation protected static void onRewardedClosed(String a, String n) { record("onRewardedClosed", a, n); }
        @Implementation protected static void onRewardedEarnedReward(String a, String n) { record("onRewardedEarnedReward", a, n); }
        @Implementation protected static void onAppOpenAdLoaded(String a, String n) { record("onAppOpenAdLoaded", a, n); }
        @Implementation protected static void onAppOpenAdFailedLoaded(String a, int c, String m) { record("onAppOpenAdFailedLoaded", a, c); }
        @Implementation protected static void onAppOpenAdOpening(String a, String n) { record("onAppOpenAdOpening", a, n); }
        @Implementation protected static void onAppOpenAdClosed(String a, String n) { record("onAppOpenAdClosed", a, n); }

        @Implementation
        protected static void onAdImpression(int platform, String network, String adUnitId, String networkPlacement,
                                             String placement, int format, float revenue) {
            // Keeps only format, ad unit and placement. Platform, network, network placement and
            // revenue are not recorded.
            record("onAdImpression", format, adUnitId, placement);
        }
    }
}
