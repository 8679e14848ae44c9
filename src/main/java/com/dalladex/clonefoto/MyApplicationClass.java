/*
 * Application subclass that holds process-wide static ad objects, so an ad loaded in one place can
 * be shown elsewhere; each field stays null until assigned.
 */
package com.dalladex.clonefoto;

import android.app.Application;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MyApplicationClass extends Application {

    public static InterstitialAd interstitialAd_admob;
    public static com.facebook.ads.InterstitialAd interstitialAd_facebook;

    public static NativeAd nativeAd2;
    public static UnifiedNativeAd unifiedNativeAd;
    public static AdLoader.Builder builder2;
}
