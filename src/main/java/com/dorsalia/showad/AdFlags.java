/*
 * These names are SharedPreferences file names, one table per ad setting. Tables named like
 * counters hold numbers as strings, and the others hold "true" or "false" per screen key.
 */
package com.dorsalia.showad;

/**
 * Names of the SharedPreferences tables that hold the ad settings. Each table is read with
 * AdSettings_local.getPreferencesCustom(context, table, key), where the key names the screen
 * (for example "facebookTrimmed") or the setting ("InApp" for the purchase).
 */
public class AdFlags {
    /**
     * This table's "InApp" key is read by setUnsetBannerAd. The value "true" hides the banner.
     */
    public static final String purchaseFlag = "purchaseFlag";
    /**
     * FaceboookInitAppCount, FaceboookInitFireCount, FaceboookAppCounter, FaceboookFireCounter and
     * FaceboookInputGalleryMultiAddCounter are the counter tables, and an unset key in them reads
     * "0".
     */
    public static final String FaceboookInitAppCount = "FaceboookInitAppCount";
    public static final String FaceboookInitFireCount = "FaceboookInitFireCount";
    public static final String FaceboookAppCounter = "FaceboookAppCounter";
    public static final String FaceboookFireCounter = "FaceboookFireCounter";
    public static final String FaceboookInputGalleryMultiAddTrueFalse = "FaceboookInputGalleryMultiAddTrueFalse";
    public static final String FaceboookInputGalleryMultiAddCounter = "FaceboookInputGalleryMultiAddCounter";
    public static final String facebookTrimmed = "facebookTrimmed";
    public static final String facebookMerged = "facebookMerged";
    public static final String facebookMixed = "facebookMixed";
    public static final String facebookAudioConverted = "facebookAudioConverted";
    public static final String facebookTagEditor = "facebookTagEditor";
    public static final String facebookRecordings = "facebookRecordings";
}
