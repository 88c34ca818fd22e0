/*
 * Wraps a private SharedPreferences file named "videosettings" with typed getters and setters,
 * each tied to a key string held in a field. getSettings lazily creates one shared instance, while
 * the public constructor can still build more wrappers over the same file. Every setter writes
 * through the one editor made in the constructor and calls commit, so the write finishes on the
 * calling thread before the setter returns. Every getter supplies its own default for a key that
 * has never been written.
 */
package com.dorsalia.ffmpeg;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Settings {

    @NonNull

    private String COUNTER = "COUNTER";
    @NonNull

    private String FailedFlag = "FailedFlag";
    @NonNull

    private String WaitFlag = "WaitFlag";
    @NonNull

    private String InappCounter = "InappCounter";
    @NonNull

    private String queryTime = "queryTime";
    /**
     * The stored key is the string value, not the field name; anything reading the file directly
     * must use that string.
     */
    @NonNull

    private String queryFlag = "queryFlage";
    @NonNull


    private String queryFireTime = "queryFireTime";
    @NonNull

    private String neverFlag = "neverFlag";
    @NonNull

    private String ratingFlag = "ratingFlag";
    @NonNull

    private String purchaseFlag = "purchaseFlag";
    @NonNull

    private String isFirstUsed = "isFirstUsed";
    @NonNull

    private String userVersion = "userVersion";
    @NonNull

    private String videoCount = "videoCount";
    @NonNull
    private String isNoUse = "isNoUse";

    @NonNull

    private String adsCounterMainScreen = "adsCounterMainScreen";
    @NonNull

    private String adsCounterListScreen = "adsCounterListScreen";

    @NonNull

    private String adsCounterFirstTime = "adsCounterFirstTime";
    @NonNull

    private String userType = "userType";
    @NonNull

    private String videoLimit = "videoLimit";

    @NonNull

    private String adsDownload = "adsDownload";

    @NonNull

    private String appVersionNew = "appVersionNew";
    @NonNull

    private String appVersionPrev = "appVersionPrev";
    @NonNull

    private String appVersionflagSetUnset = "appVersionflagSetUnset";
    @NonNull

    private String segmentcounter = "segmentcounter";

    @NonNull
    private String VIDEO_TEXT_SETTINGS = "videosettings";

    @NonNull
    private String SUCCESS_VIDEO_CONVERSION = "SUCCESS_VIDEO_CONVERSION";
    @NonNull
    private String VidsSegAppCounter = "VidsSegAppCounter";
    @NonNull
    private String VidsSegParseCounter = "VidsSegParseCounter";
    @NonNull
    private String VidsSegments = "VidsSegments";
    @NonNull
    private String MultiParseCounter = "VidsSegParseCounter";
    @NonNull
    private String MultiAppCounter = "VidsSegParseCounter";
    @NonNull
    private String Repeataudio = "repeatAudio";
    @NonNull
    private String Successflag = "Successflag";
    @NonNull
    private String MultiVolume = "MultiVolume";
    @NonNull
    private String RatingCounter = "RatingCounter";
    private static Settings settings;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public Settings(@NonNull Context context) {
        // MODE_PRIVATE limits the file to this app; every Settings instance opens the same file by
        // name.
        appSharedPrefs = context.getSharedPreferences(VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
        // A single editor is kept for the object's lifetime, and each setter reuses it instead of
        // calling edit again.
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * The context only opens the file; later calls return the first instance whatever context they
     * pass. There is no locking around the null check.
     */
    public static Settings getSettings(@NonNull Context ctx) {
        if (settings == null) {
            settings = new Settings(ctx);
        }
        return settings;
    }

    public void setCounter(int counter) {
        // commit writes to disk synchronously; callers on the main thread wait for the write.
        prefsEditor.putInt(COUNTER, counter).commit();
    }

    public int getCounter() {
        return appSharedPrefs.getInt(COUNTER, 0);
    }

    public void setPurchaseFlag(boolean flag) {
        prefsEditor.putBoolean(purchaseFlag, flag).commit();
    }

    public boolean getPurchaseFlag() {
        return appSharedPrefs.getBoolean(purchaseFlag, false);
    }

    public boolean getNeverFlag() {
        return appSharedPrefs.getBoolean(neverFlag, false);
    }

    public void setNeverFlag(boolean flag) {
        prefsEditor.putBoolean(neverFlag, flag).commit();
    }

    public boolean getRatingFlag() {
        return appSharedPrefs.getBoolean(ratingFlag, false);
    }

    public void setRatingFlag(boolean flag) {
        prefsEditor.putBoolean(ratingFlag, flag).commit();
    }

    public boolean getFirstUseFlag() {
        // Defaults to true, so a fresh install reads as first use until setFirstUseFlag(false) is
        // stored.
        return appSharedPrefs.getBoolean(isFirstUsed, true);
    }

    public void setFirstUseFlag(boolean flag) {
        prefsEditor.putBoolean(isFirstUsed, flag).commit();
    }


    public void setVideoCount(int count) {
        prefsEditor.putInt(videoCount, count).commit();
    }

    public int getVideoCount() {
        return appSharedPrefs.getInt(videoCount, 0);
    }

    public void setUser(int count) {
        prefsEditor.putInt(userVersion, count).commit();
    }

    public int getUser() {
        // Reads 1 when nothing was stored.
        return appSharedPrefs.getInt(userVersion, 1);
    }

    public void setAppOpen(int count) {
        // The count is stored under the isNoUse key ("isNoUse"), not a key named after app opens.
        prefsEditor.putInt(isNoUse, count).commit();
    }

    public int getAppOpen() {
        // Reads 1 when nothing was stored, so the first read already counts one open.
        return appSharedPrefs.getInt(isNoUse, 1);
    }

    public long getAdsCounterMainScreen() {
        return appSharedPrefs.getLong(adsCounterMainScreen, 0);
    }

    public void setAdsCounterMainScreen(long count) {
        prefsEditor.putLong(adsCounterMainScreen, count).commit();
    }

    public long getAdsCounterListScreen() {
        return appSharedPrefs.getLong(adsCounterListScreen, 0);
    }

    public void setAdsCounterListScreen(long count) {
        prefsEditor.putLong(adsCounterListScreen, count).commit();
    }

    public void setAdsAppDownload(boolean flag) {
        prefsEditor.putBoolean(adsDownload, flag).commit();
    }

    public boolean getAdsAppDownload() {
        return appSharedPrefs.getBoolean(adsDownload, false);
    }


    public void setAdsFirstTime(boolean flag) {
        prefsEditor.putBoolean(adsCounterFirstTime, flag).commit();
    }

    public boolean getAdsFirstTime() {
        // Defaults to true until setAdsFirstTime(false) is stored.
        return appSharedPrefs.getBoolean(adsCounterFirstTime, true);
    }

    public void setUserType(int count) {
        prefsEditor.putInt(userType, count).commit();
    }

    public int getUserType() {
        // Reads 1 when nothing was stored.
        return appSharedPrefs.getInt(userType, 1);
    }

    public void setVideoLimit(int count) {
        prefsEditor.putInt(videoLimit, count).commit();
    }

    public int getVideoLimit() {
        // Reads 10 until a limit is stored.
        return appSharedPrefs.getInt(videoLimit, 10);
    }


    public void setNewVersionCode(String ver) {
        prefsEditor.putString(appVersionNew, ver).commit();
    }

    @Nullable
    public String getNewVersionCode() {
        // Version codes are stored as strings, and an absent key reads as "0"; callers comparing
        // numerically must parse it.
        return appSharedPrefs.getString(appVersionNew, "0");
    }

    public void setPrevVersionCode(String ver) {
        prefsEditor.putString(appVersionPrev, ver).commit();
    }

    @Nullable
    public String getPrevVersionCode() {
        return appSharedPrefs.getString(appVersionPrev, "0");
    }


    public void setVersionCodeSetUnset(boolean aboolean)
    {
        prefsEditor.putBoolean(appVersionflagSetUnset, aboolean).commit();
    }
    public boolean getVersionCodeSetUnset()
    {
        // Defaults to true until false is stored.
        return appSharedPrefs.getBoolean(appVersionflagSetUnset, true);
    }


    public void set_Video_success_convert(boolean log) {
        prefsEditor.putBoolean(SUCCESS_VIDEO_CONVERSION, log).commit();
    }

    public boolean get_Video_success_convert() {
        return appSharedPrefs.getBoolean(SUCCESS_VIDEO_CONVERSION, false);
    }

    public void set_segmentcounter(int log) {
        prefsEditor.putInt(segmentcounter, log).commit();
    }

    public int get_segmentcounter() {
        // Reads 0 until a count is stored.
        return appSharedPrefs.getInt(segmentcounter, 0);
    }

    public void SetSuccessFlagVideo(int c) {
        prefsEditor.putInt(Successflag, c).commit();
    }

    public int getSuccessFlagVideo() {
        // Reads 0 until a flag is stored.
        return appSharedPrefs.getInt(Successflag, 0);
    }
}
