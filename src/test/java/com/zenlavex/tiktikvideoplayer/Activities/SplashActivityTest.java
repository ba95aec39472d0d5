/*
 * Checks under Robolectric that the package's launcher intent opens xdSplashActivityxd, that its
 * titleView uses the fonts/Days.otf typeface, and that it starts xdMainActivityxd and finishes
 * once 3000 ms of main-looper time have passed. It also checks that back pressed before then
 * leaves no start pending. Each test launches through launch() and advances the paused looper with
 * idle() from AppHarness.
 */
package com.zenlavex.tiktikvideoplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlavex.tiktikvideoplayer.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHarness {

    /**
     * Asserts the launcher intent names the splash class, so the test fails at once if the
     * manifest's launcher moves, then builds the activity with that intent through setup(), which
     * creates, starts and resumes it.
     */
    private xdSplashActivityxd launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(xdSplashActivityxd.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(xdSplashActivityxd.class, launcher).setup().get();
    }

    @Test
    public void splashShowsItsFontThenOpensTheMainScreenAfter3000ms() {
        xdSplashActivityxd splash = launch();
        assertEquals("fonts/Days.otf",
                shadowOf(splash.titleView.getTypeface()).getFontDescription().getFamilyName());
        // Idling 2970 ms and then 30 more means the start must fall after 2970 ms and by 3000 ms.
        idle(2970);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(30);
        assertEquals(xdMainActivityxd.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashCancelsTheMainScreen() {
        xdSplashActivityxd splash = launch();
        splash.onBackPressed();
        // The full 3000 ms passes after back, so any start still queued would show up here.
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
