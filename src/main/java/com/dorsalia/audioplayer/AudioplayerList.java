/*
 * Lists the songs of the list currently playing and lets a tap choose one of them. Each onResume
 * builds a fresh CustomAdapter over a copy of that list and may append a native ad row. A tap maps
 * the row back to an index in the shared list, stores it in SONG_NUMBER and plays it through
 * AudioPlayerActivity.playSongNumber. SongService calls changeUI after each song change so the
 * adapter can redraw the playing row.
 */
package com.dorsalia.audioplayer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioplayer.adapter.CustomAdapter;
import com.dorsalia.audioplayer.util.MediaItem;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.showad.AdFlags;
import com.dorsalia.showad.AdSettings_local;

import creative.photo.video.tools.audiovideocutter.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The playing list (the shuffled one while shuffle is on); the playing row animates and a tap
 * plays that row.
 */
public class AudioplayerList extends AppCompatActivity {

    /**
     * This screen while it exists.
     */
    @Nullable
    public static Activity context;

    ListView listView;
    /**
     * Null until the first onResume and replaced on every resume, which is why changeUI checks it.
     */
    CustomAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer_list);
        context = this;
        listView = (ListView) findViewById(R.id.audioplayer_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An ad row plays nothing; a song row plays that song of the playing list.
                MediaItem item = adapter.getItem(position);
                if (item.getFalg()) {
                    return;
                }
                // Once ad rows are inserted, a row position no longer matches a list index, so the
                // index is looked up by item in the playing list.
                PlayerConstants.SONG_NUMBER = playingList().indexOf(item);
                // Goes through the same starter as the player screen, which also starts
                // SongService when it is not running.
                AudioPlayerActivity.playSongNumber(AudioplayerList.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        // The adapter inserts its ad rows into the list it holds, so it gets a copy.
        adapter = new CustomAdapter(this, R.layout.player_list_adapter_view, new ArrayList<>(playingList()));
        // Rebuilt on each resume, so a change to shuffle or to the list made on another screen
        // shows up.
        listView.setAdapter(adapter);
        // A native ad among more than three songs, as in the output lists, when nothing was
        // purchased and the device is online.
        if (playingList().size() > 3 && MainActivity.listNativeAdsManager != null && MainActivity.listNativeAdsManager.isLoaded()
                && !AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(this, AdFlags.purchaseFlag, "InApp"))
                && AdSettings_local.isOnline(this)) {
            // nextNativeAd is requested only after every condition has passed.
            adapter.addNativeAd(Collections.singletonList(MainActivity.listNativeAdsManager.nextNativeAd()));
        }
        // Scrolls to the playing song's index in the shared list.
        listView.setSelection(PlayerConstants.SONG_NUMBER);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while this instance still owns the field, as on the player screen.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @NonNull
    static ArrayList<MediaItem> playingList() {
        // Returns the shared list itself, not a copy. Anything that modifies the result modifies
        // PlayerConstants, which is why onResume hands the adapter a copy.
        return PlayerConstants.PLAYER_SHUFFLE_Flag ? PlayerConstants.SHUFFLED_SONGS_LIST : PlayerConstants.SONGS_LIST;
    }

    /**
     * SongService calls this when the song changes: the playing row moves.
     */
    public static void changeUI() {
        if (context != null) {
            AudioplayerList list = (AudioplayerList) context;
            try {
                // The adapter reads the playing path from this static field, so it must be set
                // before notifyDataSetChanged redraws the rows.
                CustomAdapter.current_song_path = playingList().get(PlayerConstants.SONG_NUMBER).getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list.adapter != null) {
                list.adapter.notifyDataSetChanged();
            }
        }
    }
}
