/*
 * Starts loading one AdMob unified native ad, with its video muted at start, as soon as the view
 * is constructed; the view draws nothing itself. On success the ad and the AdLoader.Builder that
 * requested it are stored in MyApplicationClass's static fields for other code to use; a failed
 * load leaves them unchanged.
 */
package com.dalladex.clonefoto;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class FacebookNativeAd extends View {

    private static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public FacebookNativeAd(Context context) {
        super(context);
        AdmobNativeAddLoad(context);
    }


    /**
     * The SDK is initialized and the builder is fully set up (ad listener, options, AdListener)
     * before build() and loadAd; each call starts a new request, and a later success overwrites
     * the stored ad.
     */
    public void AdmobNativeAddLoad(final Context context) {

        MobileAds.initialize(context,ADMOB_APP_ID);

        AdLoader.Builder builder = new AdLoader.Builder(context, ADMOB_AD_UNIT_ID);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build();

        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_ID");


        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // Keep the loaded ad and its builder for later use
                        MyApplicationClass.builder2 = builder;

                        MyApplicationClass.unifiedNativeAd = unifiedNativeAd;

                    }

                });

        // Set ad options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        // Method to execute when the ad is loaded successfully or when the ad fails to load.
        AdListener adListener = new AdListener() {
            // Failures are ignored, so the static fields keep their earlier values, which are null
            // if no ad has loaded yet.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };

        // Load an ad.
        builder.withAdListener(adListener)
                .build()
                .loadAd(adRequest);

    }

}
