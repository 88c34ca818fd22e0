/*
 * Keeps an in-memory LRU cache of cover-art thumbnails keyed by audio URI strings and fills
 * list-row ImageViews from it. On a cache hit the cached art is shown, but it is immediately
 * replaced by a ringtone, alarm or notification icon when song_check is "R", "A" or "N". On a miss
 * the row gets a placeholder icon and, unless the list is scrolling or a task for that key is
 * already pending, a BitmapLoaderTask reads the embedded picture. The task scales the picture to
 * 100x100, caches it and asks the list adapter to refresh so the row is bound again and hits the
 * cache. mCurrentTasks records keys in flight between the task's onPreExecute and onPostExecute,
 * both of which AsyncTask runs on the UI thread.
 */
package com.dorsalia.outputaudiousingcheche.medialibraryvideo.mediachooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.dorsalia.audioeditor.AudioListAdapter;
import com.dorsalia.audioeditor.ListActivity;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class AudioGalleryCache {

    /**
     * Keys are the same strings passed to loadBitmap and later parsed as URIs by the loader task.
     */
    private LruCache<String, Bitmap> mBitmapCache;
    /**
     * Keys with a load task started but not yet finished, used to avoid starting a second task for
     * the same key.
     */
    @NonNull private ArrayList<String> mCurrentTasks;
    private int mMaxWidth;
    /**
     * rawArt, bfo and mmr are shared by every loader task of this cache rather than created per
     * task.
     */
    byte[] rawArt;
    Bitmap art;
    @NonNull BitmapFactory.Options bfo = new BitmapFactory.Options();
    @NonNull MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    /**
     * Context used by the loader task to open each audio URI.
     */
    Context mainActivity;
    String song_check;

    public AudioGalleryCache(int cSize, int maxWidth, int maxHeight,Context mainActivity,String song_check ) {
        mMaxWidth = maxWidth;
        this.mainActivity = mainActivity;
        this.song_check = song_check;
        // Create the Cache object and override sizeOf()
        mBitmapCache = new LruCache<String, Bitmap>(cSize*8) {
            @Override
            protected int sizeOf(@NonNull String key, @NonNull Bitmap bitmap) {
                return bitmap.getHeight() * bitmap.getWidth() *2;
            }
        };

        mCurrentTasks = new ArrayList<>();
    }

    /**
     * Only the first bitmap stored for a key is kept; a later one for the same key is dropped.
     */
    private void addBitmapToCache(@NonNull String key, @NonNull Bitmap bitmap) {
        if (getBitmapFromCache(key) == null) {
            mBitmapCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromCache(@NonNull String resId) {
        return mBitmapCache.get(resId);
    }

    // Load image for the specific view
    public void loadBitmap(@NonNull Context main, @NonNull String imageKey, @NonNull ImageView imageView, boolean scrolling,String song_check) {
        // main must be a ListActivity, because a miss casts it to reach its adapter. The
        // song_check parameter shadows the field, so the per-call value decides the icon.
        final Bitmap bitmap = getBitmapFromCache(imageKey);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if ("R".equals(song_check)) {
                imageView.setImageResource(R.drawable.list_ringtone);
            }else if ("A".equals(song_check)) {
                imageView.setImageResource(R.drawable.list_alarm);
            }else if ("N".equals(song_check)) {
                imageView.setImageResource(R.drawable.list_notification);
            }
        } else {
            if ("R".equals(song_check)) {
                imageView.setImageResource(R.drawable.list_ringtone);
            }else if ("A".equals(song_check)) {
                imageView.setImageResource(R.drawable.list_alarm);
            }else if ("N".equals(song_check)) {
                imageView.setImageResource(R.drawable.list_notification);
            }else
            imageView.setImageResource(R.drawable.list_song);


            // While scrolling no task starts, so the row keeps its placeholder until a later call
            // with scrolling false.
            if (!scrolling && !(mCurrentTasks.contains(imageKey))) {
                new BitmapLoaderTask(imageKey, ((ListActivity)main).audioAdapter).execute();
            }
        }
    }

    public void clear() {
        mBitmapCache.evictAll();
    }

    // Bitmap Loader Task
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {

        private String mImageKey;
        private AudioListAdapter mAdapter;

        public BitmapLoaderTask(String imageKey , AudioListAdapter Adapter) {
            mAdapter = Adapter;
            mImageKey = imageKey;
        }

        @Override
        protected void onPreExecute() {
            mCurrentTasks.add(mImageKey);
        }

        @Nullable
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bgBm = null;
            try {
                // A source that cannot be opened throws here and is handled by the outer catch,
                // which returns null.
                mmr.setDataSource(mainActivity, Uri.parse(mImageKey));
                // getEmbeddedPicture gives null when the file has no recognised art. rawArt.length
                // then throws, the inner catch swallows it, and bgBm stays null.
                rawArt = mmr.getEmbeddedPicture();
                System.gc();
                // if rawArt is null then no cover art is embedded in the file or is not
                // recognized as such.
                try {

                    bgBm = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo), 100, 100);
                } catch (Exception ee) {
                }
                // Null results are not cached, so a later non-scrolling load of the same key tries
                // again.
                if (bgBm == null) {
                    bgBm = null;
                }
                else
                addBitmapToCache(mImageKey, bgBm);

            } catch (Exception e) {
                if (e != null)
                    e.printStackTrace();

                bgBm = null;
            }

            return bgBm;
        }

        @Override
        protected void onPostExecute(@Nullable Bitmap bitmap) {
            // The key is removed whether or not a bitmap was found, which allows a later retry.
            mCurrentTasks.remove(mImageKey);

            // Notify the adapter so the list shows the newly loaded image
            if (bitmap != null && mAdapter != null) {
                // Refreshing the adapter makes the rows call loadBitmap again, and this time the
                // cache returns the new bitmap.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Two-pass decode: the first pass reads only the image size, and the second decodes at a
     * power-of-two sample size. Halving continues while both halves stay at least 100. For 800x600
     * the steps are 400x300 (scale 2) and 200x150 (scale 4); 150/2 = 75 then stops it, so the
     * result is about 200x150.
     */
    private Bitmap decodeUri(@NonNull Uri selectedImage) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(mainActivity.getContentResolver().openInputStream(selectedImage), null, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE = 100;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // A fresh stream is opened because the bounds pass has already read the first one.
        Bitmap bitmap= BitmapFactory.decodeStream(mainActivity.getContentResolver().openInputStream(selectedImage), null, o2);
        return bitmap;
    }


}
