/*
 * A single static instance holds the gallery cache field, which callers read and set directly.
 */
package com.dorsalia.outputaudiousingcheche.medialibraryvideo.mediachooser;

/**
 * One process-wide holder, so the thumbnail cache survives between AudioLoadAsync instances.
 */
public class AudioGalleryRetainCache {

    private static AudioGalleryRetainCache sRetainCache;

    /**
     * This stays null until a caller stores a cache in it.
     */
    public AudioGalleryCache mRetainedCache;

    /**
     * The instance is created on first call and returned on every later call.
     */
    public static AudioGalleryRetainCache getOrCreateRetainableCache() {
        if (sRetainCache == null) {
            sRetainCache = new AudioGalleryRetainCache();
        }
        return sRetainCache;
    }

}
