/*
 * Drives the trim feature on a simulated device. Two generated tones are put in Music, and the
 * Trim menu entry opens the song list. Tapping a song opens a dialog whose range bar is dragged
 * with synthetic touches, and Save starts servicestart, which hands the work to TrimSegments and
 * shows the progress screen. runJob watches the percent text on that screen until the service
 * stops, and the tests then check the output file, the Trim tab and the song list. Progress is
 * also tested against real ffmpeg -progress output: readFile parses a block of lines, Progressing
 * returns the last out_time_ms, and progresscal divides it by the static
 * progressService.TotalTime.
 */
package com.dorsalia.ffmpeg;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.audioeditor.Track;
import com.dorsalia.audioeditor.TrackFile;
import com.dorsalia.rangeseekbar.WindowedSeekBar;
import com.dorsalia.swipetab.Trim;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import creative.photo.video.tools.audiovideocutter.R;
import host.Device;
import host.HostTest;
import host.Media;
import host.Probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trim a song: main menu "Trim" → ListActivity → trim dialog → servicestart → TrimSegments. */
public class TrimJobTest extends HostTest {

    /**
     * The file of the 6 s song in Music; one test overwrites it after the dialog has opened.
     */
    private File six;
    /**
     * The percent texts seen on the progress screen, in order, each recorded only when it differs
     * from the one before; runJob fills this list.
     */
    private final List<String> percents = new ArrayList<>();

    /** Two songs on the device, made with ffmpeg: a 6 s and a 4 s tone. */
    @Before
    public void songs() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made");
        // The songs are titled Six and Four, which is how openTrimDialog finds them in the list.
        six = Media.put(Media.tone(new File(dir, "six"), 6, 440, "mp3", "Six", "Host", "Tones", null), "Music");
        Media.put(Media.tone(new File(dir, "four"), 4, 660, "mp3", "Four", "Host", "Tones", null), "Music");
        StaticVariableClass.origanal_data_main = new ArrayList<>(); // the song list of an earlier test's app
        // flag_complete is static and stays true after a finished job, so it is cleared before
        // each test.
        servicestart.flag_complete = false;
    }

    /** Main screen → menu "Trim" → taps the titled song in the list; returns the trim dialog. */
    private static Dialog openTrimDialog(String title) {
        // Unlike pick in the merge tests, this always launches the app and goes through the menu.
        Device.launch();
        Device.settle(5000);
        ListView menu = (ListView) Device.activity(MainActivity.class).findViewById(R.id.main_left_menu);
        // Row 0 of the left menu is the Trim entry.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Device.run();
        ListActivity list = Device.activity(ListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.la_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.audioAdapter.getCount(); i++) titles.add(list.audioAdapter.getItem(i).getSongTitle());
        // Both songs must be listed before the row is searched; the failure message shows the
        // titles that were actually found.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Six", "Four")));
        int i = titles.indexOf(title);
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        Device.run();
        // Tapping a row opens the trim dialog, which is taken as the latest dialog shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Drags a thumb of the range bar (its inner edge at fromX) so that it stands at percent of the song. */
    private static void drag(WindowedSeekBar bar, int thumb, int fromX, int percent) {
        // The usable track is the bar's width less one thumb at each end, and the target rounds
        // up. Example: width 1000 and thumb 50 give a track of 900, and 17 % gives (15300 + 99) /
        // 100 = 153, so toX is 203.
        int track = bar.getViewWidth() - 2 * thumb;
        int toX = thumb + (track * percent + 99) / 100;
        long t = SystemClock.uptimeMillis();
        // A down, a move and an up at increasing times make one drag; the x of the down is what
        // decides which thumb moves.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** In the dialog: the range from..to percent of the song, the name, then Save. */
    private static void save(Dialog dialog, int fromPercent, int toPercent, String name) {
        WindowedSeekBar bar = (WindowedSeekBar) dialog.findViewById(R.id.la_trim_range);
        // drag needs the thumb width to find the inner edges and the track length; it is read from
        // the left thumb's drawable.
        int thumb = BitmapFactory.decodeResource(bar.getResources(), R.drawable.videorange_leftthumb).getWidth();
        drag(bar, thumb, thumb, fromPercent);                     // left thumb from the start
        drag(bar, thumb, bar.getViewWidth() - thumb, toPercent);     // right thumb from the end
        ((TextView) dialog.findViewById(R.id.la_trim_name)).setText(name);
        // Save either refuses the name with a toast and leaves the dialog up, or asks for
        // servicestart.
        dialog.findViewById(R.id.la_trim_ok).performClick();
    }

    /** Runs the device until servicestart has started and ended; records the progress screen's percents. */
    private void runJob() {
        // Waits up to 5 s for the progress screen. Its first percent is recorded before the
        // watcher is added, so the starting value is not missed.
        assertTrue(Device.runUntil(() -> Device.activity(progressShowActivity.class) != null, 5000));
        progressShowActivity screen = Device.activity(progressShowActivity.class);
        TextView percent = (TextView) screen.findViewById(R.id.progress_show_percent);
        percents.add(percent.getText().toString());
        percent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // Repeated writes of the same text are dropped, so percents holds each distinct
                // step once.
                if (!s.toString().equals(percents.get(percents.size() - 1))) percents.add(s.toString());
            }
        });
        // Waits up to 30 s for servicestart to stop; a failed job also ends here, with the screen
        // closed.
        assertTrue(Device.runUntil(() -> !Device.isRunning(servicestart.class), 30000));
        Device.runFor(600); // one more refresh of the progress screen
        Device.settle(5000);
    }

    /** The Trim tab's rows once the main screen is back in front. */
    private static List<String> trimTab() {
        while (!(Device.top() instanceof MainActivity)) Device.back();
        MainActivity main = Device.activity(MainActivity.class);
        List<String> paths = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Trim) {
                // The rows are read from the Trim fragment's own list view, as TrackFile paths, so
                // they are what the tab shows.
                ListView list = (ListView) f.getView().findViewById(R.id.trimfile_list);
                for (int i = 0; i < list.getAdapter().getCount(); i++) paths.add(((TrackFile) list.getAdapter().getItem(i)).getSongPath());
            }
        }
        return paths;
    }

    private static File trimmed(String name) {
        // The typed name plus .mp3, in the Trimmed folder of shared storage.
        return new File(Media.storage(), "AudioEditorCutter/Trimmed/" + name + ".mp3");
    }

    @Test
    public void trimsOneToFourSecondsOfTheSixSecondSong() throws Exception {
        Dialog dialog = openTrimDialog("Six");
        // Of 6 s, 17 % is 1.02 s and 67 % is 4.02 s; these show as the whole seconds 00:00:01 and
        // 00:00:04, so about 3 s is kept, checked below with 0.15 s of slack.
        save(dialog, 17, 67, "Middle part");
        assertEquals("Start 00:00:01", ((TextView) dialog.findViewById(R.id.la_trim_start)).getText().toString());
        assertEquals("End 00:00:04", ((TextView) dialog.findViewById(R.id.la_trim_end)).getText().toString());
        runJob();
        assertTrue("the worker stopped itself", Device.events().contains("service destroyed (stopSelf) " + TrimSegments.class.getName()));

        File out = trimmed("Middle part");
        assertTrue(out + " missing", out.isFile());
        Probe p = Probe.of(out);
        assertEquals(3.0, p.durationMs / 1000.0, 0.15);
        assertEquals("Middle part", p.tag("title"));

        // The worker gave the input's length to progressService; ffmpeg's progress file gave out_time_ms
        // (3 s of output): the percent is their ratio, not a constant.
        assertEquals(6000, Long.parseLong(progressService.TotalTime), 100);
        // Progressing(null) returns the last out_time_ms as text, in microseconds: about 3,000,000
        // for 3 s of output.
        long outUs = Long.parseLong(servicestart.Progressing(null));
        assertEquals(3_000_000, outUs, 150_000);
        // Worked example: 3,000,000 µs / 1000 = 3000 ms; over a TotalTime of 6000 ms, times 100,
        // that gives 50.
        assertEquals(100.0 * outUs / 1000 / Long.parseLong(progressService.TotalTime), servicestart.progresscal(), 1e-9);
        // The screen showed its percents and ended on 100 % with "saved".
        progressShowActivity screen = Device.activity(progressShowActivity.class);
        // The last recorded text, not the first, must be 100 %; the whole list is the failure
        // message.
        assertEquals(percents.toString(), "100 %", percents.get(percents.size() - 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_show_saved).getVisibility());
        assertEquals("Middle part.mp3", ((TextView) screen.findViewById(R.id.progress_show_name)).getText().toString());
        screen.findViewById(R.id.progress_show_done).performClick();
        Device.run();

        // servicestart scanned it: in the song list and in the Trim tab.
        boolean listed = false;
        // Any track with the output path counts.
        for (Track t : StaticVariableClass.origanal_data_main) listed |= out.getAbsolutePath().equals(t.getSongPath());
        assertTrue(listed);
        assertEquals(Arrays.asList(out.getAbsolutePath()), trimTab());
    }

    @Test
    public void inputThatIsNotAudioFailsAndClosesTheProgressScreen() throws Exception {
        Dialog dialog = openTrimDialog("Six");
        // The dialog was opened from the good file, so only the job itself meets the bad bytes.
        Files.write(six.toPath(), "not audio".getBytes(StandardCharsets.UTF_8)); // the file went bad
        save(dialog, 17, 67, "Broken");
        runJob();

        // runJob saw the progress screen open; servicestart closed it on the worker's flag 3.
        assertNull(Device.activity(progressShowActivity.class));
        // There is no output file and nothing in the Trimmed folder: the failed job leaves no
        // partial result.
        assertFalse(trimmed("Broken").exists());
        assertTrue(TrackFile.getItems(RuntimeEnvironment.getApplication(), "Trimmed").isEmpty());
    }

    @Test
    public void emptyNameIsRefusedWithAToast() {
        Dialog dialog = openTrimDialog("Four");
        // 0 to 50 % is a valid range, so the refusal comes from the whitespace-only name alone.
        save(dialog, 0, 50, "  ");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.la_toast_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // Running the device after the check confirms that no job starts late.
        Device.run();
        assertFalse(Device.isRunning(servicestart.class));
    }

    /** readFile and progresscal on progress files ffmpeg wrote: mid-run (continue) and at the end. */
    @Test
    public void progressIsOutTimeOverTotalTimeFromARealProgressFile() throws Exception {
        File progress = new File(RuntimeEnvironment.getApplication().getCacheDir(), "progress.txt");
        // -re reads the input at its own pace, so the 1.2 s run writes several progress blocks,
        // each ending in progress=continue, and then one ending in progress=end; -f null discards
        // the output.
        Process ff = new ProcessBuilder("ffmpeg", "-v", "error", "-re", "-progress", progress.getAbsolutePath(),
                "-i", six.getAbsolutePath(), "-t", "1.2", "-c", "copy", "-f", "null", "-").redirectErrorStream(true).start();
        // The output is drained before waitFor so that a full pipe cannot block ffmpeg.
        ff.getInputStream().readAllBytes();
        assertEquals(0, ff.waitFor());
        String all = new String(Files.readAllBytes(progress.toPath()), StandardCharsets.UTF_8);
        // The blocks as the poll loop finds them while ffmpeg runs: the first with time passed, then the rest.
        int cut = 0;
        // Grows mid one block at a time until the blocks read so far report an out time of at
        // least 300,000 µs, or until no continue marker is left; end is the rest of the text.
        for (int at = all.indexOf("progress=continue"); at >= 0 && lastOutTime(all.substring(0, cut)) < 300_000; at = all.indexOf("progress=continue", at + 1)) {
            cut = at + "progress=continue\n".length();
        }
        String mid = all.substring(0, cut), end = all.substring(cut);
        assertTrue(all, end.trim().endsWith("progress=end"));

        Intent total = new Intent(RuntimeEnvironment.getApplication(), progressService.class).putExtra("totaltime", "6000");
        // The total is set through the same kind of start intent that a worker sends, and
        // progresscal reads it from progressService.TotalTime.
        RuntimeEnvironment.getApplication().startService(total); // as the worker does
        Device.run();
        assertEquals("6000", progressService.TotalTime);

        // getAudioProgressfromTextFile gives the path that servicestart reads; mid is written
        // there as if ffmpeg had just appended it.
        progress = new File(servicestart.getAudioProgressfromTextFile());
        Files.write(progress.toPath(), mid.getBytes(StandardCharsets.UTF_8));
        servicestart.readFile(progress.getAbsolutePath());
        long midUs = lastOutTime(mid);
        assertTrue(mid, midUs > 0);
        assertEquals(String.valueOf(midUs), servicestart.Progressing(null));
        // With a TotalTime of 6000, 100 * us / 1000 / 6000 equals us / 60,000; for example,
        // 400,000 µs gives about 6.67.
        assertEquals(midUs / 60_000.0, servicestart.progresscal(), 1e-9);
        assertFalse(servicestart.flag_complete);
        // readFile empties the file after reading it, so each read sees only new lines.
        assertEquals(0, progress.length()); // read lines are cleared
        // The progress screen (as the job's notification opens it) shows that percent.
        progressShowActivity screen = Device.launch(progressShowActivity.class);
        TextView percent = (TextView) screen.findViewById(R.id.progress_show_percent);
        // The screen cuts the percent to an int, so 6.67 shows as 6 %.
        assertEquals((int) (midUs / 60_000.0) + " %", percent.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_show_saved).getVisibility());

        Files.write(progress.toPath(), end.getBytes(StandardCharsets.UTF_8));
        servicestart.readFile(progress.getAbsolutePath());
        assertEquals(lastOutTime(end) / 60_000.0, servicestart.progresscal(), 1e-9);
        assertTrue(servicestart.progresscal() > midUs / 60_000.0);
        // Only the block with progress=end sets flag_complete.
        assertTrue(servicestart.flag_complete);
        // Advances the clock so the screen refreshes once more and sees the finished job.
        Device.advance(500);
        assertEquals("100 %", percent.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_show_saved).getVisibility());

        // A file with no out_time_ms line changes nothing; an unknown total gives 0.
        Files.write(progress.toPath(), "bitrate=N/A\n".getBytes(StandardCharsets.UTF_8));
        servicestart.readFile(progress.getAbsolutePath());
        assertEquals(String.valueOf(lastOutTime(end)), servicestart.Progressing(null));
        progressService.TotalTime = null;
        assertEquals(0.0, servicestart.progresscal(), 0);
    }

    private static long lastOutTime(String progressText) {
        // Returns the value of the last out_time_ms line, or 0 when there is none; 12 is the
        // length of out_time_ms=, and the value must be followed by a newline.
        if (!progressText.contains("out_time_ms=")) return 0;
        String v = progressText.substring(progressText.lastIndexOf("out_time_ms=") + 12);
        return Long.parseLong(v.substring(0, v.indexOf('\n')).trim());
    }

    @Test
    public void timeFormatIsHoursMinutesSecondsMillis() {
        // Milliseconds are zero-padded to three digits and the other fields to two: 3,723,045 ms
        // is 1 h 2 min 3 s 45 ms.
        assertEquals("00:00:00.000", StaticVariableClass.getTimeFormate(0));
        assertEquals("00:00:00.005", StaticVariableClass.getTimeFormate(5));
        assertEquals("00:00:01.045", StaticVariableClass.getTimeFormate(1045));
        assertEquals("00:00:04.500", StaticVariableClass.getTimeFormate(4500));
        assertEquals("01:02:03.045", StaticVariableClass.getTimeFormate(3723045));
        // 360,000,000 ms is 100 h; the hours field widens past two digits instead of wrapping.
        assertEquals("100:00:00.000", StaticVariableClass.getTimeFormate(360_000_000L));
    }
}
