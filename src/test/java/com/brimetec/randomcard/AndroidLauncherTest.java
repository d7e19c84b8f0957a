/*
 * Drives the launcher through create, start and resume. It then checks the manifest theme, that
 * the game is the application listener, that the game view and the banner share one parent layout,
 * and that the banner's unit id comes from the string resource. The test runs on the main thread,
 * so runOnUiThread applies each visibility change before the assert that follows it.
 */
package com.brimetec.randomcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the Android launcher under Robolectric, from the manifest, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    @Test
    public void launcherShowsTheGameAndTheBanner() throws Exception {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();

        ActivityInfo info = launcher.getPackageManager().getActivityInfo(launcher.getComponentName(), 0);
        assertEquals(R.style.GdxTheme, info.getThemeResource());
        assertTrue(launcher.getApplicationListener() instanceof GameActivity);
        View gameView = ((AndroidGraphics) launcher.getGraphics()).getView();
        assertSame(gameView.getParent(), launcher.bannerAd.getParent());

        assertEquals("placeholder-banner-ad-unit", launcher.bannerAd.getAdUnitId());
        launcher.showBannerAd();
        assertEquals(View.VISIBLE, launcher.bannerAd.getVisibility());
        launcher.hideBannerAd();
        assertEquals(View.GONE, launcher.bannerAd.getVisibility());
        // Takes the activity through the rest of its lifecycle, so the test also fails if pausing,
        // stopping or destroying throws.
        controller.pause().stop().destroy();
    }
}
