/*
 * Robolectric tests that check ad rows inserted into the Trim tab list and the player list, and
 * the banner container on the main screen. Ad behaviour is driven by string values in shared
 * preference tables named by AdFlags. The helpers put trimmed mp3 files into the media store,
 * write those values, reopen MainActivity through Device, and read the adapters back. A row counts
 * as an ad when TrackFile.getFlag or MediaItem.getFalg is true. The counter tests depend on every
 * visit() being one full close and reopen, because the stored counters move once per launch.
 */
package com.dorsalia.showad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.audioeditor.TrackFile;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.util.MediaItem;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;
import com.dorsalia.swipetab.Trim;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;

import creative.photo.video.tools.audiovideocutter.R;

import host.Device;
import host.HostTest;
import host.Media;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native ad rows in the output tabs and the banner, behind the ad settings. */
public class NativeAdsTest extends HostTest {

    /**
     * The key used inside every per-feature table the tests touch, both the switch that enables
     * the Trim ad and its counter tables.
     */
    private static final String TRIM = "facebookTrimmed";

    /**
     * Clears the static ad manager and the static file list before each test, so no ad or row left
     * by an earlier test or launch is reused by the next launch.
     */
    @Before
    public void newProcess() {
        MainActivity.listNativeAdsManager = null;
        StaticVariableClass.origanal_data_main = new ArrayList<>();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets one value of the ad settings, as a tester does. */
    private static void pref(String table, String key, String value) {
        // commit() writes synchronously, so the value is already stored when the next launch reads
        // it.
        app().getSharedPreferences(table, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static String pref(String table, String key) {
        // Returns null when the key was never written; the counters are compared as strings such
        // as "0" and "1".
        return app().getSharedPreferences(table, Context.MODE_PRIVATE).getString(key, null);
    }

    /** n one-second trimmed outputs on the device. */
    private static void trimmedFiles(int n) throws Exception {
        // Only the first file is generated, as one second of a 440 Hz tone. The others are byte
        // copies named cut1 to cut(n-1) in the same folder, and each is scanned so the media store
        // lists it. With n = 4 the folder holds cut0 to cut3, and with n = 1 the loop adds
        // nothing.
        File first = Media.tone(new File(Media.storage(), "AudioEditorCutter/Trimmed/cut0"), 1.0, 440, "mp3");
        Media.scan(first);
        for (int i = 1; i < n; i++) {
            File copy = new File(first.getParentFile(), "cut" + i + ".mp3");
            Files.copy(first.toPath(), copy.toPath());
            Media.scan(copy);
        }
    }

    /** One visit: the app opens (a running MainActivity closes first) on the Trim tab. */
    private static MainActivity visit() {
        MainActivity old = Device.activity(MainActivity.class);
        // Finishing the old activity and running the device lets it pause and be destroyed before
        // the new launch, so the counters see one app open for each visit.
        if (old != null) {
            old.finish();
            Device.run();
        }
        MainActivity main = (MainActivity) Device.launch();
        Device.run();
        return main;
    }

    private static ListView trimList(AppCompatActivity main) {
        // Fails the test when no Trim fragment is attached, for example before the pager has
        // created its first page.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Trim) return ((Trim) f).trimlist;
        }
        throw new AssertionError("no Trim tab");
    }

    /** Positions of the ad rows in the Trim tab. */
    private static List<Integer> adRows(MainActivity main) {
        ListAdapter adapter = trimList(main).getAdapter();
        List<Integer> rows = new ArrayList<>();
        // The positions are adapter positions, so they count ad rows as well as file rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((TrackFile) adapter.getItem(i)).getFlag()) rows.add(i);
        }
        return rows;
    }

    private static View banner(Activity main) {
        return main.findViewById(R.id.banner_container);
    }

    private static boolean bannerShown(Activity main) {
        ViewGroup banner = (ViewGroup) banner(main);
        // A container that is visible but empty, or whose first child is something other than an
        // AdView, does not count as showing the banner.
        return banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0 && banner.getChildAt(0) instanceof AdView;
    }

    @Test
    public void anAdRowShowsInTheTrimTabAndTheBannerFollowsResume() throws Exception {
        trimmedFiles(4);
        pref(AdFlags.facebookTrimmed, TRIM, "true");
        MainActivity main = visit();

        ListView list = trimList(main);
        // Four files plus one inserted ad row make five rows.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(Arrays.asList(2), adRows(main)); // fewer than five files: the ad goes third
        View row = list.getAdapter().getView(2, null, list);
        assertTrue(((TextView) row.findViewById(R.id.native_ad_title)).getText().toString().startsWith("Sample ad"));
        assertTrue(((ViewGroup) row.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
        assertEquals("0", pref(AdFlags.FaceboookAppCounter, TRIM)); // reset after the insert
        // After the first visit the stored launch count reads "1".
        assertEquals("1", pref(AdFlags.FaceboookInitAppCount, TRIM));

        // Tapping the ad row opens no file dialog; a file row does.
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        Device.run();
        // A null result relies on no dialog having been shown earlier in this test.
        assertNull(ShadowDialog.getLatestDialog());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Device.run();
        Dialog fileDialog = ShadowDialog.getLatestDialog();
        assertNotNull(fileDialog.findViewById(R.id.trim_dialog_share));
        fileDialog.dismiss();

        // The banner shows while the tabs are resumed and hides while another screen covers them.
        assertTrue(bannerShown(main));
        // Row 0 of the left menu is the Trim tool, which opens ListActivity on top of the tabs.
        ListView menu = (ListView) main.findViewById(R.id.main_left_menu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getItemIdAtPosition(0));
        Device.run();
        assertNotNull(Device.activity(ListActivity.class));
        assertEquals(View.GONE, banner(main).getVisibility());
        // Going back finishes ListActivity and resumes main, and the banner has to reappear on
        // that resume.
        Device.back();
        assertSame(main, Device.top());
        assertTrue(bannerShown(main));
    }

    @Test
    public void aRecreatedTabViewKeepsEveryFile() throws Exception {
        trimmedFiles(4);
        pref(AdFlags.facebookTrimmed, TRIM, "true");
        MainActivity main = visit();
        assertEquals(Arrays.asList(2), adRows(main));
        // Swiping three tabs away destroys the Trim tab's view; swiping back makes it anew.
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(3, false);
        Device.run();
        pager.setCurrentItem(0, false);
        Device.run();
        // After the view is rebuilt the list still has five rows. The ad is not inserted a second
        // time and no file row is lost.
        assertEquals(5, trimList(main).getAdapter().getCount());
        assertEquals(Arrays.asList(2), adRows(main));
    }

    @Test
    public void noAdRowWhenUnsetPurchasedOfflineOrFewFiles() throws Exception {
        trimmedFiles(4);
        // Settings unset: no ad row (the banner only asks for no purchase and a network).
        MainActivity main = visit();
        assertEquals(4, trimList(main).getAdapter().getCount());
        assertTrue(bannerShown(main));

        pref(AdFlags.facebookTrimmed, TRIM, "true");
        // A true purchase flag, stored under key InApp, removes both the ad row and the banner
        // even though the Trim ad is enabled.
        pref(AdFlags.purchaseFlag, "InApp", "true");
        main = visit();
        assertEquals(4, trimList(main).getAdapter().getCount());
        assertEquals(View.GONE, banner(main).getVisibility());

        // The purchase flag is set back to false, so in this last step only the missing network
        // hides the ad and the banner.
        pref(AdFlags.purchaseFlag, "InApp", "false");
        // A null active network makes the device look offline to the app.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = visit();
        assertEquals(4, trimList(main).getAdapter().getCount());
        assertEquals(View.GONE, banner(main).getVisibility());
    }

    @Test
    public void threeFilesGetNoAdRow() throws Exception {
        trimmedFiles(3);
        pref(AdFlags.facebookTrimmed, TRIM, "true");
        MainActivity main = visit();
        // With three files the list keeps exactly its files, while four files get an ad, so the ad
        // needs more files than this.
        assertEquals(3, trimList(main).getAdapter().getCount());
        assertEquals("1", pref(AdFlags.FaceboookAppCounter, TRIM)); // nothing inserted: no reset
    }

    @Test
    public void countersLetTheAdThroughOnlyAboveTheirFireCounts() throws Exception {
        trimmedFiles(4);
        pref(AdFlags.facebookTrimmed, TRIM, "true");
        // Both fire counts are set to 1, and the counters have to be strictly above them to let
        // the ad through.
        pref(AdFlags.FaceboookInitFireCount, TRIM, "1");
        pref(AdFlags.FaceboookFireCounter, TRIM, "1");
        List<Integer> adsPerVisit = new ArrayList<>();
        // Each pass is one full relaunch, and the number of ad rows it shows is recorded for that
        // visit.
        for (int i = 0; i < 4; i++) {
            adsPerVisit.add(adRows(visit()).size());
        }
        // Visit 1: first launch (init count 1, not above 1). Visit 2: both above: ad, counter
        // reset. Visit 3: counter 1 again, not above 1. Visit 4: ad.
        assertEquals(Arrays.asList(0, 1, 0, 1), adsPerVisit);
    }

    @Test
    public void multiModeRepeatsTheAdEveryInterval() throws Exception {
        trimmedFiles(8);
        pref(AdFlags.facebookTrimmed, TRIM, "true");
        // The multi-add switch lives in its own table, which has the same name as its key.
        pref(AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse", "true");
        MainActivity main = visit();
        // The interval is read from the app's resources, so the test follows whatever value is
        // configured there.
        int interval = app().getResources().getInteger(R.integer.facebook_ads_interval);
        List<Integer> rows = adRows(main);
        assertEquals(2, rows.size());
        // The first ad is at position 1 or 2, and the second comes exactly one interval later.
        assertTrue(rows.get(0) == 1 || rows.get(0) == 2);
        assertEquals(rows.get(0) + interval, (int) rows.get(1));
        // Eight files plus two ad rows make ten rows.
        assertEquals(10, trimList(main).getAdapter().getCount());
    }

    @Test
    public void thePlayerListGetsAnAdRowAndItsSongRowsKeepTheirSongNumbers() throws Exception {
        trimmedFiles(4);
        // MainActivity is launched once before the player screen opens.
        visit();
        // The song list is filled from the media store, which holds the four scanned trimmed
        // files. SONG_NUMBER starts at 0 so that an ad tap can be seen to leave it unchanged.
        PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(app());
        PlayerConstants.SONG_NUMBER = 0;
        ListView list = (ListView) Device.launch(AudioplayerList.class).findViewById(R.id.audioplayer_list_view);
        Device.run();
        // No ad preference is set in this test, yet the player list still shows four songs plus
        // one ad row.
        assertEquals(5, list.getAdapter().getCount());
        int ad = -1;
        for (int i = 0; i < 5; i++) if (((MediaItem) list.getAdapter().getItem(i)).getFalg()) ad = i;
        assertTrue(ad >= 0 && ad <= 2);
        // The row view is passed as null; only the position matters to the click.
        list.performItemClick(null, ad, 0);
        Device.run();
        assertEquals(0, PlayerConstants.SONG_NUMBER); // the ad row plays nothing
        list.performItemClick(null, 4, 0);
        Device.run();
        // Row 4 is the fourth song because the ad row sits before it and is not counted in song
        // numbers.
        assertEquals(3, PlayerConstants.SONG_NUMBER); // the last row is the fourth song
    }

    @Test
    public void thePlayerListInMultiModeShowsItsOneAdInOneRowOnly() throws Exception {
        trimmedFiles(8);
        pref(AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse", "true");
        // Multi mode is on with its counter at 2, over eight files.
        pref(AdFlags.FaceboookInputGalleryMultiAddCounter, "FaceboookInputGalleryMultiAddCounter", "2");
        visit();
        PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(app());
        ListView list = (ListView) Device.launch(AudioplayerList.class).findViewById(R.id.audioplayer_list_view);
        Device.run();
        // A view can stand in one row only: the one ad handed over fills one slot.
        ListAdapter adapter = list.getAdapter();
        int ads = 0;
        for (int i = 0; i < adapter.getCount(); i++) if (((MediaItem) adapter.getItem(i)).getFalg()) ads++;
        assertEquals(1, ads);
        // Eight song rows plus the single ad row make nine rows.
        assertEquals(9, adapter.getCount());
    }
}
