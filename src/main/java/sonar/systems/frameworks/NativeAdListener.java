/*
 * Declares the native entry points through which ad events reach the C++ game. There is one group
 * each for banner, interstitial, rewarded and app-open ads, plus impression, click and review-id
 * reports. Every event carries the ad unit id, so the game can tell units apart. Load failures
 * carry an error code and message in place of a network name. The bodies live in the native
 * library, which must be loaded before any call, or the JVM throws UnsatisfiedLinkError.
 */
package sonar.systems.frameworks;

/**
 * Ad events handed to the C++ game.
 */
public class NativeAdListener {
    // Banner
    public static native void onBannerLoaded(String adUnitId, String networkName);

    /**
     * Failure events have no network name, because no network served the ad. The code and message
     * are passed through as received.
     */
    public static native void onBannerFailedLoaded(String adUnitId, int errorCode, String errorMessage);

    public static native void onBannerOpening(String adUnitId, String networkName);

    public static native void onBannerClosed(String adUnitId, String networkName);

    public static native void onBannerLeavingApplication(String adUnitId, String networkName);

    // Interstitial
    public static native void onInterstitialLoaded(String adUnitId, String networkName);

    public static native void onInterstitialFailedLoaded(String adUnitId, int errorCode, String errorMessage);

    public static native void onInterstitialOpening(String adUnitId, String networkName);

    public static native void onInterstitialClosed(String adUnitId, String networkName);

    public static native void onInterstitialLeavingApplication(String adUnitId, String networkName);

    // Rewarded
    public static native void onRewardedLoaded(String adUnitId, String networkName);

    public static native void onRewardedFailedLoaded(String adUnitId, int errorCode, String errorMessage);

    public static native void onRewardedOpening(String adUnitId, String networkName);

    public static native void onRewardedClosed(String adUnitId, String networkName);

    /**
     * Rewarded ads are the only group with an earned-reward event, and they have no
     * leave-application event.
     */
    public static native void onRewardedEarnedReward(String adUnitId, String networkName);

    // App open
    public static native void onAppOpenAdLoaded(String adUnitId, String networkName);

    public static native void onAppOpenAdFailedLoaded(String adUnitId, int errorCode, String errorMessage);

    public static native void onAppOpenAdOpening(String adUnitId, String networkName);

    public static native void onAppOpenAdClosed(String adUnitId, String networkName);

    public static native void onAppOpenAdLeavingApplication(String adUnitId, String networkName);

    // Revenue and review
    public static native void onAdImpression(int adPlatform, String networkName, String adUnitId, String networkPlacement, String placement, int adFormat, float revenue);

    /**
     * Carries the same identifying fields as onAdImpression except revenue, so a click can be
     * matched to its impression by ad unit, placement and format.
     */
    public static native void onAdClicked(int adPlatform, String networkName, String adUnitId, String networkPlacement, String placement, int adFormat);

    /**
     * Unlike the other events, this one carries no ad unit id; it is identified by the creative id
     * and package name.
     */
    public static native void onMaxAdReviewIdGenerated(String creativeId, String networkName, int adFormat, String packageName);
}
