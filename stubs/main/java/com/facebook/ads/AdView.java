/*
 * Stand-in for the Facebook Audience Network banner AdView (com.facebook.ads). There is no ad
 * network here: loadAd() shows a plain local banner (a line of text) at the size's height, and
 * destroy() empties it.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {

    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        int height = (int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Shows fixed text at once, with no request and no listener call; the real AdView loads from
     * the network asynchronously.
     */
    public void loadAd() {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Sample banner ad");
        text.setGravity(Gravity.CENTER);
        addView(text, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        removeAllViews();
        loaded = false;
    }
}
