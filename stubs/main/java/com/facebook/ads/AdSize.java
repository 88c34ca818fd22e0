/*
 * Stand-in for the Facebook Audience Network AdSize (com.facebook.ads): the banner height.
 * There is no ad network here.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /**
     * Height in dp.
     */
    public int getHeight() {
        return height;
    }
}
