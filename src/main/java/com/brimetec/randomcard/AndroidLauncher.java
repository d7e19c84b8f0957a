/*
 * Builds the Android activity. The libGDX game view fills a RelativeLayout, and a banner ad sits
 * over it at the bottom centre; the ad is loaded at once but stays hidden. The launcher passes
 * itself to the game as its AdsController. showBannerAd and hideBannerAd post their visibility
 * change to the UI thread, where Android views must be changed.
 */
package com.brimetec.randomcard;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The Android start: the game view with a banner ad at the bottom; it is the game's
 * AdsController.
 */
public class AndroidLauncher extends AndroidApplication implements AdsController {
    AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeForView returns the game's view instead of making it the content, so it can
        // share a layout with the banner.
        View gameView = initializeForView(new GameActivity(this), new AndroidApplicationConfiguration());

        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        bannerAd.loadAd(new AdRequest.Builder().build());
        bannerAd.setVisibility(View.GONE);

        RelativeLayout layout = new RelativeLayout(this);
        // Added before the banner, so the banner is drawn on top of the game.
        layout.addView(gameView);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(bannerAd, adParams);
        setContentView(layout);
    }

    @Override
    public void showBannerAd() {
        runOnUiThread(() -> bannerAd.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideBannerAd() {
        runOnUiThread(() -> bannerAd.setVisibility(View.GONE));
    }
}
