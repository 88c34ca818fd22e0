/*
 * Host tests of the song list's jobs: convert, tag editing, mix and paste. The UI tests open the
 * list in a mode with menu, pick songs with tap, fill the dialog and submit. They then wait for
 * servicestart through awaitJob, check the file with ffprobe and find it in the main screen's tab
 * with tab and row. The rule tests start a worker service directly through runWorker, which resets
 * the success flag in Settings and waits for it to reach 2. hzAt decodes a stretch of the output
 * and counts zero crossings to tell which tone plays at a given time.
 */
package com.dorsalia.ffmpeg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.audioeditor.TrackFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import creative.photo.video.tools.audiovideocutter.R;
import host.Device;
import host.HostTest;
import host.Media;
import host.Probe;
import host.ShadowSelfKill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Convert, tag editor, mix and paste from the song list, and the rules they rest on. */
public class ListJobsTest extends HostTest {

    /**
     * Left menu rows; MIX, CONVERT and TAGS are also the pager positions of the tabs that list
     * their output.
     */
    private static final int MIX = 2, CONVERT = 3, TAGS = 4, PASTE = 6;

    @Before
    public void freshProcess() {
        // A new app process starts with an empty song list.
        StaticVariableClass.origanal_data_main = new ArrayList<>();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A file in the app's output folders (the folder made, as servicestart does before a job). */
    private static File out(String relative) {
        File file = new File(Media.storage(), "AudioEditorCutter/" + relative);
        // The parent folders are created but not the file, so a test can list or check the folder
        // before a job has run.
        file.getParentFile().mkdirs();
        return file;
    }

    /** A sine song titled title, put in the phone's Music folder. */
    private static File song(String title, double seconds, int freq, String ext) {
        File made = new File(app().getCacheDir(), "made");
        made.mkdirs();
        // The album tag is "Album " plus the title; the tag editor test reads this back from its
        // dialog.
        return Media.put(Media.tone(new File(made, title.replace(' ', '_')), seconds, freq, ext, title, "Host", "Album " + title, null), "Music");
    }

    /** The app from the launcher (or as it is), its left menu's row tapped: the song list in that mode. */
    private static ListActivity menu(int row) {
        // The app is launched only if the main screen is absent, so later calls reuse it after a
        // Device.back.
        if (Device.activity(MainActivity.class) == null) Device.launch();
        ListView menu = Device.top().findViewById(R.id.main_left_menu);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        Device.run();
        return (ListActivity) Device.top();
    }

    private static void tap(ListActivity list, String title) {
        ListView view = list.findViewById(R.id.la_list);
        // Finds the first row whose title matches and taps it; a missing title fails the test.
        for (int i = 0; i < list.audioAdapter.getCount(); i++) {
            if (title.equals(list.audioAdapter.getItem(i).getSongTitle())) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                Device.run();
                return;
            }
        }
        fail("no song " + title);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Taps a view (of a dialog or a screen). */
    private static void click(Object on, int id) {
        (on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((Activity) on).findViewById(id)).performClick();
        Device.run();
    }

    /** Waits for the job servicestart runs, then closes the progress screen. */
    private static void awaitJob() {
        assertTrue(Device.runUntil(() -> !Device.isRunning(servicestart.class), 60000));
        Device.settle(5000);
        // Tapping done closes the progress screen, so the next step sees the screen underneath.
        click(Device.activity(progressShowActivity.class), R.id.progress_show_done);
    }

    /** Starts a worker as servicestart does and waits for its flag (2 success). */
    private static <T extends android.app.Service> T runWorker(Class<T> cls, Intent extras) {
        // The flag is reset to 0 so the wait for a value above 1 can only see this run; any value
        // above 1 other than 2 then fails at the assertEquals.
        Settings.getSettings(app()).SetSuccessFlagVideo(0);
        app().startService(extras.setClass(app(), cls));
        Device.run();
        T worker = Device.service(cls);
        assertTrue(Device.runUntil(() -> Settings.getSettings(app()).getSuccessFlagVideo() > 1, 60000));
        Device.settle(5000);
        assertEquals(2, Settings.getSettings(app()).getSuccessFlagVideo());
        assertFalse("the worker stopped itself", Device.isRunning(cls));
        return worker;
    }

    /** The list of the main screen's tab at position, its view made afresh as a swipe does. */
    private static ListView tab(int position) {
        MainActivity main = Device.activity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(6, false);
        Device.run();
        pager.setCurrentItem(position, false);
        Device.run();
        // Finds the fragment by the tag that FragmentPagerAdapter gives it, built from the pager
        // id and the position.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + position);
        return f.getView().findViewById(R.id.trimfile_list);
    }

    /** The row of the list that shows file. */
    private static int row(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are matched by absolute path; items that are not TrackFile are skipped.
            if (item instanceof TrackFile && file.getAbsolutePath().equals(((TrackFile) item).getSongPath())) return i;
        }
        throw new AssertionError(file + " not listed");
    }

    private static TrackFile listed(int tab, File file) {
        ListView list = tab(tab);
        return (TrackFile) list.getAdapter().getItem(row(list, file));
    }

    private static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).start();
        // All output is read before waitFor, so the process cannot block on a full pipe.
        byte[] out = p.getInputStream().readAllBytes();
        p.waitFor();
        return out;
    }

    /** What ffprobe says of a file the job wrote. */
    private static Probe probe(File f) {
        assertTrue(f + " written", f.isFile());
        return Probe.of(f);
    }

    /** Its length in seconds. */
    private static double seconds(Probe probe) {
        return probe.durationMs / 1000.0;
    }

    /** The tone's frequency in the half second from t: zero crossings of the decoded samples. */
    private static double hzAt(File f, double t) throws Exception {
        byte[] pcm = run("ffmpeg", "-v", "error", "-ss", String.valueOf(t), "-t", "0.5", "-i", f.getAbsolutePath(),
                "-ac", "1", "-ar", "16000", "-f", "s8", "-");
        int crossings = 0;
        for (int i = 1; i < pcm.length; i++) if ((pcm[i - 1] >= 0) != (pcm[i] >= 0)) crossings++;
        // A sine crosses zero twice per period: 440 Hz over 0.5 s gives 8000 samples and about 440
        // crossings, and 440 / 2 / 0.5 = 440.
        return crossings / 2.0 / (pcm.length / 16000.0);
    }

    /** Song A (440 Hz) and a second song put in Music as mp3, the song list opened in mode, both tapped in that order. */
    private static ListActivity tapSongAAnd(int mode, double aSeconds, String second, double secondSeconds, int secondHz) {
        song("Song A", aSeconds, 440, "mp3");
        song(second, secondSeconds, secondHz, "mp3");
        ListActivity list = menu(mode);
        tap(list, "Song A");
        tap(list, second);
        return list;
    }

    /** The one "paste…" file the job wrote beside the trimmed ones. */
    private static File pasted() {
        // Exactly one file starting with "paste" must exist in Trimmed.
        File[] files = out("Trimmed").listFiles((dir, name) -> name.startsWith("paste"));
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0];
    }

    // ================================================================ the jobs through the app

    @Test
    public void convertFromTheMenuWritesAnM4aListedInTheConvertTab() throws Exception {
        song("Song A", 3, 440, "mp3");
        ListActivity list = menu(CONVERT);
        tap(list, "Song A");
        Dialog d = dialog();
        ((RadioButton) d.findViewById(R.id.la_convert_m4a)).setChecked(true);
        type(d, R.id.la_convert_name, "converted");
        click(d, R.id.la_convert_ok);
        awaitJob();

        File file = out("Format Conversion/converted.m4a");
        Probe p = probe(file);
        // ffprobe gives the format name as a list of names, so only "m4a" is looked for in it.
        assertTrue(p.formatName.contains("m4a"));
        assertEquals("aac", p.audio.get(0).codec);
        assertEquals(3.0, seconds(p), 0.2);
        assertEquals("converted", p.tag("title"));
        // A 128k mp3 source leaves the rate to the encoder, not the 32k of other sources.
        assertTrue(p.audio.get(0).bitRate > 48000);
        assertEquals("converted", listed(CONVERT, file).getSongTitle());
    }

    @Test
    public void tagEditorFromTheMenuEmbedsTagsAndTheCoverListedInTheTagTab() throws Exception {
        song("Song A", 2, 440, "mp3");
        File picture = Media.put(Media.picture(new File(app().getCacheDir(), "cover.png"), 64, 48), "Pictures");
        tap(menu(TAGS), "Song A");
        Dialog d = dialog();
        assertEquals("Album Song A", ((EditText) d.findViewById(R.id.la_tag_album)).getText().toString());
        int[] fields = {R.id.la_tag_title, R.id.la_tag_artist, R.id.la_tag_album, R.id.la_tag_genre, R.id.la_tag_composer,
                R.id.la_tag_year, R.id.la_tag_track, R.id.la_tag_disk};
        String[][] tags = {{"title", "Tagged"}, {"artist", "Artist T"}, {"album", "Album T"}, {"genre", "Jazz"},
                {"composer", "Composer T"}, {"date", "2021"}, {"track", "3"}, {"disc", "1"}};
        for (int i = 0; i < fields.length; i++) type(d, fields[i], tags[i][1]);
        click(d, R.id.la_tag_pick);
        // The cover picker is an external GET_CONTENT request; the test answers it with the
        // scanned picture's Uri.
        Device.reply(Device.external(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Media.scan(picture)));
        assertEquals(picture.getAbsolutePath(), ((TextView) d.findViewById(R.id.la_tag_cover_path)).getText().toString());
        click(d, R.id.la_tag_ok);
        awaitJob();
        assertTrue("the worker stopped itself", Device.events().contains("service destroyed (stopSelf) " + ChangeAudioMetaData.class.getName()));

        File file = out("MetadataChanged/Tagged.mp3");
        Probe p = probe(file);
        // The year and disc fields are read back under ffprobe's "date" and "disc" keys.
        for (String[] t : tags) assertEquals(t[0], t[1], p.tag(t[0]));
        // The cover must be attached as stream 1, after audio stream 0.
        assertEquals("attached picture", 1, p.attachedPicIndex);

        ListView list = tab(TAGS);
        int row = row(list, file);
        assertEquals("Album T", ((TrackFile) list.getAdapter().getItem(row)).getSongAlbum());
        ImageView icon = list.getAdapter().getView(row, null, list).findViewById(com.facebook.R.id.icon);
        assertEquals("the row shows the embedded cover", ImageView.ScaleType.FIT_XY, icon.getScaleType());
    }

    @Test
    public void mixFromTheMenuLastsAsTheLongerSongListedInTheMixingTab() throws Exception {
        ListActivity list = tapSongAAnd(MIX, 2, "Song B", 4, 880);
        click(list, R.id.la_next);
        Dialog d = dialog();
        ((SeekBar) d.findViewById(R.id.la_mix_volume1)).setProgress(80);
        ((SeekBar) d.findViewById(R.id.la_mix_volume2)).setProgress(40);
        type(d, R.id.la_mix_name, "mixed");
        click(d, R.id.la_mix_ok);
        awaitJob();

        File file = out("Mixed/mixed.mp3");
        Probe p = probe(file);
        assertEquals("mp3", p.audio.get(0).codec);
        assertEquals(2, p.audio.get(0).channels);
        // Songs of 2 s and 4 s mix into 4 s, the length of the longer one.
        assertEquals(4.0, seconds(p), 0.2);
        assertEquals("AudioMix", p.tag("album"));
        assertEquals("mixed", listed(MIX, file).getSongTitle());
    }

    @Test
    public void pasteFromTheMenuInsertsTheClipInTheMiddleAndListsItWithTheTrimmed() throws Exception {
        ListActivity list = tapSongAAnd(PASTE, 4, "Clip's", 2, 1500);
        Dialog d = dialog();
        ((SeekBar) d.findViewById(R.id.la_paste_seek)).setProgress(50);
        click(d, R.id.la_paste_ok);
        // The paste reports through a toast rather than the progress screen, so the test waits for
        // any toast.
        assertTrue(Device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000));
        Device.settle(5000);

        File file = pasted();
        assertEquals(list.getString(R.string.la_toast_paste_done, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(6.0, seconds(probe(file)), 0.2);
        assertEquals(440, hzAt(file, 0.5), 60);
        assertEquals(1500, hzAt(file, 2.9), 150);
        assertEquals(440, hzAt(file, 4.8), 60);
        Device.back();
        // After Back, the main screen's tab 0 must list the pasted file along with the trimmed
        // ones.
        listed(0, file);
    }

    @Test
    public void refusals() {
        song("Song A", 1, 440, "mp3");
        song("Song B", 1, 880, "mp3");
        song("Song C", 1, 660, "mp3");
        // An empty name.
        ListActivity list = menu(CONVERT);
        tap(list, "Song A");
        type(dialog(), R.id.la_convert_name, "  ");
        click(dialog(), R.id.la_convert_ok);
        assertEquals(list.getString(R.string.la_toast_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        Device.back();
        // Tags without a cover.
        list = menu(TAGS);
        tap(list, "Song A");
        click(dialog(), R.id.la_tag_ok);
        assertEquals(list.getString(R.string.la_toast_cover), ShadowToast.getTextOfLatestToast());
        Device.back();
        // A mix of one song, then of three.
        list = menu(MIX);
        tap(list, "Song A");
        click(list, R.id.la_next);
        assertEquals(list.getString(R.string.la_toast_two), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(list, "Song B");
        tap(list, "Song C");
        click(list, R.id.la_next);
        assertEquals(list.getString(R.string.la_toast_two), ShadowToast.getTextOfLatestToast());
        Device.run();
        assertFalse(Device.events().toString(), Device.events().toString().contains("servicestart"));
    }

    // ================================================================ the rules the jobs rest on

    @Test
    public void convertPicksTheEncoderByTheTargetExtension() throws Exception {
        File wav = song("Song W", 2, 440, "wav");
        // aac (and m4a) from anything but a rich mp3: aac at 32k. Any other extension: MP3.
        for (String ext : new String[]{"aac", "mp3"}) {
            File target = out("Format Conversion/w." + ext);
            runWorker(convertAudioFormat.class, new Intent().putExtra("audiopath", wav.getAbsolutePath())
                    .putExtra("outputpath", target.getAbsolutePath()).putExtra("song_title", "w"));
            Probe p = probe(target);
            assertEquals(ext, p.formatName);
            assertEquals(ext, p.audio.get(0).codec);
            if (ext.equals("aac")) assertEquals(32000, p.bitRate, 8000);
        }
    }

    private static Intent mix(File a, File b, String v1, String v2, String by, String s1, String e1, String s2, String e2, File out) {
        // Every value is passed as a string; the path list holds the first song, then the second.
        return new Intent().putStringArrayListExtra("path", new ArrayList<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())))
                .putExtra("firstsongvolume", v1).putExtra("secondsongvolume", v2).putExtra("mix_according_duration", by).putExtra("start_time1", s1).putExtra("end_time1", e1)
                .putExtra("start_time2", s2).putExtra("end_time2", e2).putExtra("outputpath", out.getAbsolutePath())
                .putExtra("song_title", out.getName());
    }

    @Test
    public void mixRoundsVolumesTrimsToWholeSecondsAndStopsAtTheShorter() throws Exception {
        File a = song("Song A", 4, 440, "mp3"), b = song("Song B", 4, 880, "mp3");
        // Percents to two decimals; ms truncated to seconds: song A 0–3 s, song B 0–1 s; shortest wins.
        File first = out("Mixed/first.mp3");
        MixAudioWithVolume worker = runWorker(MixAudioWithVolume.class, mix(a, b, "75.6", "12.345", "shortest", "500", "3700", "0", "1900", first));
        // 75.6 % is 0.756, which rounds to 0.76, and 12.345 % is 0.12345, which rounds to 0.12.
        assertEquals(0.76f, worker.firstsongvolume, 0f);
        assertEquals(0.12f, worker.secondsongvolume, 0f);
        assertEquals(1.0, seconds(probe(first)), 0.15);
        // A volume that is no number puts both at half.
        File second = out("Mixed/second.mp3");
        worker = runWorker(MixAudioWithVolume.class, mix(a, b, "loud", "90", "longest", "0", "2000", "1000", "4000", second));
        assertEquals(0.5f, worker.firstsongvolume, 0f);
        assertEquals(0.5f, worker.secondsongvolume, 0f);
        // With "longest", song A 0–2 s and song B 1–4 s give 2 s and 3 s, so the mix lasts 3 s.
        assertEquals(3.0, seconds(probe(second)), 0.15);
    }

    @Test
    @Config(shadows = ShadowSelfKill.class)
    public void pasteNearTheEndAppendsTheClip() throws Exception {
        File a = song("Song A", 4, 440, "mp3"), clip = song("Clip's", 2, 1500, "mp3");
        // Within the song's last half second counts as its end.
        runWorker(AudioPasteProcess.class, new Intent().putExtra("audiopath", a.getAbsolutePath())
                .putExtra("copy_audiopath", clip.getAbsolutePath()).putExtra("start_time", "0").putExtra("end_time", "3800"));
        File file = pasted();
        assertEquals(6.0, seconds(probe(file)), 0.2);
        assertEquals(440, hzAt(file, 3.3), 60);
        assertEquals(1500, hzAt(file, 4.8), 150);
        // An append splits nothing, so no part file is written.
        assertFalse("no parts cut", out("Trimmed/part1.mp3").exists());
    }
}
