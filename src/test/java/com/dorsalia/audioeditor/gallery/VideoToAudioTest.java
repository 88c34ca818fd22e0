/*
 * End-to-end host tests of extracting audio from a video. openGallery adds two videos and opens
 * the gallery from the main menu. tapVideoIn picks a folder, taps its video and waits for the
 * codec probe to hand over to the conversion dialog. convert fills that dialog. runJob waits for
 * servicestart to finish, then checks the output file, the progress screen and the Video to MP3
 * tab. Each test chains these steps and reads the written file with Probe. The helpers share the
 * static progress dialog and the probed codec field.
 */
package com.dorsalia.audioeditor.gallery;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.ffmpeg.VideoAudioCodecBroadcast;
import com.dorsalia.ffmpeg.progressShowActivity;
import com.dorsalia.ffmpeg.servicestart;
import com.dorsalia.rangeseekbar.WindowedSeekBar;
import com.dorsalia.swipetab.VideoToMp3;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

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

/** Video to audio: main menu → video gallery → codec probe → Copy or MP3 → VideoToAudio. */
public class VideoToAudioTest extends HostTest {

    /** Two 4 s videos in two folders: Movies/Holiday/holiday.mp4 (AAC) and DCIM/Camera/camera.mkv (MP3). */
    private static Ig_GalleryActivityNew openGallery() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made");
        Media.put(Media.video(new File(dir, "holiday"), 4.0, "mp4", "aac"), "Movies/Holiday");
        Media.put(Media.video(new File(dir, "camera"), 4.0, "mkv", "mp3"), "DCIM/Camera");
        Device.launch();
        Device.settle(5000);
        ListView menu = (ListView) Device.activity(MainActivity.class).findViewById(R.id.main_left_menu);
        // Row 5 of the left menu opens the gallery; the same number is passed as both position and
        // id.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        Device.run();
        return Device.activity(Ig_GalleryActivityNew.class);
    }

    /** Picks the folder in the spinner; the grid then shows that folder's one video, which is tapped. */
    private static Dialog tapVideoIn(Ig_GalleryActivityNew gallery, String folder, String video) {
        Spinner spinner = gallery.gallerySpinner;
        assertEquals(2, spinner.getCount());
        // The folder order in the spinner is not fixed, so the folder is looked up at either index
        // and then checked.
        int at = spinner.getItemAtPosition(0).equals(folder) ? 0 : 1;
        assertEquals(folder, spinner.getItemAtPosition(at));
        spinner.setSelection(at);
        Device.run();
        GridView grid = (GridView) gallery.findViewById(R.id.ig_gallery_grid);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(video, ((TextView) cell.findViewById(R.id.ig_grid_name)).getText().toString());

        // The codec field is set to a marker before the tap, so a later "aac" or "mp3" proves this
        // tap's probe wrote it.
        VideoAudioCodecBroadcast.audio_codec_inside_video = "stale";
        grid.performItemClick(cell, 0, 0);
        assertTrue(StaticVariableClass.progressDialog.isShowing());   // while the codec is probed
        // Waits up to 10 s for the progress dialog to hide and for a different dialog to become
        // the latest one; that dialog is the conversion dialog that is returned.
        assertTrue(Device.runUntil(() -> !StaticVariableClass.progressDialog.isShowing()
                && ShadowDialog.getLatestDialog() != StaticVariableClass.progressDialog, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** Drags the range thumbs to fromPercent..toPercent of the video, as a finger does. */
    private static void dragRange(WindowedSeekBar bar, int fromPercent, int toPercent) {
        int thumb = BitmapFactory.decodeResource(bar.getResources(), R.drawable.videorange_leftthumb).getWidth();
        // The track is the bar's width minus both thumb images, so the thumbs' positions measure
        // from one thumb width in.
        int track = bar.getViewWidth() - 2 * thumb;
        // The dialog starts with the whole video: left thumb at its width, right one at the track's end.
        drag(bar, thumb - 1, thumb + (track * fromPercent + 99) / 100 - 1);
        drag(bar, thumb + track + 1, thumb + (track * toPercent + 99) / 100 + 1);
    }

    private static void drag(View v, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, fromX}, {MotionEvent.ACTION_MOVE, toX}, {MotionEvent.ACTION_UP, toX}}) {
            // All three events share one down time and y = 10 and go straight to the view's
            // onTouchEvent.
            MotionEvent e = MotionEvent.obtain(t, t, step[0], step[1], 10, 0);
            v.onTouchEvent(e);
            e.recycle();
        }
    }

    /** Fills the dialog (Copy or MP3 at a quality, 1 s–3 s of the 4 s video, the name) and taps Convert. */
    private static void convert(Dialog dialog, boolean copy, String quality, String name) {
        ((RadioButton) dialog.findViewById(copy ? R.id.ig_dialog_copy : R.id.ig_dialog_mp3)).setChecked(true);
        if (quality != null) {
            Spinner q = (Spinner) dialog.findViewById(R.id.ig_dialog_quality);
            // The quality is matched by its label; an unknown label leaves the selection as it
            // was.
            for (int i = 0; i < q.getCount(); i++) if (quality.equals(q.getItemAtPosition(i))) q.setSelection(i);
        }
        dragRange((WindowedSeekBar) dialog.findViewById(R.id.ig_dialog_range), 25, 75);
        // 25 %–75 % of 4 s is 1 s to 3 s; only the first eight characters are compared, so
        // anything shown after hh:mm:ss is ignored.
        assertEquals("00:00:01", ((TextView) dialog.findViewById(R.id.ig_dialog_start)).getText().toString().substring(0, 8));
        assertEquals("00:00:03", ((TextView) dialog.findViewById(R.id.ig_dialog_end)).getText().toString().substring(0, 8));
        ((TextView) dialog.findViewById(R.id.ig_dialog_name)).setText(name);
        dialog.findViewById(R.id.ig_dialog_ok).performClick();
    }

    /** Runs the job to its end: progress screen at 100 %, then the Video to MP3 tab lists the file. */
    private static File runJob(String fileName) {
        // The first wait proves the service started, and the second, up to 60 s, waits for it to
        // stop after the encoding.
        assertTrue(Device.runUntil(() -> Device.isRunning(servicestart.class), 5000));
        assertTrue(Device.runUntil(() -> !Device.isRunning(servicestart.class), 60000));
        Device.settle(5000);
        File out = new File(Media.storage(), "AudioEditorCutter/VideoToAudio/" + fileName);
        assertTrue(out + " missing", out.isFile());
        // The events log proves the progress screen was shown, which may no longer be the top
        // screen.
        assertTrue(Device.events().contains("activity shown " + progressShowActivity.class.getName()));
        progressShowActivity progress = Device.activity(progressShowActivity.class);
        android.widget.ProgressBar bar = (android.widget.ProgressBar) progress.findViewById(R.id.progress_show_bar);
        assertTrue("progress screen done, flag_complete=" + servicestart.flag_complete,
                Device.runUntil(() -> progress.findViewById(R.id.progress_show_done).getVisibility() == android.view.View.VISIBLE, 3000));
        assertEquals(100, bar.getProgress());
        progress.findViewById(R.id.progress_show_done).performClick();
        Device.run();
        while (!(Device.top() instanceof MainActivity)) Device.back();
        MainActivity main = Device.activity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(5, false);
        Device.run();
        VideoToMp3 tab = null;
        // The tab fragment is found by type; if it is missing, tab stays null and the next line
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof VideoToMp3) tab = (VideoToMp3) f;
        assertEquals(1, tab.videotomp3_data.size());
        assertEquals(out.getAbsolutePath(), tab.videotomp3_data.get(0).getSongPath());
        return out;
    }

    @Test
    public void copyOfTheAacVideoGivesAnM4aWithTheAacStream() throws Exception {
        Ig_GalleryActivityNew gallery = openGallery();
        Spinner spinner = gallery.gallerySpinner;
        Dialog dialog = tapVideoIn(gallery, "Holiday", "holiday.mp4");
        // The drop-down marks the selected folder with ig_dot2, the other with ig_dot1.
        for (int i = 0; i < 2; i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            assertEquals(i == spinner.getSelectedItemPosition() ? R.drawable.ig_dot2 : R.drawable.ig_dot1,
                    shadowOf(row.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        }
        assertEquals("aac", VideoAudioCodecBroadcast.audio_codec_inside_video);
        convert(dialog, true, null, "Holiday sound");
        Probe p = Probe.of(runJob("Holiday sound.m4a"));
        assertEquals("aac", p.audio.get(0).codec);
        // The 1 s–3 s range gives 2 s, within 0.2 s.
        assertEquals(2.0, p.durationMs / 1000.0, 0.2);
    }

    @Test
    public void mp3At128kCbrGivesA2SecondMp3Near128kbps() throws Exception {
        Dialog dialog = tapVideoIn(openGallery(), "Holiday", "holiday.mp4");
        convert(dialog, false, "128k_CBR", "Holiday mp3");
        Probe p = Probe.of(runJob("Holiday mp3.mp3"));
        assertEquals("mp3", p.audio.get(0).codec);
        assertEquals(2.0, p.durationMs / 1000.0, 0.2);
        // The measured bitrate must be within 8 kbps of 128 kbps.
        assertEquals(128000, (double) p.bitRate, 8000);
    }

    /** The probe of the other folder's video finds MP3 audio, so Copy writes an .mp3; an empty name is refused. */
    @Test
    public void probedMp3TrackIsCopiedIntoAnMp3AndAnEmptyNameIsRefused() throws Exception {
        Ig_GalleryActivityNew gallery = openGallery();
        Dialog dialog = tapVideoIn(gallery, "Camera", "camera.mkv");
        assertEquals("mp3", VideoAudioCodecBroadcast.audio_codec_inside_video);

        ((TextView) dialog.findViewById(R.id.ig_dialog_name)).setText(" ");
        dialog.findViewById(R.id.ig_dialog_ok).performClick();
        Device.run();
        assertEquals(gallery.getString(R.string.ig_toast_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        convert(dialog, true, null, "Camera sound");
        assertFalse(dialog.isShowing());
        // The probed stream is MP3, so Copy writes an .mp3 file.
        Probe p = Probe.of(runJob("Camera sound.mp3"));
        assertEquals("mp3", p.audio.get(0).codec);
        assertEquals(2.0, p.durationMs / 1000.0, 0.2);
    }
}
