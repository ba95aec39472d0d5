/*
 * Shows a splash screen with a custom font while an interstitial ad loads, then moves on to
 * xdMainActivityxd. NavigateRunnable fires 3000 ms after onCreate. If the ad has loaded, it is
 * shown and the switch waits for the dismissal callback; otherwise the switch happens at once.
 * Either path starts the main activity and finishes the splash, so back from the main screen does
 * not return here.
 */
package com.zenlavex.tiktikvideoplayer.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zenlavex.tiktikvideoplayer.R;

public class xdSplashActivityxd extends AppCompatActivity {

    /**
     * Kept as a field so onBackPressed can remove this same instance from the handler before it
     * fires.
     */
    public Runnable navigateRunnable;
    public TextView titleView;
    public InterstitialAd interstitialAd;
    public Handler handler;
    public InterstitialAdListener adListener;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without this removal, the pending runnable would still start the main activity after the
        // user backed out.
        handler.removeCallbacks(navigateRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xd_activity_splash_xd);
        titleView = (TextView) findViewById(R.id.title);

        Typeface myTypeface_bold = Typeface.createFromAsset(getAssets(), "fonts/Days.otf");
        titleView.setTypeface(myTypeface_bold);

        AudienceNetworkAds.initialize(xdSplashActivityxd.this);
        this.interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement));
        adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (!interstitialAd.isAdLoaded()) {
                    // The ad is reloaded only if it is not already loaded, and then the main
                    // activity starts. Once the ad has been shown, this callback is the only way
                    // forward, since run does not navigate in that case.
                    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
                }
                startActivity(new Intent(getBaseContext(), xdMainActivityxd.class));
                finish();
            }

            // A load failure needs no handling here, because the delayed runnable then finds no
            // loaded ad and navigates directly.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());

        handler = new Handler();
        navigateRunnable = new NavigateRunnable();
        handler.postDelayed(navigateRunnable, 3000);
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy so the interstitial does not outlive the splash.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    public class NavigateRunnable implements Runnable {
        @Override
        public void run() {
            // isAdLoaded is read only when the 3000 ms delay ends, so an ad that finishes loading
            // later is never shown from here.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(new Intent(getBaseContext(), xdMainActivityxd.class));
                finish();
            }

        }
    }

}
