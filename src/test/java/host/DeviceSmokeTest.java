package host;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Proves the device stand-in itself: providers, scanner, media framework, services, network. */
public class DeviceSmokeTest extends HostTest {

    /** A trivial service: remembers what it was started with and stops itself on "stop". */
    public static class EchoService extends Service {
        static String lastWord;
        static int created;
        static int destroyed;

        @Override
        public void onCreate() {
            super.onCreate();
            created++;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            lastWord = intent.getStringExtra("word");
            if ("stop".equals(lastWord)) stopSelf();
            return START_NOT_STICKY;
        }

        @Override
        public void onDestroy() {
            destroyed++;
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void providerRowRoundTripsByData() {
        ContentResolver resolver = context().getContentResolver();
        String path = new File(Media.storage(), "Music/not-scanned.mp3").getAbsolutePath();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.TITLE, "Round trip");
        v.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        assertNotNull(row);

        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(1));
            assertEquals("Round trip", c.getString(2));
            assertEquals(1, c.getInt(3));
            assertEquals(row.getLastPathSegment(), String.valueOf(c.getLong(0)));
        }

        ContentValues u = new ContentValues();
        u.put(MediaStore.Audio.Media.IS_ALARM, 1);
        assertEquals(1, resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, u, MediaStore.Audio.Media.DATA + "=?", new String[]{path}));
        try (Cursor c = resolver.query(row, new String[]{MediaStore.Audio.Media.IS_ALARM}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }

        assertEquals(1, resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path}));
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void scannedToneHasItsDurationAndPlays() throws Exception {
        File made = Media.tone(new File(context().getCacheDir(), "made/tone"), 2.0, 440, "mp3", "Test Tone", "Host", "Smoke", null);
        File song = Media.put(made, "Music");
        String path = song.getAbsolutePath();

        try (Cursor c = context().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Test Tone", c.getString(0));
            assertEquals("Host", c.getString(1));
            assertEquals(2000, c.getLong(2), 100);
            assertEquals(song.length(), c.getLong(3));
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        assertEquals(2000, Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), 100);
        assertEquals("Test Tone", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        retriever.release();

        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.start();
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getDuration(), 100);
        player.release();

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        assertEquals(1, extractor.getTrackCount());
        assertEquals("audio/mpeg", extractor.getTrackFormat(0).getString(android.media.MediaFormat.KEY_MIME));
        extractor.release();
    }

    @Test
    public void scanFileCallsBackWithTheRowUri() {
        File song = Media.tone(new File(Media.storage(), "AudioEditorCutter/Trimmed/cut"), 1.0, 880, "m4a");
        AtomicReference<Uri> got = new AtomicReference<>();
        MediaScannerConnection.scanFile(context(), new String[]{song.getAbsolutePath()}, null,
                (p, uri) -> got.set(uri));
        assertNotNull(got.get());
        try (Cursor c = context().getContentResolver().query(got.get(), new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(song.getAbsolutePath(), c.getString(0));
            assertEquals(1000, c.getLong(1), 100);
        }
    }

    @Test
    public void recordedStartServiceRunsTheService() {
        EchoService.lastWord = null;
        EchoService.created = 0;
        EchoService.destroyed = 0;
        context().startService(new Intent(context(), EchoService.class).putExtra("word", "hello"));
        assertNull(EchoService.lastWord); // recorded only, until the system runs
        Device.run();
        assertEquals("hello", EchoService.lastWord);
        assertEquals(1, EchoService.created);
        assertTrue(Device.isRunning(EchoService.class));

        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = am.getRunningServices(100);
        assertEquals(1, running.size());
        assertEquals(EchoService.class.getName(), running.get(0).service.getClassName());
        assertEquals(Device.MAIN_PID, running.get(0).pid);

        context().startService(new Intent(context(), EchoService.class).putExtra("word", "stop"));
        Device.run();
        assertEquals("stop", EchoService.lastWord);
        assertEquals(1, EchoService.created);
        assertEquals(1, EchoService.destroyed);
        assertFalse(Device.isRunning(EchoService.class));
        assertTrue(am.getRunningServices(100).isEmpty());
    }

    @Test
    public void networkIsConnectedAndNewReceiversHearIt() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        assertNotNull(info);
        assertTrue(info.isConnected());
        final int[] heard = {0};
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.run();
        assertEquals(1, heard[0]);
    }
}
