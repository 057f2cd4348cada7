/*
 * Wraps the AppLovin MAX mediation SDK to run banner, interstitial, rewarded and app-open ads for
 * a Cocos2d-x activity, and forwards ad events to NativeAdListener for the game side. Init must
 * run first: its SDK callback sets isMAXInited, applies a pending mute and runs an app-open load
 * that was requested too early, while LoadInterstitial does nothing until then. Each Init* method
 * stores an ad unit id, and the matching Load and Show methods build or reuse the MAX ad object,
 * seeding the first load of the interstitial and of each new rewarded object, and the banner's
 * initial load, with an Amazon bid. Close and failure callbacks call the load methods again, so
 * ads reload themselves, and several flags are static and therefore shared by every instance.
 */
package sonar.systems.frameworks.MAX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.athena.utility.AdjustAnalyticsHelper;
import com.athena.utility.Utility;
import com.facebook.ads.AdSettings;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;

import sonar.systems.frameworks.BaseClass.Framework;
import sonar.systems.frameworks.NativeAdListener;

public class MAXAds extends Framework {
    private static final String TAG = "MAXAd";
    /**
     * Name of the SharedPreferences file that initBannerAd reads the padding and adaptive-banner
     * settings from, under the four keys declared below.
     */
    private static final String COCOS2DX_PREFS_NAME = "Cocos2dxPrefsFile";
    private Activity activity;

    /* MAX Properties */
    // SDK key
    private static final String MAX_SDK_KEY = "YOUR_MAX_SDK_KEY";
    // GDPR is enabled by default
    private boolean isMAXSupportGDPR = true;
    /**
     * Static, so it stays true for the whole process once set; only the SDK init callback sets it,
     * and Init returns early after that.
     */
    private static boolean isMAXInited = false;
    private static final String USE_PADDING_BANNER_KEY = "use_padding_banner";
    private static final String USE_ADAPTIVE_BANNER_KEY = "use_adaptive_banner";
    private static final String PADDING_BANNER_Y_VALUE_KEY = "padding_banner_y_value";
    private static final String PADDING_BANNER_X_VALUE_KEY = "padding_banner_x_value";
    // Banner
    private static MaxAdView maxBanner;
    /**
     * Becomes true only when initBannerAd finishes layout and the load request without throwing;
     * while it is false, ShowBanner tries to build the banner again.
     */
    private boolean isBannerInited = false;
    private boolean isBannerHidden = false;
    /**
     * Format codes passed to NativeAdListener with impressions, clicks and review ids; they share
     * one numbering with the other AD_FORMAT constants.
     */
    public static final int AD_FORMAT_BANNER = 0;
    // Interstitial
    private MaxInterstitialAd maxInterstitialAd;
    private String loadedInterstitialNetwork;
    /**
     * Prevents a second interstitial load from starting while one is in flight; it is cleared by
     * onAdLoaded, onAdLoadFailed and InitInterstitial.
     */
    private static boolean isMAXInterstitialLoading = false;
    /**
     * Counts consecutive interstitial load failures to set the retry delay; a successful load
     * resets it to 0.
     */
    private int retryAttemptInterstitial;
    public static final int AD_FORMAT_INTERSTITIAL = 1;
    // Rewarded
    private MaxRewardedAd maxRewardedAd;
    /**
     * Set by the rewarded onAdLoaded and cleared on display, hide, failure and show; LoadReward
     * returns early while it is true.
     */
    private static boolean isMAXRewardedLoaded = false;
    /**
     * Set when onUserRewarded fires, cleared when the next rewarded ad is displayed, and read by
     * IsCompleteVideo.
     */
    private static boolean isMAXRewardedRecievedReward = false;
    private String loadedRewardedNetwork;
    public static final int AD_FORMAT_REWARDED = 2;
    private int retryAttemptRewarded;
    // Open Ad
    private MaxAppOpenAd maxAppOpenAd;
    /**
     * The loading and showing flags together block LoadAppOpenAd from starting a load during a
     * load or while an ad is on screen.
     */
    private static boolean isMAXAppOpenAdLoading = false;
    private static boolean isMAXAppOpenAdShowing = false;
    /**
     * Records that LoadAppOpenAd was called before the SDK finished initializing; the init
     * callback clears it and runs the load.
     */
    private static boolean isMAXAppOpenAdNeedReload = false;
    public static final int AD_FORMAT_APPOPENAD = 3;
    /**
     * Stays -1 until initBannerAd stores the banner height plus bottom padding in dp.
     */
    private static int bannerMaxY = -1;
    private static boolean enableLoadNewVideoAfterShow = true;
    /**
     * Keeps the requested mute state so the init callback can apply it once the SDK is ready.
     */
    private static boolean isMAXMuted = false;
    public static final int AD_FORMAT_ADBREAKAD = 4;
    public static final int AD_PLATFORM_MAX = 0;

    private final int BOTTOM = 0;
    private final int TOP = 1;
    private final int BOTH = 2;
    private static final String DEFAULT_AMAZON_APP_ID 	      = "YOUR_AMAZON_APP_ID";
    private static final String DEFAULT_AMAZON_INTERSTITIAL_ID = "YOUR_AMAZON_INTERSTITIAL_SLOT_ID";
    private static final String DEFAULT_AMAZON_REWARDED_ID      = "YOUR_AMAZON_REWARDED_SLOT_ID";
    private static final String DEFAULT_AMAZON_BANNER_ID        = "YOUR_AMAZON_BANNER_SLOT_ID";
    private String interstitialId = null;
    private String bannerId = null;
    private String rewardedId = null;
    private String appOpenAdId = null;
    /**
     * Age limit for a loaded interstitial, measured from lastTimeReceivedMAXInterstitial; changed
     * through SetInterstitialCacheDuration.
     */
    private int interstitialCacheDuration = DEFAULT_INTERSTITIAL_CACHE_DURATION; //seconds
    public static final int DEFAULT_INTERSTITIAL_CACHE_DURATION = 86400; //seconds
    /**
     * Unix time in seconds of the last interstitial load, also reset by InitInterstitial when the
     * object is rebuilt.
     */
    private long lastTimeReceivedMAXInterstitial = 0;
    private boolean isSupportAmazon = true;
    /**
     * Set again by InitInterstitial, so LoadInterstitial sends the Amazon bid request only on the
     * first load of each newly built interstitial object.
     */
    private boolean isFirstLoadInterstitial = false;
    private boolean isFirstLoadRewarded = false;
    private boolean needFixBlackAd = true;

    public MAXAds() {
    }

    @Override
    public void SetActivity(Activity thisActivity) {
        activity = thisActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears references left from an earlier activity; LoadReward rebuilds the rewarded ad by
        // itself, while interstitial and app-open loads do nothing until their Init method runs
        // again.
        maxBanner = null;
        maxInterstitialAd = null;
        maxRewardedAd = null;
        maxAppOpenAd = null;
    }

    /**
     * Lifecycle hooks other than onCreate and SetActivity do no work; ad objects are neither
     * paused nor destroyed here.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns at once if a previous initialization has completed; otherwise it applies SDK extra
     * settings and starts asynchronous initialization, and everything that needs a ready SDK
     * happens in the callback.
     */
    public void Init() {
        if (isMAXInited) {
            return;
        }

        AdSettings.setDataProcessingOptions(new String[]{});

        if (isMAXSupportGDPR) {
            AppLovinSdk.getInstance(activity).getSettings().setExtraParameter( "eifc", "iOf8gUDWef" );
        }

        // Amazon registration and the amazon_app_id extra are set before initialize is called; the
        // Amazon bid requests in LoadReward, LoadInterstitial and initBannerAd rely on this
        // registration.
        if (isSupportAmazon) {
            AdRegistration.getInstance(DEFAULT_AMAZON_APP_ID, activity);

            AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

            AppLovinSdk.getInstance(activity).getSettings().setExtraParameter("amazon_app_id", DEFAULT_AMAZON_APP_ID);
        }

        if (needFixBlackAd) {
            AppLovinSdk.getInstance(activity).getSettings().setExtraParameter("enable_black_screen_fixes", "true");
        }

        // Builds the init configuration from the SDK key with the mediation provider set to max.
        AppLovinSdkInitializationConfiguration init_config = AppLovinSdkInitializationConfiguration.builder( MAX_SDK_KEY )
                .setMediationProvider( "max" )
                .build();

        AppLovinSdk.getInstance(activity).initialize(init_config, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                // The flag is set first because SetMute and LoadAppOpenAd, called just below,
                // check it and would otherwise only store state and return.
                isMAXInited = true;

                if (isMAXMuted) {
                    SetMute(true);
                }

                // Runs the app-open load that LoadAppOpenAd put off because it was called before
                // initialization.
                if (isMAXAppOpenAdNeedReload) {
                    isMAXAppOpenAdNeedReload = false;
                    LoadAppOpenAd();
                }

                AppLovinPrivacySettings.setHasUserConsent(true, activity);

                AdjustAnalyticsHelper.init(activity.getApplication(), "YOUR_ADJUST_APP_TOKEN", false);

                AppActivity.getInstance().onATTFlowComplete();
            }
        } );
    }

    /**
     * Only stores the id; the banner view is created lazily on the first ShowBanner.
     */
    public void InitBanner(String id) {
        bannerId = id;
    }

    /* Interstitial */
    private static long getCurrentTimeInSeconds() {
        // Whole seconds since the epoch; the fractional part is truncated by integer division.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds a new interstitial object and listener but does not start a load; LoadInterstitial
     * also calls it to replace an expired ad, which is why it resets the timestamp, loading flag
     * and first-load flag.
     */
    public void InitInterstitial(String adUnitId) {
        interstitialId = adUnitId;
        lastTimeReceivedMAXInterstitial = getCurrentTimeInSeconds();
        isMAXInterstitialLoading = false;
        isFirstLoadInterstitial = true;

        // Interstitial ad
        maxInterstitialAd = new MaxInterstitialAd(interstitialId, activity);
        MaxAdListener interstitialAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttemptInterstitial = 0;
                isMAXInterstitialLoading = false;
                // Starts the cache expiry clock from the moment this ad arrived.
                lastTimeReceivedMAXInterstitial = getCurrentTimeInSeconds();
                NativeAdListener.onInterstitialLoaded(ad.getAdUnitId(), ad.getNetworkName());
                loadedInterstitialNetwork = ad.getNetworkName();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                NativeAdListener.onInterstitialOpening(ad.getAdUnitId(), ad.getNetworkName());

                // For interstitials the impression and its revenue are reported when the ad is
                // displayed.
                NativeAdListener.onAdImpression(
                        AD_PLATFORM_MAX,
                        ad.getNetworkName(),
                        ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""),
                        ad.getPlacement(),
                        AD_FORMAT_INTERSTITIAL,
                        (float) ad.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                NativeAdListener.onInterstitialClosed(ad.getAdUnitId(), ad.getNetworkName());
                // Needed to resume cocos2d sounds & pause, resume when interstitial will be shown then closed.
                AppActivity.ResumeUserMusic();
                // Starts the next load right after close, so an ad can be ready for the next show.
                LoadInterstitial();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                NativeAdListener.onInterstitialLeavingApplication(ad.getAdUnitId(), ad.getNetworkName());

                NativeAdListener.onAdClicked(
                        AD_PLATFORM_MAX,
                        ad.getNetworkName(),
                        ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""),
                        ad.getPlacement(),
                        AD_FORMAT_INTERSTITIAL);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                isMAXInterstitialLoading = false;
                NativeAdListener.onInterstitialFailedLoaded(adUnitId, error.getCode(), error.getMessage());

                // Interstitial ad failed to load
                // AppLovin recommends that you retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryAttemptInterstitial++;
                // The delay doubles per failure and is capped: the 1st failure waits 2^1 = 2 s,
                // the 3rd waits 2^3 = 8 s, and the 6th and later wait 2^6 = 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptInterstitial)));

                // The no-argument Handler uses the calling thread's Looper, so the retry runs on
                // the thread that delivered this failure callback.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LoadInterstitial();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display is sent to the game side as the same close event as a normal
                // hide, and music paused by ShowInterstitial is resumed.
                NativeAdListener.onInterstitialClosed(ad.getAdUnitId(), ad.getNetworkName());
                AppActivity.ResumeUserMusic();
                // Interstitial ad failed to display. We recommend loading the next ad
                LoadInterstitial();
            }
        };
        maxInterstitialAd.setListener(interstitialAdListener);

        // set review listener
        maxInterstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
                // Forwards the creative id with the interstitial format code and a fixed
                // identifier string.
                NativeAdListener.onMaxAdReviewIdGenerated(creativeId, ad.getNetworkName(), AD_FORMAT_INTERSTITIAL, "block.puzzle.woody.origin.fill.jigsaw");
            }
        });
    }

    /**
     * Only stores the id and resets flags; LoadReward builds the rewarded object and its listeners
     * when maxRewardedAd is null.
     */
    public void InitRewarded(String adUnitId) {
        rewardedId = adUnitId;
        isMAXRewardedLoaded = false;
        isMAXRewardedRecievedReward = false;
    }

    public void LoadReward() {
        if (isMAXRewardedLoaded) {
            return;
        }

        isMAXRewardedLoaded = false;

        // maxRewardedAd is null on first use and after each ShowRewarded, so the object and its
        // listeners are built then, and isFirstLoadRewarded makes this new object's first load
        // include an Amazon bid.
        if (maxRewardedAd == null) {
            isFirstLoadRewarded = true;
            // Rewarded ad
            maxRewardedAd = MaxRewardedAd.getInstance(rewardedId, activity);

            MaxRewardedAdListener rewardedAdListener = new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    isMAXRewardedLoaded = true;
                    NativeAdListener.onRewardedLoaded(ad.getAdUnitId(), ad.getNetworkName());
                    // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'

                    // Reset retry attempt
                    retryAttemptRewarded = 0;
                    loadedRewardedNetwork = ad.getNetworkName();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Clearing the reward flag on display means IsCompleteVideo reports false
                    // until this showing grants its reward.
                    isMAXRewardedLoaded = false;
                    isMAXRewardedRecievedReward = false;
                    NativeAdListener.onRewardedOpening(ad.getAdUnitId(), ad.getNetworkName());
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    isMAXRewardedLoaded = false;
                    NativeAdListener.onRewardedClosed(ad.getAdUnitId(), ad.getNetworkName());

                    // When this ad was shown through ShowRewarded, maxRewardedAd is already null,
                    // so this call takes the rebuild path.
                    LoadReward();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    isMAXRewardedRecievedReward = true;
                    NativeAdListener.onRewardedEarnedReward(ad.getAdUnitId(), ad.getNetworkName());

                    // Rewarded impressions and revenue are reported when the reward is granted,
                    // unlike interstitial and app-open ads, which report them on display.
                    NativeAdListener.onAdImpression(
                            AD_PLATFORM_MAX,
                            ad.getNetworkName(),
                            ad.getAdUnitId(),
                            ad.getAdValue("network_placement", ""),
                            ad.getPlacement(),
                            AD_FORMAT_REWARDED,
                            (float) ad.getRevenue());
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    isMAXRewardedLoaded = false;
                    NativeAdListener.onRewardedFailedLoaded(adUnitId, error.getCode(), error.getMessage());

                    // Rewarded ad failed to load
                    // AppLovin recommends that you retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                    retryAttemptRewarded++;
                    // Same capped backoff as interstitials: 2 s after the first failure, up to 64
                    // s from the sixth on.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptRewarded)));
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LoadReward();
                        }
                    }, delayMillis );
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    isMAXRewardedLoaded = false;
                    NativeAdListener.onRewardedClosed(ad.getAdUnitId(), ad.getNetworkName());
                    // Rewarded ad failed to display. We recommend loading the next ad
                    LoadReward();
                }
            };
            maxRewardedAd.setListener(rewardedAdListener);

            // set review listener
            maxRewardedAd.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
                    NativeAdListener.onMaxAdReviewIdGenerated(creativeId, ad.getNetworkName(), AD_FORMAT_REWARDED, "block.puzzle.woody.origin.fill.jigsaw");
                }
            });
        }

        // On the first load of a new object an Amazon video bid is requested first; both the
        // success and failure callbacks still call loadAd, passing the response or the error as a
        // local extra.
        if (isSupportAmazon && isFirstLoadRewarded) {
            isFirstLoadRewarded = false;
            // If you have a mediation adapter, then use the following code to add Amazon ads to MAX:
            DTBAdRequest adLoader = new DTBAdRequest(AppActivity.context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));

            DTBAdSize.DTBVideo videoAdSize = new DTBAdSize.DTBVideo(320, 480, DEFAULT_AMAZON_REWARDED_ID);
            adLoader.setSizes(videoAdSize);

            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    // MAX handles populating your ad network SDK with the provided response
                    // and renders the ad.
                    maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    maxRewardedAd.loadAd();
                }

                @Override
                public void onFailure(AdError adError) {
                    maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                    maxRewardedAd.loadAd();
                }
            });
        } else {
            // Load the first ad
            maxRewardedAd.loadAd();
        }
    }

    public boolean IsRewardedLoad() {
        // Asks the SDK object directly rather than the isMAXRewardedLoaded flag.
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    /**
     * Does nothing when no ad is ready, unlike ShowInterstitial, which reports a close. After
     * showing, the reference is dropped so the next LoadReward builds a new object.
     */
    public void ShowRewarded(String placement) {
        if ( maxRewardedAd != null && maxRewardedAd.isReady() )
        {
            maxRewardedAd.showAd(placement);
            isMAXRewardedLoaded = false;
            maxRewardedAd = null;
        }
    }

    /**
     * True only between onUserRewarded and the next rewarded display, or until InitRewarded resets
     * it.
     */
    public boolean IsCompleteVideo() {
        return isMAXRewardedRecievedReward;
    }

    /**
     * Builds the banner view, reads layout settings from the Cocos2d-x preferences, attaches it at
     * bottom center of the content view and starts the first load; isBannerInited is set only if
     * all of that succeeds, and any exception is logged rather than thrown.
     */
    private void initBannerAd() {
        if (bannerId == null || bannerId.isEmpty())
            return;

        if (isBannerInited) {
            return;
        }

        // A banner from an earlier build may still be attached to the content view, so it is
        // hidden before the static field is replaced.
        if (maxBanner != null) {
            maxBanner.setVisibility(View.GONE);
        }

        maxBanner = new MaxAdView(bannerId, activity);
        maxBanner.setBackgroundColor(Color.TRANSPARENT);
        MaxAdViewAdListener bannerAdListener = new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                NativeAdListener.onBannerLoaded(ad.getAdUnitId(), ad.getNetworkName());

                NativeAdListener.onAdImpression(
                        AD_PLATFORM_MAX,
                        ad.getNetworkName(),
                        ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""),
                        ad.getPlacement(),
                        AD_FORMAT_BANNER,
                        (float) ad.getRevenue());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                NativeAdListener.onBannerLeavingApplication(ad.getAdUnitId(), ad.getNetworkName());

                NativeAdListener.onAdClicked(
                        AD_PLATFORM_MAX,
                        ad.getNetworkName(),
                        ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""),
                        ad.getPlacement(),
                        AD_FORMAT_BANNER);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                NativeAdListener.onBannerFailedLoaded(adUnitId, error.getCode(), error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                NativeAdListener.onBannerOpening(ad.getAdUnitId(), ad.getNetworkName());
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                NativeAdListener.onBannerClosed(ad.getAdUnitId(), ad.getNetworkName());
            }
        };
        maxBanner.setListener(bannerAdListener);

        // set review listener
        maxBanner.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
                NativeAdListener.onMaxAdReviewIdGenerated(creativeId, ad.getNetworkName(), AD_FORMAT_BANNER, "block.puzzle.woody.origin.fill.jigsaw");
            }
        });

        try {
            SharedPreferences bannerPrefs = AppActivity.context.getSharedPreferences(COCOS2DX_PREFS_NAME, Context.MODE_PRIVATE);
            // Defaults when the keys are absent: padding on, adaptive banner off, paddingX 10 dp
            // and paddingY 15 dp.
            boolean isPaddingEnabled = bannerPrefs.getBoolean(USE_PADDING_BANNER_KEY, true);
            boolean isAdaptiveBannerEnabled = bannerPrefs.getBoolean(USE_ADAPTIVE_BANNER_KEY, false);

            int paddingX = 0;
            int paddingY = 0;
            if (isPaddingEnabled) {
                paddingX = bannerPrefs.getInt(PADDING_BANNER_X_VALUE_KEY, 10);
                paddingY = bannerPrefs.getInt(PADDING_BANNER_Y_VALUE_KEY, 15);
            }
            int adWidth, adHeight;
            // Banner height in dp
            int adHeightDp = Utility.isTablet() ? 90 : 50;
            maxBanner.setPlacement("banner_all");

            // Adaptive width takes off padding on both sides: a 400 dp screen with paddingX 10
            // gives 400 - 20 = 380 dp, and the SDK supplies the matching height; otherwise the
            // view spans the full parent width.
            if (isAdaptiveBannerEnabled) {
                MaxAdFormat adaptiveFormat = Utility.isTablet() ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
                int screenWidthDp = Utility.getScreenWidthDp();
                if (isPaddingEnabled && paddingX > 0) {
                    screenWidthDp -= 2 * paddingX;
                }
                AppLovinSdkUtils.Size adaptiveAdSize = adaptiveFormat.getAdaptiveSize(screenWidthDp, activity);
                adHeightDp = adaptiveAdSize.getHeight();
                adWidth = AppLovinSdkUtils.dpToPx(activity, screenWidthDp);
            } else {
                adWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            adHeight = AppLovinSdkUtils.dpToPx(activity, adHeightDp);

            // Space the banner takes from the bottom edge in dp: a phone with a fixed banner and
            // default padding gives 50 + 15 = 65, which GetBannerMaxY returns.
            bannerMaxY = adHeightDp + paddingY;
            // Calculate the height and margins of the ad
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // paddingY is in dp, so display density converts it to pixels; 15 dp at density 2.0
            // gives a 30 px margin.
            layoutParams.bottomMargin = (int) (paddingY * AppActivity.context.getResources().getDisplayMetrics().density);

            activity.addContentView(maxBanner, layoutParams);
            maxBanner.setExtraParameter("adaptive_banner", isAdaptiveBannerEnabled  ? "true" : "false" );

            // The Amazon bid uses the standard banner or leader size, not the adaptive size, and
            // both callbacks still start the MAX load.
            if (isSupportAmazon) {
                AppLovinSdkUtils.Size adSize = AppLovinSdkUtils.isTablet(activity) ? MaxAdFormat.LEADER.getSize() : MaxAdFormat.BANNER.getSize();

                DTBAdSize size = new DTBAdSize( adSize.getWidth(), adSize.getHeight(), DEFAULT_AMAZON_BANNER_ID );
                DTBAdRequest request = new DTBAdRequest( AppActivity.context, new DTBAdNetworkInfo( ApsAdNetwork.MAX ) );
                request.setSizes( size );
                request.loadAd( new DTBAdCallback()
                {
                    @Override
                    public void onSuccess(final DTBAdResponse response)
                    {
                        maxBanner.setLocalExtraParameter( "amazon_ad_response", response );
                        maxBanner.loadAd();
                    }

                    @Override
                    public void onFailure(final AdError adError)
                    {
                        maxBanner.setLocalExtraParameter( "amazon_ad_error", adError );
                        maxBanner.loadAd();
                    }
                } );
            } else {
                maxBanner.loadAd();
            }

            isBannerInited = true;
        } catch (Exception ex) {
            Log.e(TAG, "Init Banner has an exception: " + ex.getMessage());
        }
    }

    // ADS : BANNER
    public void ShowBanner() {
        // Returns early without an id, builds the banner on first use, then shows it and restarts
        // the auto-refresh that HideBanner stops.
        if (bannerId == null || bannerId.isEmpty()) {
            return;
        }

        if (!isBannerInited) {
            initBannerAd();
        }

        isBannerHidden = false;
        maxBanner.setVisibility(View.VISIBLE);
        maxBanner.startAutoRefresh();
    }

    /**
     * Keeps the view attached and only hides it and stops refreshing, so ShowBanner can bring back
     * the same banner without setting it up again.
     */
    public void HideBanner() {
        isBannerHidden = true;
        if (maxBanner != null)
        {
            maxBanner.setVisibility(View.GONE);
            maxBanner.stopAutoRefresh();
        }
    }

    /**
     * Returns -1 until the banner has been built.
     */
    public int GetBannerMaxY() {
        return bannerMaxY;
    }

    /* INTERSTITIAL AD */

    // ADS : INTERSTITIAL
    private boolean isCachedInterstitialExpired() {
        // Strictly greater: with the default 86400 s, an ad received at time t is still fresh at t
        // + 86400 and expired at t + 86401.
        return getCurrentTimeInSeconds() - lastTimeReceivedMAXInterstitial > interstitialCacheDuration;
    }

    /**
     * An ad the SDK reports as ready still counts as not loaded once it is past the cache
     * duration; LoadInterstitial then replaces it.
     */
    public boolean IsInterstitialLoaded() {
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            return !isCachedInterstitialExpired();
        } else {
            return false;
        }
    }

    /**
     * Music is paused after showAd, and the listener resumes it on hide or display failure; with
     * no ready ad, a close event with empty ids is sent so the caller still gets a closing
     * callback.
     */
    public void ShowInterstitial(String placement) {
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd(placement);
            // Needed to pause cocos2d sounds & music, resume when interstitial will be shown then hide.
            AppActivity.PauseUserMusic();
        } else {
            NativeAdListener.onInterstitialClosed("", "");
            Log.d(TAG, "ShowFullscreenAd null");
        }
    }

    /**
     * Does nothing until the SDK is initialized and InitInterstitial has created the ad object.
     * The checks run in order: replace an expired ad, skip if a load is in flight, skip if a fresh
     * ad is ready, then mark loading and load.
     */
    public void LoadInterstitial() {
        if (!isMAXInited)
            return;

        if ( maxInterstitialAd != null )
        {
            // A cached interstitial older than interstitialCacheDuration is discarded by
            // destroying the ad object and rebuilding it and its listener. This also re-arms the
            // one-time Amazon bid request and resets the received timestamp.
            if (!isMAXInterstitialLoading && isCachedInterstitialExpired()) { //get previous insterstital id
                maxInterstitialAd.destroy();
                InitInterstitial(interstitialId);
            }

            if (isMAXInterstitialLoading)
                return;

            // After a replacement the new object is not ready, so an expired ad that was not
            // mid-load always goes on to a new load.
            if (!isCachedInterstitialExpired() && maxInterstitialAd.isReady())
                return;

            isMAXInterstitialLoading = true;

            // Only the first load of each interstitial object waits for an Amazon bid; later loads
            // go straight to MAX.
            if (isSupportAmazon && isFirstLoadInterstitial) {
                isFirstLoadInterstitial = false;
                // If you have a mediation adapter, then use the following code to add Amazon ads to MAX:
                DTBAdRequest adLoader = new DTBAdRequest( AppActivity.context, new DTBAdNetworkInfo( ApsAdNetwork.MAX ) );

                DTBAdSize.DTBVideo videoAdSize = new DTBAdSize.DTBVideo(320, 480, DEFAULT_AMAZON_INTERSTITIAL_ID);
                adLoader.setSizes(videoAdSize);

                adLoader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        // MAX handles populating your ad network SDK with the provided response
                        // and renders the ad.
                        maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        maxInterstitialAd.loadAd();
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                        maxInterstitialAd.loadAd();
                    }
                });
            } else {
                maxInterstitialAd.loadAd();
            }
        }
    }

    /* App Open Ad */

    // ADS : APP OPEN ADS
    public void InitAppOpenAd(String adUnitId) {
        // Builds the app-open object and listener without loading; LoadAppOpenAd starts loads.
        appOpenAdId = adUnitId;
        isMAXAppOpenAdLoading = false;
        isMAXAppOpenAdShowing = false;
        // App open ad
        maxAppOpenAd = new MaxAppOpenAd(appOpenAdId, activity);
        MaxAdListener appOpennAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                isMAXAppOpenAdLoading = false;
                NativeAdListener.onAppOpenAdLoaded(ad.getAdUnitId(), ad.getNetworkName());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                isMAXAppOpenAdShowing = true;
                NativeAdListener.onAppOpenAdOpening(ad.getAdUnitId(), ad.getNetworkName());
                NativeAdListener.onAdImpression(
                        AD_PLATFORM_MAX,
                        ad.getNetworkName(),
                        ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""),
                        ad.getPlacement(),
                        AD_FORMAT_APPOPENAD,
                        (float) ad.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                NativeAdListener.onAppOpenAdClosed(ad.getAdUnitId(), ad.getNetworkName());
                AppActivity.ResumeUserMusic();
                // Cleared before LoadAppOpenAd because that method will not load while an ad is
                // showing.
                isMAXAppOpenAdShowing = false;
                LoadAppOpenAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                NativeAdListener.onAppOpenAdLeavingApplication(ad.getAdUnitId(), ad.getNetworkName());
                NativeAdListener.onAdClicked(
                        AD_PLATFORM_MAX,
                        ad.getNetworkName(),
                        ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""),
                        ad.getPlacement(),
                        AD_FORMAT_APPOPENAD);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Unlike the other formats, a failed app-open load is retried at once with no
                // backoff; the loading flag is cleared first so that LoadAppOpenAd's check lets
                // the retry through.
                isMAXAppOpenAdLoading = false;
                NativeAdListener.onAppOpenAdFailedLoaded(adUnitId, error.getCode(), error.getMessage());
                // App open ad failed to load, retry right away
                LoadAppOpenAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Cleared before the reload for the same reason as in onAdHidden, and the failure
                // is reported as a close.
                isMAXAppOpenAdShowing = false;
                NativeAdListener.onAppOpenAdClosed(ad.getAdUnitId(), ad.getNetworkName());
                AppActivity.ResumeUserMusic();
                // App open ad failed to display. We recommend loading the next ad
                LoadAppOpenAd();
            }
        };
        maxAppOpenAd.setListener(appOpennAdListener);

        // set review listener
        maxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
                NativeAdListener.onMaxAdReviewIdGenerated(creativeId, ad.getNetworkName(), AD_FORMAT_APPOPENAD, "block.puzzle.woody.origin.fill.jigsaw");
            }
        });
    }

    /**
     * Before SDK initialization it only records the request for the init callback; after that it
     * loads only when the object exists, nothing is loading or showing, and no ad is already
     * ready.
     */
    public void LoadAppOpenAd() {
        if (!isMAXInited) {
            isMAXAppOpenAdNeedReload = true;
            return;
        }

        if ( maxAppOpenAd != null && !isMAXAppOpenAdLoading && !isMAXAppOpenAdShowing)
        {
            if (maxAppOpenAd.isReady())
                return;

            isMAXAppOpenAdLoading = true;
            maxAppOpenAd.loadAd();
        }
    }

    public boolean IsAppOpenAdLoaded() {
        return maxAppOpenAd != null && maxAppOpenAd.isReady();
    }

    /**
     * Mirrors ShowInterstitial: it pauses music after showing, or sends a close with empty ids
     * when nothing is ready.
     */
    public void ShowAppOpenAd(String placement) {
        if (maxAppOpenAd != null && maxAppOpenAd.isReady()) {
            maxAppOpenAd.showAd(placement);
            // Needed to pause cocos2d sounds & music, resume when the app open ad will be shown then hide.
            AppActivity.PauseUserMusic();
        } else {
            NativeAdListener.onAppOpenAdClosed("", "");
            Log.d("cocos", "ShowAppOpenAd null");
        }
    }

    /**
     * The value is always stored, but the SDK setting is applied here only after initialization;
     * the init callback applies a stored true value.
     */
    public void SetMute(boolean toggle) {
        isMAXMuted = toggle;
        if (!isMAXInited)
            return;

        AppLovinSdk.getInstance(AppActivity.context).getSettings().setMuted(toggle);
    }

    /**
     * Writes to the SDK settings directly, with no initialization check.
     */
    public void SetUserId(String userId){
        AppLovinSdk.getInstance( activity ).getSettings().setUserIdentifier( userId );
    }

    /**
     * Takes effect at the next expiry check in IsInterstitialLoaded or LoadInterstitial; with 0,
     * an ad counts as expired once a whole second has passed since it arrived, and a negative
     * value makes it count as expired immediately.
     */
    public void SetInterstitialCacheDuration(int timeInSeconds) {
        interstitialCacheDuration = timeInSeconds;
    }
}
