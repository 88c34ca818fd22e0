/*
 * Stand-in for the Facebook Audience Network NativeAd (com.facebook.ads). There is no ad network
 * here: an ad is a plain local object holding a title, a body and a call to action, made by
 * NativeAdsManager. Registering a view only remembers it; nothing is reported anywhere.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd {

    private final String adTitle;
    private final String adBody;
    private final String adCallToAction;
    private View registeredView;

    /**
     * context and placementId are ignored and the texts are fixed when the ad is made; a real
     * NativeAd gets them from a network load.
     */
    NativeAd(Context context, String placementId, String adTitle, String adBody, String adCallToAction) {
        this.adTitle = adTitle;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    /**
     * Remembers the view that shows this ad. A view registered earlier is let go first.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    /**
     * The view given to registerViewForInteraction, or null after unregisterView.
     */
    public View getRegisteredView() {
        return registeredView;
    }
}
