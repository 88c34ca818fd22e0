/*
 * Robolectric tests of the seven output tabs on the main screen and of the item dialog on the Trim
 * tab. output() copies one shared six-second tone into an output folder and scans it. It then
 * moves the file's date-added value forward so that later outputs sort as newer. listOf switches
 * the pager to a page and finds that page's fragment by its pager tag. act taps a Trim row,
 * presses one button in the item dialog, and hands back any new dialog that the button opened. The
 * tests then check files, media store rows, system defaults, started intents, toasts and the
 * player service.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.TrackFile;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.PlayerConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import creative.photo.video.tools.audiovideocutter.R;
import creative.photo.video.tools.audiovideocutter.splashexit.global.Globals;
import host.ContactsProvider;
import host.Device;
import host.HostTest;
import host.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The seven output tabs list their own folders, and the Trim tab's file actions work. */
public class OutputTabsTest extends HostTest {

    /**
     * These arrays run in parallel by index. Page i lists only files from FOLDERS[i], and its rows
     * carry LABELS[i] as the prefix of their type line.
     */
    private static final String[] FOLDERS = {"Trimmed", "Merged", "Mixed", "Format Conversion",
            "MetadataChanged", "VideoToAudio", "Recordings"};
    private static final String[] LABELS = {"AudioTrim", "AudioMerge", "AudioMix", "AudioConvert",
            "Tagged", "Video To Audio", "Record"};
    private static final int[] PAGES = {0, 1, 2, 3, 4, 5, 6};

    /**
     * Null until the first call to output(); every later call copies this same file.
     */
    private static File tone; // made once, copied into the folders
    /**
     * JUnit makes a new instance for each test, so this offset starts at 0 in each test and rises
     * by one for every output.
     */
    private int made; // later outputs are newer (date_added is in seconds)

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A 6 s song copied into AudioEditorCutter/folder as name and scanned, as a job's output is. */
    private File output(String folder, String name) throws Exception {
        // The tone is generated once, as six seconds at 440 Hz in mp3 inside a temporary folder,
        // so every output has the same length and format.
        if (tone == null) tone = Media.tone(new File(Files.createTempDirectory("tone").toFile(), "t"), 6, 440, "mp3",
                null, null, "Tagged", null);
        File dir = new File(Media.storage(), "AudioEditorCutter/" + folder);
        dir.mkdirs();
        File f = new File(dir, name + ".mp3");
        Files.copy(tone.toPath(), f.toPath());
        ContentValues added = new ContentValues();
        // Milliseconds divided by 1000 give seconds. Adding the running offset makes each output
        // at least one second newer than the one before, even when both are made within the same
        // second.
        added.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + made++);
        // Exactly one row has to be updated, which also checks that the scan returned this file's
        // media store row.
        assertEquals(1, app().getContentResolver().update(Media.scan(f), added, null, null));
        return f;
    }

    private static Uri rowOf(File f) {
        try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{f.getAbsolutePath()}, null)) {
            // Returns null when no media store row has this path, which is how the delete tests
            // check that a row is gone.
            return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) : null;
        }
    }

    private static ListView listOf(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(page, false);
        Device.run();
        // A FragmentPagerAdapter gives each fragment the tag "android:switcher:<pager
        // id>:<position>".
        String tag = "android:switcher:" + R.id.main_viewpager + ":" + page;
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("tab " + page, f);
        return (ListView) f.getView().findViewById(R.id.trimfile_list);
    }

    private static MainActivity launch() {
        MainActivity main = (MainActivity) Device.launch();
        Device.run();
        return main;
    }

    /** Taps row pos of the Trim tab, then the item dialog's action; returns the dialog the action opened (or null). */
    private static Dialog act(MainActivity main, int pos, int action) {
        ListView list = listOf(main, 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Device.run();
        Dialog item = ShadowDialog.getLatestDialog();
        assertTrue(item.isShowing());
        item.findViewById(action).performClick();
        Device.run();
        // Null means the action either closed the item dialog or opened nothing new. A dialog is
        // only returned if it is a different object from the item dialog and is still showing.
        Dialog next = ShadowDialog.getLatestDialog();
        return next != item && next.isShowing() ? next : null;
    }

    private static String pathAt(ListView list, int pos) {
        return ((TrackFile) list.getAdapter().getItem(pos)).getSongPath();
    }

    @Test
    public void eachTabListsOnlyItsFolder() throws Exception {
        File[] files = new File[FOLDERS.length];
        for (int i = 0; i < FOLDERS.length; i++) files[i] = output(FOLDERS[i], "out" + i);
        // A copy placed in Music, outside every output folder, must not appear in any tab.
        Media.put(tone, "Music");
        MainActivity main = launch();
        for (int page : PAGES) {
            ListView list = listOf(main, page);
            ListAdapter a = list.getAdapter();
            assertEquals(FOLDERS[page], 1, a.getCount());
            assertEquals(files[page].getAbsolutePath(), pathAt(list, 0));
            View row = a.getView(0, null, list);
            assertEquals("out" + page, ((TextView) row.findViewById(R.id.videoname)).getText().toString());
            // The type line joins the tab label, the six-second duration and the extension,
            // separated by two spaces, a bar and two spaces.
            assertEquals(LABELS[page] + "  |  00:00:06  |  mp3", ((TextView) row.findViewById(R.id.videostype)).getText().toString());
        }
    }

    @Test
    public void playAllPlaysTheTappedFileAmongTheOutputs() throws Exception {
        File older = output("Trimmed", "older");
        File newer = output("Trimmed", "newer");
        output("Mixed", "mix");
        MainActivity main = launch();
        // Newest first: the second output sits at row 0, so row 1 is the older file.
        assertEquals(newer.getAbsolutePath(), pathAt(listOf(main, 0), 0));
        assertNull(act(main, 1, R.id.trim_dialog_playall));
        assertTrue(Device.top() instanceof AudioPlayerActivity);
        // The player gets all three outputs, the Mixed one included, and starts on the file that
        // was tapped.
        assertEquals(3, PlayerConstants.SONGS_LIST.size());
        assertEquals(DataSource.toDataSource(older.getAbsolutePath()), Shadows.shadowOf(SongService.mp).getDataSource());
        // Playback may start only after the source is prepared, so the test waits for it for up to
        // five seconds.
        assertTrue(Device.runUntil(() -> SongService.mp.isPlaying(), 5000));
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        File f = output("Trimmed", "song");
        assertNull(act(launch(), 0, R.id.trim_dialog_share));
        Device.ExternalStart share = Device.external(Intent.ACTION_SEND);
        assertNotNull(share);
        // The send intent travels wrapped in a chooser, so the stream and type are read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/*", send.getType());
        assertEquals(Globals.APP_NAME + " Create By : " + Globals.appLink + app().getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void useAsMakesTheFileTheDeviceDefault() throws Exception {
        File f = output("Trimmed", "tone");
        MainActivity main = launch();
        Uri row = rowOf(f);
        // Each case pairs a dialog button with the ringtone type it should set. The columns and
        // toasts below use the same index.
        int[][] cases = {{R.id.useas_ringtone, RingtoneManager.TYPE_RINGTONE},
                {R.id.useas_notification, RingtoneManager.TYPE_NOTIFICATION},
                {R.id.useas_alarmtone, RingtoneManager.TYPE_ALARM}};
        String[] columns = {"is_ringtone", "is_notification", "is_alarm"};
        int[] toasts = {R.string.ringtone_set_text, R.string.notification_tone_set_text, R.string.alarmtone_set_text};
        for (int i = 0; i < cases.length; i++) {
            // The default for this type is still unset at the start of each pass, so the earlier
            // passes only changed their own type.
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app(), cases[i][1]));
            Dialog useAs = act(main, 0, R.id.trim_dialog_useas);
            useAs.findViewById(cases[i][0]).performClick();
            Device.run();
            assertFalse(useAs.isShowing());
            assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app(), cases[i][1]));
            // The media store row has to be flagged as well, with the matching column set to 1.
            try (Cursor c = app().getContentResolver().query(row, new String[]{columns[i]}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(1, c.getInt(0));
            }
            assertEquals(app().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void contactGetsTheFileAsItsRingtone() throws Exception {
        File f = output("Trimmed", "tone");
        // Two contacts exist, and the reply below picks Ann, so the ringtone must go to the picked
        // contact only.
        Uri ann = ContactsProvider.add("Ann");
        ContactsProvider.add("Bob");
        assertNull(act(launch(), 0, R.id.trim_dialog_contact));
        Device.ExternalStart pick = Device.external(Intent.ACTION_PICK);
        assertEquals(android.provider.ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // Replying to the pick with Ann's URI is what makes the app write the ringtone and show
        // its toast.
        Device.reply(pick, Activity.RESULT_OK, new Intent().setData(ann));
        assertEquals(rowOf(f).toString(), ContactsProvider.ringtoneOf(ann));
        assertEquals(app().getString(R.string.ringtone_assing_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesTheFile() throws Exception {
        File keep = output("Trimmed", "keep");
        File gone = output("Trimmed", "gone");
        MainActivity main = launch();
        // Row 0 is "gone", the newer file. Cancel must leave it on disk.
        act(main, 0, R.id.trim_dialog_delete).findViewById(R.id.cf_cancel).performClick();
        Device.run();
        assertTrue(gone.exists());
        act(main, 0, R.id.trim_dialog_delete).findViewById(R.id.cf_ok).performClick();
        Device.run();
        assertFalse(gone.exists());
        // Confirming removes the file and also its media store row, and the refreshed list keeps
        // only the other file.
        assertNull(rowOf(gone));
        ListView list = listOf(main, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(keep.getAbsolutePath(), pathAt(list, 0));
        assertTrue(keep.exists());
    }

    @Test
    public void deleteAllEmptiesTheTabAndStopsThePlayer() throws Exception {
        File[] files = {output("Trimmed", "a"), output("Trimmed", "b")};
        MainActivity main = launch();
        // Playback is started first, so delete all has to stop a running player.
        act(main, 0, R.id.trim_dialog_playall);
        assertTrue(Device.runUntil(() -> SongService.mp != null && SongService.mp.isPlaying(), 5000));
        Device.back();
        assertTrue(Device.runUntil(() -> Device.top() == main, 2000));
        Dialog confirm = act(main, 0, R.id.trim_dialog_deleteall);
        assertEquals(app().getString(R.string.delete_all_file_text),
                ((TextView) confirm.findViewById(R.id.delete_msg)).getText().toString());
        confirm.findViewById(R.id.cf_ok).performClick();
        Device.run();
        for (File f : files) {
            assertFalse(f.exists());
            assertNull(rowOf(f));
        }
        // The tab empties, the song service stops within two seconds, and the two static views on
        // MainActivity switch their visibility.
        assertEquals(0, listOf(main, 0).getAdapter().getCount());
        assertTrue(Device.runUntil(() -> !Device.isRunning(SongService.class), 2000));
        assertEquals(View.VISIBLE, MainActivity.pl.getVisibility());
        assertEquals(View.GONE, MainActivity.gf.getVisibility());
    }
}
