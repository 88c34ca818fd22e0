/*
 * Lets the user pick a video and turn its audio into a file. loadVideos reads every video once
 * into allVideos and a list of distinct folders, and the spinner shows those folders. Each
 * selection makes showFolder copy that folder's videos into folderVideos, which the grid adapter
 * reads directly. A tap on the grid runs probeVideo, which shares
 * StaticVariableClass.progressDialog with VideoAudioCodecBroadcast. It probes the video on a
 * worker thread, then returns to the UI thread to broadcast the codec and open the conversion
 * dialog. That dialog turns the seek bar's percents into milliseconds and starts the videotomp3
 * job in servicestart.
 */
package com.dorsalia.audioeditor.gallery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.ffmpeg.VideoAudioCodecBroadcast;
import com.dorsalia.ffmpeg.servicestart;
import com.dorsalia.rangeseekbar.WindowedSeekBar;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video picker for video to audio: a spinner of the folders that hold videos, a grid of the chosen
 * folder's videos, and a dialog that sends the chosen video to servicestart.
 */
public class Ig_GalleryActivityNew extends AppCompatActivity {

    /**
     * Read by Ig_Gallery_spinner_adapterNew to mark the selected folder.
     */
    public Spinner gallerySpinner;
    /**
     * The grid of the selected folder's videos.
     */
    private GridView galleryGrid;
    private TextView emptyText;
    /**
     * One entry per folder, in the order of the spinner.
     */
    @NonNull
    private ArrayList<Ig_BucketEntry> buckets = new ArrayList<>();
    /**
     * Every video, newest first, each with the id of its folder in imgId.
     */
    @NonNull
    private ArrayList<Ig_MediaModel> allVideos = new ArrayList<>();
    /**
     * The selected folder's videos. VideoGridAdapter reads this list directly, so a refill must be
     * followed by notifyDataSetChanged, as showFolder does.
     */
    @NonNull
    private ArrayList<Ig_MediaModel> folderVideos = new ArrayList<>();
    private VideoGridAdapter gridAdapter;

    /**
     * MP3 qualities: constant bitrates first, then LAME VBR levels (0 is best).
     */
    public static final String[] QUALITIES = {"320k_CBR", "256k_CBR", "192k_CBR", "128k_CBR", "96k_CBR", "64k_CBR",
            "0_VBR", "2_VBR", "4_VBR", "6_VBR", "9_VBR"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ig_gallery_activity);
        gallerySpinner = (Spinner) findViewById(R.id.ig_gallery_spinner);
        galleryGrid = (GridView) findViewById(R.id.ig_gallery_grid);
        emptyText = (TextView) findViewById(R.id.ig_gallery_empty);
        // The empty view shows whenever the adapter count is 0, for example when the device has no
        // videos.
        galleryGrid.setEmptyView(emptyText);

        gridAdapter = new VideoGridAdapter(this);
        galleryGrid.setAdapter(gridAdapter);

        // Must run before the spinner adapter is built, because the names come from buckets.
        loadVideos();
        List<String> names = new ArrayList<>();
        for (Ig_BucketEntry entry : buckets) {
            names.add(entry.bucketName);
        }
        // Name i is bucket i, and the selection listener relies on that to map a spinner position
        // to a bucket.
        gallerySpinner.setAdapter(new Ig_Gallery_spinner_adapterNew(this, names,
                android.R.layout.simple_spinner_dropdown_item));
        gallerySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFolder(buckets.get(position).bucketId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the first folder at once. With no videos there is no bucket, so nothing is shown
        // and the empty view stays.
        if (buckets.size() > 0) {
            showFolder(buckets.get(0).bucketId);
        }

        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes folderVideos, the same list the adapter shows.
                probeVideo(folderVideos.get(position).url);
            }
        });
    }

    /**
     * Reads the device's videos from MediaStore and groups them by folder. A folder's id is the
     * hash of its lower-cased path, as MediaStore's bucket_id; its name is the folder's name.
     */
    private void loadVideos() {
        // Clearing first lets a second call rebuild both lists without duplicates.
        buckets.clear();
        allVideos.clear();
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                // Rows without a path are skipped, because they can neither be grouped nor opened.
                if (path == null) {
                    continue;
                }
                File folder = new File(path).getParentFile();
                String folderPath = folder == null ? "" : folder.getAbsolutePath();
                // Lower-casing first gives /a/Video and /a/video the same id. A video whose file
                // has no parent gets an empty folder path and name.
                int bucketId = folderPath.toLowerCase().hashCode();
                Ig_BucketEntry entry = new Ig_BucketEntry(bucketId, folder == null ? "" : folder.getName(), folderPath, false);
                // contains uses Ig_BucketEntry.equals. The list keeps first-seen order, and rows
                // come newest first, so the newest video's folder is at position 0.
                if (!buckets.contains(entry)) {
                    buckets.add(entry);
                }
                // imgId keeps the bucket id as decimal text, so -1234 is stored as "-1234", the
                // form showFolder compares against.
                allVideos.add(new Ig_MediaModel(path, "" + bucketId, false));
            }
            c.close();
        }
    }

    private void showFolder(int bucketId) {
        folderVideos.clear();
        for (Ig_MediaModel model : allVideos) {
            // The id is turned into text the same way as in loadVideos, so equal ints give equal
            // strings.
            if (model.imgId.equals("" + bucketId)) {
                folderVideos.add(model);
            }
        }
        // Without this call the grid keeps its old count and could read past the end of the new
        // list.
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress dialog, reads the video's audio codec and length off the main thread,
     * reports the codec to VideoAudioCodecBroadcast (which dismisses the dialog) and opens the
     * conversion dialog.
     */
    private void probeVideo(final String path) {
        // Each tap puts a new dialog in the shared field. VideoAudioCodecBroadcast dismisses
        // whatever dialog the field holds, so this assignment must come before the broadcast
        // below.
        StaticVariableClass.progressDialog = new ProgressDialog(this);
        StaticVariableClass.progressDialog.setMessage(getString(R.string.ig_probing));
        // Not cancelable, so the user waits until the broadcast dismisses it.
        StaticVariableClass.progressDialog.setCancelable(false);
        StaticVariableClass.progressDialog.show();
        // MediaExtractor and MediaMetadataRetriever both open the file and can block, so they run
        // off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String codec = getAudioCodec(path);
                final long duration = getDuration(path);
                // The broadcast and the dialog are sent back to the UI thread, because the dialog
                // touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Ig_GalleryActivityNew.this, VideoAudioCodecBroadcast.class);
                        // A null codec covers both a file with no audio track and an unknown
                        // codec. The broadcast then reports "fail", but the conversion dialog
                        // still opens.
                        if (codec != null) {
                            intent.putExtra("status", "sucess");
                            intent.putExtra("audio_codec", codec);
                        } else {
                            intent.putExtra("status", "fail");
                        }
                        sendBroadcast(intent);
                        // The dialog is skipped when the activity is finishing, because its window
                        // is going away.
                        if (!isFinishing()) {
                            showConvertDialog(path, duration);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The extension servicestart knows for the first audio track of the file, or null when there
     * is no audio track or its codec is none of those.
     */
    @Nullable
    public static String getAudioCodec(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // Only the first audio track decides. A later audio track is never checked, even when
            // the first one maps to null.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return codecForMime(mime);
                }
            }
        } catch (Exception e) {
            // Errors such as an unreadable file are printed and end in null, the same result as a
            // file with no audio.
            e.printStackTrace();
        } finally {
            // release runs on every path, including the early return from inside the loop.
            extractor.release();
        }
        return null;
    }

    /**
     * Maps an audio MIME type to the codec name servicestart turns into an output extension:
     * "audio/mp4a-latm" gives "aac", "audio/mpeg" "mp3", "audio/amr-wb" "amr", "audio/3gpp" (AMR
     * narrowband) "3gp", "audio/raw" or a wav type "wav"; anything else gives null.
     */
    @Nullable
    public static String codecForMime(@Nullable String mime) {
        if (mime == null) {
            return null;
        }
        // The tests run in order and the first match wins. "audio/mp4a-latm" stops at mp4a,
        // "audio/amr-wb" at amr, "audio/3gpp" only at 3gpp and "audio/x-wav" at wav.
        // "audio/vorbis" matches none of them and gives null.
        String m = mime.toLowerCase();
        if (m.contains("mp4a") || m.contains("aac")) {
            return "aac";
        } else if (m.contains("mpeg") || m.contains("mp3")) {
            return "mp3";
        } else if (m.contains("amr")) {
            return "amr";
        } else if (m.contains("3gpp")) {
            return "3gp";
        } else if (m.contains("raw") || m.contains("wav")) {
            return "wav";
        }
        return null;
    }

    /**
     * The video's length in milliseconds, 0 when it cannot be read.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata text is parsed as milliseconds. A missing key gives 0, and a
            // non-numeric value throws into the catch, which also gives 0.
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            // release is wrapped because it can throw too, and its error must not replace the
            // value already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copy keeps the audio stream as it is; MP3 re-encodes with the chosen quality. The range is
     * taken from the WindowedSeekBar's percents of the video's length.
     */
    private void showConvertDialog(final String path, final long duration) {
        final Dialog dialog = new Dialog(this, R.style.CustomStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ig_video_to_audio_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final RadioButton copyButton = (RadioButton) dialog.findViewById(R.id.ig_dialog_copy);
        final Spinner qualitySpinner = (Spinner) dialog.findViewById(R.id.ig_dialog_quality);
        final WindowedSeekBar seekBar = (WindowedSeekBar) dialog.findViewById(R.id.ig_dialog_range);
        final TextView startText = (TextView) dialog.findViewById(R.id.ig_dialog_start);
        final TextView endText = (TextView) dialog.findViewById(R.id.ig_dialog_end);
        final EditText nameText = (EditText) dialog.findViewById(R.id.ig_dialog_name);
        Button okButton = (Button) dialog.findViewById(R.id.ig_dialog_ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.ig_dialog_cancel);

        // The default output name is the file name without its last extension. A name whose only
        // '.' is its first character, such as ".clip", is kept whole.
        String name = new File(path).getName();
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        nameText.setText(name);

        ArrayAdapter<String> qualityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, QUALITIES);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(qualityAdapter);
        // Index 3 of QUALITIES is 128k_CBR, the starting choice.
        qualitySpinner.setSelection(3);
        // Sets the spinner to match the radio button's starting state. The listener below keeps
        // the two in step after that.
        qualitySpinner.setEnabled(!copyButton.isChecked());
        copyButton.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                qualitySpinner.setEnabled(!isChecked);
            }
        });

        // Start and end of the range in ms, from the thumbs' percents.
        final long[] range = {0, duration};
        startText.setText(StaticVariableClass.getTimeFormate(range[0]));
        endText.setText(StaticVariableClass.getTimeFormate(range[1]));
        seekBar.setSeekBarChangeListener(new WindowedSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int leftThumbx, int rightThumb, int rightThumbx, int viewWidth, int action) {
                // range is an array so the listener can change it while it is captured as final.
                // Multiplying before dividing keeps millisecond precision: 185000 ms with a thumb
                // at 25 gives 185000 * 25 / 100 = 46250 ms.
                range[0] = duration * leftThumb / 100;
                range[1] = duration * rightThumb / 100;
                startText.setText(StaticVariableClass.getTimeFormate(range[0]));
                endText.setText(StaticVariableClass.getTimeFormate(range[1]));
            }

            @Override
            public void SeekBarStop(int action) {
            }
        });
        // The seek bar gets 80% of the screen width, so a 1080 px screen gives 864 px.
        seekBar.setViewWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8f));
        // The whole video is chosen at first: temp() puts the left thumb at the start.
        seekBar.temp();
        // At 100 the end becomes duration * 100 / 100, the full length.
        seekBar.setRightThumb(100);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = nameText.getText().toString().trim();
                // An empty or blank name shows a toast and keeps the dialog open.
                if (title.length() == 0) {
                    Toast.makeText(Ig_GalleryActivityNew.this, getString(R.string.ig_toast_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Ig_GalleryActivityNew.this, servicestart.class);
                intent.putExtra("flag", "videotomp3");
                intent.putExtra("inputpath", path);
                intent.putExtra("title", title);
                intent.putExtra("audiocodec", copyButton.isChecked() ? "Copy" : "MP3");
                // The quality is sent even in Copy mode, where the spinner is disabled but still
                // holds a selection.
                intent.putExtra("quality", (String) qualitySpinner.getSelectedItem());
                // Times are sent as decimal millisecond text, for example "46250".
                intent.putExtra("sTime", "" + range[0]);
                intent.putExtra("eTime", "" + range[1]);
                startService(intent);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Grid cells: the video's first frame and its file name.
     */
    class VideoGridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final Context mContext;

        VideoGridAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the activity's folderVideos directly, so the count follows showFolder once the
            // adapter is notified.
            return folderVideos.size();
        }

        @Override
        public Object getItem(int position) {
            return folderVideos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            // A recycled cell is reused when one is given. A new cell is inflated only when there
            // is none.
            if (cell == null) {
                cell = inflater.inflate(R.layout.ig_gallery_grid_item, parent, false);
            }
            Ig_MediaModel model = folderVideos.get(position);
            ImageView thumb = (ImageView) cell.findViewById(R.id.ig_grid_thumb);
            TextView name = (TextView) cell.findViewById(R.id.ig_grid_name);
            name.setText(new File(model.url).getName());
            // Glide loads from the file uri and shows the play icon until the image arrives.
            // Calling into() on a reused cell's ImageView replaces that view's pending load.
            Glide.with(mContext).load(Uri.fromFile(new File(model.url))).centerCrop()
                    .placeholder(android.R.drawable.ic_media_play).into(thumb);
            return cell;
        }
    }
}
