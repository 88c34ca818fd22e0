/*
 * Drives the merge feature end to end on a simulated device: songs are generated and put in the
 * music store, picked in the song list, named on the merge screen, and the started job is either
 * run to its end or taken off the start queue. songs, pick and tapMerge walk the screens in that
 * order, and they rely on the ListActivity staying open between calls, so a second pick reuses
 * that list and first clears its selection. runJob checks the output file, which worker service
 * ran, the progress screen and the Merged tab. The choice between stream copy ("merge") and
 * re-encoding ("dmerge") is read from the start intent, without running anything.
 */
package com.dorsalia.ffmpeg;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.MergeActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.audioeditor.Track;
import com.dorsalia.swipetab.Merged;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/** Merge songs: Main menu "Merge" → ListActivity → MergeActivity → "merge" or "dmerge". */
public class MergeJobTest extends HostTest {

    /** Puts songs on the device: name → (seconds, extension); returns their paths by name. */
    private static Map<String, String> songs(Object... nameSecondsExt) {
        // Generated files go to a cache subfolder first; Media.put then places each one in Music,
        // and the map keeps the path that put returns, not the cache path.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made");
        Map<String, String> paths = new HashMap<>();
        // Arguments come in triples (name, seconds as a Double, extension), so i steps by 3 and
        // the third argument to tone differs per song: 440, 770 and 1100 for the first three. A
        // seconds value passed as an int fails the Double cast.
        for (int i = 0; i < nameSecondsExt.length; i += 3) {
            String name = (String) nameSecondsExt[i];
            File made = Media.tone(new File(dir, name), (Double) nameSecondsExt[i + 1], 440 + 110 * i,
                    (String) nameSecondsExt[i + 2], name, "Host", "Merge", null);
            paths.put(name, Media.put(made, "Music").getAbsolutePath());
        }
        // Resets the static song list, which would otherwise still hold an earlier test's songs.
        StaticVariableClass.origanal_data_main = new ArrayList<>();
        return paths;
    }

    /** From the main screen (launched when the app is not up) taps "Merge" in the left menu, or stays in
     *  the song list; un-picks what is picked, picks the titled songs in order and taps Next. */
    private static ListActivity pick(String... titles) {
        // The menu is used only when no song list is open; a second call in the same test reuses
        // the list that is still open behind the merge screen.
        if (Device.activity(ListActivity.class) == null) {
            if (Device.top() == null) Device.launch();
            Device.settle(5000);
            ListView menu = (ListView) Device.activity(MainActivity.class).findViewById(R.id.main_left_menu);
            // Row 1 of the left menu is the Merge entry; performItemClick needs the row view,
            // which is built here from the adapter.
            menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
            Device.run();
        }
        ListActivity list = Device.activity(ListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.la_list);
        List<String> order = new ArrayList<>();
        // Rows toggle, so the titles already picked come first and are clicked again to un-pick
        // them. They are copied into order before any click, so the clicks never change the
        // collection being iterated. Example: with B and A picked, pick("A", "B") clicks B, A, A,
        // B and leaves A then B picked.
        for (Track t : list.audioAdapter.selected) order.add(t.getSongTitle());
        order.addAll(Arrays.asList(titles));
        for (String title : order) {
            // Every row whose title matches is clicked, so two songs that share a title would both
            // toggle.
            for (int i = 0; i < list.audioAdapter.getCount(); i++) {
                if (title.equals(list.audioAdapter.getItem(i).getSongTitle())) {
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                }
            }
        }
        // Next opens the merge screen only when enough songs are picked; otherwise the list stays
        // and shows a toast.
        list.findViewById(R.id.la_next).performClick();
        Device.run();
        return list;
    }

    /** On the merge screen: types the name, sets the fade switch and taps Merge (nothing run yet). */
    private static MergeActivity tapMerge(String name, boolean fade) {
        MergeActivity merge = Device.activity(MergeActivity.class);
        ((TextView) merge.findViewById(R.id.merge_name)).setText(name);
        ((Switch) merge.findViewById(R.id.merge_fade)).setChecked(fade);
        // The tap only asks for servicestart to be started; callers then either let Device run it
        // (runJob) or take the request off the queue (startedJob).
        merge.findViewById(R.id.merge_button).performClick();
        return merge;
    }

    /** Runs the job servicestart was asked for to its end; checks the progress screen and the Merged tab. */
    private static File runJob(String worker, String name) {
        // First waits up to 5 s for servicestart to be running, then up to 60 s for it to stop;
        // waiting for the start first keeps the second wait from passing before the job has begun.
        assertTrue(Device.runUntil(() -> Device.isRunning(servicestart.class), 5000));
        assertTrue(Device.runUntil(() -> !Device.isRunning(servicestart.class), 60000));
        Device.settle(5000);
        // The result is always an MP3 in the Merged folder of shared storage, whatever the
        // extensions of the inputs.
        File out = new File(Media.storage(), "AudioEditorCutter/Merged/" + name + ".mp3");
        assertTrue(out + " missing", out.isFile());
        List<String> events = Device.events();
        // Device.events is a log of lifecycle lines; the creation line of the worker shows which
        // merge service servicestart handed the job to.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("service created com.dorsalia.ffmpeg." + worker)));
        // The progress screen ran and ended at 100 % with the done button.
        progressShowActivity progress = Device.activity(progressShowActivity.class);
        android.widget.ProgressBar bar = (android.widget.ProgressBar) progress.findViewById(R.id.progress_show_bar);
        // Waits up to 3 s for the done button; flag_complete goes into the failure message so that
        // a job that never finished can be told apart from a screen that never refreshed.
        assertTrue("progress screen done, flag_complete=" + servicestart.flag_complete,
                Device.runUntil(() -> progress.findViewById(R.id.progress_show_done).getVisibility() == View.VISIBLE, 3000));
        assertEquals(100, bar.getProgress());
        progress.findViewById(R.id.progress_show_done).performClick();
        Device.run();
        // Back to the main screen; the Merged tab lists the result once it is built again.
        while (!(Device.top() instanceof MainActivity)) Device.back();
        MainActivity main = Device.activity(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        // Each page change is followed by Device.run, so the pager's fragment work is done before
        // the fragments are searched.
        pager.setCurrentItem(5, false);
        Device.run();
        pager.setCurrentItem(1, false);
        Device.run();
        Merged tab = null;
        // The tab is found among the manager's fragments by its type, not by its page, and exactly
        // one row is expected: the new file.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Merged) tab = (Merged) f;
        assertEquals(1, tab.merge_data.size());
        assertEquals(out.getAbsolutePath(), tab.merge_data.get(0).getSongPath());
        return out;
    }

    /** Puts the two songs (name, seconds, extension each) on the device, picks them in that order, merges them
     *  under name (with or without fade) and runs the job, which must be worker's; what ffprobe says of the file. */
    private static Probe merge(String worker, String name, boolean fade, Object... twoSongs) {
        songs(twoSongs);
        // Each song takes three slots, so indexes 0 and 3 are the two names, and the songs are
        // picked in argument order.
        pick((String) twoSongs[0], (String) twoSongs[3]);
        tapMerge(name, fade);
        return Probe.of(runJob(worker, name));
    }

    /** The merge of a 2 s and a 3 s song without fade: an MP3 of 5 s titled name. */
    private static void assertFiveSecondMp3(Probe p, String name) {
        assertEquals("mp3", p.audio.get(0).codec);
        // Durations are compared in seconds with 0.2 s of slack: 2 s + 3 s = 5 s.
        assertEquals(5.0, p.durationMs / 1000.0, 0.2);
        assertEquals(name, p.tag("title"));
    }

    @Test
    public void sameFormatSongsMergeByStreamCopy() throws Exception {
        // Two mp3 inputs without fade take the stream-copy path to mergeAudiosamecodec.
        Probe p = merge("mergeAudiosamecodec", "Joined", false, "Two's", 2.0, "mp3", "Three", 3.0, "mp3");
        assertFiveSecondMp3(p, "Joined");
        assertTrue("the worker stopped itself", Device.events().contains("service destroyed (stopSelf) " + mergeAudiosamecodec.class.getName()));
        // This worker writes the album tag AudioMerge; the last check shows that the re-encoding
        // worker was never created.
        assertEquals("AudioMerge", p.tag("album"));
        assertFalse(Device.events().stream().anyMatch(e -> e.contains("MergeAudioWithDiffrentCodec")));
    }

    @Test
    public void mixedFormatsAreReencodedToMp3() throws Exception {
        // An m4a among the inputs sends the job to MergeAudioWithDiffrentCodec even without fade,
        // and the output is still an MP3.
        Probe p = merge("MergeAudioWithDiffrentCodec", "Mixed formats", false, "Tone mp3", 2.0, "mp3", "Tone m4a", 3.0, "m4a");
        assertFiveSecondMp3(p, "Mixed formats");
    }

    @Test
    public void fadeCrossFadesAndIsShorterByTheFade() throws Exception {
        // Both inputs are mp3, so only the fade sends the job to the re-encoding worker.
        Probe p = merge("MergeAudioWithDiffrentCodec", "Faded", true, "Two", 2.0, "mp3", "Three", 3.0, "mp3");
        // The fade is half the shortest song (1 s): 2 s + 3 s - 1 s.
        assertEquals(4.0, p.durationMs / 1000.0, 0.2);
    }

    /** The merge screen's choice, read off the start it asks for (the jobs themselves are not run). */
    @Test
    public void mergeScreenChoosesStreamCopyOnlyForOneExtensionWithoutFade() throws Exception {
        Map<String, String> paths = songs("A", 1.0, "mp3", "B", 1.0, "mp3", "C", 1.0, "m4a");
        List<String> ab = Arrays.asList(paths.get("A"), paths.get("B"));

        // Picking B before A checks that the merge screen numbers the songs and keeps the order
        // they were tapped in, not the list order.
        pick("B", "A");
        ListView shown = (ListView) Device.activity(MergeActivity.class).findViewById(R.id.merge_list);
        assertEquals("1. B.mp3", shown.getAdapter().getItem(0));
        assertEquals("2. A.mp3", shown.getAdapter().getItem(1));
        Intent merge = startedJob(tapMerge("Copy", false));
        assertEquals("merge", merge.getStringExtra("flag"));
        assertEquals("mp3", merge.getStringExtra("mext"));
        assertEquals("Copy", merge.getStringExtra("song_name"));
        // For stream copy, the filepath extra names a text file in the ffmpeg concat list format,
        // with one file line per song in picked order; audiolist carries the same paths.
        assertEquals(MergeActivity.set_dir_audio(), merge.getStringExtra("filepath"));
        assertEquals("file '" + paths.get("B") + "'\nfile '" + paths.get("A") + "'\n",
                new String(Files.readAllBytes(new File(MergeActivity.set_dir_audio()).toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(paths.get("B"), paths.get("A")), merge.getStringArrayListExtra("audiolist"));

        // The list is still open behind the finished merge screen, so pick un-picks B and A first
        // and then picks A and B.
        pick("A", "B");
        Intent faded = startedJob(tapMerge("Fade", true));
        assertEquals("dmerge", faded.getStringExtra("flag"));
        assertEquals("true", faded.getStringExtra("transition"));
        // On the re-encoding path the typed name travels as outputpath, not song_name, and
        // transition carries the fade switch as a string.
        assertEquals("Fade", faded.getStringExtra("outputpath"));
        assertEquals(ab, faded.getStringArrayListExtra("audiolist"));

        // The extensions differ here (mp3 and m4a), so even without fade the flag is dmerge, with
        // transition false.
        pick("A", "C");
        Intent mixed = startedJob(tapMerge("Mixed", false));
        assertEquals("dmerge", mixed.getStringExtra("flag"));
        assertEquals("false", mixed.getStringExtra("transition"));
        assertEquals(Arrays.asList(paths.get("A"), paths.get("C")), mixed.getStringArrayListExtra("audiolist"));
    }

    /** The service start the tap asked for; it is taken off the queue so nothing runs. */
    private static Intent startedJob(Activity screen) {
        // getNextStartedService removes the request from the shadow's queue, so servicestart is
        // never created; the component check shows that the tap targeted it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(servicestart.class.getName(), started.getComponent().getClassName());
        // The merge screen finishes itself as soon as it has asked for the job.
        assertTrue(screen.isFinishing());
        Device.run();
        return started;
    }

    @Test
    public void fewerThanTwoSongsOrAnEmptyNameAreRefused() {
        songs("A", 1.0, "mp3", "B", 1.0, "mp3");
        // A single picked song is refused at Next: the toast appears and no merge screen opens.
        ListActivity list = pick("A");
        assertEquals(list.getString(R.string.la_toast_merge), ShadowToast.getTextOfLatestToast());
        assertNull(Device.activity(MergeActivity.class));

        // A is still picked after the refusal, so pick clicks A, A, B and ends with A then B
        // picked.
        pick("A", "B");
        // A name made only of spaces counts as empty; the screen stays open and no service start
        // is queued.
        MergeActivity merge = tapMerge("  ", false);
        Device.run();
        assertEquals(merge.getString(R.string.la_toast_name), ShadowToast.getTextOfLatestToast());
        assertFalse(merge.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }
}
