/*
 * Lists the audio items that TrackFile.getItems returns for "Recordings" in a fragment's ListView.
 * Tapping an item opens dialogs to play it in the shared player, share it, set it as alarm,
 * ringtone or notification tone, assign it to a contact, or delete it or the whole list. One list,
 * record_data, is both the data and the adapter's backing store, holding tracks plus ad rows
 * marked by getFlag(), so each mutation is followed by notifyDataSetChanged. onCreateView loads
 * the list, picks the ad slot and builds the adapter; when a chain of stored counters and flags
 * allows, it hands one native ad to addNativeAd, which splices ad rows into the list. Deletions
 * remove files and their MediaStore rows, and when the device has no songs left they stop the
 * player service and close the player screens.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class Recording extends Fragment {
    MediaPlayer mediaPlayer;
    boolean log;
    public ListView trimlist;
    /**
     * Backing list of the adapter built in showTrimList. It holds tracks (getFlag() false) and ad
     * rows (getFlag() true, wrapping a View), so positions from the ListView index straight into
     * it, ad rows included.
     */
    public List<TrackFile> record_data = new ArrayList<>();
    private TrackFile searchResult;
    ArrayList<TrackFile> trackfile;
    /**
     * Row last tapped in the list; the dialog actions read it when their buttons fire, not when
     * the dialog was built.
     */
    private int pos;
    boolean cheakplay = true;
    Uri audioUri;
    private String selecte_song_path, extension;
    private LayoutInflater mInflater;
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    Handler seekHandler = new Handler();
    /**
     * Position of the first ad row. It stays 2 unless onCreateView finds at least five items and
     * calls setIndex, which yields 3, 4 or 5.
     */
    private int AD_INDEX = 2;
    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<>();
    /**
     * Native ad last taken from MainActivity's manager; on API levels above 23, getView rebuilds
     * ad rows from it instead of using the stored view.
     */
    private NativeAd ad;
    private AdChoicesView adChoicesView;
    public Recording() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);
        try {
            // If getItems throws, the catch below leaves record_data as it was, and the adapter is
            // still built with that list.
            trackfile = TrackFile.getItems(getActivity(), "Recordings");
            // The clear empties the list the field pointed at before, and the field is then
            // pointed at the freshly loaded list; showTrimList must run after this so the adapter
            // wraps the new list.
            record_data.clear();
            record_data = trackfile;
            // setIndex redraws until its index is no larger than the list size, so it is only
            // called with at least five items; with fewer, the default of 2 is kept.
            if (record_data != null)
                if (record_data.size() >= 5) {
                    AD_INDEX = setIndex();
                }
        } catch (Exception e) {
        }
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();
        // Both counters are touched before the checks below read them, so the decision is made
        // with this visit already applied.
        AdSettings_local.setInitAppCounter(getActivity(), "facebookRecordings");
        AdSettings_local.setAppCounter(getActivity(), "facebookRecordings");
        // An ad is inserted only when all of these hold: nothing was bought, the device is online,
        // each stored app counter exceeds its fire count, the Recordings ad flag is on, and the
        // shared manager exists and has loaded. Stored strings are turned into numbers or booleans
        // by AdSettings_local.
        if (!AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.purchaseFlag, "InApp"))) {
            if (AdSettings_local.isOnline(getActivity())) {
                if (AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitAppCount, "facebookRecordings")) > AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitFireCount, "facebookRecordings"))) {
                    if (AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookAppCounter, "facebookRecordings")) > AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookFireCounter, "facebookRecordings"))) {
                        if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.facebookRecordings, "facebookRecordings"))) {
                            if (MainActivity.listNativeAdsManager != null) {
                                if (MainActivity.listNativeAdsManager.isLoaded()) {
                                    try {
                                        // With more than three rows, AD_INDEX (2, or 3 to 5 chosen
                                        // within the list size) is a valid insert position for
                                        // addNativeAd.
                                        if (record_data != null && record_data.size() > 3) {
                                            ad = MainActivity.listNativeAdsManager.nextNativeAd();
                                            List<com.facebook.ads.NativeAd> facebook_ad_Obj = new ArrayList<>();
                                            if (facebook_ad_Obj != null) {
                                                facebook_ad_Obj.add(ad);
                                                addNativeAd(facebook_ad_Obj);
                                                // The counter is reset only after an ad was actually
                                                // handed to addNativeAd.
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
        }
        trimlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, @Nullable View arg1,
                                    int listview_position, long arg3) {
                // Kept in fields because the dialog buttons below run later and read pos and
                // selecte_song_path from there.
                pos = listview_position;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (arg1 != null)
                            ListActivity.listEffect(arg1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selecte_song_path = record_data.get(pos).getSongPath();
                // Uri.parse keeps the plain path as given, so audioUri.toString() returns that
                // path again; the share and contact actions rely on this.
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
                        list_ldialog_title.setText(record_data.get(pos).getSongTitle());

                    } catch (Exception e) {
                        // Fallback title when the row's title cannot be read.
                        list_ldialog_title.setText("Unknown Titte");
                    }

                    assing_contact.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 22 is matched in onActivityResult, which assigns
                            // audioUri as the picked contact's ringtone.
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 22);
                            dialog.dismiss();
                        }
                    });

                    playall.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            try {
                                // Rebuilds the shared song list and points SONG_NUMBER at the
                                // tapped file by exact path match; if no path matches, SONG_NUMBER
                                // keeps its previous value.
                                PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getActivity());
                                for (int i = 0; i < PlayerConstants.SONGS_LIST.size(); i++) {
                                    if (selecte_song_path.equals(PlayerConstants.SONGS_LIST.get(i).getPath().toString())) {
                                        PlayerConstants.SONG_NUMBER = i;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.PLAYER_SHUFFLE_Flag = false;
                            // A running service is asked to switch songs through setNextSong, with
                            // any failure ignored; otherwise the service is started. The player
                            // screen opens in both cases.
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
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The path is wrapped in a File and turned into a file Uri for
                            // EXTRA_STREAM. The text extra carries the app name and a link built
                            // from Globals.appLink and the package name.
                            File audio = new File(audioUri.toString());
                            Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            intent.putExtra(Intent.EXTRA_TEXT, Globals.APP_NAME + " Create By : " + Globals.appLink + getActivity().getPackageName());
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
                            startActivity(Intent.createChooser(intent, getString(R.string.share_to_text)));
                        }
                    });

                    trimuseas.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog useasdialog = new Dialog(getActivity(), R.style.CustomStyle);
                            useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasdialog.setContentView(R.layout.useas_dialog);
                            LinearLayout ringtone = (LinearLayout) useasdialog.findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) useasdialog.findViewById(R.id.useas_notification);
                            LinearLayout alarmtone = (LinearLayout) useasdialog.findViewById(R.id.useas_alarmtone);

                            alarmtone.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    // The number passed to setAudioType chooses the role: 1 here
                                    // for alarm, 2 for notification and 3 for ringtone, matching
                                    // the toast each one shows.
                                    StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity());
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                            ringtone.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        useasdialog.dismiss();
                                        StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity());
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text,
                                                Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            notification.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity());
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text,
                                            Toast.LENGTH_LONG).show();

                                }
                            });
                            useasdialog.show();

                        }
                    });

                    deleteall.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The option dialog is already dismissed; this confirmation dialog
                            // reuses the name dialog, shadowing the outer one inside this
                            // listener.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            TextView delete_msg = (TextView) dialog.findViewById(R.id.delete_msg);
                            delete_msg.setText(R.string.delete_all_file_text);
                            ok.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Size is read once because the loop deletes files without
                                        // changing the list. Ad rows (flag true) are skipped, so
                                        // only track files are deleted.
                                        int temp = record_data.size();

                                        for (int i = 0; i < temp; i++) {
                                            if (!record_data.get(i).getFlag()) {
                                                testDeleteFile(record_data.get(i).getSongPath().toString());
                                            }
                                        }
                                        // Every row goes, ads included, and the adapter is told
                                        // because it shares this list.
                                        record_data.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();

                                        try {
                                            // Rechecks the device-wide song list after deleting.
                                            // When it is empty, MainActivity hides gf, stops its
                                            // animation and shows pl, the SongService is stopped,
                                            // and any open player screens are finished.
                                            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());
                                            if (PlayerConstants.SONGS_LIST.size() == 0) {
                                                MainActivity.gf.setVisibility(View.GONE);
                                                MainActivity.rocketAnimation.stop();
                                                MainActivity.pl.setVisibility(View.VISIBLE);
                                                getActivity().stopService(new Intent(getActivity(), SongService.class));
                                                if (AudioPlayerActivity.context != null) {
                                                    AudioPlayerActivity.context.finish();
                                                }
                                                if (AudioplayerList.context != null) {
                                                    AudioplayerList.context.finish();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Called again so the list refreshes even if the block above
                                    // threw partway.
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
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            ok.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Deletes the file of the tapped row first. The same
                                    // empty-library check as delete-all then runs, and only after
                                    // that is the row removed from the list.
                                    testDeleteFile(record_data.get(pos).getSongPath().toString());
                                    dialog.dismiss();

                                    try {
                                        PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());
                                        if (PlayerConstants.SONGS_LIST.size() == 0) {
                                            MainActivity.gf.setVisibility(View.GONE);
                                            MainActivity.rocketAnimation.stop();
                                            MainActivity.pl.setVisibility(View.VISIBLE);
                                            getActivity().stopService(new Intent(getActivity(), SongService.class));
                                            if (AudioPlayerActivity.context != null) {
                                                AudioPlayerActivity.context.finish();
                                            }
                                            if (AudioplayerList.context != null) {
                                                AudioplayerList.context.finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Removing by index shifts every later row, ad rows included,
                                    // up by one.
                                    record_data.remove(pos);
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
        // The event strings built here are "onpause", "onresume" and "ondestroy"; setUnsetBannerAd
        // picks its action from them.
        AdSettings_local.setUnsetBannerAd("on" + "pause", getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        AdSettings_local.setUnsetBannerAd("on" + "resume", getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AdSettings_local.setUnsetBannerAd("on" + "destroy", getActivity());

    }

    /**
     * Must run after record_data is assigned, since the adapter keeps a reference to that list
     * object. Later code mutates the list in place and calls notifyDataSetChanged rather than
     * building a new adapter.
     */
    void showTrimList() {
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, record_data) {
            @Override
            @NonNull
            public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
                // Check if an existing view is being reused, otherwise inflate the view
                ViewHolder2 holder;
                // Rows whose flag is false are tracks and get the song row layout; flagged rows
                // are ads and return a stored or freshly built ad view.
                if (!record_data.get(position).getFlag()) {

                    // A null convertView, or anything that is not a LinearLayout, is not reused
                    // for a track row and a new row is inflated instead.
                    if (convertView == null || !(convertView instanceof LinearLayout)) {

                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater)
                                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);

                    } else {
                        // A recycled view without a ViewHolder2 tag is replaced by a fresh
                        // inflation, which is tagged here so its next reuse skips the view
                        // lookups.
                        holder = (ViewHolder2) convertView.getTag();
                        if (holder == null) {
                            holder = new ViewHolder2();
                            mInflater = (LayoutInflater)
                                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                            holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                            holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                            holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                            holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                            convertView.setTag(holder);
                            System.gc();
                        }
                    }


                    searchResult = record_data.get(position);
                    try {
                        // Album art is looked up by album id and scaled to 100 by 100 with a
                        // placeholder; if building the request throws, the default icon is set
                        // directly.
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId()))).resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());
                    // Takes the text after the last dot of the trimmed path, so
                    // "/sdcard/Recordings/a.m4a" gives "m4a". A path with no dot gives lastIndexOf
                    // -1, so the whole path is shown.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length());
                    // The second line reads "Record", the duration formatted by servicestart, and
                    // the extension, separated by bars.
                    holder.texttype.setText("Record" + "  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;
                    return convertView;
                } else {
                    // On API 23 and below, the ad row shows the view stored when addNativeAd
                    // inserted it. On newer levels a new view is inflated from the field ad each
                    // time, falling back to the stored view if ad is null or building the view
                    // throws.
                    if (Build.VERSION.SDK_INT <= 23) {
                        return (View) record_data.get(position).getObj();
                    } else {
                        try {
                            if (ad == null) {
                                return (View) record_data.get(position).getObj();
                            } else {
                                View adView = mInflater.inflate(R.layout.facebook_native_sample, null);
                                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                                adChoicesView = new AdChoicesView(getContext(), ad, true);
                                adChoicesContainer.addView(adChoicesView);
                                ListActivity.inflateAdForNaught(ad, adView, getContext());
                                return adView;
                            }
                        } catch (Exception e) {
                            System.gc();
                            return (View) record_data.get(position).getObj();
                        }
                    }
                }
            }
        };
        trimlist.setAdapter(adapter);
    }


    /**
     * Asks the media scanner to index one path; the completion callback does nothing and any
     * exception is swallowed.
     */
    private void scanMediaCard(String outputVideoFile) {
        try {
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{outputVideoFile}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Copies sourceFile to destFile through file channels in one transferFrom call. Nothing is
     * opened when the source does not exist, and every exception or error is caught, so callers
     * never see a failure.
     */
    private void copyFile(@NonNull File sourceFile, @NonNull File destFile) {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            if (sourceFile.exists()) {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                if (destination != null && source != null) {
                    // Starting at position 0 with the full source size writes the whole file from
                    // the start of the destination.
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
            } else {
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
        } catch (Throwable t) {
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

    }


    /**
     * Deletes both the file and its MediaStore row, matched by a DATA column equal to the path.
     * The result of File.delete is not checked, so the row deletion runs either way.
     */
    public void testDeleteFile(@NonNull String existingFilePath) {
        File fileToDelete = new File(existingFilePath);
        fileToDelete.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{existingFilePath});
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact pick started with code 22 is handled. The chosen contact's Uri and
        // audioUri from the last tapped row go to setRingToneForContact, and a failure shows no
        // toast.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                    Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        }

    }


    /**
     * Synchronized on the fragment; a null or empty list is ignored.
     */
    public synchronized void addNativeAd(@Nullable final List<com.facebook.ads.NativeAd> adList) {
        if (adList != null) {
            if (adList.size() < 1) {
                return;
            }
            // Earlier ads are detached first. Each ad view is unregistered, then old ad rows are
            // taken out of record_data: multi-ad mode scans the list, single mode checks only
            // AD_INDEX. viewAdObect is emptied afterwards.
            if (viewAdObect.size() > 0) {
                for (int x = 0; x < viewAdObect.size(); x++) {
                    viewAdObect.get(x).getNativeAds().unregisterView();
                }
                if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                    for (int k = 0; k < record_data.size(); k++) {
                        if (record_data.get(k).getFlag())
                            record_data.remove(k);
                    }
                } else if (AD_INDEX < record_data.size() && record_data.get(AD_INDEX).getFlag())
                    record_data.remove(AD_INDEX);
                viewAdObect.clear();
                adapter.notifyDataSetChanged();
            }

            viewAdObect.clear();
            // Each NativeAd gets its own inflated layout with an AdChoicesView added and its
            // content filled by ListActivity. The list is then shuffled, so the order of ads can
            // differ between calls.
            for (int i = 0; i < adList.size(); i++) {
                View adView = mInflater.inflate(R.layout.facebook_native_sample, null);
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                adChoicesView = new AdChoicesView(getActivity(), adList.get(i), true);
                adChoicesContainer.addView(adChoicesView);
                ListActivity.inflateAd_new_for_gallery(adList.get(i), adView, getActivity());
                viewAdObect.add(new CustomNativeAdsList(adList.get(i), adView));
            }
            try {
                Collections.shuffle(viewAdObect);
            } catch (Exception e) {
            }


            int interval_of_add = 0;
            int ad_view_count = 0;
            if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                try {
                    // The spacing between ads comes from an integer resource, falling back to 20
                    // if it cannot be read.
                    interval_of_add = getContext().getResources().getInteger(R.integer.facebook_ads_interval);
                } catch (Exception e) {
                    e.printStackTrace();
                    interval_of_add = 20;
                }
                // The bound is the current size, so each insert lengthens the list. Example:
                // AD_INDEX 3, spacing 20 and 45 tracks put ads at 3, 23 and 43, and the loop ends
                // at l = 60 once size is 48. ad_view_count cycles through the ad views, wrapping
                // to 0 after the last.
                for (int l = 0; l < record_data.size(); l += interval_of_add) {
                    try {
                        if (AD_INDEX + l < record_data.size()) {
                            record_data.add(AD_INDEX + l, new TrackFile(viewAdObect.get(ad_view_count).getViewObj(), true));
                            ad_view_count++;
                            if (ad_view_count >= viewAdObect.size()) {
                                ad_view_count = 0;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                // Single-ad mode inserts only the first shuffled view, at AD_INDEX.
                record_data.add(AD_INDEX, new TrackFile(viewAdObect.get(0).getViewObj(), true));
                if (1 >= viewAdObect.size()) {

                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * start + nextInt(3) gives 3, 4 or 5, so a nextInt result of 1 gives 4. A draw larger than the
     * list size is redrawn, so with five or more items the first draw is kept.
     */
    public int setIndex() {
        int start = 3;
        Random rand = new Random();
        int loop = start + rand.nextInt((5 + 1) - start);
        while (record_data.size() < loop) {
            loop = start + rand.nextInt((5 + 1) - start);
        }
        return loop;
    }

    /**
     * Multiplies the value by the display density and adds 0.5 before truncating, which rounds to
     * the nearest whole pixel for positive values: 7 at density 1.5 gives 10.5 + 0.5 = 11.
     */
    private int convertToDp(int pixValue) {
        Resources r = getActivity().getResources();
        int px = (int) (pixValue * r.getDisplayMetrics().density + 0.5f);
        return px;
    }

}
