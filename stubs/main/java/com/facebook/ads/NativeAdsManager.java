/*
 * Stand-in for the Facebook Audience Network NativeAdsManager (com.facebook.ads). There is no ad
 * network here: loadAds() makes the requested number of plain local NativeAds at once, and
 * nextNativeAd() hands them out in turn.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;

public class NativeAdsManager {

    private final Context context;
    private final String placementId;
    private final int count;
    private final ArrayList<NativeAd> ads = new ArrayList<>();
    private int next;
    private boolean loaded;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    /**
     * Loading ends within this call, so isLoaded is true on return when count is positive; the
     * real manager loads in the background.
     */
    public void loadAds() {
        ads.clear();
        next = 0;
        for (int i = 1; i <= count; i++) {
            ads.add(new NativeAd(context, placementId, "Sample ad " + i,
                    "A local ad shown in place of a network ad.", "Open"));
        }
        loaded = count > 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * @return the next ad, cycling through the loaded ones, or null when none were loaded
     */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next);
        next = (next + 1) % ads.size();
        return ad;
    }
}
