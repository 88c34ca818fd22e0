/*
 * Shows the shared song list and turns taps into one editing job, chosen by the mode extra read in
 * onCreate. Single-song modes open a dialog on each tap. Mix and merge collect taps in the
 * adapter's selected list until Next is pressed. Paste takes two taps, the target first and then
 * the clip. Each dialog puts its settings on an Intent as string extras and starts servicestart,
 * or AudioPasteProcess for paste; all but paste then finish. The tags dialog and onActivityResult
 * share coverView, coverPathView and imageurl. Only paste mode registers a receiver, which
 * onDestroy must unregister.
 */
package com.dorsalia.audioeditor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.ffmpeg.AudioPasteProcess;
import com.dorsalia.ffmpeg.servicestart;
import com.dorsalia.rangeseekbar.WindowedSeekBar;
import com.facebook.ads.NativeAd;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The song picker. MainActivity opens it with the extra "mode" ("trim", "convert", "tags", "mix",
 * "merge", "paste"); the mode decides what a tap on a song does and which job is started.
 */
public class ListActivity extends AppCompatActivity {

    /**
     * Action the paste receiver listens for. The receiver reads a status of "success" or "fail"
     * and the output file path from input_path.
     */
    public static final String AUDIO_CUT_BROADCAST = "com.dorsalia.audio_cut_broadcast";
    /**
     * Request code of the image picker opened from the tags dialog, checked again in
     * onActivityResult.
     */
    private static final int PICK_COVER = 101;

    /**
     * Read by AudioGalleryCache, which refreshes it when a thumbnail has loaded.
     */
    public AudioListAdapter audioAdapter;
    /**
     * A missing extra becomes "trim". Any unknown value also acts as trim, because every mode
     * chain ends in the trim branch.
     */
    String mode;
    ListView listView;
    TextView heading;
    Button next;

    /**
     * The song a paste goes into, set by the first tap in paste mode.
     */
    @Nullable
    Track pasteTarget = null;
    /**
     * Non-null only in paste mode, from onCreate until onDestroy.
     */
    @Nullable
    BroadcastReceiver pasteReceiver;

    /**
     * The open tag dialog's cover views and the chosen cover's file path.
     */
    @Nullable
    ImageView coverView;
    @Nullable
    TextView coverPathView;
    /**
     * Reset to null each time a tags dialog opens, so a cover picked for an earlier song does not
     * carry over. It stays null when the picked uri yields no file path.
     */
    @Nullable
    String imageurl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_songs);
        mode = getIntent().getStringExtra("mode");
        // Opening the picker without a mode behaves exactly like the trim tool.
        if (mode == null) {
            mode = "trim";
        }
        // The song list is static and loaded only when it is empty. Later openings reuse it, and
        // onResume picks up a list that has been swapped in.
        if (StaticVariableClass.origanal_data_main.isEmpty()) {
            StaticVariableClass.origanal_data_main = Track.getItems(this);
        }
        heading = (TextView) findViewById(R.id.la_heading);
        listView = (ListView) findViewById(R.id.la_list);
        next = (Button) findViewById(R.id.la_next);
        listView.setEmptyView(findViewById(R.id.la_empty));

        audioAdapter = new AudioListAdapter(this, StaticVariableClass.origanal_data_main);
        // Mix and merge are the only multi-pick modes. This flag drives the Next button, the row
        // check boxes and the tap handler below.
        audioAdapter.multiSelect = mode.equals("mix") || mode.equals("merge");
        listView.setAdapter(audioAdapter);

        if (mode.equals("convert")) {
            heading.setText(R.string.la_heading_convert);
        } else if (mode.equals("tags")) {
            heading.setText(R.string.la_heading_tags);
        } else if (mode.equals("mix")) {
            heading.setText(R.string.la_heading_mix);
        } else if (mode.equals("merge")) {
            heading.setText(R.string.la_heading_merge);
        } else if (mode.equals("paste")) {
            heading.setText(R.string.la_heading_paste);
        } else {
            heading.setText(R.string.la_heading_trim);
        }
        if (audioAdapter.multiSelect) {
            next.setVisibility(View.VISIBLE);
            // The label carries the number of picked songs, starting at zero, and is updated on
            // every tap.
            next.setText(getString(R.string.la_next, 0));
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNext();
                }
            });
        }

        // Thumbnails load only while the list rests; when it stops, the rows are bound again.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    audioAdapter.scrolling = false;
                    // Rebinding the visible rows starts the thumbnail loads that were skipped
                    // while the list was moving.
                    audioAdapter.notifyDataSetChanged();
                } else {
                    audioAdapter.scrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, @Nullable View view, int position, long id) {
                // The clicked view can be null, and then the press effect is skipped while the tap
                // is still handled.
                if (view != null) {
                    listEffect(view);
                }
                Track track = audioAdapter.getItem(position);
                if (audioAdapter.multiSelect) {
                    // A second tap on a picked song removes it. selected keeps tap order, and
                    // merge passes its paths on in that order.
                    if (audioAdapter.selected.contains(track)) {
                        audioAdapter.selected.remove(track);
                    } else {
                        audioAdapter.selected.add(track);
                    }
                    // The count and the check boxes are refreshed after every toggle, so the two
                    // stay in step.
                    next.setText(getString(R.string.la_next, audioAdapter.selected.size()));
                    audioAdapter.notifyDataSetChanged();
                } else if (mode.equals("convert")) {
                    showConvertDialog(track);
                } else if (mode.equals("tags")) {
                    showTagsDialog(track);
                } else if (mode.equals("paste")) {
                    // The first tap fixes the target and retitles the heading with its name. Every
                    // later tap offers that song as the clip, until starting a paste clears the
                    // target.
                    if (pasteTarget == null) {
                        pasteTarget = track;
                        heading.setText(getString(R.string.la_heading_paste_clip, track.getSongTitle()));
                    } else {
                        showPasteDialog(pasteTarget, track);
                    }
                } else {
                    showTrimDialog(track);
                }
            }
        });

        // Only paste listens for results here, because every other mode finishes right after
        // starting its job.
        if (mode.equals("paste")) {
            pasteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, @NonNull Intent intent) {
                    String status = intent.getStringExtra("status");
                    String path = intent.getStringExtra("input_path");
                    // Any other status, or none, is ignored.
                    if ("success".equals(status)) {
                        servicestart.scanMediaCardClient(ListActivity.this, new File(path));
                        Toast.makeText(ListActivity.this, getString(R.string.la_toast_paste_done, path), Toast.LENGTH_LONG).show();
                    } else if ("fail".equals(status)) {
                        Toast.makeText(ListActivity.this, R.string.la_toast_paste_fail, Toast.LENGTH_LONG).show();
                    }
                }
            };
            registerReceiver(pasteReceiver, new IntentFilter(AUDIO_CUT_BROADCAST));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // servicestart replaces the song list after each job; show the new one.
        if (audioAdapter.list != StaticVariableClass.origanal_data_main) {
            audioAdapter.list = StaticVariableClass.origanal_data_main;
            audioAdapter.selected.clear();
            if (audioAdapter.multiSelect) {
                next.setText(getString(R.string.la_next, 0));
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check keeps non-paste modes from unregistering a receiver they never
        // registered.
        if (pasteReceiver != null) {
            unregisterReceiver(pasteReceiver);
            pasteReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Next in the multi-pick modes: mix needs exactly two songs, merge two or more.
     */
    void onNext() {
        // This is the adapter's own list, so the picks are read here exactly as they were tapped.
        ArrayList<Track> picked = audioAdapter.selected;
        if (mode.equals("mix")) {
            // Mix needs exactly two songs. With one or three picked, a toast is shown and the
            // picker stays as it is.
            if (picked.size() != 2) {
                Toast.makeText(this, R.string.la_toast_two, Toast.LENGTH_SHORT).show();
                return;
            }
            showMixDialog(picked.get(0), picked.get(1));
        } else {
            if (picked.size() < 2) {
                Toast.makeText(this, R.string.la_toast_merge, Toast.LENGTH_SHORT).show();
                return;
            }
            // Paths follow tap order; for example, tapping B and then A gives [B path, A path].
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < picked.size(); i++) {
                paths.add(picked.get(i).getSongPath());
            }
            Intent intent = new Intent(this, MergeActivity.class);
            intent.putStringArrayListExtra("audiolist", paths);
            // Unlike the dialog jobs, merge does not finish the picker. Back returns here with the
            // picks unchanged, unless onResume finds a replaced list and clears them.
            startActivity(intent);
        }
    }

    @NonNull
    Dialog newDialog(int layout) {
        // Every dialog uses the CustomStyle theme without a title. The window feature has to be
        // requested before setContentView, which is why the two calls come in this order.
        Dialog dialog = new Dialog(this, R.style.CustomStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    void showDialog(@NonNull Dialog dialog) {
        dialog.show();
        if (dialog.getWindow() != null) {
            // The size is set after show so it applies to the shown window: full screen width, and
            // a height that fits the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Width in pixels given to a WindowedSeekBar: a fixed part of the screen, since the bar uses
     * the width set through setViewWidth rather than its laid-out one.
     */
    int rangeWidth() {
        // For example, a 1080-pixel-wide screen gives 1080 * 0.75 = 810 pixels, and the cast drops
        // any fraction.
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.75f);
    }

    /**
     * Sets up a range bar over a song of the given length. range gets the start and end in ms,
     * from the percents the bar reports; the bar starts over the whole song.
     */
    void setupRange(@NonNull WindowedSeekBar bar, final long duration, @NonNull final TextView startText,
                    @NonNull final TextView endText, @NonNull final long[] range) {
        bar.setViewWidth(rangeWidth());
        bar.temp();
        bar.setSeekBarChangeListener(new WindowedSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int leftThumbx, int rightThumb, int rightThumbx, int viewWidth, int action) {
                // The multiplication happens before the division on longs, so precision is lost
                // only in the last step. For example, duration 200000 and leftThumb 25 give
                // 5000000 / 100 = 50000, and rightThumb 100 gives 200000. Integer division
                // truncates, so duration 1999 at 33 gives 659.
                range[0] = duration * leftThumb / 100;
                range[1] = duration * rightThumb / 100;
                startText.setText(getString(R.string.la_start, servicestart.getTimeForTrackFormat(range[0])));
                endText.setText(getString(R.string.la_end, servicestart.getTimeForTrackFormat(range[1])));
            }

            @Override
            public void SeekBarStop(int action) {
            }
        });
        // The right thumb goes to the end, so the bar covers the whole song, matching the range
        // the caller already put in the array.
        bar.setRightThumb(100);
    }

    /**
     * The typed name, or null after a Toast when it is empty.
     */
    @Nullable
    String nameOf(@NonNull EditText edit) {
        // The text is trimmed, so a name of only spaces counts as empty and is refused.
        String name = edit.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, R.string.la_toast_name, Toast.LENGTH_SHORT).show();
            return null;
        }
        return name;
    }

    @NonNull
    Intent jobIntent(String flag) {
        Intent intent = new Intent(this, servicestart.class);
        // The flag extra tells servicestart which job to run. Callers then add that job's own
        // extras to the returned Intent.
        intent.putExtra("flag", flag);
        return intent;
    }

    void showTrimDialog(@NonNull final Track track) {
        final Dialog dialog = newDialog(R.layout.list_trim_dialog);
        // The range starts as the whole song, so confirming without moving the bar sends 0 to the
        // full length.
        final long[] range = new long[]{0, track.getSongDuration()};
        ((TextView) dialog.findViewById(R.id.la_trim_song)).setText(track.getSongTitle());
        final EditText name = (EditText) dialog.findViewById(R.id.la_trim_name);
        setupRange((WindowedSeekBar) dialog.findViewById(R.id.la_trim_range), track.getSongDuration(),
                (TextView) dialog.findViewById(R.id.la_trim_start), (TextView) dialog.findViewById(R.id.la_trim_end), range);
        dialog.findViewById(R.id.la_trim_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.la_trim_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String song_name = nameOf(name);
                if (song_name == null) {
                    return;
                }
                Intent intent = jobIntent("trim");
                intent.putExtra("audioUrl", track.getSongPath());
                intent.putExtra("song_name", song_name);
                // Times go as decimal strings in the unit of getSongDuration, built by
                // concatenating with an empty string.
                intent.putExtra("startTime", "" + range[0]);
                intent.putExtra("endTime", "" + range[1]);
                startService(intent);
                dialog.dismiss();
                // The job runs in the service, and the picker closes. The user lands back in
                // MainActivity, whose onRestart reloads the output tabs.
                finish();
            }
        });
        showDialog(dialog);
    }

    void showConvertDialog(@NonNull final Track track) {
        final Dialog dialog = newDialog(R.layout.list_convert_dialog);
        ((TextView) dialog.findViewById(R.id.la_convert_song)).setText(track.getSongTitle());
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.la_convert_group);
        final EditText name = (EditText) dialog.findViewById(R.id.la_convert_name);
        dialog.findViewById(R.id.la_convert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.la_convert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = nameOf(name);
                if (title == null) {
                    return;
                }
                // mp3 is the default. It is used when the mp3 button is checked and also when
                // nothing is checked.
                String formate = "mp3";
                if (group.getCheckedRadioButtonId() == R.id.la_convert_m4a) {
                    formate = "m4a";
                } else if (group.getCheckedRadioButtonId() == R.id.la_convert_aac) {
                    formate = "aac";
                }
                Intent intent = jobIntent("convertformate");
                intent.putExtra("audiopath", track.getSongPath());
                intent.putExtra("formate", formate);
                intent.putExtra("title", title);
                startService(intent);
                dialog.dismiss();
                finish();
            }
        });
        showDialog(dialog);
    }

    void showTagsDialog(@NonNull final Track track) {
        final Dialog dialog = newDialog(R.layout.list_tags_dialog);
        final EditText title = (EditText) dialog.findViewById(R.id.la_tag_title);
        final EditText artist = (EditText) dialog.findViewById(R.id.la_tag_artist);
        final EditText album = (EditText) dialog.findViewById(R.id.la_tag_album);
        final EditText genre = (EditText) dialog.findViewById(R.id.la_tag_genre);
        final EditText composer = (EditText) dialog.findViewById(R.id.la_tag_composer);
        final EditText year = (EditText) dialog.findViewById(R.id.la_tag_year);
        final EditText trackNo = (EditText) dialog.findViewById(R.id.la_tag_track);
        final EditText disk = (EditText) dialog.findViewById(R.id.la_tag_disk);
        // These are kept in fields because the picker's answer arrives later in onActivityResult,
        // outside this method.
        coverView = (ImageView) dialog.findViewById(R.id.la_tag_cover);
        coverPathView = (TextView) dialog.findViewById(R.id.la_tag_cover_path);
        imageurl = null;
        coverView.setImageResource(R.drawable.default_album_art);

        // The fields start with the song's current tags.
        title.setText(track.getSongTitle());
        artist.setText(track.getSongArtist());
        try {
            // A tag the retriever cannot read comes back null and leaves its field empty. If
            // setDataSource or a read fails, the fields not yet filled stay blank and the error is
            // only logged.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(track.getSongPath());
            album.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            genre.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            composer.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
            year.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            trackNo.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            disk.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.findViewById(R.id.la_tag_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // The chosen image comes back to onActivityResult under PICK_COVER. The tags
                // dialog stays open in the meantime.
                startActivityForResult(pick, PICK_COVER);
            }
        });
        dialog.findViewById(R.id.la_tag_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.la_tag_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String songTitle = nameOf(title);
                if (songTitle == null) {
                    return;
                }
                // The job copies the picture in as the cover, so it needs one.
                if (imageurl == null) {
                    Toast.makeText(ListActivity.this, R.string.la_toast_cover, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = jobIntent("changemetadata");
                intent.putExtra("audiopath", track.getSongPath());
                intent.putExtra("imageurl", imageurl);
                intent.putExtra("title", songTitle);
                // Apart from the title, every tag goes as typed, empty strings included. Only the
                // title is checked.
                intent.putExtra("artistname", artist.getText().toString());
                intent.putExtra("albumname", album.getText().toString());
                intent.putExtra("genere", genre.getText().toString());
                intent.putExtra("composer", composer.getText().toString());
                intent.putExtra("year", year.getText().toString());
                intent.putExtra("track", trackNo.getText().toString());
                intent.putExtra("disk", disk.getText().toString());
                startService(intent);
                dialog.dismiss();
                finish();
            }
        });
        showDialog(dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancel, or an answer without a uri leaves the earlier cover choice
        // untouched.
        if (requestCode == PICK_COVER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageurl = getPathFromUri(data.getData());
            if (coverPathView != null) {
                // The path is shown even when it is null, so a failed lookup appears as empty
                // text.
                coverPathView.setText(imageurl);
            }
            if (coverView != null && imageurl != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes the image at a quarter of its width and height,
                    // which is one sixteenth of the pixels. That is enough for the small preview.
                    options.inSampleSize = 4;
                    coverView.setImageBitmap(BitmapFactory.decodeFile(imageurl, options));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file path of a picked image: its MediaStore _data, or the path of a file uri.
     */
    @Nullable
    String getPathFromUri(@NonNull Uri uri) {
        // A file uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try {
            // Asks the content provider for the image's DATA column. A null cursor, an empty
            // result or an exception leaves path null.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    void setupVolume(@NonNull SeekBar volume, @NonNull final TextView volumeText) {
        // The label is set from the bar's starting progress before any move, so it is right from
        // the moment the dialog opens.
        volumeText.setText(getString(R.string.la_volume, volume.getProgress()));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeText.setText(getString(R.string.la_volume, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void showMixDialog(@NonNull final Track first, @NonNull final Track second) {
        final Dialog dialog = newDialog(R.layout.list_mix_dialog);
        // Each song has its own range array, which setupRange fills in place. Both start as the
        // full song.
        final long[] range1 = new long[]{0, first.getSongDuration()};
        final long[] range2 = new long[]{0, second.getSongDuration()};
        ((TextView) dialog.findViewById(R.id.la_mix_song1)).setText(first.getSongTitle());
        ((TextView) dialog.findViewById(R.id.la_mix_song2)).setText(second.getSongTitle());
        final SeekBar volume1 = (SeekBar) dialog.findViewById(R.id.la_mix_volume1);
        final SeekBar volume2 = (SeekBar) dialog.findViewById(R.id.la_mix_volume2);
        setupVolume(volume1, (TextView) dialog.findViewById(R.id.la_mix_volume1_text));
        setupVolume(volume2, (TextView) dialog.findViewById(R.id.la_mix_volume2_text));
        setupRange((WindowedSeekBar) dialog.findViewById(R.id.la_mix_range1), first.getSongDuration(),
                (TextView) dialog.findViewById(R.id.la_mix_start1), (TextView) dialog.findViewById(R.id.la_mix_end1), range1);
        setupRange((WindowedSeekBar) dialog.findViewById(R.id.la_mix_range2), second.getSongDuration(),
                (TextView) dialog.findViewById(R.id.la_mix_start2), (TextView) dialog.findViewById(R.id.la_mix_end2), range2);
        final RadioGroup duration = (RadioGroup) dialog.findViewById(R.id.la_mix_duration);
        final EditText name = (EditText) dialog.findViewById(R.id.la_mix_name);
        dialog.findViewById(R.id.la_mix_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.la_mix_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String song_name = nameOf(name);
                if (song_name == null) {
                    return;
                }
                ArrayList<String> paths = new ArrayList<>();
                paths.add(first.getSongPath());
                paths.add(second.getSongPath());
                Intent intent = jobIntent("mixing");
                intent.putStringArrayListExtra("path", paths);
                // Volumes are the raw progress values of the bars, sent as strings.
                intent.putExtra("firstsongvolume", "" + volume1.getProgress());
                intent.putExtra("secondsongvolume", "" + volume2.getProgress());
                intent.putExtra("outputpath", song_name);
                intent.putExtra("mix_according_duration",
                        duration.getCheckedRadioButtonId() == R.id.la_mix_shortest ? "shortest" : "longest");
                intent.putExtra("start_time1", "" + range1[0]);
                intent.putExtra("end_time1", "" + range1[1]);
                intent.putExtra("start_time2", "" + range2[0]);
                intent.putExtra("end_time2", "" + range2[1]);
                startService(intent);
                dialog.dismiss();
                finish();
            }
        });
        showDialog(dialog);
    }

    void showPasteDialog(@NonNull final Track target, @NonNull final Track clip) {
        final Dialog dialog = newDialog(R.layout.list_paste_dialog);
        // The place is measured against the target's length, not the clip's.
        final long duration = target.getSongDuration();
        ((TextView) dialog.findViewById(R.id.la_paste_info)).setText(
                getString(R.string.la_paste_info, clip.getSongTitle(), target.getSongTitle()));
        final TextView time = (TextView) dialog.findViewById(R.id.la_paste_time);
        final SeekBar place = (SeekBar) dialog.findViewById(R.id.la_paste_seek);
        // The place is a percent of the target's length, shown as a time.
        place.setMax(100);
        place.setProgress(0);
        time.setText(servicestart.getTimeForTrackFormat(0));
        place.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, a target of 240000 at 50 percent shows the time for 240000 * 50 /
                // 100 = 120000.
                time.setText(servicestart.getTimeForTrackFormat(duration * progress / 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.findViewById(R.id.la_paste_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.la_paste_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListActivity.this, AudioPasteProcess.class);
                intent.putExtra("audiopath", target.getSongPath());
                intent.putExtra("copy_audiopath", clip.getSongPath());
                intent.putExtra("start_time", "0");
                // The same percent-to-time step as the preview above, so the sent value matches
                // the time the user saw.
                intent.putExtra("end_time", "" + (duration * place.getProgress() / 100));
                startService(intent);
                // The picker stays open, unlike the other jobs. The receiver registered in
                // onCreate is still there for the result, and the user can start another paste.
                dialog.dismiss();
                // Returns to the first-tap state, so the next tap picks a new target.
                pasteTarget = null;
                heading.setText(R.string.la_heading_paste);
            }
        });
        showDialog(dialog);
    }

    /**
     * A short press effect on a tapped row.
     */
    public static void listEffect(@NonNull View view) {
        // Fades to 40 percent over 100 ms and then plays back once in reverse, about 200 ms in
        // all.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Fills an inflated R.layout.facebook_native_sample with the ad's title, body and call to
     * action, and registers the view with the ad.
     */
    public static void inflateAd_new(@NonNull NativeAd nativeAd, @NonNull View adView, Context context) {
        TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView callToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
        title.setText(nativeAd.getAdTitle());
        body.setText(nativeAd.getAdBody());
        callToAction.setText(nativeAd.getAdCallToAction());
        // Registering the whole row makes taps anywhere on it count as ad clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    /**
     * The single ad row of the output tabs.
     */
    public static void inflateAdForNaught(@NonNull NativeAd nativeAd, @NonNull View adView, Context context) {
        // Same filling as inflateAd_new; context is not used.
        inflateAd_new(nativeAd, adView, context);
    }

    /**
     * The repeated ad rows of the output tabs.
     */
    public static void inflateAd_new_for_gallery(@NonNull NativeAd nativeAd, @NonNull View adView, Context context) {
        // Same filling as inflateAd_new; context is not used.
        inflateAd_new(nativeAd, adView, context);
    }

}
