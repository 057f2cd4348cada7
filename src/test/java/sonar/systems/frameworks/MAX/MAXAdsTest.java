/*
 * Robolectric tests that drive MAXAds through a freshly created AppActivity and check what it
 * forwards to the game, recorded as strings in CppGame.calls, and what it leaves in the AppLovin
 * SDK settings and the activity's view tree. setUp only creates the activity; most tests then call
 * start() so the SDK has started and start-up callbacks are cleared before acting. Most callbacks
 * arrive only after idle() or idleFor(), which run queued and delayed main-looper work in virtual
 * time, so exact delays can be asserted to the millisecond.
 */
package sonar.systems.frameworks.MAX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.StandInAdNetwork;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.CppGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CppGame.ShadowAppActivity.class, CppGame.ShadowNativeAdListener.class})
public class MAXAdsTest {
    // Rebuilt in setUp for every test; the padding test replaces it mid-test with a second, fully
    // set-up activity.
    private ActivityController<AppActivity> controller;
    // Taken from AppActivity's static accessor after create(); the padding test's second activity
    // is reached through the same accessor rather than this field.
    private MAXAds ads;

    @Before
    public void setUp() throws Exception {
        CppGame.reset();
        // Only create() runs here, which the first test relies on to ask for things before the SDK
        // has started.
        controller = Robolectric.buildActivity(AppActivity.class).create();
        ads = AppActivity.getMAXAds();
    }

    /** Lets the activity come up and the ads SDK finish starting. */
    private void start() {
        controller.start().resume().visible();
        idle();
        // Drops start-up callbacks such as onATTFlowComplete, so each expected call list begins
        // with the test's own actions.
        CppGame.calls.clear();
    }

    private static void idle() {
        // Runs only tasks already due, without advancing the clock; delayed work such as load
        // retries needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AppLovinSdkSettings settings() {
        return AppLovinSdk.getInstance(controller.get()).getSettings();
    }

    // Looks only at direct children of the content view and returns the first MaxAdView, or null
    // when no banner was added.
    private MaxAdView banner() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                return (MaxAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    private int px(int dp) {
        return AppLovinSdkUtils.dpToPx(controller.get(), dp);
    }

    @Test
    public void initAppliesSettingsThenReplaysWhatWasAskedBeforeTheSdkStarted() {
        // These extra parameters are already in place after create() alone, unlike the mute
        // setting, which is applied only once the SDK starts.
        assertEquals("true", settings().getExtraParameters().get("enable_black_screen_fixes"));
        assertEquals("YOUR_AMAZON_APP_ID", settings().getExtraParameters().get("amazon_app_id"));
        assertEquals("iOf8gUDWef", settings().getExtraParameters().get("eifc"));
        ads.SetMute(true);
        ads.InitAppOpenAd("open-unit");
        ads.LoadAppOpenAd();
        assertFalse(settings().isMuted());

        controller.start().resume().visible();
        idle();

        assertTrue(settings().isMuted());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(controller.get()));
        assertFalse(ShadowLog.getLogsForTag("Adjust").isEmpty());
        // The app-open load asked for before start is replayed after onATTFlowComplete, so its
        // callback comes second.
        assertEquals(Arrays.asList("onATTFlowComplete", "onAppOpenAdLoaded open-unit StandIn"), CppGame.calls);
        assertTrue(ads.IsAppOpenAdLoaded());
    }

    @Test
    public void bannerShowsAtTheBottomWithDefaultPaddingAndHides() {
        start();
        // An empty unit id shows nothing: no view is added and GetBannerMaxY reports -1.
        ads.InitBanner("");
        ads.ShowBanner();
        assertNull(banner());
        assertEquals(-1, ads.GetBannerMaxY());

        ads.InitBanner("banner-unit");
        ads.ShowBanner();
        idle();

        MaxAdView banner = banner();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        // Default layout is 50 dp high with a 15 dp bottom margin, so GetBannerMaxY is 50 + 15 =
        // 65, counted in dp, not pixels.
        assertEquals(px(50), params.height);
        assertEquals(px(15), params.bottomMargin);
        assertEquals(65, ads.GetBannerMaxY());
        // The impression's middle number differs by format across these tests: 0 banner, 1
        // interstitial, 2 rewarded, 3 app open; with no placement given the banner's is
        // banner_all.
        assertEquals(Arrays.asList("onBannerLoaded banner-unit StandIn", "onAdImpression 0 banner-unit banner_all"),
                CppGame.calls);

        ads.HideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerFollowsThePaddingAndAdaptivePreferences() {
        start();
        // Written after start but before InitBanner, and still taking effect, as the asserts below
        // show.
        controller.get().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("use_adaptive_banner", true)
                .putInt("padding_banner_x_value", 20).putInt("padding_banner_y_value", 5).commit();
        ads.InitBanner("banner-unit");
        ads.ShowBanner();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        int screenWidthDp = controller.get().getResources().getConfiguration().screenWidthDp;
        // Adaptive width is the screen width less 20 dp on each side, so screenWidthDp - 40; the 5
        // dp vertical padding replaces the 15 dp default, so GetBannerMaxY is 50 + 5 = 55.
        assertEquals(px(screenWidthDp - 40), params.width);
        assertEquals(px(50), params.height);
        assertEquals(px(5), params.bottomMargin);
        assertEquals(55, ads.GetBannerMaxY());
        idle();

        // With use_padding_banner off, the new activity's banner has full screen width, no margin
        // and GetBannerMaxY 50.
        controller.get().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("use_padding_banner", false)
                .commit();
        // setup() runs create, start, resume and visible, so no start() call is needed for this
        // activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.getMAXAds().InitBanner("banner-unit");
        AppActivity.getMAXAds().ShowBanner();
        params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(px(screenWidthDp), params.width);
        assertEquals(0, params.bottomMargin);
        assertEquals(50, AppActivity.getMAXAds().GetBannerMaxY());
    }

    @Test
    public void interstitialLoadsShowsWithMusicPausedAndReloads() {
        start();
        ads.InitInterstitial("inter-unit");
        ads.LoadInterstitial();
        idle();
        assertTrue(ads.IsInterstitialLoaded());
        assertEquals(Arrays.asList("onInterstitialLoaded inter-unit StandIn"), CppGame.calls);
        CppGame.calls.clear();

        ads.ShowInterstitial("level_end");
        idle();

        // Music is paused before the opening callback and resumed after the close, and a reload
        // follows.
        assertEquals(Arrays.asList("PauseUserMusic", "onInterstitialOpening inter-unit StandIn",
                "onAdImpression 1 inter-unit level_end", "onInterstitialClosed inter-unit StandIn", "ResumeUserMusic",
                "onInterstitialLoaded inter-unit StandIn"), CppGame.calls);
        assertTrue(ads.IsInterstitialLoaded());
    }

    @Test
    public void interstitialLoadBeforeTheSdkStartsIsDroppedAndShowWithNothingReadyCloses() {
        ads.InitInterstitial("inter-unit");
        ads.LoadInterstitial();
        start();
        // Unlike the app-open load in the first test, this load asked for before start is not
        // replayed, so nothing is loaded.
        assertFalse(ads.IsInterstitialLoaded());

        ads.ShowInterstitial("level_end");

        // With nothing loaded, show reports a close at once with empty unit id and network, hence
        // the two trailing spaces.
        assertEquals(Arrays.asList("onInterstitialClosed  "), CppGame.calls);
    }

    @Test
    public void cachedInterstitialExpiresAfterTheCacheDurationAndIsRebuiltOnLoad() {
        start();
        ads.InitInterstitial("inter-unit");
        ads.LoadInterstitial();
        idle();

        // Default cache lifetime is one day: 86400 s × 1000 = 86,400,000 ms; still loaded at that
        // moment, expired one second later.
        idleFor(86400 * 1000L);
        assertTrue(ads.IsInterstitialLoaded());
        idleFor(1000);
        assertFalse(ads.IsInterstitialLoaded());

        ads.LoadInterstitial();
        idle();
        assertTrue(ads.IsInterstitialLoaded());
        // The load after expiry is a real second load, counted as a second onInterstitialLoaded.
        assertEquals(2, CppGame.callsOf("onInterstitialLoaded").size());

        // The duration is in seconds here: 10 means expired once 11,000 ms have passed.
        ads.SetInterstitialCacheDuration(10);
        idleFor(11000);
        assertFalse(ads.IsInterstitialLoaded());
    }

    @Test
    public void failedInterstitialLoadRetriesWithDoublingDelays() {
        start();
        // With no fill the load fails with 204 and is retried after 2000 ms, then 4000 ms, then
        // 8000 ms.
        StandInAdNetwork.setNoFill(true);
        ads.InitInterstitial("inter-unit");
        ads.LoadInterstitial();
        idle();
        assertEquals(Arrays.asList("onInterstitialFailedLoaded inter-unit 204"), CppGame.calls);

        // At 1999 ms nothing has happened; at 2000 ms the first retry fails (call 2); the next
        // follows 4000 ms later (call 3).
        idleFor(1999);
        assertEquals(1, CppGame.calls.size());
        idleFor(1);
        assertEquals(2, CppGame.calls.size());
        idleFor(3999);
        assertEquals(2, CppGame.calls.size());
        idleFor(1);
        assertEquals(3, CppGame.calls.size());

        StandInAdNetwork.setNoFill(false);
        // Fill is restored before the third retry, due 8000 ms after the second, so that retry
        // loads and becomes the fourth call.
        idleFor(8000);
        assertEquals("onInterstitialLoaded inter-unit StandIn", CppGame.calls.get(3));
        assertTrue(ads.IsInterstitialLoaded());
    }

    @Test
    public void rewardedShowsRewardsAndLoadsTheNext() {
        start();
        ads.InitRewarded("reward-unit");
        ads.LoadReward();
        idle();
        assertTrue(ads.IsRewardedLoad());
        assertFalse(ads.IsCompleteVideo());
        CppGame.calls.clear();

        ads.ShowRewarded("bonus");
        idle();

        // The reward is earned before the impression and the close, and no music pause or resume
        // calls appear for rewarded ads.
        assertEquals(Arrays.asList("onRewardedOpening reward-unit StandIn", "onRewardedEarnedReward reward-unit StandIn",
                "onAdImpression 2 reward-unit bonus", "onRewardedClosed reward-unit StandIn",
                "onRewardedLoaded reward-unit StandIn"), CppGame.calls);
        // Stays true after the next rewarded ad has loaded.
        assertTrue(ads.IsCompleteVideo());
        assertTrue(ads.IsRewardedLoad());
    }

    @Test
    public void appOpenShowsWhenLoadedAndClosesWhenNothingIsReady() {
        start();
        ads.InitAppOpenAd("open-unit");
        ads.ShowAppOpenAd("launch");
        // Showing before any load closes at once with empty unit id and network.
        assertEquals(Arrays.asList("onAppOpenAdClosed  "), CppGame.calls);
        ads.LoadAppOpenAd();
        idle();
        assertTrue(ads.IsAppOpenAdLoaded());
        CppGame.calls.clear();

        ads.ShowAppOpenAd("launch");
        idle();

        assertEquals(Arrays.asList("PauseUserMusic", "onAppOpenAdOpening open-unit StandIn",
                "onAdImpression 3 open-unit launch", "onAppOpenAdClosed open-unit StandIn", "ResumeUserMusic",
                "onAppOpenAdLoaded open-unit StandIn"), CppGame.calls);
    }

    @Test
    public void muteAndUserIdReachTheSdkSettings() {
        start();
        // Once the SDK has started, mute and user id reach the settings at once, with no idle
        // needed.
        ads.SetMute(true);
        assertTrue(settings().isMuted());
        ads.SetMute(false);
        assertFalse(settings().isMuted());

        ads.SetUserId("player-1");
        assertEquals("player-1", settings().getUserIdentifier());
    }
}
