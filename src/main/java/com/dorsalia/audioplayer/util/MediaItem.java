/*
 * Each MediaItem is one list row: either a song or an ad row that carries a prebuilt view. A song
 * row is built with the no-argument constructor and filled through the setters. An ad row comes
 * from the two-argument constructor, and getFalg and getObject tell the two kinds apart.
 */
package com.dorsalia.audioplayer.util;

import android.support.annotation.Nullable;

/**
 * One row of the player's lists: a song (title, artist, album, duration in ms, file path and
 * album id) or, when the flag is set, a prebuilt ad view that the list shows in its place.
 */
public class MediaItem {
    String title;
    String artist;
    String album;
    long duration;
    String path;
    long albumId;
    /**
     * True for ad rows. Their object is the View to show; the song fields stay unset.
     */
    boolean flag = false;
    /**
     * For ad rows this holds the view passed to the constructor. For a song row built with the
     * no-argument constructor it stays null.
     */
    @Nullable
    Object object = null;

    public MediaItem() {
    }

    /**
     * An ad row built here leaves every song field at its default: null strings and 0 for duration
     * and albumId.
     */
    public MediaItem(Object view, boolean flag) {
        this.object = view;
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns the ad-row flag. A row built with the no-argument constructor always reports false
     * here.
     */
    public boolean getFalg() {
        return flag;
    }

    @Nullable
    public Object getObject() {
        return object;
    }

    /**
     * The list adapter shows this text as the row's name.
     */
    @Override
    public String toString() {
        // An ad row never gets a title, so for ad rows this returns null.
        return title;
    }
}
