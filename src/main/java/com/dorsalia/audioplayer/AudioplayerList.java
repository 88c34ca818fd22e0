package com.dorsalia.audioplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsalia.audioplayer.adapter.CustomAdapter;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.MediaItem;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;

import creative.photo.video.tools.audiovideocutter.R;

import java.util.ArrayList;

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
                // Rows are the playing list itself, so the row is the song number.
                PlayerConstants.SONG_NUMBER = position;
                PlayerConstants.SONG_PAUSED = false;
                if (UtilFunctions.isServiceRunning(SongService.class.getName(), AudioplayerList.this)) {
                    SongService.player_service.setNextSong();
                } else {
                    startService(new Intent(AudioplayerList.this, SongService.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        adapter = new CustomAdapter(this, R.layout.player_list_adapter_view, playingList());
        listView.setAdapter(adapter);
        listView.setSelection(PlayerConstants.SONG_NUMBER);
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @NonNull
    static ArrayList<MediaItem> playingList() {
        return PlayerConstants.PLAYER_SHUFFLE_Flag ? PlayerConstants.SHUFFLED_SONGS_LIST : PlayerConstants.SONGS_LIST;
    }

    /**
     * SongService calls this when the song changes: the playing row moves.
     */
    public static void changeUI() {
        if (context != null) {
            AudioplayerList list = (AudioplayerList) context;
            try {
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
