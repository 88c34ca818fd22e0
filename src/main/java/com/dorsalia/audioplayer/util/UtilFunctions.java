/*
 * Helper routines for the player: checking whether a service is running, loading the app's output
 * audio files from the media store, fetching album art as a bitmap or URI, formatting durations
 * and testing the platform level. listOfSongs queries one folder at a time from the folder array
 * and appends the results in that array's order, each folder newest first. The album-art helpers
 * swallow all failures and return null, so callers must handle a null result.
 */
package com.dorsalia.audioplayer.util;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorsalia.audioeditor.TrackFile;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UtilFunctions {
    @NonNull
    static String LOG_CLASS = "UtilFunctions";
    /**
     * Each name becomes a path prefix under AudioEditorCutter/, and this order sets the order of
     * the sections in listOfSongs.
     */
    @NonNull
    public static String[] folder = {"Trimmed", "Merged", "Mixed", "Format Conversion"
            , "MetadataChange", "Recordings", "VideoToAudio"};


    public static boolean isServiceRunning(@NonNull String serviceName, @NonNull Context context) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the scan cannot miss one because of
        // a limit.
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            // An exact match on the class name, so callers pass the fully qualified name, as
            // Controls does with getName().
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }

    @NonNull
    public static ArrayList<MediaItem> listOfSongs(Context context) {
        final ArrayList<MediaItem> tempAudioList = new ArrayList<MediaItem>();
        for (String s : folder) {
            // The trailing % makes a LIKE prefix match, so "Trimmed" yields
            // "%AudioEditorCutter/Trimmed%", which also matches any folder whose name starts with
            // Trimmed.
            String song_filename = s + "%";

            // loadInBackground is called directly, so the query runs on and blocks the calling
            // thread; zero-size entries are excluded and rows come newest first.
            final Cursor c = new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TrackFile.COLUMNS,
                    MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?",
                    new String[]{"%AudioEditorCutter/" + song_filename,
                            "0"}, MediaStore.Audio.Media.DATE_ADDED + " DESC").loadInBackground();

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MediaItem songData = new MediaItem();
                    final String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    final String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    final String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    final long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    final String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                    final long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    final long duration_milis = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    // Entries shorter than 100 ms are skipped.
                    if (duration_milis >= 100) {
                        songData.setTitle(title);
                        songData.setAlbum(album);
                        songData.setArtist(artist);
                        songData.setDuration(duration);
                        songData.setPath(path);
                        songData.setAlbumId(albumId);
                        tempAudioList.add(songData);
                    }


                } while (c.moveToNext());
            }
            // Each folder's cursor is closed before the next query.
            if (c != null) {
                c.close();
            }
        }
        return tempAudioList;
    }

    @Nullable
    public static Bitmap getAlbumart(@NonNull Context context, Long album_id, @NonNull String song_path) {
        Bitmap bm = null;
        // Files in the MetadataChange folder get their art from the file's embedded picture
        // instead of the media store. The result is null when the file has none.
        if (song_path.contains("AudioEditorCutter/MetadataChange")) {
            try {
                final MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                // An unreadable file throws here, and the catch leaves the result null.
                metaRetriver.setDataSource(song_path);
                byte[] art = metaRetriver.getEmbeddedPicture();
                metaRetriver.release();
                if (art != null) {
                    bm = BitmapFactory.decodeByteArray(art, 0, art.length);
                }
            } catch (Exception e) {

            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                final Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");

                // When the store has no art for the album, the result stays null.
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
                    pfd.close();
                }
            } catch (Error | Exception ee) {
            }
        }
        return bm;
    }

    @Nullable
    public static Bitmap getDefaultAlbumArt(@NonNull Context context) {
        Bitmap bm = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes the bundled default image; any failure returns null.
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_album_art,
                    options);
        } catch (Error | Exception ee) {
        }
        return bm;
    }

    @Nullable
    public static Uri getAlbumartUri(Context context, Long album_id) {
        Uri uri = null;
        try {
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            // Builds the same URI as getAlbumart without opening it, so the returned URI is not
            // checked to exist.
            uri = ContentUris.withAppendedId(sArtworkUri, album_id);

        } catch (Error | Exception ee) {
        }
        return uri;
    }

    @NonNull
    public static String getDuration(long milliseconds) {
        // Worked example: 3725000 ms gives sec 3725 % 60 = 5, min 62 % 60 = 2 and hour 1, so the
        // result is "1:02:05"; 65000 ms gives "01:05".
        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = milliseconds / (60 * 60 * 1000);
        String secondsString = "";
        String minutesString = "";
        String hourString = "";
        if (sec < 10)
            secondsString = "0" + sec;
        else
            secondsString = "" + sec;

        if (min < 10)
            minutesString = "0" + min;
        else
            minutesString = "" + min;

        // Hours are neither padded nor wrapped, so 25 hours show as "25".
        hourString = "" + hour;

        // The hour field appears only from one hour up.
        if (hour > 0)
            return hourString + ":" + minutesString + ":" + secondsString;
        else
            return minutesString + ":" + secondsString;
    }

    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // True from API level 16 on.
        return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean currentVersionSupportLockScreenControls() {
        int version = Build.VERSION.SDK_INT;
        // True from API level 14 on.
        return version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
