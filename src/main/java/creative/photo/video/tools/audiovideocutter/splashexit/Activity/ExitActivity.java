/*
 * Shows the exit screen: a Yes/No prompt, a store link for rating, and a grid of other apps that
 * comes from the server or, when offline, from the last cached response. onCreate binds the views
 * and decides whether to show the rating dialog after a 1.5 second delay. That choice uses a
 * static flag, a stored boolean and a stored open counter. setNetworkdetail picks between
 * requestAppList, whose result comes back through OnAppListReceived, and showMoreApps. Both paths
 * store the list in Globals.exitAppList and pass that same list to setRecyclerView, and a
 * connectivity receiver is registered only while the activity is resumed.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import creative.photo.video.tools.audiovideocutter.R;
import creative.photo.video.tools.audiovideocutter.splashexit.Adapter.SplashAppListAdapter;
import creative.photo.video.tools.audiovideocutter.splashexit.global.Globals;
import creative.photo.video.tools.audiovideocutter.splashexit.horizontalgridview.TwoWayAdapterView;
import creative.photo.video.tools.audiovideocutter.splashexit.horizontalgridview.TwoWayGridView;
import creative.photo.video.tools.audiovideocutter.splashexit.modal.AppList;
import creative.photo.video.tools.audiovideocutter.splashexit.parser.AppListJSONParser;
import creative.photo.video.tools.audiovideocutter.splashexit.receiver.NetworkChangeReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {
    private TwoWayGridView rvApplist;
    private TextView txtYes, txtNo;
    private LinearLayout llRateUs;
    private SplashAppListAdapter objAppListAdapter;
    private AppListJSONParser objAppListJSONParser;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    /**
     * Set to true when the user taps No; it is static, so it can still be read after this activity
     * instance is gone.
     */
    public static boolean flagadexit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        objAppListJSONParser = new AppListJSONParser();

        bindView();

        // The dialog is offered when the user has not tapped Rate (stored "isRate") and has not
        // seen the dialog in this process (Globals.isRate, set by ShowRateDialog); once either
        // holds, the counter below spaces out later prompts.
        if (!Globals.isRate && !Globals.getPrefBoolean(this, "isRate")) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable may run after the user has already left, and skipping
                    // it then keeps a dialog from being attached to a closing activity.
                    if (!isFinishing()) {
                        ShowRateDialog(ExitActivity.this);
                    }
                }
            }, 1500);
        } else {
            int count = Globals.getPrefInt(ExitActivity.this, "isOpenCount");
            // The counter cycles from 0 to 4: a stored 3 becomes 4 on this open, and the next open
            // finds 4, resets it to 0 and shows the dialog, so starting from 0 the prompt comes
            // back on every fifth open.
            if (count < 4) {
                Globals.setPrefInt(ExitActivity.this, "isOpenCount", count + 1);
            } else {
                Globals.setPrefInt(ExitActivity.this, "isOpenCount", 0);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            ShowRateDialog(ExitActivity.this);
                        }
                    }
                }, 1500);
            }
        }
    }

    private void bindView() {
        rvApplist = (TwoWayGridView) findViewById(R.id.rvAppList);

        txtYes = (TextView) findViewById(R.id.txtYes);
        txtYes.setOnClickListener(this);
        txtNo = (TextView) findViewById(R.id.txtNo);
        txtNo.setOnClickListener(this);
        llRateUs = (LinearLayout) findViewById(R.id.llRateUs);
        llRateUs.setOnClickListener(this);

        // Positions index Globals.exitAppList directly, which matches the grid because every
        // setRecyclerView call in this class is passed that same list.
        rvApplist.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                try {
                    intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(Globals.exitAppList.get(position).getAppUrl()));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds a new adapter on every call with the exit layout (isFirstList false, isExit true) and
     * makes the grid visible; the list is passed by reference, not copied.
     */
    private void setRecyclerView(ArrayList<AppList> lstAppLists) {
        rvApplist.setVisibility(View.VISIBLE);
        objAppListAdapter = new SplashAppListAdapter(ExitActivity.this, lstAppLists, false, true);
        rvApplist.setAdapter(objAppListAdapter);
    }

    /**
     * Loads the app list from the server when online, otherwise from the cached response.
     */
    public void setNetworkdetail() {
        // When online, any list already held from an earlier load is shown at once and then
        // refreshed by a new request. When offline, the cached "exit_json" response is used
        // instead.
        if (Globals.CheckNet(this)) {
            if (Globals.exitAppList.size() > 0) {
                setRecyclerView(Globals.exitAppList);
            }
            requestAppList(true);
        } else {
            showMoreApps();
        }
    }

    /**
     * method called for applist
     */
    private void requestAppList(boolean isExit) {
        // isExit picks the server method; the parser also uses it to choose the cache key and
        // passes it back to OnAppListReceived. This class only calls it with true.
        if (isExit) {
            objAppListJSONParser.SelectAllApps(this, "app_link/creative_tools_exit", isExit);
        } else {
            objAppListJSONParser.SelectAllApps(this, "app_link/creative_tools_splash", isExit);
        }
    }


    // need to check the internet connection
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is built and registered on each resume and unregistered in onPause, so
        // each registration has exactly one matching unregister.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    /**
     * Left empty so Back does nothing; the screen closes only through Yes or No.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appMasters, boolean isExit) {
        // Splash results (isExit false) are ignored here. A null list, which the parser sends on
        // errors or a false status, becomes an empty list so the adapter can still count it.
        if (isExit) {
            if (appMasters != null) {
                Globals.exitAppList = appMasters;
            } else {
                Globals.exitAppList = new ArrayList<>();
            }
            setRecyclerView(Globals.exitAppList);
        }
    }

    @Override
    public void OnShareListReceived(ArrayList<AppList> appMasters) {
    }

    private void showMoreApps() {
        // Reads the raw response the parser cached under "exit_json"; nothing is shown if nothing
        // was cached or if its status is false.
        String strResponse = Globals.getPrefString(ExitActivity.this, "exit_json");
        if (!TextUtils.isEmpty(strResponse)) {
            JSONObject jsonObject;
            JSONArray jAppList;
            try {
                jsonObject = new JSONObject(strResponse);
                if (jsonObject.getBoolean("status")) {
                    // A link is overwritten only by a non-empty value, so a missing key keeps what
                    // Globals already holds.
                    if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                        Globals.accountLink = jsonObject.optString("ac_link");
                    }

                    if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                        Globals.privacyPolicy = jsonObject.optString("privacy_link");
                    }

                    jAppList = jsonObject.getJSONArray("data");
                    if (jAppList.length() != 0) {
                        ArrayList<AppList> appList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jAppList);
                        // The parser returns null when an entry can't be read
                        Globals.exitAppList = appList != null ? appList : new ArrayList<AppList>();
                        setRecyclerView(Globals.exitAppList);
                    } else {
                        Globals.exitAppList = new ArrayList<>();
                        setRecyclerView(Globals.exitAppList);

                    }
                }
            } catch (JSONException e) {
                // A missing status or data key, or text that doesn't parse, ends up here, and the
                // list and the grid stay as they were.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Yes returns RESULT_OK to the caller. No finishes without setting a result, which leaves
        // the default RESULT_CANCELED, and it also raises flagadexit.
        if (view.getId() == R.id.txtYes) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (view.getId() == R.id.txtNo) {
            finish();
            flagadexit = true;
        } else if (view.getId() == R.id.llRateUs) {
            gotoStore();
        }
    }

    public void gotoStore() {
        // A market: URI is opened by the Play Store app; if none is installed, startActivity
        // throws ActivityNotFoundException and a toast is shown.
        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    private void ShowRateDialog(final Context context) {
        // The dialog is marked as shown for this process right away, so later onCreate calls take
        // the counter branch even if the user only closes it. The stored "isRate" is set only when
        // Rate is tapped.
        Globals.isRate = true;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_dailog);
        // Not cancelable: Back and taps outside don't dismiss it, only Rate or the close icon.
        dialog.setCancelable(false);

        TextView txtRate = (TextView) dialog.findViewById(R.id.txtRate);
        ImageView ivCloseRate = (ImageView) dialog.findViewById(R.id.ivCloseRate);

        txtRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.setPrefBoolean(context, "isRate", true);
                try {
                    Uri uri = Uri.parse("market://details?id=" + ExitActivity.this.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(myAppLinkToMarket);
                } catch (Exception e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                } finally {
                    dialog.dismiss();
                }
            }
        });

        ivCloseRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
