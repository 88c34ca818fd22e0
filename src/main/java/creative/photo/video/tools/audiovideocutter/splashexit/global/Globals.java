/*
 * Holds the static settings and shared state of the splash and exit screens, along with helpers
 * for their own SharedPreferences table. It also has a connectivity check. The server fields and
 * lists are plain mutable statics, so any screen that changes them changes them for the whole
 * process.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import creative.photo.video.tools.audiovideocutter.splashexit.modal.AppList;

import java.util.ArrayList;

/**
 * Settings and shared state of the splash/exit screens, and the preference helpers they use.
 */
public class Globals {

    public static final String APP_NAME = "Audio Editor";
    /**
     * Store link prefix. The share texts append the package name to it.
     */
    public static final String appLink = "https://play.google.com/store/apps/details?id=";
    /**
     * The app-list and ads server. The parsers build strURL + method + "/" + APP_ID, so it ends
     * with "/". It points at this machine; runs and tests set it to the port of their server.
     */
    public static String strURL = "http://localhost:8089/";
    /**
     * Prefix of the banner image URLs: PubAdsListJSONParser stores strBanner + the "banner" value.
     */
    public static String strBanner = "http://localhost:8089/banner/";
    /**
     * This is a string so it can be appended to the server URLs without conversion.
     */
    public static String APP_ID = "1";

    /**
     * True once the rate prompt was shown in this process.
     */
    public static boolean isRate = false;
    /**
     * The list is static and mutable and starts empty, so every screen that reads it sees the same
     * contents.
     */
    public static ArrayList<AppList> exitAppList = new ArrayList<>();
    public static String accountLink = "";
    public static String privacyPolicy = "";

    /**
     * This table is separate from the ad tables in AdFlags, so the two sets of keys never collide.
     */
    private static final String PREF_NAME = "splash_exit";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPrefBoolean(Context context, String key) {
        // An unset key reads false here, 0 from getPrefInt and "" from getPrefString.
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        // The setters use apply, which writes in the background, though a read right after the
        // call already sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static String getPrefString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * True when there is an active network that reports itself connected.
     */
    public static boolean CheckNet(Context context) {
        // The active network info is null when there is no active network, so the check then
        // returns false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
