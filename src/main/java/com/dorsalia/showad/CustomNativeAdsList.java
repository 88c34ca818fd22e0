/*
 * Pairs one NativeAd with the row view made for it, so list code can keep the ad and its view
 * together.
 */
package com.dorsalia.showad;

import android.view.View;

import com.facebook.ads.NativeAd;

/**
 * A native ad together with the row view that was inflated for it.
 */
public class CustomNativeAdsList {
    private NativeAd nativeAds;
    private View viewObj;

    public CustomNativeAdsList(NativeAd nativeAds, View viewObj) {
        this.nativeAds = nativeAds;
        this.viewObj = viewObj;
    }

    public NativeAd getNativeAds() {
        return nativeAds;
    }

    public View getViewObj() {
        return viewObj;
    }
}
