/*
 * Stand-in for the Facebook Audience Network AdChoicesView (com.facebook.ads): the small badge
 * put beside a native ad. There is no ad network here; it is a plain label.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    /**
     * nativeAd and expandable are ignored here; the real view links to the ad's AdChoices page.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
