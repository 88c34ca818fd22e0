// Stands in for: the device's MediaStore provider (authority "media"). Robolectric's own fake
// rewrites _data and cannot delete by _data; this one keeps audio, video and image rows keyed by
// the real _data in an in-memory SQLite database and answers query/insert/update/delete with the
// selection the caller gives. Uris: content://media/<volume>/audio/media[/id], .../video/media[/id],
// .../images/media[/id], .../audio/albums[/id] and .../audio/albumart/<album id> (the cover file).
// The media scanner stand-in (MediaScanner) writes the rows; Device.boot registers this provider.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    /** The columns of the audio, video and image tables (one schema, as MediaStore's files table). */
    static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
            + "_display_name TEXT, _size INTEGER, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, "
            + "artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, album_artist TEXT, composer TEXT, "
            + "genre TEXT, year INTEGER, track INTEGER, duration INTEGER, bookmark INTEGER, bitrate INTEGER, "
            + "date_added INTEGER, date_modified INTEGER, datetaken INTEGER, date_expires INTEGER, mime_type TEXT, "
            + "media_type INTEGER, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, "
            + "is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, "
            + "is_audiobook INTEGER DEFAULT 0, is_recording INTEGER DEFAULT 0, is_drm INTEGER DEFAULT 0, "
            + "is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0, "
            + "bucket_id INTEGER, bucket_display_name TEXT, relative_path TEXT, volume_name TEXT, "
            + "owner_package_name TEXT, width INTEGER, height INTEGER, resolution TEXT, orientation INTEGER, "
            + "description TEXT, category TEXT, language TEXT, tags TEXT, isprivate INTEGER, latitude REAL, "
            + "longitude REAL, mini_thumb_magic INTEGER, cd_track_number TEXT, disc_number TEXT, author TEXT, "
            + "writer TEXT, compilation TEXT, num_tracks INTEGER, capture_framerate REAL, document_id TEXT, "
            + "instance_id TEXT, original_document_id TEXT, duration_ms INTEGER";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory and starts empty for each provider instance, unlike a
        // device's MediaStore, which keeps its rows on disk across restarts.
        db = SQLiteDatabase.create(null);
        for (String t : new String[]{"audio", "video", "images"}) {
            db.execSQL("CREATE TABLE " + t + " (" + MEDIA_COLUMNS + ")");
        }
        // Albums are a plain table filled only by callers: numsongs and the year columns are never
        // computed from the audio rows, whereas MediaStore's albums are a view derived from them.
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_key TEXT, "
                + "artist TEXT, artist_id INTEGER, album_art TEXT, numsongs INTEGER, minyear INTEGER, "
                + "maxyear INTEGER, first_year INTEGER, last_year INTEGER, album_id INTEGER)");
        return true;
    }

    /** Table and row id of a uri: [table, id or null]; throws for a uri this provider does not serve. */
    private static String[] target(Uri uri) {
        List<String> s = uri.getPathSegments();
        // <volume>/<kind>/<what>[/id]
        if (s.size() >= 3) {
            String kind = s.get(1);
            String what = s.get(2);
            String id = s.size() >= 4 ? s.get(3) : null;
            if (kind.equals("audio") && what.equals("media")) return new String[]{"audio", id};
            if (kind.equals("video") && what.equals("media")) return new String[]{"video", id};
            if (kind.equals("images") && what.equals("media")) return new String[]{"images", id};
            if (kind.equals("audio") && what.equals("albums")) return new String[]{"albums", id};
            if (kind.equals("audio") && what.equals("albumart")) return new String[]{"albumart", id};
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    private static String where(String id, String selection) {
        if (id == null) return selection;
        String byId = "_id=" + Long.parseLong(id);
        return selection == null || selection.trim().isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private static String table(String[] t) {
        return t[0].equals("albumart") ? "albums" : t[0];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        if (t[0].equals("albums") && projection != null) {
            // Album rows also answer to album_id like MediaStore's album view.
            projection = projection.clone();
            for (int i = 0; i < projection.length; i++) {
                if ("album_id".equals(projection[i])) projection[i] = "_id AS album_id";
            }
        }
        // No permission is enforced and no row is hidden: rows with is_pending or is_trashed set
        // come back like any other, whereas MediaStore on recent Android enforces storage
        // permissions and leaves such rows out of queries by default.
        Cursor c = db.query(table(t), projection, where(t[1], selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String[] t = target(uri);
        if (t[1] != null && !t[0].startsWith("album")) {
            // A file's row answers the file's own type, as on a device (RingtoneManager checks it).
            try (Cursor c = db.query(t[0], new String[]{"mime_type"}, where(t[1], null), null, null, null, null)) {
                if (c.moveToFirst() && c.getString(0) != null) return c.getString(0);
            }
        }
        String kind = t[0].equals("images") ? "image" : t[0].equals("albums") ? "album" : t[0];
        return (t[1] == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + kind;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        String table = table(t);
        ContentValues v = new ContentValues(values);
        Uri base = t[1] == null ? uri : ContentUris.removeId(uri);
        if (!table.equals("albums")) {
            String data = v.getAsString("_data");
            fill(v, data);
            if (data != null) {
                // A file has one row: an insert for a known _data updates that row.
                try (Cursor c = db.query(table, new String[]{"_id"}, "_data=?", new String[]{data}, null, null, null)) {
                    if (c.moveToFirst()) {
                        long id = c.getLong(0);
                        v.remove("date_added");
                        db.update(table, v, "_id=?", new String[]{String.valueOf(id)});
                        Uri row = ContentUris.withAppendedId(base, id);
                        notifyChange(row);
                        return row;
                    }
                }
            }
        }
        long id = db.insert(table, null, v);
        if (id < 0) return null;
        Uri row = ContentUris.withAppendedId(base, id);
        notifyChange(row);
        return row;
    }

    /** What MediaProvider derives from _data when the caller leaves it out. */
    private static void fill(ContentValues v, String data) {
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey("date_added")) v.put("date_added", now);
        if (!v.containsKey("date_modified")) v.put("date_modified", data == null ? now : new File(data).lastModified() / 1000);
        if (data == null) return;
        File f = new File(data);
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (!v.containsKey("_display_name")) v.put("_display_name", name);
        if (!v.containsKey("title")) v.put("title", dot > 0 ? name.substring(0, dot) : name);
        if (!v.containsKey("_size") && f.isFile()) v.put("_size", f.length());
        File parent = f.getParentFile();
        if (parent != null) {
            if (!v.containsKey("bucket_id")) v.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            if (!v.containsKey("bucket_display_name")) v.put("bucket_display_name", parent.getName());
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        int n = db.delete(table(t), where(t[1], selection), selectionArgs);
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        int n = db.update(table(t), values, where(t[1], selection), selectionArgs);
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] t = target(uri);
        if (t[1] == null) throw new FileNotFoundException("No file for " + uri);
        String column = t[0].equals("albumart") || t[0].equals("albums") ? "album_art" : "_data";
        String path = null;
        try (Cursor c = db.query(table(t), new String[]{column}, "_id=?", new String[]{t[1]}, null, null, null)) {
            if (c.moveToFirst()) path = c.getString(0);
        }
        if (path == null || !new File(path).exists() && mode.startsWith("r") && !mode.contains("w")) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
