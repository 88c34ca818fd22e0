/*
 * Carries an audio path through the background step unchanged and then, on completion, asks a
 * shared AudioGalleryCache to fill the given ImageView. The cache is static and is also stored in
 * AudioGalleryRetainCache, so it is created only when none has been retained yet. The context and
 * song_check given to that first creation stay with the cache.
 */
package com.dorsalia.outputaudiousingcheche.medialibraryvideo.mediachooser;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/// Loading of the images is made asynchronously
public class AudioLoadAsync extends AudioMediaAsync<String, String, String> {
    private int mWidth;
    private boolean mIsScrolling;
    private ImageView mImageView;
    private static AudioGalleryCache mCache;
    public Context context;
    String song_check;

    public AudioLoadAsync(Context context, ImageView imageView, boolean isScrolling, int width,String song_check) {
        mImageView = imageView;
        this.context = context;
        mWidth = width;
        mIsScrolling = isScrolling;
        this.song_check = song_check;
        // Check if the cache was set for the current environment
        AudioGalleryRetainCache c = AudioGalleryRetainCache.getOrCreateRetainableCache();
        // mCache is static, so every instance uses whichever cache was retained or created last.
        mCache = c.mRetainedCache;
        if (mCache == null) {
            // The width is passed as both the maximum width and the maximum height.
            mCache = new AudioGalleryCache(1024 * 1024 * 10, mWidth, mWidth,context,song_check);
            c.mRetainedCache = mCache;
        }
    }


    @Nullable
    @Override
    protected String doInBackground(String... v) {
        String path=null;
        try {
             // With no argument the index error is swallowed and null is passed on to loadBitmap.
             path = v[0].toString();
        } catch (Exception e) {
        }
        return path;
    }

    @Override
    protected void onPostExecute(String result) {
        mCache.loadBitmap(context,result, mImageView, mIsScrolling,song_check);
    }

}
