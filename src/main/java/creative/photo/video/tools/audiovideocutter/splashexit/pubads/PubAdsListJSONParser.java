/*
 * Fetches an ad list as JSON with Volley and turns its "data" array into PubAdsList objects.
 * SelectAdsAllApps builds the request URL, and when the answer arrives it stores the raw text as a
 * preference and parses it with SetAppListPropertiesFromJSONArray. The result always goes back
 * through OnPubAdsListReceived on the Context passed in, so that Context must implement
 * PubAdsListListener. A failed request, a false status or a parse error is reported as null rather
 * than as an empty list.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.pubads;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import creative.photo.video.tools.audiovideocutter.splashexit.global.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PubAdsListJSONParser {

    /**
     * Preference key under which the last raw response text is stored.
     */
    public static final String ADS_JSON = "ads_json";
    PubAdsListListener objAppListListener;

    public interface PubAdsListListener {
        public void OnPubAdsListReceived(ArrayList<PubAdsList> appMaster);
    }

    //This method fills PubAdsList properties from JSONArray and returns ArrayList<PubAdsList>, or null on a parse error
    public ArrayList<PubAdsList> SetAppListPropertiesFromJSONArray(JSONArray objJsonArray) {

        PubAdsList objPubAdsList;
        ArrayList<PubAdsList> lstAppMasters = new ArrayList<>();

        try {
            // An empty array gives an empty list, not null. A null array throws inside the try, so
            // the method returns null.
            for (int i = 0; i < objJsonArray.length(); i++) {
                objPubAdsList = new PubAdsList();
                // Each of the five keys is required: one missing key in any element throws, and
                // the whole list is dropped in favour of null.
                objPubAdsList.setAdsAppName(objJsonArray.getJSONObject(i).getString("application_name"));
                objPubAdsList.setAdsAppUrl(objJsonArray.getJSONObject(i).getString("application_link"));
                objPubAdsList.setAdsAppImage(objJsonArray.getJSONObject(i).getString("icon_link"));
                // The banner value is a suffix joined to Globals.strBanner; for example "b.jpg"
                // becomes Globals.strBanner + "b.jpg".
                objPubAdsList.setAdsBanner(Globals.strBanner + objJsonArray.getJSONObject(i).getString("banner"));
                objPubAdsList.setAdsDescription(objJsonArray.getJSONObject(i).getString("desc"));
                lstAppMasters.add(objPubAdsList);
            }
        } catch (Exception ex) {
            return null;
        }
        return (lstAppMasters);
    }


    public void SelectAdsAllApps(final Context context, String strName) {

        try {

            // A new request queue is created on every call and stopped once its answer arrives.
            RequestQueue requestQueue = Volley.newRequestQueue(context);

            // For strName "ads" the URL is Globals.strURL + "ads/" + Globals.APP_ID.
            String strURL = Globals.strURL + strName + "/" + Globals.APP_ID;

            // The GET request is given an empty JSONObject as its body.
            com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, strURL, new JSONObject(), new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The per-call queue is stopped before anything else is done, so it does not
                    // stay running after the one answer.
                    requestQueue.stop();
                    try {
                        Log.e("reponseads", response.toString());
                        if (response != null) {
                            // The raw response is saved before the status is checked, so a reply
                            // whose status is false is stored as well.
                            Globals.setPrefString(context, ADS_JSON, response.toString());
                            // A missing or non-boolean "status" throws and is handled by the catch
                            // below, which also reports null.
                            if (response.getBoolean("status") == true) {
                                JSONArray objJsonArray = response.getJSONArray("data");
                                if (objJsonArray != null) {
                                    objAppListListener = (PubAdsListListener) context;
                                    // This still passes null when any element of the array fails
                                    // to parse.
                                    objAppListListener.OnPubAdsListReceived(SetAppListPropertiesFromJSONArray(objJsonArray));
                                } else {
                                    objAppListListener = (PubAdsListListener) context;
                                    objAppListListener.OnPubAdsListReceived(null);
                                }
                            } else {
                                objAppListListener = (PubAdsListListener) context;
                                objAppListListener.OnPubAdsListReceived(null);
                            }
                        } else {
                            objAppListListener = (PubAdsListListener) context;
                            objAppListListener.OnPubAdsListReceived(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        objAppListListener = (PubAdsListListener) context;
                        objAppListListener.OnPubAdsListReceived(null);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors end the same way as a bad status, with a null list.
                    requestQueue.stop();
                    objAppListListener = (PubAdsListListener) context;
                    objAppListListener.OnPubAdsListReceived(null);
                }
            });
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            // Reached if building the queue or the request throws; the listener is still told,
            // with null.
            e.printStackTrace();
            objAppListListener = (PubAdsListListener) context;
            objAppListListener.OnPubAdsListReceived(null);
        }
    }
}
