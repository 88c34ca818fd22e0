// Stands in for: the device's contacts provider (authority "com.android.contacts"), reduced to
// what the app uses: contacts with _id, display_name and custom_ringtone (the app sets a contact's
// ringtone). Uris: content://com.android.contacts/contacts[/id] and
// content://com.android.contacts/contacts/lookup/<key>[/id]. Rows live in an in-memory SQLite
// database; Device.boot registers this provider. Tests add people with add(name).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ContactsProvider extends ContentProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, "
                + "display_name_alt TEXT, display_name_source INTEGER DEFAULT 40, sort_key TEXT, "
                + "custom_ringtone TEXT, lookup TEXT, has_phone_number INTEGER DEFAULT 0, photo_id INTEGER, "
                + "photo_uri TEXT, photo_thumb_uri TEXT, starred INTEGER DEFAULT 0, send_to_voicemail INTEGER DEFAULT 0, "
                + "times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, "
                + "in_visible_group INTEGER DEFAULT 1, in_default_directory INTEGER DEFAULT 1, "
                + "contact_last_updated_timestamp INTEGER)");
        return true;
    }

    /** Adds a contact (as the user would on the phone) and returns its content uri. */
    public static Uri add(String displayName) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
    }

    /** The custom_ringtone of a contact, or null. */
    public static String ringtoneOf(Uri contact) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(contact,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** [selection on the row] for a contacts uri; throws for other uris. */
    private static String[] target(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.isEmpty() || !s.get(0).equals("contacts")) throw new IllegalArgumentException("Unknown URL " + uri);
        if (s.size() == 1) return new String[]{null, null};
        if (s.get(1).equals("lookup")) {
            // When the uri has an id, only the id is used and the key is not checked; the real
            // provider falls back to the lookup key when the id does not match.
            if (s.size() >= 4) return new String[]{"_id=?", s.get(3)};
            if (s.size() == 3) return new String[]{"lookup=?", s.get(2)};
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return new String[]{"_id=?", String.valueOf(Long.parseLong(s.get(1)))};
    }

    private static String where(String[] t, String selection) {
        if (t[0] == null) return selection;
        return selection == null || selection.trim().isEmpty() ? t[0] : t[0] + " AND (" + selection + ")";
    }

    private static String[] args(String[] t, String[] selectionArgs) {
        if (t[0] == null) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] a = new String[n + 1];
        a[0] = t[1];
        for (int i = 0; i < n; i++) a[i + 1] = selectionArgs[i];
        return a;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        Cursor c = db.query("contacts", projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return target(uri)[0] == null ? ContactsContract.Contacts.CONTENT_TYPE : ContactsContract.Contacts.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        target(uri);
        ContentValues v = new ContentValues(values);
        v.put("contact_last_updated_timestamp", System.currentTimeMillis());
        // Rows go straight into the contacts table; the real provider takes no inserts on the
        // Contacts uri and makes contacts only from raw contacts.
        long id = db.insert("contacts", null, v);
        if (id < 0) return null;
        if (!v.containsKey("lookup")) {
            ContentValues l = new ContentValues();
            l.put("lookup", "lookup" + id);
            db.update("contacts", l, "_id=?", new String[]{String.valueOf(id)});
        }
        Uri row = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        // Any column can be changed here; through Contacts, the real provider lets only a few,
        // such as custom_ringtone and starred, be updated.
        int n = db.update("contacts", values, where(t, selection), args(t, selectionArgs));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        int n = db.delete("contacts", where(t, selection), args(t, selectionArgs));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }
}
