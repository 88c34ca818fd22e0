/*
 * Shows the saved video-to-audio tracks in a list fragment, mixes Facebook native ad rows into
 * that list, and gives each track a menu to share, play, set as a tone, assign to a contact or
 * delete. onCreateView loads the tracks into videotomp3_data, builds the ArrayAdapter through
 * showTrimList, and, when the stored ad counters and flags allow, passes one native ad to
 * addNativeAd, which inserts ad rows into the same list. Ad rows and track rows share one list and
 * are told apart by TrackFile.getFlag(), which getView and the delete-all handler both check. A
 * tap stores the row index in pos and the path in selecte_song_path and audioUri, and the dialogs
 * and onActivityResult read those fields later, so they act on the last row tapped.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.audioeditor.TrackFile;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;
import com.dorsalia.ffmpeg.servicestart;
import com.dorsalia.showad.AdFlags;
import com.dorsalia.showad.AdSettings_local;
import com.dorsalia.showad.CustomNativeAdsList;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import creative.photo.video.tools.audiovideocutter.R;
import creative.photo.video.tools.audiovideocutter.splashexit.global.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Fragment that holds the track list; every row change goes through videotomp3_data followed by
 * adapter.notifyDataSetChanged(), since the adapter is built directly over that list.
 */
public class VideoToMp3 extends Fragment {
    /**
     * Adapter built in showTrimList over videotomp3_data; it stays null until showTrimList runs,
     * and the delete and ad handlers call notifyDataSetChanged on it.
     */
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    public ListView trimlist;
    /**
     * Position where the single ad row is inserted, or the first position in multi-ad mode; it
     * stays 2 unless the list has at least five tracks, in which case setIndex replaces it with 3,
     * 4 or 5.
     */
    private int AD_INDEX = 2;
    boolean log;
    /**
     * Track for the row getView is currently binding; it is overwritten on every call and carries
     * no state between rows.
     */
    private TrackFile searchResult;
    private String extension;
    boolean cheakplay = true;
    /**
     * Path of the last tapped row, read by the play-all, share and set-as handlers after the menu
     * dialog has closed.
     */
    private String selecte_song_path;
    /**
     * Native ad taken from the shared manager in onCreateView; getView on API levels above 23
     * binds its row to this ad when it is not null.
     */
    private NativeAd ad;
    @NonNull
    Handler seekHandler = new Handler();
    /**
     * Rows shown by the list, holding tracks and inserted ad rows together; onCreateView swaps in
     * the list returned by TrackFile.getItems, so this reference changes after construction.
     */
    public List<TrackFile> videotomp3_data = new ArrayList<>();
    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<>();
    MediaPlayer mediaPlayer;
    /**
     * URI parsed from the tapped track's path; share builds a File from its string form, and
     * onActivityResult passes it on when a contact is picked.
     */
    Uri audioUri;
    private LayoutInflater mInflater;
    private AdChoicesView adChoicesView;
    /**
     * Index of the last tapped list row, shared with the delete dialog so its OK button removes
     * the same row it was opened for.
     */
    private int pos;
    ArrayList<TrackFile> trackfile;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, loads the tracks, sets up the adapter, may insert an ad row, and
        // wires the row tap menu; the list view must be found before showTrimList because the
        // adapter is attached to it there.
        View rootView = inflater.inflate(R.layout.trimed, container, false);

        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);
        try {
            // Loads the saved track list under the VideoToAudio key; any exception leaves the
            // empty list and AD_INDEX at 2.
            trackfile = TrackFile.getItems(getActivity(), "VideoToAudio");
            videotomp3_data.clear();
            // Replaces the field with the loaded list itself, so the adapter created next works on
            // this list object.
            videotomp3_data = trackfile;

            if (videotomp3_data != null) {
                // The random index is picked only for five or more tracks, so any pick from 3 to 5
                // is within range; shorter lists keep index 2.
                if (videotomp3_data.size() >= 5) {
                    AD_INDEX = setIndex();
                }
            }
        } catch (Exception e) {

        }
        // The inflater is stored before showTrimList and addNativeAd because both build views with
        // it.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The adapter must exist before addNativeAd runs, since addNativeAd calls
        // notifyDataSetChanged on it.
        showTrimList();
        // Updates the stored counters under the facebookRecordings key before they are compared
        // below.
        AdSettings_local.setInitAppCounter(getActivity(), "facebookRecordings");
        AdSettings_local.setAppCounter(getActivity(), "facebookRecordings");
        // The ad row is added only when every check passes: no purchase flag, device online, init
        // app count above init fire count, app counter above fire counter, the facebookRecordings
        // flag on, and the shared manager loaded.
        if (!AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.purchaseFlag, "InApp"))) {
            if (AdSettings_local.isOnline(getActivity()))
                if (AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitAppCount, "facebookRecordings")) > (AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitFireCount, "facebookRecordings")))) {
                    if (AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookAppCounter, "facebookRecordings")) > (AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookFireCounter, "facebookRecordings")))) {
                        if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.facebookRecordings, "facebookRecordings"))) {
                            if (MainActivity.listNativeAdsManager != null) {
                                if (MainActivity.listNativeAdsManager.isLoaded()) {
                                    try {
                                        // Requires more than three tracks; with four tracks
                                        // AD_INDEX is still 2, so the insert index is always
                                        // within the list.
                                        if (videotomp3_data != null && videotomp3_data.size() > 3) {
                                            ad = MainActivity.listNativeAdsManager.nextNativeAd();
                                            List<NativeAd> facebook_ad_Obj = new ArrayList<NativeAd>();

                                            if (facebook_ad_Obj != null) {

                                                facebook_ad_Obj.add(ad);
                                                addNativeAd(facebook_ad_Obj);
                                                // Resets the app counter only after an ad was handed
                                                // to addNativeAd, so the counter keeps rising on
                                                // launches where no ad is shown.
                                                AdSettings_local.resetAppCounter(getActivity(), "facebookRecordings");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }
                            }
                        }
                    }
                }
        }
        trimlist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, @Nullable View view, int listview_position, long l) {
                // Stored in the field so the nested dialog listeners, which run later, can read
                // which row was tapped.
                pos = listview_position;
                try {
                    // The press effect is applied only on API 16 and above; any failure in it is
                    // logged and does not block the menu.
                    if (Build.VERSION.SDK_INT >= 16) {
                        if (view != null) {
                            ListActivity.listEffect(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reads the path before the dialog opens; every option in the menu works from this
                // path or from the URI parsed from it.
                selecte_song_path = videotomp3_data.get(pos).getSongPath();
                audioUri = Uri.parse(selecte_song_path);

                try {
                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);
                    LinearLayout trimshare = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                    LinearLayout trimuseas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                    LinearLayout trimdelete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                    LinearLayout playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                    LinearLayout deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout assing_contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);
                    TextView list_ldialog_title = (TextView) dialog.findViewById(R.id.list_dialog_title);
                    try {
                        // Falls back to a fixed title when reading the song title throws.
                        list_ldialog_title.setText(videotomp3_data.get(pos).getSongTitle());
                    } catch (Exception e) {
                        list_ldialog_title.setText("Unknown Titte");
                    }

                    assing_contact.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the contact picker with request code 22, which
                            // onActivityResult matches to assign the selected track to the chosen
                            // contact.
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, 22);
                            dialog.dismiss();
                        }
                    });
                    playall.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // Rebuilds the shared player song list, then searches it for the
                            // tapped path so playback starts from that song.
                            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getActivity());
                            Log.e("created path=", "currente temp=" + PlayerConstants.SONGS_LIST.size());

                            for (int i = 0; i < PlayerConstants.SONGS_LIST.size(); i++) {
                                Log.e("created path=", "currente=" + selecte_song_path);
                                Log.e("created path=", "currente temp=" + PlayerConstants.SONGS_LIST.size());
                                // Stops at the first song whose path matches; when none matches,
                                // SONG_NUMBER keeps whatever value it had before.
                                if (selecte_song_path.equals(PlayerConstants.SONGS_LIST.get(i).getPath().toString())) {
                                    PlayerConstants.SONG_NUMBER = i;
                                    break;
                                }
                            }
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.PLAYER_SHUFFLE_Flag = false;

                            // A running service is asked to move to the selected song, and a
                            // failure there is ignored; otherwise the service is started and reads
                            // the player constants set above.
                            if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                                try {
                                    SongService.player_service.setNextSong();
                                } catch (Exception e) {
                                }
                            } else {
                                getActivity().startService(new Intent(getActivity(), SongService.class));
                            }
                            startActivity(new Intent(getActivity(), AudioPlayerActivity.class));
                        }
                    });


                    trimshare.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Wraps the stored path in a File so Uri.fromFile yields a file URI
                            // for the share intent, with the app name and store link added as
                            // text.
                            File audio = new File(audioUri.toString());
                            Intent i = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            i.putExtra(Intent.EXTRA_TEXT, Globals.APP_NAME + " Create By : " + Globals.appLink + getActivity().getPackageName());
                            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
                            startActivity(Intent.createChooser(i, getString(R.string.share_to_text)));
                        }
                    });

                    trimuseas.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Opens a second dialog listing the three tone types; the first menu
                            // is dismissed before it is shown.
                            final Dialog useasdialog = new Dialog(getActivity(), R.style.CustomStyle);
                            useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasdialog.setContentView(R.layout.useas_dialog);
                            LinearLayout ringtone = (LinearLayout) useasdialog.findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) useasdialog.findViewById(R.id.useas_notification);
                            LinearLayout alarmtone = (LinearLayout) useasdialog.findViewById(R.id.useas_alarmtone);
                            alarmtone.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    useasdialog.dismiss();
                                    // Each option passes its own code to setAudioType: 1 here with
                                    // the alarm tone message, 3 for ringtone, 2 for notification.
                                    StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity());
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }
                            });
                            ringtone.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        useasdialog.dismiss();
                                        StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity());
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            notification.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    useasdialog.dismiss();
                                    StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity());
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();

                                }
                            });
                            useasdialog.show();
                        }
                    });
                    deleteall.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Shadows the outer menu dialog, so dismiss calls inside this listener
                            // close only the confirmation dialog.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            TextView welcome = (TextView) dialog.findViewById(R.id.delete_msg);

                            welcome.setText(R.string.delete_all_file_text);
                            ok.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Deletes the file of each track row and skips ad rows,
                                        // whose flag is true, then clears the whole list, ads
                                        // included.
                                        int temp = videotomp3_data.size();
                                        for (int i = 0; i < temp; i++) {

                                            if (!videotomp3_data.get(i).getFlag()) {
                                                testDeleteFile(videotomp3_data.get(i).getSongPath());
                                            }
                                        }
                                        videotomp3_data.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        try {
                                            // Rebuilds the player list after deletion; if no songs
                                            // remain, the main screen's playing indicator is
                                            // hidden, the playback service is stopped, and any
                                            // open player activities are finished.
                                            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());
                                            if (PlayerConstants.SONGS_LIST.size() == 0) {
                                                MainActivity.gf.setVisibility(View.GONE);
                                                MainActivity.rocketAnimation.stop();
                                                MainActivity.pl.setVisibility(View.VISIBLE);
                                                getActivity().stopService(new Intent(getActivity(), SongService.class));
                                                if (AudioPlayerActivity.context != null) {
                                                    AudioPlayerActivity.context.finish();
                                                }
                                                if (AudioplayerList.context != null){
                                                    AudioplayerList.context.finish();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });

                    trimdelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // Shadows the outer menu dialog with the confirmation dialog, as in
                            // delete-all.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            ok.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The file is deleted through the path at pos before the row
                                    // is removed, because removing first would shift the list and
                                    // pos would then point to another row.
                                    testDeleteFile(videotomp3_data.get(pos).getSongPath());
                                    dialog.dismiss();
                                    try {
                                        // Same empty-library handling as delete-all: hides the
                                        // playing indicator, stops the service and closes player
                                        // screens when no songs remain.
                                        PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());
                                        if (PlayerConstants.SONGS_LIST.size() == 0) {
                                            MainActivity.gf.setVisibility(View.GONE);
                                            MainActivity.rocketAnimation.stop();
                                            MainActivity.pl.setVisibility(View.VISIBLE);
                                            getActivity().stopService(new Intent(getActivity(), SongService.class));
                                            if (AudioPlayerActivity.context != null) {
                                                AudioPlayerActivity.context.finish();
                                            }
                                            if (AudioplayerList.context != null){
                                                AudioplayerList.context.finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Removes the row by index and refreshes the adapter so the
                                    // list matches the file just deleted.
                                    videotomp3_data.remove(pos);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the lifecycle state to the banner helper; onResume and onDestroy do the same with
        // their own state strings.
        AdSettings_local.setUnsetBannerAd("onpause", getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        AdSettings_local.setUnsetBannerAd("onresume", getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdSettings_local.setUnsetBannerAd("ondestroy", getActivity());
    }

    void showTrimList() {
        // Builds the adapter over videotomp3_data; getView chooses the row type from the item's
        // flag, with false meaning a track row and true meaning a stored ad view.
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, videotomp3_data) {
            @Override
            public @NonNull
            View getView(int position, @Nullable View convertView, final ViewGroup parent) {
                View v;
                if (!(videotomp3_data.get(position).getFlag())) {
                    ViewHolder2 holder;
                    // A recycled view is used only when it is a LinearLayout carrying a holder
                    // tag; otherwise a new row is inflated and its holder filled.
                    if (convertView != null && (convertView instanceof LinearLayout)) {
                        if (convertView.getTag() != null) {
                            holder = (ViewHolder2) convertView.getTag();
                        } else {
                            holder = new ViewHolder2();
                            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);

                            holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                            holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                            holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                            holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                            convertView.setTag(holder);
                            System.gc();
                        }
                    } else {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                    }
                    searchResult = videotomp3_data.get(position);
                    try {
                        // Loads album art for the track's album id at 100 by 100 with a
                        // placeholder; if building the request throws, for example on an album id
                        // Long.valueOf cannot parse, the placeholder icon is set directly.
                        Picasso.with(getContext())
                                .load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId()))).resize(100, 100)
                                .placeholder(R.drawable.list_song)
                                .into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }
                    holder.textView.setText(searchResult.getSongTitle());
                    // Takes the text after the last dot of the trimmed path, so /music/clip.mp3
                    // gives mp3; a path with no dot makes lastIndexOf return -1, and the whole
                    // path is shown.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length());
                    // Row subtitle joins a fixed label, the duration formatted by
                    // getTimeForTrackFormat, and the file extension.
                    holder.texttype.setText("Video To Audio" + "  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;
                    v = convertView;


                } else {
                    // On API 23 and below the row reuses the ad view stored in the item; above 23,
                    // when an ad is held, a fresh ad layout is inflated and bound to it on each
                    // call.
                    if (Build.VERSION.SDK_INT <= 23) {
                        v = (View) videotomp3_data.get(position).getObj();
                    } else {
                        try {
                            if (ad == null) {
                                v = (View) videotomp3_data.get(position).getObj();
                            } else {
                                v = mInflater.inflate(R.layout.facebook_native_sample, null);
                                LinearLayout adChoicesContainer = (LinearLayout) v.findViewById(R.id.ad_choices_container);
                                adChoicesView = new AdChoicesView(getContext(), ad, true);
                                adChoicesContainer.addView(adChoicesView);
                                ListActivity.inflateAdForNaught(ad, v, getContext());
                            }
                        } catch (Exception e) {
                            // Any failure while building the fresh ad view falls back to the
                            // stored view in the item.
                            System.gc();
                            v = (View) videotomp3_data.get(position).getObj();
                        }
                    }
                }
                return v;
            }
        };
        trimlist.setAdapter(adapter);
    }

    /**
     * Asks the media scanner to index one file path; the completion callback does nothing and
     * exceptions are swallowed.
     */
    private void scanMediaCard(String outputVideoFile) {
        try {
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{outputVideoFile},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception E) {

        }

    }

    /**
     * Copies sourceFile into destFile through file channels in one transferFrom call covering the
     * source's full size; nothing happens if the source does not exist.
     */
    private void copyFile(@NonNull File sourceFile, @NonNull File destFile) {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            if (sourceFile.exists()) {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                if (destination != null && source != null) {
                    // Transfers from position 0 of the destination, so the destination ends up
                    // holding the source bytes from the start.
                    destination.transferFrom(source, 0, source.size());
                }
                if (source != null) {
                    try {
                        source.close();
                        if (destination != null) {
                            destination.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // On failure the channels opened so far are closed; the destination is closed only
            // when the source channel was opened too.
            if (source != null) {
                try {
                    source.close();
                    if (destination != null) {
                        destination.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Throwable e) {
            if (source != null) {
                try {
                    source.close();
                    if (destination != null) {
                        destination.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

        }
    }


    /**
     * Removes the file from storage and then deletes the MediaStore audio row whose DATA column
     * equals the same path, so the track leaves the media library as well as the disk.
     */
    public void testDeleteFile(@NonNull String existingFilePath) {
        File file = new File(existingFilePath);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{existingFilePath});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the contact pick started from the menu with code 22 and a successful
        // result; data.getData() is the picked contact's URI and is paired with the stored track
        // URI.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            try {
                StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Adds native ads to the list as rows; synchronized so overlapping calls do not rebuild
     * viewAdObect and the rows at the same time, and a null or empty list returns without changes.
     */
    public synchronized void addNativeAd(@Nullable List<NativeAd> facebook_ad_Obj) {
        if (facebook_ad_Obj == null) {
            return;
        } else if (facebook_ad_Obj.size() < 1) {
            return;
        }
        // When ads from an earlier call exist, each is unregistered and its rows are removed
        // before new ones go in: every flagged row in multi-ad mode, otherwise only the row at
        // AD_INDEX if it is flagged.
        if (viewAdObect.size() > 0) {
            for (int i = 0; i < viewAdObect.size(); i++) {
                viewAdObect.get(i).getNativeAds().unregisterView();
            }

            if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                for (int k = 0; k < videotomp3_data.size(); k++) {
                    if (videotomp3_data.get(k).getFlag()) {
                        videotomp3_data.remove(k);
                    }
                }
            } else if (AD_INDEX < videotomp3_data.size() && videotomp3_data.get(AD_INDEX).getFlag()) {
                videotomp3_data.remove(AD_INDEX);
            }
            viewAdObect.clear();
            adapter.notifyDataSetChanged();
        }
        viewAdObect.clear();
        View convertView = null;

        for (int i = 0; i < facebook_ad_Obj.size(); i++) {

            // Inflates one ad layout per native ad, attaches the AdChoices view, binds the ad
            // content, and keeps the ad with its view for the insertion step.
            convertView = mInflater.inflate(R.layout.facebook_native_sample, null);
            LinearLayout adChoicesContainer = (LinearLayout) convertView.findViewById(R.id.ad_choices_container);

            adChoicesView = new AdChoicesView(getActivity(), facebook_ad_Obj.get(i), true);
            adChoicesContainer.addView(adChoicesView);
            ListActivity.inflateAd_new_for_gallery(facebook_ad_Obj.get(i), convertView, getActivity());
            viewAdObect.add(new CustomNativeAdsList(facebook_ad_Obj.get(i), convertView));

        }
        try {
            // Shuffles the pairs so ad order differs between calls when there are several ads.
            Collections.shuffle(viewAdObect);
        } catch (Exception e) {

        }
        int ad_view_count = 0;
        if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
            // Spacing between ad rows, set from a resource with 20 used when reading it fails.
            int interval_of_add = 20;
            try {
                interval_of_add = getContext().getResources().getInteger(R.integer.facebook_ads_interval);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Inserts at AD_INDEX plus each multiple of the interval while that index is inside
            // the growing list; with AD_INDEX 4, interval 20 and 45 tracks, ads land at 4, 24 and
            // 44, and the loop stops at l = 60 because the list has grown to 48.
            for (int l = 0; l < videotomp3_data.size(); l = l + interval_of_add) {

                try {
                    if ((AD_INDEX + l) < videotomp3_data.size()) {
                        videotomp3_data.add((l + AD_INDEX), new TrackFile(viewAdObect.get(ad_view_count++).getViewObj(), true));

                        // Wraps the counter to 0 after the last view, so with fewer ad views than
                        // slots the same views are used again in later slots.
                        if (ad_view_count >= viewAdObect.size()) {
                            ad_view_count = 0;
                        }
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // Single-ad mode inserts one ad row at AD_INDEX; the caller's size checks keep that
            // index within the list.
            videotomp3_data.add(AD_INDEX, new TrackFile(viewAdObect.get(ad_view_count++).getViewObj(), true));
            if (ad_view_count >= viewAdObect.size()) {
                ad_view_count = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a random index from 3 to 5 that is no larger than the list size; it is called only
     * for lists of five or more, so the first pick always fits and the loop runs once.
     */
    public int setIndex() {
        int answer = 2;
        // random ad position from 3 to 5 that still fits in the list
        do {
            Random random = new Random();
            answer = random.nextInt(3) + 3;
        } while (videotomp3_data.size() < answer);
        return answer;
    }

    /**
     * Multiplies the value by the display density and adds 0.5 before truncating to round it; 10
     * at density 2.0 gives 20.5, which becomes 20.
     */
    private int convertToDp(int pixs) {
        return (int) (pixs * getActivity().getResources().getDisplayMetrics().density + 0.5F);
    }
}
