/*
 * Each request method builds a URL from Globals.strURL, the method name and Globals.APP_ID, and
 * caches the raw response in preferences. It then hands back the parsed list by casting the given
 * context to AppListListener, so that context must implement the interface. Both request methods
 * report failure by passing null to the listener. SelectAllApps also copies the privacy and
 * account links into Globals.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import creative.photo.video.tools.audiovideocutter.splashexit.global.Globals;
import creative.photo.video.tools.audiovideocutter.splashexit.modal.AppList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/****
 * Fetches app lists from the server and parses them from JSON
 */
public class AppListJSONParser {

    /**
     * Reassigned from the context before every callback, so it holds the last listener used.
     */
    AppListListener objAppListListener;

    /****
     * To Fetch the Apps Data from JSON Objects
     *
     * @param jsonArray- Json Objects to extract app Info
     * @return list of apps, or null if an entry can't be read
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) {
        // All or nothing: every entry needs the four string keys, and any failure turns the whole
        // result into null. With three entries where the second lacks "banner", the result is
        // null, not a list of one; an empty array gives an empty list.
        ArrayList<AppList> lstAppMasters = new ArrayList<AppList>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                AppList objAppList = new AppList();
                objAppList.setAppName(jsonArray.getJSONObject(i).getString("application_name"));
                objAppList.setAppUrl(jsonArray.getJSONObject(i).getString("application_link"));
                objAppList.setAppImage(jsonArray.getJSONObject(i).getString("icon_link"));
                objAppList.setBanner(jsonArray.getJSONObject(i).getString("banner"));

                lstAppMasters.add(objAppList);
            }
        } catch (Exception e) {
            lstAppMasters = null;
        }
        return lstAppMasters;

    }


    /****
     * Requests the app list from the server, caches the response and passes the list to the listener
     *
     * @param context
     */
    public void SelectAllApps(final Context context, String methodName, final boolean isExit) {

        try {
            // A new queue is created for each call and is stopped in both the success and error
            // callbacks once its single request finishes.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            String URL = Globals.strURL + methodName + "/" + Globals.APP_ID;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    URL, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            requestQueue.stop();
                            try {
                                Log.e("reponse1", response.toString());

                                // Check for a missing response
                                if (response != null) {

                                    // The raw response is cached before its status is checked, so
                                    // a response with a false status is cached too. ExitActivity's
                                    // offline path reads "exit_json" and checks the status itself.
                                    if (isExit) {
                                        Globals.setPrefString(context,"exit_json",response.toString());
                                    }else {
                                        Globals.setPrefString(context,"splash_json",response.toString());
                                    }

                                    // getString throws if either link is missing, and the catch
                                    // below then reports null, so a true status also needs both
                                    // links and a data array.
                                    if (response.getBoolean("status")) {
                                        Globals.privacyPolicy = response.getString("privacy_link");
                                        Globals.accountLink = response.getString("ac_link");

                                        JSONArray jsonArray = response.getJSONArray("data");
                                        if (jsonArray != null) {
                                            // Volley delivers this callback on the main thread, so
                                            // the listener can update views directly.
                                            objAppListListener = (AppListListener) context;
                                            objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(jsonArray),isExit);
                                        }
                                    } else {
                                        objAppListListener = (AppListListener) context;
                                        objAppListListener.OnAppListReceived(null,isExit);
                                    }
                                } else {
                                    objAppListListener = (AppListListener) context;
                                    objAppListListener.OnAppListReceived(null,isExit);

                                }

                            } catch (Exception e) {
                                // Any parse error or missing key reports null, just like a network
                                // failure.
                                e.printStackTrace();
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(null,isExit);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors report null with the same isExit flag, so the
                    // listener can tell which list failed.
                    requestQueue.stop();
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null,isExit);
                }
            });

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Errors raised while building or queueing the request are reported the same way,
            // synchronously, before this method returns.
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null,isExit);
        }
    }

    /**
     * Follows the same flow as SelectAllApps, but it caches under "share_json", leaves the Globals
     * links untouched and reports through OnShareListReceived.
     */
    public void SelectShareApps(final Context context,String methodName) {

        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            String URL = Globals.strURL + methodName + "/" + Globals.APP_ID;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    URL, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            requestQueue.stop();
                            try {
                                Log.e("reponse v soft", response.toString());
                                // Check for a missing response
                                if (response != null) {
                                    Globals.setPrefString(context,"share_json",response.toString());

                                    if (response.getBoolean("status")) {
                                        JSONArray jsonArray = response.getJSONArray("data");
                                        if (jsonArray != null) {
                                            objAppListListener = (AppListListener) context;
                                            objAppListListener.OnShareListReceived(SetAppListPropertiesFromJSONArray(jsonArray));
                                        }
                                    } else {
                                        objAppListListener = (AppListListener) context;
                                        objAppListListener.OnShareListReceived(null);
                                    }
                                } else {
                                    objAppListListener = (AppListListener) context;
                                    objAppListListener.OnShareListReceived(null);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnShareListReceived(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    Log.e("Error", "Error: " + error.getMessage());
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnShareListReceived(null);
                }
            });

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnShareListReceived(null);
        }
    }

    /**
     * Implemented by the context passed to the request methods. A null list in either callback
     * means the request failed, parsing failed or the status was false.
     */
    public interface AppListListener {
        /**
         * isExit echoes the flag given to SelectAllApps and tells whether the exit list or the
         * splash list arrived.
         */
        void OnAppListReceived(ArrayList<AppList> appMasters, boolean isExit);

        void OnShareListReceived(ArrayList<AppList> appMasters);
    }
}
