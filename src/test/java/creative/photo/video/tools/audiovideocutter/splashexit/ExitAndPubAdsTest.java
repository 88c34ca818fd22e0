/*
 * Runs the app's exit screen and its house interstitial end to end on the simulated device, with a
 * local PubServer answering the app's requests and recording the paths asked for. Before each
 * test, @Before empties the app's static lists and flags as a new process would and starts a
 * server; @After stops that server. Exit tests press Back on MainActivity and wait in openExit
 * until the grid's adapter holds the expected count, then check the shown names, the exit_json
 * cache and when the rate dialog appears. Interstitial tests wait for the banner and image
 * fetches, start a convert job from the left menu, and check the PublisherInterstitial screen, its
 * close path and servicestart.flag_complete.
 */
package creative.photo.video.tools.audiovideocutter.splashexit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.ffmpeg.servicestart;
import com.dorsalia.showad.AdFlags;

import creative.photo.video.tools.audiovideocutter.R;
import creative.photo.video.tools.audiovideocutter.splashexit.Activity.ExitActivity;
import creative.photo.video.tools.audiovideocutter.splashexit.global.Globals;
import creative.photo.video.tools.audiovideocutter.splashexit.horizontalgridview.TwoWayGridView;
import creative.photo.video.tools.audiovideocutter.splashexit.parser.AppListJSONParser;
import creative.photo.video.tools.audiovideocutter.splashexit.pubads.PubAdsListJSONParser;
import creative.photo.video.tools.audiovideocutter.splashexit.pubads.PublisherInterstitial;

import host.Device;
import host.HostTest;
import host.Media;
import host.PubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exit screen and the house interstitial, through the app with the stand-in server. */
public class ExitAndPubAdsTest extends HostTest {

    /**
     * Names in the order the grid must show them; the tests compare whole lists, so both order and
     * count matter.
     */
    private static final List<String> EXIT_NAMES = Arrays.asList("Sample Photo Editor", "Sample Video Maker", "Sample Ringtone Maker");

    /**
     * A new one is started for every test; tests switch its mode and read back the request paths
     * it saw.
     */
    private PubServer server;

    @Before
    public void newProcess() throws Exception {
        // A fresh app process: its statics start empty.
        Globals.isRate = false;
        // Without these resets, a list or flag left by an earlier test in the same JVM could fill
        // the exit grid or the ad list before the server has answered.
        Globals.exitAppList = new ArrayList<>();
        PublisherInterstitial.pubAdsList = new ArrayList<>();
        StaticVariableClass.origanal_data_main = new ArrayList<>();
        servicestart.flag_complete = false;
        server = new PubServer().start().pointGlobals();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Back on MainActivity; returns the exit screen once its list has come (count rows). */
    private static ExitActivity openExit(int count) {
        Device.back();
        // The exit list comes in asynchronously, so the device runs until the adapter reports
        // exactly count items; any other count fails after 10 s.
        assertTrue(Device.runUntil(() -> {
            ExitActivity exit = Device.activity(ExitActivity.class);
            return exit != null && grid(exit).getAdapter() != null && grid(exit).getAdapter().getCount() == count;
        }, 10000));
        // Settling lets queued messages and background threads finish before the caller reads the
        // grid's children; its result is not checked, so after 3 s the caller goes on regardless.
        Device.settle(3000);
        return Device.activity(ExitActivity.class);
    }

    private static TwoWayGridView grid(Activity exit) {
        return (TwoWayGridView) exit.findViewById(R.id.rvAppList);
    }

    private static List<String> shownNames(ExitActivity exit) {
        TwoWayGridView grid = grid(exit); // the rows the grid laid out
        List<String> names = new ArrayList<>();
        // Only children the grid has laid out are read, not the adapter's items, so this checks
        // what is on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** The rate dialog this open showed after its delay, or null. */
    private static Dialog rateDialogAfter(Dialog before) {
        // The clock jumps 1600 ms at once, so a delayed rate dialog that the open posted has time
        // to show.
        Device.advance(1600);
        Dialog latest = ShadowDialog.getLatestDialog();
        // The comparison with the dialog seen before the open keeps an earlier open's dialog from
        // counting, and isShowing rules out one that was already dismissed.
        return latest != null && latest != before && latest.isShowing() ? latest : null;
    }

    private static void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is cleared here and no connectivity broadcast goes out, so code
        // that reads getActiveNetworkInfo gets null.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void backShowsTheServedListAndYesClosesTheApp() {
        Activity main = Device.launch();
        ExitActivity exit = openExit(3);
        assertEquals(EXIT_NAMES, shownNames(exit));
        // The raw reply is also kept under the exit_json preference, and the offline test reads
        // the list back from there.
        assertTrue(Globals.getPrefString(app(), "exit_json").contains("Sample Ringtone Maker"));
        assertTrue(server.requests().contains("/app_link/creative_tools_exit/" + Globals.APP_ID));

        // A tap on an app opens its store link.
        TwoWayGridView grid = grid(exit);
        // Position 1 is the second row, Sample Video Maker, so the store link must carry that
        // app's id.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Device.run();
        // No activity of the app handles a market link, so Device records it as an open screen of
        // another app, and the test reads the intent from there.
        assertEquals("market://details?id=example.sample.videomaker", Device.external(Intent.ACTION_VIEW).intent.getDataString());

        // Yes must finish both the exit screen and MainActivity below it; once Device.run has
        // handled both finishes, MainActivity is gone from the stack.
        exit.findViewById(R.id.txtYes).performClick();
        Device.run();
        assertTrue(exit.isFinishing());
        assertTrue(main.isFinishing());
        assertNull(Device.activity(MainActivity.class));
    }

    @Test
    public void offlineShowsTheCachedList() throws Exception {
        Device.launch();
        // This first open fills the exit_json cache from the server; No then returns to
        // MainActivity.
        openExit(3).findViewById(R.id.txtNo).performClick();
        Device.run();

        Globals.exitAppList = new ArrayList<>(); // the app starts again, offline
        // Both the server and the device now report offline, so the three names can come only from
        // the cache filled in the first open.
        server.setMode(PubServer.Mode.OFFLINE);
        setOffline();
        assertEquals(EXIT_NAMES, shownNames(openExit(3)));
    }

    @Test
    public void statusFalseLeavesAnEmptyList() throws Exception {
        // A blank entry is added first, so an empty list afterwards proves a status:false reply
        // clears an existing list rather than just leaving it alone.
        Globals.exitAppList.add(new creative.photo.video.tools.audiovideocutter.splashexit.modal.AppList());
        server.setMode(PubServer.Mode.STATUS_FALSE);
        Device.launch();
        ExitActivity exit = openExit(0);
        assertTrue(Globals.exitAppList.isEmpty());
        assertEquals(0, grid(exit).getChildCount());
        // The reply is cached even when its status is false.
        assertTrue(Globals.getPrefString(app(), "exit_json").contains("\"status\":false"));
    }

    @Test
    public void rateDialogOnTheFirstAndSixthOpensOnlyNoReturnsAndRateOpensTheStore() {
        Activity main = Device.launch();
        List<Integer> shownOn = new ArrayList<>();
        // Six opens run in one process; the app's open counter must bring the dialog up on opens 1
        // and 6 only.
        for (int open = 1; open <= 6; open++) {
            Dialog before = ShadowDialog.getLatestDialog();
            ExitActivity exit = openExit(3);
            Dialog rate = rateDialogAfter(before);
            if (rate != null) {
                shownOn.add(open);
                // The first time, the dialog is closed with its close icon, and that must not
                // count as rated, because the dialog has to come back on the sixth open.
                if (open == 1) {
                    rate.findViewById(R.id.ivCloseRate).performClick();
                } else {
                    // Rate opens the store page and is remembered.
                    rate.findViewById(R.id.txtRate).performClick();
                    Device.run();
                    assertEquals("market://details?id=" + app().getPackageName(), Device.external(Intent.ACTION_VIEW).intent.getDataString());
                    assertTrue(Globals.getPrefBoolean(app(), "isRate"));
                    Device.back(); // leaves the store
                }
                // Either button must dismiss the dialog.
                assertFalse(rate.isShowing());
            }
            // No must leave MainActivity on top every time, so that the next Back opens the exit
            // screen again.
            exit.findViewById(R.id.txtNo).performClick();
            Device.run();
            assertSame(main, Device.top());
        }
        // After the sixth showing, the isOpenCount preference reads back as 0.
        assertEquals(Arrays.asList(1, 6), shownOn);
        assertEquals(0, Globals.getPrefInt(app(), "isOpenCount"));
    }

    @Test
    public void noRateDialogAfterLeavingBeforeItsDelay() {
        Activity main = Device.launch();
        // No is pressed before the clock moves on, so the rate dialog's delay has not run out when
        // the exit screen finishes.
        Device.back();
        Dialog before = ShadowDialog.getLatestDialog();
        Device.activity(ExitActivity.class).findViewById(R.id.txtNo).performClick();
        Device.run();
        assertSame(main, Device.top());
        // Moving the clock on afterwards must bring up no new dialog.
        assertNull(rateDialogAfter(before));
    }

    /** Puts a 1 s song on the device and starts a convert job from the left menu. */
    private static void startConvertJob() {
        File song = Media.put(Media.tone(new File(app().getCacheDir(), "made/song"), 1.0, 440, "mp3", "Song", "Artist", "Album", null), "Music");
        assertTrue(song.isFile());
        MainActivity main = (MainActivity) Device.top();
        // Row 3 of the left menu must open ListActivity; row 0 there is the song, and tapping it
        // brings up the dialog that asks for the output name.
        clickRow((ListView) main.findViewById(R.id.main_left_menu), 3);
        ListActivity list = Device.activity(ListActivity.class);
        assertNotNull(list);
        clickRow(list.findViewById(R.id.la_list), 0);
        // This takes the newest dialog to be the one the row tap opened; if it were another, the
        // findViewById calls below would return null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.la_convert_name)).setText("converted");
        dialog.findViewById(R.id.la_convert_ok).performClick();
        Device.run();
    }

    private static void clickRow(View listView, int position) {
        AdapterView<?> list = (AdapterView<?>) listView;
        // The row view is built fresh from the adapter instead of taken from the list's children,
        // so the tap works even before the list has laid out, and it goes to the list's item click
        // listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Device.run();
    }

    /** MainActivity loaded the house ad: the list came and both images were fetched. */
    private void waitForAdImages() {
        // This waits first for either banner path, then for any /images/ path, up to 10 s each,
        // and then settles so that the loaded ad is ready before a job starts.
        assertTrue(Device.runUntil(() -> server.requests().contains("/banner/ad_banner_1.png")
                || server.requests().contains("/banner/ad_banner_2.png"), 10000));
        assertTrue(Device.runUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/images/")), 10000));
        Device.settle(3000);
    }

    @Test
    public void aJobStartShowsTheServedInterstitial() {
        Device.launch();
        waitForAdImages();
        // Two entries show the ads reply was parsed before the job starts.
        assertEquals(2, PublisherInterstitial.pubAdsList.size());
        startConvertJob();
        assertTrue(Device.runUntil(() -> Device.top() instanceof PublisherInterstitial, 10000));
        Activity ad = Device.top();
        String name = ((TextView) ad.findViewById(R.id.txtAdsAppName)).getText().toString();
        // Which of the two ads is shown is not fixed, so the name is checked against both and the
        // description against the matching one; both descriptions begin with a space.
        assertTrue(name, name.startsWith("Sample Photo Editor") || name.startsWith("Sample Video Maker"));
        String desc = ((TextView) ad.findViewById(R.id.txtAdsDescription)).getText().toString();
        assertEquals(name.startsWith("Sample Photo Editor") ? " Edit your photos with filters and frames."
                : " Make short videos from your clips and music.", desc);
        BitmapDrawable banner = (BitmapDrawable) ((ImageView) ad.findViewById(R.id.ivAdsBanner)).getDrawable();
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) ad.findViewById(R.id.ivAdsIcon)).getDrawable();
        // Widths of 320 and 96 show that the fetched banner and icon were decoded and set on the
        // views.
        assertEquals(320, banner.getBitmap().getWidth());
        assertEquals(96, icon.getBitmap().getWidth());

        ad.findViewById(R.id.ivAdsClose).performClick();
        Device.run();
        // Closing finishes the ad screen; the job started before it must still run to the end and
        // set servicestart.flag_complete within 20 s.
        assertTrue(ad.isFinishing());
        assertTrue(Device.runUntil(() -> servicestart.flag_complete, 20000));

        // Closing reset the loader: the app's next start loads one again and a job shows it.
        for (Activity open : Device.activities()) open.finish();
        Device.run();
        Device.launch();
        Device.settle(3000);
        startConvertJob();
        assertTrue(Device.runUntil(() -> Device.top() instanceof PublisherInterstitial, 10000));
    }

    @Test
    public void closingTheShownAdReachesItsListener() {
        Activity main = Device.launch();
        waitForAdImages();
        final List<String> calls = new ArrayList<>();
        // A separate loader built on MainActivity lets the test set its own listener; isAdLoaded
        // is polled because loading does not finish within the call.
        PublisherInterstitial loader = new PublisherInterstitial(main);
        loader.setPubAdListener(new PublisherInterstitial.OnPubAdListener() {
            @Override
            public void onPubAdClosed() {
                calls.add("closed");
            }
        });
        loader.loadPubAd();
        assertTrue(Device.runUntil(loader::isAdLoaded, 10000));
        loader.showPubAds();
        assertTrue(Device.runUntil(() -> Device.top() instanceof PublisherInterstitial, 10000));
        Device.top().findViewById(R.id.ivAdsClose).performClick();
        Device.run();
        // Exactly one entry: the listener must be called once for the one close.
        assertEquals(Arrays.asList("closed"), calls);
    }

    @Test
    public void noInterstitialWhenPurchased() {
        // The purchase flag is written before launch so the app finds it when it starts; commit
        // writes at once.
        app().getSharedPreferences(AdFlags.purchaseFlag, Context.MODE_PRIVATE).edit().putString("InApp", "true").commit();
        Device.launch();
        waitForAdImages();
        startConvertJob();
        // The job still runs to the end, and when it does, no interstitial is on the stack.
        assertTrue(Device.runUntil(() -> servicestart.flag_complete, 20000));
        assertNull(Device.activity(PublisherInterstitial.class));
    }

    @Test
    public void parsersGiveNullForABadEntryAndTheAppKeepsNoAd() throws Exception {
        // One bad row makes the exit parser return null for the whole array, and a row without a
        // description does the same in the ads parser, while an empty array gives an empty list,
        // not null.
        JSONArray noBanner = new JSONArray("[{\"application_name\":\"A\",\"application_link\":\"l\",\"icon_link\":\"i\"}]");
        assertNull(new AppListJSONParser().SetAppListPropertiesFromJSONArray(noBanner));
        JSONArray noDesc = new JSONArray("[{\"application_name\":\"A\",\"application_link\":\"l\",\"icon_link\":\"i\",\"banner\":\"b.png\"}]");
        assertNull(new PubAdsListJSONParser().SetAppListPropertiesFromJSONArray(noDesc));
        assertTrue(new PubAdsListJSONParser().SetAppListPropertiesFromJSONArray(new JSONArray()).isEmpty());

        // A status:false ads reply reaches MainActivity as null: no ad is loaded.
        server.setMode(PubServer.Mode.STATUS_FALSE);
        Device.launch();
        // A non-empty ads_json cache shows the reply has come back, so the checks below that no ad
        // loaded are not made too early.
        assertTrue(Device.runUntil(() -> !Globals.getPrefString(app(), PubAdsListJSONParser.ADS_JSON).isEmpty(), 10000));
        Device.settle(3000);
        assertTrue(PublisherInterstitial.pubAdsList.isEmpty());
        // No banner was asked for, since no ad was loaded to fetch images for.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("/banner/")));

        // A cached exit reply with an unreadable entry shows an empty list offline.
        Globals.setPrefString(app(), "exit_json", "{\"status\":true,\"data\":" + noBanner + "}");
        setOffline();
        // openExit(0) waits for a zero count: the cached unreadable row gives an empty grid.
        assertEquals(0, shownNames(openExit(0)).size());
    }
}
