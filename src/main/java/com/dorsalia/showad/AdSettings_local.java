/*
 * Reads and writes the ad-setting tables named in AdFlags, always as strings. It converts them
 * with toBoolean and stringToint, which never throw. It also drives the banner in a screen's
 * banner_container: the counter methods update per-screen counts, and setUnsetBannerAd is called
 * from an activity's resume, pause and destroy to show, hide or destroy its banner.
 */
package com.dorsalia.showad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import creative.photo.video.tools.audiovideocutter.R;

/**
 * The ad settings kept on the device. Every value is a string in the SharedPreferences table
 * named by AdFlags, under a key naming the screen. Until a value is written the counters read
 * "0" and the flags "false", so no ad shows before the settings are configured.
 */
public class AdSettings_local {

    /**
     * This is the placement id given to every banner AdView created here.
     */
    private static final String BANNER_PLACEMENT_ID = "audio_editor_banner";

    /**
     * @return the value stored in table under key, or "0" for a counter table and "false" for any
     * other table when nothing is stored
     */
    public static String getPreferencesCustom(Context context, String table, String key) {
        SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        // An unset key in FaceboookAppCounter reads "0", and an unset key in facebookTrimmed reads
        // "false".
        return preferences.getString(key, isCounterTable(table) ? "0" : "false");
    }

    private static boolean isCounterTable(String table) {
        return AdFlags.FaceboookInitAppCount.equals(table)
                || AdFlags.FaceboookInitFireCount.equals(table)
                || AdFlags.FaceboookAppCounter.equals(table)
                || AdFlags.FaceboookFireCounter.equals(table)
                || AdFlags.FaceboookInputGalleryMultiAddCounter.equals(table);
    }

    public static boolean toBoolean(String value) {
        // Parsing returns true only for "true" in any letter case, so null, "1" or "yes" give
        // false.
        return Boolean.parseBoolean(value);
    }

    /**
     * @return the number in value, or 0 when it is not a number
     */
    public static int stringToint(String value) {
        // The input "12 " gives 12. Null throws inside the try and gives 0, as does "x" or a value
        // beyond int range.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is null when there is no active network, which counts as
        // offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Counts one more visit of the screen named key in FaceboookInitAppCount.
     */
    public static void setInitAppCounter(Context context, String key) {
        // A stored "4" becomes "5", and an unset key reads "0" and becomes "1". The apply call
        // writes the change in the background.
        int count = stringToint(getPreferencesCustom(context, AdFlags.FaceboookInitAppCount, key));
        context.getSharedPreferences(AdFlags.FaceboookInitAppCount, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(count + 1)).apply();
    }

    /**
     * Counts one more visit of the screen named key in FaceboookAppCounter.
     */
    public static void setAppCounter(Context context, String key) {
        // This works like setInitAppCounter but on the FaceboookAppCounter table. A stored "2"
        // becomes "3".
        int count = stringToint(getPreferencesCustom(context, AdFlags.FaceboookAppCounter, key));
        context.getSharedPreferences(AdFlags.FaceboookAppCounter, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(count + 1)).apply();
    }

    /**
     * Starts the FaceboookAppCounter of the screen named key again at 0, after an ad was shown.
     */
    public static void resetAppCounter(Context context, String key) {
        // The counter is stored as the string "0", the same text an unset key reads, so both look
        // alike to readers.
        context.getSharedPreferences(AdFlags.FaceboookAppCounter, Context.MODE_PRIVATE).edit().putString(key, "0").apply();
    }

    /**
     * Follows the lifecycle of the screen that shows a banner in the activity's banner_container:
     * "onresume" shows (and loads once) the banner when nothing was purchased and the device is
     * online, and hides the container otherwise; "onpause" hides it; "ondestroy" destroys the
     * banner and takes it out of the container. An activity without banner_container is left
     * alone.
     */
    public static void setUnsetBannerAd(String state, Activity activity) {
        if (activity == null) {
            return;
        }
        // The method returns at once when the activity has no banner_container or it is not a
        // ViewGroup.
        View containerView = activity.findViewById(R.id.banner_container);
        if (!(containerView instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) containerView;
        AdView adView = null;
        // Only child 0 is checked, because a new banner is always inserted at index 0.
        if (container.getChildCount() > 0 && container.getChildAt(0) instanceof AdView) {
            adView = (AdView) container.getChildAt(0);
        }
        if ("onresume".equals(state)) {
            // An unset "InApp" key reads "false", so the banner is shown whenever the device is
            // online and no purchase was stored.
            if (!toBoolean(getPreferencesCustom(activity, AdFlags.purchaseFlag, "InApp")) && isOnline(activity)) {
                if (adView == null) {
                    adView = new AdView(activity, BANNER_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
                    container.addView(adView, 0);
                    // The ad loads only when the AdView is created, and later resumes reuse the
                    // loaded view.
                    adView.loadAd();
                }
                container.setVisibility(View.VISIBLE);
            } else {
                // When a purchase is stored or the device is offline, the container is hidden but
                // an existing AdView stays in it.
                container.setVisibility(View.GONE);
            }
        } else if ("onpause".equals(state)) {
            container.setVisibility(View.GONE);
        } else if ("ondestroy".equals(state)) {
            if (adView != null) {
                // The view is destroyed before it is removed, so the next "onresume" finds no
                // child and creates and loads a new one.
                adView.destroy();
                container.removeView(adView);
            }
            container.setVisibility(View.GONE);
        }
    }
}
