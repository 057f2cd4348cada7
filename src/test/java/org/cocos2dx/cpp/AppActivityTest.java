/*
 * Launches AppActivity under Robolectric with its native game calls shadowed. Checks that start-up
 * publishes the static handles and that the completion signal is the only call that reaches the
 * game.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CppGame.ShadowAppActivity.class})
public class AppActivityTest {
    @Before
    public void setUp() throws Exception {
        // Clears recorded calls and restores static fields, so an activity left over from an
        // earlier test cannot satisfy the assertSame checks below.
        CppGame.reset();
    }

    @Test
    public void launchStartsTheAdsFrameworkAndTellsTheGameWhenDone() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs tasks posted to the main looper during start-up, so work queued there has finished
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity.getApplicationContext(), ExtendApplication.getAppContext());
        assertSame(activity, AppActivity.getInstance());
        assertNotNull(AppActivity.getMAXAds());
        // Exactly one call into the game is allowed, and it must be the completion signal.
        assertEquals(Arrays.asList("onATTFlowComplete"), CppGame.calls);
    }
}
