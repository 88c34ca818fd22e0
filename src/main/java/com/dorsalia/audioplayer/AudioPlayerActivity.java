/*
 * Shows and drives playback of the shared PlayerConstants state. onCreate binds the views and
 * wires listeners that write SONG_NUMBER, SONG_PAUSED and the shuffle lists, then either call
 * playSongNumber or hand off to Controls. onResume publishes this instance, its pager and its
 * progress handler in static fields, so SongService and Controls can reach the screen. It then
 * rebuilds the pager from the current list. SongService calls changeUI and posts position messages
 * back, and updateViews redraws from whatever the shared state holds. onDestroy clears the static
 * fields only while they still point at this instance.
 */
package com.dorsalia.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorsalia.audioplayer.adapter.EnchantedPagerAdapter;
import com.dorsalia.audioplayer.adapter.ShufflePageAdapter;
import com.dorsalia.audioplayer.controls.Controls;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.MediaItem;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;

import creative.photo.video.tools.audiovideocutter.R;

import java.util.Collections;

/**
 * The player screen: album art pages of the playing list, the song's title and artist, a seek bar
 * fed by SongService, previous / play-pause / next, shuffle and the playing list. Turning a page
 * plays that song.
 */
public class AudioPlayerActivity extends AppCompatActivity {

    /**
     * This screen while it exists; Controls keeps mViewPager on SONG_NUMBER while both are set.
     */
    @Nullable
    public static Activity context;
    /**
     * The pager of the screen held in context. It is set and cleared together with context in
     * onCreate, onResume and onDestroy, so the two refer to the same screen.
     */
    @Nullable
    public static ViewPager mViewPager;

    ViewPager pager;
    TextView textTitle, textArtist, textCurrentTime, textTotalTime;
    SeekBar seekBar;
    ImageView btnPrevious, btnPlayPause, btnNext, btnList;
    ToggleButton btnShuffle;
    /**
     * Created in onCreate on the main thread, so its messages run on the UI thread. onResume hands
     * it to SongService through PROGRESSBAR_HANDLER.
     */
    Handler progressHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        // Assigned before any listener can fire. onResume assigns it again, because a newer
        // instance may have taken the field in the meantime.
        context = this;

        pager = (ViewPager) findViewById(R.id.audio_player_pager);
        mViewPager = pager;
        textTitle = (TextView) findViewById(R.id.audio_player_title);
        textArtist = (TextView) findViewById(R.id.audio_player_artist);
        textCurrentTime = (TextView) findViewById(R.id.audio_player_time_current);
        textTotalTime = (TextView) findViewById(R.id.audio_player_time_total);
        seekBar = (SeekBar) findViewById(R.id.audio_player_seekbar);
        btnPrevious = (ImageView) findViewById(R.id.audio_player_previous);
        btnPlayPause = (ImageView) findViewById(R.id.audio_player_play_pause);
        btnNext = (ImageView) findViewById(R.id.audio_player_next);
        btnList = (ImageView) findViewById(R.id.audio_player_list);
        btnShuffle = (ToggleButton) findViewById(R.id.audio_player_shuffle);

        // SongService sends {position, duration} in ms.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Index 0 is the position and index 1 the duration. For {30000, 180000} the max
                // becomes 180000 and the bar sits at a sixth. Max is set first because setProgress
                // clamps to the current max, so an older, shorter max would cut the progress
                // short.
                Integer[] i = (Integer[]) msg.obj;
                seekBar.setMax(i[1]);
                seekBar.setProgress(i[0]);
                textCurrentTime.setText(UtilFunctions.getDuration(i[0]));
                textTotalTime.setText(UtilFunctions.getDuration(i[1]));
            }
        };

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The handler's setProgress also fires this callback, with fromUser false. Without
                // the check, every half-second tick would seek the player to the position it
                // already has.
                if (fromUser && SongService.mp != null) {
                    // seekTo throws IllegalStateException in some player states, such as just
                    // after reset. The catch leaves playback as it was.
                    try {
                        SongService.mp.seekTo(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Controls and the shuffle switch move the pager to SONG_NUMBER themselves, so only a
        // swipe lands on another page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Equal positions mean the move came from code that already started the song.
                // Calling playSongNumber again would restart it from zero.
                if (position != PlayerConstants.SONG_NUMBER) {
                    PlayerConstants.SONG_NUMBER = position;
                    playSongNumber(AudioPlayerActivity.this);
                }
                // Runs for every selected page, so the title and buttons follow even when no new
                // song starts.
                updateViews();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controls.previousControl(AudioPlayerActivity.this);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controls.nextControl(AudioPlayerActivity.this);
            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from the main screen nothing may play yet: the service starts at
                // SONG_NUMBER.
                if (!UtilFunctions.isServiceRunning(SongService.class.getName(), AudioPlayerActivity.this)) {
                    playSongNumber(AudioPlayerActivity.this);
                } else if (PlayerConstants.SONG_PAUSED) {
                    // SONG_PAUSED picks the request: play while paused, pause otherwise. The icon
                    // changes only when the service handles the message and calls changeUI.
                    Controls.playControl(AudioPlayerActivity.this);
                } else {
                    Controls.pauseControl(AudioPlayerActivity.this);
                }
            }
        });
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playing song stays the current one; SONG_NUMBER moves to its place in the
                // other list.
                try {
                    // Example: SONGS_LIST [A, B, C] with SONG_NUMBER 1 (B) shuffles to [C, A, B],
                    // and SONG_NUMBER becomes 2. Switching back reads B at index 2 and returns
                    // SONG_NUMBER to 1.
                    if (!PlayerConstants.PLAYER_SHUFFLE_Flag) {
                        // Read before the shuffle, because SONG_NUMBER still indexes the
                        // unshuffled list.
                        MediaItem current = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
                        PlayerConstants.SHUFFLED_SONGS_LIST.clear();
                        PlayerConstants.SHUFFLED_SONGS_LIST.addAll(PlayerConstants.SONGS_LIST);
                        Collections.shuffle(PlayerConstants.SHUFFLED_SONGS_LIST);
                        // indexOf returns the first equal item, so with duplicate entries
                        // SONG_NUMBER lands on the earliest copy.
                        PlayerConstants.SONG_NUMBER = PlayerConstants.SHUFFLED_SONGS_LIST.indexOf(current);
                        PlayerConstants.PLAYER_SHUFFLE_Flag = true;
                    } else {
                        MediaItem current = PlayerConstants.SHUFFLED_SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
                        PlayerConstants.SONG_NUMBER = PlayerConstants.SONGS_LIST.indexOf(current);
                        PlayerConstants.PLAYER_SHUFFLE_Flag = false;
                        // Cleared only after the current song has been read from it.
                        PlayerConstants.SHUFFLED_SONGS_LIST.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The new adapter lands on the new SONG_NUMBER. The page listener then sees an
                // equal position, so the playing song continues.
                setPager();
            }
        });
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AudioPlayerActivity.this, AudioplayerList.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the static fields back when this screen returns to the front, so the service's
        // updates reach the visible instance.
        context = this;
        mViewPager = pager;
        // Only the resumed screen receives progress. SongService sends nothing while this is null.
        PlayerConstants.PROGRESSBAR_HANDLER = progressHandler;
        // The list may have changed while away (shuffle, the list screen, deleted outputs).
        setPager();
    }

    @Override
    protected void onDestroy() {
        // A newer instance's onCreate can run before this onDestroy. Clearing the fields
        // unconditionally would then cut that live screen off from its updates.
        if (context == this) {
            context = null;
            mViewPager = null;
            PlayerConstants.PROGRESSBAR_HANDLER = null;
        }
        super.onDestroy();
    }

    /**
     * Art pages of the playing list, on the page of SONG_NUMBER.
     */
    void setPager() {
        // A new adapter is made each time because the list, or its order, may have changed since
        // the last call.
        if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
            pager.setAdapter(new ShufflePageAdapter(this));
        } else {
            pager.setAdapter(new EnchantedPagerAdapter(this, PlayerConstants.SONGS_LIST));
        }
        // false jumps without a scroll animation. The target equals SONG_NUMBER, so the page
        // listener does not start playback.
        pager.setCurrentItem(PlayerConstants.SONG_NUMBER, false);
        // Called directly because no page change is reported when the pager is already on that
        // item.
        updateViews();
    }

    /**
     * Plays the song at SONG_NUMBER, starting the service when it is not running.
     */
    static void playSongNumber(@NonNull Context context) {
        // Cleared here as well as in the service, because when the service is not running, the
        // song starts only later, in onStartCommand.
        PlayerConstants.SONG_PAUSED = false;
        // A running service is switched at once through player_service. Otherwise startService
        // leads to onStartCommand, which plays SONG_NUMBER.
        if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
            SongService.player_service.setNextSong();
        } else {
            context.startService(new Intent(context, SongService.class));
        }
    }

    void updateViews() {
        try {
            // The same list choice as SongService.currentSong and AudioplayerList.playingList, so
            // the screen and the playing song agree on what SONG_NUMBER indexes.
            MediaItem data = PlayerConstants.PLAYER_SHUFFLE_Flag
                    ? PlayerConstants.SHUFFLED_SONGS_LIST.get(PlayerConstants.SONG_NUMBER)
                    : PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
            textTitle.setText(data.getTitle());
            textArtist.setText(data.getArtist());
            textTotalTime.setText(UtilFunctions.getDuration(data.getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The icon shows the action a tap would take: play while paused, pause while playing.
        btnPlayPause.setImageResource(PlayerConstants.SONG_PAUSED
                ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        btnShuffle.setChecked(PlayerConstants.PLAYER_SHUFFLE_Flag);
    }

    /**
     * SongService calls this when the song or its play state changes.
     */
    public static void changeUI() {
        // A null context means no player screen exists, so the call does nothing.
        if (context != null) {
            ((AudioPlayerActivity) context).updateViews();
        }
    }
}
