/*
 * Binds a loaded UnifiedNativeAd to four asset views found inside the ad view: headline, body,
 * call to action and icon. All the work happens in the constructor: it registers each view with
 * the ad view, fills or hides it from the ad, and finally attaches the ad.
 */
package com.dalladex.clonefoto;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills the asset views of ad_unified_layout from a loaded native ad, registers them with the ad
 * view and hands it the ad. Assets the ad lacks are hidden.
 */
public class PopulateUnifiedNativeAdView {

    /**
     * adView must contain the four ids looked up here. A missing one makes findViewById return
     * null, and the setText calls below then throw.
     */
    public PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_icon);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);

        headline.setText(nativeAd.getHeadline());
        // A missing body or call to action becomes INVISIBLE and keeps its space in the layout. A
        // missing icon becomes GONE and frees its space.
        body.setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        body.setText(nativeAd.getBody());
        callToAction.setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        callToAction.setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        }
        // The ad is attached only after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
