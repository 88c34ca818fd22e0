// Stands in for: the device's media scanner (MediaScannerConnection / ACTION_MEDIA_SCANNER_SCAN_FILE)
// and for the media framework's knowledge of real files. Robolectric has no scanner, and its
// MediaMetadataRetriever, MediaPlayer and MediaExtractor know nothing of real files: here a file is
// probed with ffprobe (Probe), its row is written to the MediaStore stand-in (MediaStoreProvider),
// and it is made known to Robolectric's ShadowMediaMetadataRetriever, ShadowMediaPlayer and
// ShadowMediaExtractor. Files that were never scanned are probed the first time one of those
// classes opens them (as a device reads any real file).
package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MediaScanner {

    private static final Map<String, Probe> probes = new HashMap<>();
    private static final Map<String, byte[]> pictures = new HashMap<>();
    private static final Map<String, byte[]> frames = new HashMap<>();
    private static final Set<String> extractorKeys = new HashSet<>();
    private static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

    private MediaScanner() {
    }

    /** Forgets everything (Device.boot calls it: Robolectric resets its shadows between tests). */
    public static synchronized void reset() {
        probes.clear();
        pictures.clear();
        frames.clear();
        extractorKeys.clear();
        scanned.clear();
    }

    /** Every path handed to the scanner since boot, in order. */
    public static List<String> scannedPaths() {
        synchronized (scanned) {
            return new ArrayList<>(scanned);
        }
    }

    // ---------------------------------------------------------------- scanning

    /**
     * Scans one file as the device's media scanner does: writes or updates its audio, video or
     * image row (keyed by _data), or removes the row when the file is gone. Returns the row's
     * content uri, or null when the file is not media.
     */
    public static Uri scan(String path) {
        if (path == null) return null;
        scanned.add(path);
        File file = new File(path);
        ContentResolver resolver = context().getContentResolver();
        if (!file.isFile()) {
            for (Uri table : tables()) {
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }
            return null;
        }
        Probe p = probe(path);
        if (p == null) return null;
        Uri table = p.isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : p.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : p.isAudio() ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
        if (table == null) return null;
        // A file that changed kind (e.g. rewritten) leaves its old table.
        for (Uri other : tables()) {
            if (!other.equals(table)) resolver.delete(other, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
        ContentValues v = rowValues(p, file);
        if (table.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            v.put(MediaStore.Audio.Media.ALBUM_ID, albumId(resolver, p, v.getAsString(MediaStore.Audio.Media.ALBUM), v.getAsString(MediaStore.Audio.Media.ARTIST)));
        }
        Uri uri = resolver.insert(table, v); // the provider updates the row that has this _data
        registerPlayer(path, p);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(p.durationMs));
        for (Map.Entry<Integer, String> e : metadata(p).entrySet()) {
            ShadowMediaMetadataRetriever.addMetadata(path, e.getKey(), e.getValue());
        }
        if (uri != null) registerPlayer(uri.toString(), p);
        return uri;
    }

    private static Uri[] tables() {
        return new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
    }

    private static ContentValues rowValues(Probe p, File file) {
        ContentValues v = new ContentValues();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File parent = file.getParentFile();
        String title = p.tag("title");
        long now = System.currentTimeMillis() / 1000;
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.MIME_TYPE, p.mimeType());
        v.put(MediaStore.MediaColumns.TITLE, title != null ? title : base);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        v.put(MediaStore.MediaColumns.DATE_ADDED, now);
        v.put("bucket_id", parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", parent == null ? "" : parent.getName());
        v.put("relative_path", relativePath(parent));
        // Every row gets the primary external volume name whatever the path, while a device
        // records the volume the file actually lives on.
        v.put("volume_name", "external_primary");
        if (p.isImage()) {
            if (!p.video.isEmpty()) {
                v.put("width", p.video.get(0).width);
                v.put("height", p.video.get(0).height);
            }
            v.put("media_type", 1);
            return v;
        }
        v.put("duration", p.durationMs);
        String artist = p.tag("artist");
        String album = p.tag("album");
        v.put("artist", artist != null ? artist : MediaStore.UNKNOWN_STRING);
        v.put("album", album != null ? album : parent == null ? MediaStore.UNKNOWN_STRING : parent.getName());
        v.put("bitrate", p.bitRate);
        if (p.isVideo()) {
            Probe.Stream s = p.video.get(0);
            v.put("width", s.width);
            v.put("height", s.height);
            v.put("resolution", s.width + "x" + s.height);
            v.put("orientation", p.rotation);
            v.put("media_type", 3);
            return v;
        }
        v.put("media_type", 2);
        putIfSet(v, "album_artist", p.tag("album_artist"));
        putIfSet(v, "composer", p.tag("composer"));
        putIfSet(v, "genre", p.tag("genre"));
        String year = p.tag("date") != null ? p.tag("date") : p.tag("year");
        if (year != null && year.length() >= 4 && year.substring(0, 4).matches("\\d{4}")) v.put("year", Integer.parseInt(year.substring(0, 4)));
        String track = p.tag("track");
        if (track != null && track.split("/")[0].trim().matches("\\d+")) v.put("track", Integer.parseInt(track.split("/")[0].trim()));
        // The scanner of a device sorts sounds by the standard folders they sit in.
        String dir = parent == null ? "" : parent.getAbsolutePath() + "/";
        boolean ringtone = dir.contains("/" + Environment.DIRECTORY_RINGTONES + "/");
        boolean alarm = dir.contains("/" + Environment.DIRECTORY_ALARMS + "/");
        boolean notification = dir.contains("/" + Environment.DIRECTORY_NOTIFICATIONS + "/");
        boolean podcast = dir.contains("/" + Environment.DIRECTORY_PODCASTS + "/");
        v.put("is_ringtone", ringtone ? 1 : 0);
        v.put("is_alarm", alarm ? 1 : 0);
        v.put("is_notification", notification ? 1 : 0);
        v.put("is_podcast", podcast ? 1 : 0);
        v.put("is_music", ringtone || alarm || notification || podcast ? 0 : 1);
        return v;
    }

    private static void putIfSet(ContentValues v, String key, String value) {
        if (value != null) v.put(key, value);
    }

    private static String relativePath(File dir) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (dir == null) return "";
        String d = dir.getAbsolutePath();
        if (d.equals(root)) return "";
        return d.startsWith(root + "/") ? d.substring(root.length() + 1) + "/" : d + "/";
    }

    /** Finds or makes the album row (by album name) and stores the cover art file for it. */
    private static long albumId(ContentResolver resolver, Probe p, String album, String artist) {
        Uri albums = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        long id = -1;
        try (Cursor c = resolver.query(albums, new String[]{"_id"}, "album=?", new String[]{album}, null)) {
            if (c != null && c.moveToFirst()) id = c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("album", album);
        v.put("album_key", album.toLowerCase(Locale.ROOT));
        v.put("artist", artist);
        if (id < 0) {
            id = ContentUris.parseId(resolver.insert(albums, v));
        }
        byte[] art = picture(p);
        if (art != null) {
            // The cover goes into the app's own cache directory as albumart/<album id>.img,
            // whereas a device keeps album art in the media provider's own storage.
            File dir = new File(context().getCacheDir(), "albumart");
            dir.mkdirs();
            File f = new File(dir, id + ".img");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(art);
            } catch (Exception e) {
                f = null;
            }
            if (f != null) v.put("album_art", f.getAbsolutePath());
        }
        resolver.update(ContentUris.withAppendedId(albums, id), v, null, null);
        return id;
    }

    // ---------------------------------------------------------------- what the framework reads

    /** The probe of a real file (cached while the file is unchanged), or null. */
    public static Probe probe(String path) {
        File f = new File(path);
        if (!f.isFile()) return null;
        long stamp = f.lastModified() ^ (f.length() << 20);
        synchronized (MediaScanner.class) {
            Probe p = probes.get(f.getAbsolutePath());
            if (p != null && p.stamp == stamp) return p;
        }
        Probe p = Probe.of(f);
        synchronized (MediaScanner.class) {
            if (p == null) {
                probes.remove(f.getAbsolutePath());
            } else {
                probes.put(f.getAbsolutePath(), p);
                pictures.remove(p.path);
                frames.remove(p.path);
            }
        }
        return p;
    }

    /** The embedded picture (cover art) of a probed file, or null. */
    public static byte[] picture(Probe p) {
        synchronized (MediaScanner.class) {
            if (pictures.containsKey(p.path)) return pictures.get(p.path);
        }
        byte[] b = p.embeddedPicture();
        synchronized (MediaScanner.class) {
            pictures.put(p.path, b);
        }
        return b;
    }

    /** The first video frame (PNG) of a probed file, or null. */
    public static byte[] frame(Probe p) {
        synchronized (MediaScanner.class) {
            if (frames.containsKey(p.path)) return frames.get(p.path);
        }
        byte[] b = p.firstFrame();
        synchronized (MediaScanner.class) {
            frames.put(p.path, b);
        }
        return b;
    }

    /** MediaMetadataRetriever keys and values a device gives for the file. */
    public static Map<Integer, String> metadata(Probe p) {
        Map<Integer, String> m = new HashMap<>();
        m.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(p.durationMs));
        m.put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, p.mimeType());
        m.put(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, String.valueOf(p.audio.size() + p.video.size()));
        if (p.bitRate > 0) m.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(p.bitRate));
        if (!p.audio.isEmpty()) {
            m.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            if (p.audio.get(0).sampleRate > 0) m.put(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, String.valueOf(p.audio.get(0).sampleRate));
        }
        if (p.isVideo()) {
            Probe.Stream s = p.video.get(0);
            m.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(s.width));
            m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(s.height));
            m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(p.rotation));
        }
        put(m, MediaMetadataRetriever.METADATA_KEY_TITLE, p.tag("title"));
        put(m, MediaMetadataRetriever.METADATA_KEY_ARTIST, p.tag("artist"));
        put(m, MediaMetadataRetriever.METADATA_KEY_ALBUM, p.tag("album"));
        put(m, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, p.tag("album_artist"));
        put(m, MediaMetadataRetriever.METADATA_KEY_GENRE, p.tag("genre"));
        put(m, MediaMetadataRetriever.METADATA_KEY_COMPOSER, p.tag("composer"));
        put(m, MediaMetadataRetriever.METADATA_KEY_AUTHOR, p.tag("author"));
        put(m, MediaMetadataRetriever.METADATA_KEY_WRITER, p.tag("lyricist"));
        put(m, MediaMetadataRetriever.METADATA_KEY_DATE, p.tag("date"));
        String year = p.tag("date") != null ? p.tag("date") : p.tag("year");
        if (year != null && year.length() >= 4) put(m, MediaMetadataRetriever.METADATA_KEY_YEAR, year.substring(0, 4));
        put(m, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, p.tag("track"));
        put(m, MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER, p.tag("disc"));
        return m;
    }

    private static void put(Map<Integer, String> m, int key, String value) {
        if (value != null) m.put(key, value);
    }

    /** MediaFormats of the file's tracks, in file order, as MediaExtractor gives them. */
    public static List<MediaFormat> trackFormats(Probe p) {
        List<MediaFormat> list = new ArrayList<>();
        // All video tracks are listed before all audio tracks whatever their order in the
        // container, while MediaExtractor numbers tracks in the order the file holds them.
        for (Probe.Stream s : p.video) {
            MediaFormat f = MediaFormat.createVideoFormat(Probe.codecMime(s), s.width, s.height);
            f.setLong(MediaFormat.KEY_DURATION, p.durationMs * 1000);
            list.add(f);
        }
        for (Probe.Stream s : p.audio) {
            MediaFormat f = MediaFormat.createAudioFormat(Probe.codecMime(s), Math.max(s.sampleRate, 1), Math.max(s.channels, 1));
            f.setLong(MediaFormat.KEY_DURATION, (s.durationMs > 0 ? s.durationMs : p.durationMs) * 1000);
            if (s.bitRate > 0) f.setInteger(MediaFormat.KEY_BIT_RATE, (int) s.bitRate);
            list.add(f);
        }
        return list;
    }

    private static void registerPlayer(String key, Probe p) {
        if (p.audio.isEmpty() && !p.isVideo()) return;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key), new ShadowMediaPlayer.MediaInfo((int) p.durationMs, 0));
    }

    /** For ShadowMediaPlayer.setMediaInfoProvider: any real media file plays for its duration. */
    public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource ds) {
        Probe p = forKey(keyOf(ds));
        if (p == null || (p.audio.isEmpty() && !p.isVideo())) return null;
        return new ShadowMediaPlayer.MediaInfo((int) p.durationMs, 0);
    }

    /**
     * Registers the file's tracks with ShadowMediaExtractor under a key that names this version
     * of the file, and returns that key (ShadowExtractor opens it instead of the plain path).
     */
    static String extractorKey(Probe p) {
        String key = p.path + "#" + p.stamp;
        synchronized (MediaScanner.class) {
            if (extractorKeys.add(key)) {
                for (MediaFormat f : trackFormats(p)) {
                    // Each track is registered with an empty sample buffer, so an extractor opened
                    // on this key gives track formats but no sample data, unlike MediaExtractor on
                    // a device, which reads the encoded samples from the file.
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(key), f, new byte[0]);
                }
            }
        }
        return key;
    }

    /** The probe for a data source string (a path, a file:// uri or a content://media uri). */
    public static Probe forKey(String key) {
        String path = resolve(key);
        return path == null ? null : probe(path);
    }

    /** The file path a data source string names, or null. */
    public static String resolve(String key) {
        if (key == null) return null;
        if (key.startsWith("/")) return key;
        if (key.startsWith("file:")) return Uri.parse(key).getPath();
        if (key.startsWith("content://")) {
            try (Cursor c = context().getContentResolver().query(Uri.parse(key), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) return c.getString(0);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** The string a Robolectric DataSource stands for. */
    public static String keyOf(DataSource ds) {
        if (ds == null) return null;
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
