/*
 * Host tests of the music player. launchWithThreeSongs puts three 20 s tones in the Trimmed folder
 * and finds the Trim fragment. playAll starts playback from one of its rows. assertPlaying and
 * assertPaused check that SongService's player, the PlayerConstants statics and MainActivity's gf
 * and pl views agree after each step. The tests change songs through the player buttons, a pager
 * drag, the list screen, the clock, the notification's PendingIntents and media-button broadcasts.
 */
package com.dorsalia.audioplayer;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioplayer.receiver.NotificationBroadcast;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.swipetab.Trim;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import creative.photo.video.tools.audiovideocutter.R;
import host.Device;
import host.HostTest;
import host.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player: Play all from an output tab, the player screens, the notification and headset keys. */
public class PlayerTest extends HostTest {

    /** Songs last long enough that none ends by itself while a test steps through the app. */
    private static final double SONG_SECONDS = 20;

    /** Three songs in the Trimmed folder, the app up with the Trim tab showing them. */
    private Trim launchWithThreeSongs() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made");
        for (String t : new String[]{"Song A", "Song B", "Song C"}) {
            // Each song's file name is its title with spaces turned into underscores.
            Media.put(Media.tone(new File(dir, t.replace(' ', '_')), SONG_SECONDS, 440, "mp3", t, "Host", "Player", null),
                    "AudioEditorCutter/Trimmed");
        }
        Device.launch();
        Device.settle(5000);
        Trim trim = null;
        for (Fragment f : Device.activity(MainActivity.class).getSupportFragmentManager().getFragments()) {
            if (f instanceof Trim) trim = (Trim) f;
        }
        // A count of 3 shows the tab found all three songs.
        assertEquals(3, trim.trimlist.getAdapter().getCount());
        return trim;
    }

    /** The user taps the tab's row, then Play all in its dialog; returns the row's path. */
    private String playAll(Trim trim, int row) {
        ListView list = trim.trimlist;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.trim_dialog_playall).performClick();
        // Waits up to 5 s for the player screen to open and the player to be playing.
        assertTrue(Device.runUntil(() -> Device.activity(AudioPlayerActivity.class) != null && SongService.mp != null
                && SongService.mp.isPlaying(), 5000));
        // Returns the path from the tab's own data, so the caller can compare it with what the
        // service plays.
        return trim.trimed_data.get(row).getSongPath();
    }

    private static String playing() {
        // The current song is the entry of SONGS_LIST at SONG_NUMBER.
        return PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getPath();
    }

    /** The service plays the file at SONG_NUMBER, the main screen shows gf, the player its title. */
    private static void assertPlaying(String path) {
        Device.run();
        assertEquals(path, playing());
        // Both sides go through DataSource.toDataSource, so the path is compared in the form the
        // shadow records.
        assertEquals(DataSource.toDataSource(path), shadowOf(SongService.mp).getDataSource());
        assertTrue(SongService.mp.isPlaying());
        // While a song plays, gf shows and pl is hidden; assertPaused checks the reverse.
        assertEquals(View.VISIBLE, MainActivity.gf.getVisibility());
        assertEquals(View.GONE, MainActivity.pl.getVisibility());
        // The title and pager checks run only when the player screen is on top.
        if (Device.top() instanceof AudioPlayerActivity) {
            AudioPlayerActivity player = (AudioPlayerActivity) Device.top();
            assertEquals(PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getTitle(),
                    ((TextView) player.findViewById(R.id.audio_player_title)).getText().toString());
            assertEquals(PlayerConstants.SONG_NUMBER, player.pager.getCurrentItem());
        }
    }

    private static void assertPaused() {
        Device.run();
        assertFalse(SongService.mp.isPlaying());
        assertTrue(PlayerConstants.SONG_PAUSED);
        assertEquals(View.GONE, MainActivity.gf.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.pl.getVisibility());
    }

    private static String song(int i) {
        return PlayerConstants.SONGS_LIST.get(i).getPath();
    }

    private static void tap(int id) {
        Device.activity(AudioPlayerActivity.class).findViewById(id).performClick();
        Device.run();
    }

    @Test
    public void playAllOnTheSecondSongThenSkipSwipeAndPickFromTheList() {
        Trim trim = launchWithThreeSongs();
        String second = playAll(trim, 1);
        assertEquals(3, PlayerConstants.SONGS_LIST.size());
        assertEquals(1, PlayerConstants.SONG_NUMBER);
        assertPlaying(second);

        tap(R.id.audio_player_next);
        assertPlaying(song(2));
        tap(R.id.audio_player_previous);
        assertPlaying(song(1));
        tap(R.id.audio_player_play_pause);
        assertPaused();
        tap(R.id.audio_player_play_pause);
        assertPlaying(song(1));

        // The user drags the art pager most of a page to the right: the previous page's song plays.
        ViewPager pager = Device.activity(AudioPlayerActivity.class).pager;
        assertTrue(pager.getWidth() > 0);
        pager.beginFakeDrag();
        // A fake drag of 80 % of the width to the right settles on the previous page, which plays
        // song 0.
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        Device.run();
        assertPlaying(song(0));

        // The list screen: the playing row animates, a tap plays the tapped row.
        tap(R.id.audio_player_list);
        ListView rows = Device.activity(AudioplayerList.class).listView;
        assertEquals(3, rows.getAdapter().getCount());
        // Only the playing row's animated marker is visible.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.player_list_zif).getVisibility());
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.player_list_zif).getVisibility());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertPlaying(song(1));
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.player_list_zif).getVisibility());

        // At the end of a song the next one plays.
        Device.advance((long) (SONG_SECONDS * 1000) + 500);
        assertPlaying(song(2));
    }

    @Test
    public void notificationButtonsAndHeadsetKeysDriveThePlayer() throws Exception {
        Trim trim = launchWithThreeSongs();
        playAll(trim, 1);
        assertPlaying(song(1));

        notificationAction("com.dorsalia.audioeditor.next");
        assertPlaying(song(2));
        notificationAction("com.dorsalia.audioeditor.previous");
        assertPlaying(song(1));
        notificationAction("com.dorsalia.audioeditor.pause");
        assertPaused();
        notificationAction("com.dorsalia.audioeditor.play");
        assertPlaying(song(1));

        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(song(2));
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(song(1));
        // HEADSETHOOK pauses the playing song and PLAY_PAUSE resumes it.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertPaused();
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(song(1));

        // Back to the main screen; the notification's body opens the player again.
        Device.back();
        assertTrue(Device.top() instanceof MainActivity);
        lastNotification().contentIntent.send();
        assertTrue(Device.runUntil(() -> Device.top() instanceof AudioPlayerActivity, 3000));

        // Close on the notification: the service stops and the player screens close.
        tap(R.id.audio_player_list);
        assertTrue(Device.top() instanceof AudioplayerList);
        // The close action stops the service, closes both player screens and resets SONG_NUMBER to
        // 0.
        notificationAction("com.dorsalia.audioeditor.delete");
        assertTrue(Device.runUntil(() -> !Device.isRunning(SongService.class) && Device.top() instanceof MainActivity, 3000));
        assertNull(SongService.mp);
        assertNull(Device.activity(AudioPlayerActivity.class));
        assertNull(Device.activity(AudioplayerList.class));
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        assertEquals(View.VISIBLE, MainActivity.pl.getVisibility());
        assertEquals(View.GONE, MainActivity.gf.getVisibility());
    }

    @Test
    public void previousOnTheFirstSongWrapsToTheLastAndNextBack() {
        Trim trim = launchWithThreeSongs();
        playAll(trim, 0);
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        // With no shuffled list, the wrap follows SONGS_LIST order: previous on song 0 goes to
        // song 2, and next on song 2 goes back to song 0.
        assertTrue(PlayerConstants.SHUFFLED_SONGS_LIST.isEmpty());
        tap(R.id.audio_player_previous);
        assertEquals(2, PlayerConstants.SONG_NUMBER);
        assertPlaying(song(2));
        tap(R.id.audio_player_next);
        assertPlaying(song(0));
    }

    private static Notification lastNotification() {
        // The latest foreground notification carries the buttons for the current state.
        return shadowOf(Device.service(SongService.class)).getLastForegroundNotification();
    }

    /** The user taps the notification's button that sends this action. */
    private static void notificationAction(String action) throws PendingIntent.CanceledException {
        for (Notification.Action a : lastNotification().actions) {
            // A button is matched by the action of its saved intent; if no button matches, an
            // AssertionError is thrown.
            if (action.equals(shadowOf(a.actionIntent).getSavedIntent().getAction())) {
                a.actionIntent.send();
                Device.run();
                return;
            }
        }
        throw new AssertionError("no notification button for " + action);
    }

    /** A headset key press: DOWN then UP, to the media button receiver SongService registered. */
    private static void key(int code) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Each key event goes out as its own broadcast, addressed to the NotificationBroadcast
            // class.
            Intent in = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(RuntimeEnvironment.getApplication(), NotificationBroadcast.class);
            in.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
            RuntimeEnvironment.getApplication().sendBroadcast(in);
        }
        Device.run();
    }
}
