/*
 * Holds two pieces of static state, the probe progress dialog and the cached song list, plus
 * helpers several screens use. getAudioPath builds output paths under the Trimmed folder, and
 * getTimeFormate hands its work to servicestart. setAudioType and setRingToneForContact both first
 * get the file's MediaStore uri from getAudioUri, which inserts a row when the file has none. They
 * then write that uri into MediaStore flags, the system default setting or a contact.
 */
package com.dorsalia.audioeditor;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.dorsalia.ffmpeg.servicestart;

import java.io.File;
import java.util.ArrayList;

/**
 * Process-wide state shared by the screens and services, and small helpers for output paths, time
 * text and tone settings.
 */
public class StaticVariableClass {

    /**
     * Shown while a video's audio codec is probed. VideoAudioCodecBroadcast dismisses it.
     */
    @Nullable
    public static ProgressDialog progressDialog;

    /**
     * The device's songs, as Track.getItems returns them. servicestart reloads it after each job.
     */
    @NonNull
    public static ArrayList<Track> origanal_data_main = new ArrayList<>();

    /**
     * Path of name.ext in the Trimmed folder on external storage. The folder is made when missing.
     */
    @NonNull
    public static String getAudioPath(String name, String ext) {
        // The folder is checked on every call and made if absent. name and ext are joined with a
        // '.' as given, so ("clip", "mp3") gives .../AudioEditorCutter/Trimmed/clip.mp3.
        File audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
        if (!audioDirectory.exists()) {
            audioDirectory.mkdirs();
        }
        return audioDirectory.getAbsolutePath() + "/" + name + "." + ext;
    }

    /**
     * Formats milliseconds as HH:MM:SS.mmm. For example, 3723045 gives "01:02:03.045".
     */
    @NonNull
    public static String getTimeFormate(long msec) {
        return servicestart.getTimeFormate(msec);
    }

    /**
     * Marks the file's MediaStore row as alarm (1), notification (2) or ringtone (3) and makes it
     * the device default of that kind. Errors are logged and swallowed.
     */
    public static void setAudioType(String path, int type, @NonNull Context context) {
        try {
            // The uri is resolved first, inserting a row if needed, so that a row exists for both
            // the flag update and the default setting below.
            Uri uri = getAudioUri(path, context);
            ContentValues values = new ContentValues();
            int ringtoneType;
            // Any type other than 1 or 2, including 0 or a negative value, is treated as ringtone.
            if (type == 1) {
                values.put(MediaStore.Audio.Media.IS_ALARM, 1);
                ringtoneType = RingtoneManager.TYPE_ALARM;
            } else if (type == 2) {
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
            } else {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
            }
            // Rows are matched by DATA equal to path, the same key getAudioUri uses, so the flag
            // lands on the row whose uri becomes the default.
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path});
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the picked contact's custom ringtone to the file's MediaStore uri.
     */
    public static void setRingToneForContact(String path, @NonNull Context context, @NonNull Uri contact) {
        // Nothing is caught here, unlike setAudioType, so resolver errors reach the caller. If the
        // insert in getAudioUri yields null, uri.toString() throws NullPointerException.
        Uri uri = getAudioUri(path, context);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
        context.getContentResolver().update(contact, values, null, null);
    }

    /**
     * The MediaStore audio uri of the file at path. A file without a row gets one.
     */
    private static Uri getAudioUri(String path, @NonNull Context context) {
        // Looks the file up by its exact DATA path. The first matching row's _ID is appended to
        // the external audio uri, so id 42 gives .../audio/media/42.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                }
            } finally {
                // finally closes the cursor on the early return as well.
                c.close();
            }
        }
        File file = new File(path);
        String name = file.getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf(".") + 1).toLowerCase());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        // The extension is dropped only when a '.' comes after the first character, so ".tone"
        // keeps its whole name as the title.
        values.put(MediaStore.Audio.Media.TITLE, name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime != null ? mime : "audio/*");
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
