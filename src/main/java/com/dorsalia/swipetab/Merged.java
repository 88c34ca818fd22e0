/*
 * Lists the audio files that TrackFile.getItems returns for "Merged", mixes native ad rows into
 * that list, and opens an action dialog when a row is tapped. onCreateView loads the tracks into
 * merge_data, builds the adapter, may insert ads through addNativeAd, then wires the row-click
 * dialog. merge_data is the one list that the adapter, the dialog actions and the ad code all read
 * and change. Its rows are either songs or ads, told apart by getFlag. The dialog can share a
 * file, set it as a tone, assign it to a contact via onActivityResult, play it through
 * SongService, or delete one or all files from disk and the media store.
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
import android.view.LayoutInflater;
import android.view.View;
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

public class Merged extends Fragment {
    boolean log, cheakplay = true;
    /**
     * Backing list for the adapter. Entries with getFlag() false are songs; entries with getFlag()
     * true are ad rows whose getObj() holds a ready View. List positions therefore count ad rows
     * too.
     */
    public List<TrackFile> merge_data = new ArrayList<TrackFile>();
    ArrayList<TrackFile> trackfile;
    @Nullable ArrayAdapter<TrackFile> adapter;
    MediaPlayer mediaPlayer;
    /**
     * Scratch reference reset on every getView call to the entry being bound; it holds no state
     * between rows.
     */
    private TrackFile searchResult;
    Uri audioUri;
    private String extension, selecte_song_path;
    /**
     * Position of the row tapped last. The delete dialog's OK callback reads it later, so it must
     * still point at the same entry when that runs.
     */
    private int pos;
    /**
     * The most recent ad taken from the shared manager. getView on newer API levels rebuilds ad
     * rows from it rather than from the stored view.
     */
    private com.facebook.ads.NativeAd ad;
    private AdChoicesView adChoicesView;
    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<>();
    @NonNull
    Handler seekHandler = new Handler();
    public ListView trimlist;
    private LayoutInflater mInflater;
    /**
     * Where the first ad row is inserted. It stays 2 unless at least five tracks load, in which
     * case setIndex picks 3, 4 or 5.
     */
    private int AD_INDEX = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout that holds the list; trimlist must be set before showTrimList
        // attaches the adapter to it.
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);
        try {
            // If getItems throws, the clear and reassignment are skipped, and merge_data stays the
            // empty list created with the field.
            trackfile = TrackFile.getItems(getActivity(), "Merged");
            merge_data.clear();
            // Replaces the list object instead of copying into it, so the adapter built afterwards
            // wraps exactly the loaded tracks.
            merge_data = trackfile;
            // The size check keeps setIndex's loop bounded: with five or more items, every pick
            // from 3 to 5 passes the size test on the first try.
            if (merge_data != null && merge_data.size() >= 5) {
                AD_INDEX = setIndex();
            }
        } catch (Exception e) {
        }

        // Must be set before addNativeAd runs, because that method inflates ad views through
        // mInflater.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Builds the adapter before the ad block below, since addNativeAd calls
        // adapter.notifyDataSetChanged.
        showTrimList();


        // Updates the stored counters under the "facebookMerged" key before they are read back in
        // the checks below.
        AdSettings_local.setInitAppCounter(getActivity(), "facebookMerged");
        AdSettings_local.setAppCounter(getActivity(), "facebookMerged");
        // Ads are considered only when the purchase flag read from preferences is false and the
        // device is online.
        if (!AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.purchaseFlag, "InApp")) && AdSettings_local.isOnline(getActivity())) {
            int facebookInit_app_Count = AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitAppCount, "facebookMerged"));
            int facebookInit_Fire_Count = AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitFireCount, "facebookMerged"));
            int facebook_app_Count = AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookAppCounter, "facebookMerged"));
            int faceboook_Counter = AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookFireCounter, "facebookMerged"));
            // Both pairs of stored counters must favour showing: the init app count must exceed
            // the init fire count, and the app counter must exceed the fire counter. If either
            // comparison fails, no ad is added.
            if (facebookInit_app_Count > facebookInit_Fire_Count && facebook_app_Count > faceboook_Counter) {

                if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.facebookMerged, "facebookMerged"))) {

                    // Uses the ads manager shared through MainActivity only once it reports
                    // loaded. An exception from nextNativeAd is swallowed, and the list stays
                    // ad-free.
                    if (MainActivity.listNativeAdsManager != null && MainActivity.listNativeAdsManager.isLoaded()) {
                        try {
                            ad = MainActivity.listNativeAdsManager.nextNativeAd();
                            List<com.facebook.ads.NativeAd> facebook_ad_Obj = new ArrayList<>();
                            facebook_ad_Obj.add(ad);
                            // Requiring more than three tracks keeps the insert index inside the
                            // list. For example, with four tracks AD_INDEX is still 2, and the ad
                            // lands between the second and third songs.
                            if (facebook_ad_Obj != null && merge_data != null && merge_data.size() > 3) {
                                addNativeAd(facebook_ad_Obj);
                                // The counter is reset only after an ad was actually inserted, so
                                // the gating above decides again on a later view creation.
                                AdSettings_local.resetAppCounter(getActivity(), "facebookMerged");
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }


        trimlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, @Nullable View itemView, int listview_position, long id) {

                // The raw list position, which also counts ad rows, is used directly as an index
                // into merge_data.
                pos = listview_position;

                try {
                    // listEffect runs only on API 16 and up, and any failure in it is logged
                    // without stopping the dialog from opening.
                    if (Build.VERSION.SDK_INT >= 16) {
                        if (itemView != null) {
                            ListActivity.listEffect(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The path is kept in a field because the nested click listeners and
                // onActivityResult read it after this method returns.
                selecte_song_path = merge_data.get(pos).getSongPath();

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


                    // Falls back to a fixed title if the entry has no readable title, for example
                    // when getSongTitle throws.
                    try {
                        list_ldialog_title.setText(merge_data.get(pos).getSongTitle());
                    } catch (Exception e) {
                        list_ldialog_title.setText("Unknown Titte");
                    }
                    assing_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 22 is matched in onActivityResult, where the picked
                            // contact's URI is paired with audioUri.
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 22);
                            dialog.dismiss();
                        }
                    });


                    playall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            try {
                                // Reloads the system song list and looks for the entry whose path
                                // equals the selected one. SONG_NUMBER changes only on a match, so
                                // with no match it keeps its previous value.
                                PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getActivity());

                                for (int j = 0; j < PlayerConstants.SONGS_LIST.size(); j++) {
                                    if (selecte_song_path.equals(PlayerConstants.SONGS_LIST
                                            .get(j).getPath().toString())) {
                                        PlayerConstants.SONG_NUMBER = j;
                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Clears the paused and shuffle flags before the service starts or
                            // advances, so playback begins normally on the chosen song.
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.PLAYER_SHUFFLE_Flag = false;

                            // Starts SongService when it is not running. Otherwise it asks the
                            // running service to move to the song chosen by SONG_NUMBER, and any
                            // failure there is ignored.
                            if (!UtilFunctions.isServiceRunning(SongService.class
                                    .getName(), getActivity())) {
                                getActivity().startService(new Intent(getActivity(), SongService.class));
                            } else {
                                try {
                                    SongService.player_service.setNextSong();
                                } catch (Exception e) {
                                }
                            }

                            // The player screen opens in both cases, after the service has been
                            // started or told to switch songs.
                            startActivity(new Intent(getActivity(), AudioPlayerActivity.class));
                        }
                    });

                    trimshare.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // audioUri was parsed from a plain path, so toString gives that path
                            // back for building the File.
                            File audio = new File(audioUri.toString());
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            sharingIntent
                                    .putExtra(
                                            Intent.EXTRA_TEXT,
                                            Globals.APP_NAME
                                                    + " Create By : "
                                                    + Globals.appLink
                                                    + getActivity()
                                                    .getPackageName());
                            // The stream is sent as a file URI built from the path. The text extra
                            // joins the app name, a fixed phrase, the app link and the package
                            // name.
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
                            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_to_text)));
                        }
                    });

                    trimuseas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // A second dialog offers the three tone types. The first dialog is
                            // dismissed before it is shown.
                            final Dialog useasdialog = new Dialog(getActivity(), R.style.CustomStyle);
                            useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasdialog.setContentView(R.layout.useas_dialog);


                            LinearLayout ringtone = (LinearLayout) useasdialog.findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) useasdialog.findViewById(R.id.useas_notification);
                            LinearLayout alarmtone = (LinearLayout) useasdialog.findViewById(R.id.useas_alarmtone);

                            // Audio type codes for setAudioType: 1 alarm, 2 notification, 3 ringtone
                            alarmtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity());
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG)
                                            .show();
                                }
                            });


                            ringtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        useasdialog.dismiss();
                                        // Only this tone action wraps its work in a try, so a
                                        // failure here skips the toast without crashing.
                                        StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity());
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG)
                                                .show();
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            notification.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity());
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG)
                                            .show();

                                }
                            });
                            useasdialog.show();
                        }
                    });

                    deleteall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This local dialog shadows the outer one. The outer menu is already
                            // dismissed, and the listeners below close only this confirmation.
                            final Dialog dialog = new Dialog(getActivity(),
                                    R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);


                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);

                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            TextView tv = (TextView) dialog.findViewById(R.id.delete_msg);
                            tv.setText(R.string.delete_all_file_text);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Deletes only song rows, leaving ad rows out of the file
                                        // and media-store removal. Afterwards clear() drops every
                                        // row, ads included.
                                        int temp = merge_data.size();
                                        for (int i = 0; i < temp; i++) {
                                            if (!merge_data.get(i).getFlag()) {
                                                testDeleteFile(merge_data.get(i).getSongPath()
                                                        .toString());
                                            }
                                        }

                                        merge_data.clear();
                                        // Refreshes the list right after clearing, so it shows
                                        // empty even if the player checks that follow throw.
                                        adapter.notifyDataSetChanged();

                                        dialog.dismiss();

                                        try {
                                            // Reloads the device song list after deleting. If
                                            // nothing is left, it hides gf, stops rocketAnimation,
                                            // shows pl, stops SongService and finishes both player
                                            // activities, but only those that report a non-null
                                            // context.
                                            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());

                                            int dsize = PlayerConstants.SONGS_LIST.size();

                                            if (dsize == 0) {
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
                                    // Runs even when the block above throws partway, so the list
                                    // view reflects whatever merge_data holds by then.
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });

                    trimdelete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Confirmation for deleting a single file. Like the delete-all path,
                            // it shadows the menu dialog it replaces.
                            final Dialog dialog = new Dialog(getActivity(),
                                    R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The file and its media-store row are removed first, then the
                                    // player state is checked, and the list entry is removed last.
                                    testDeleteFile(merge_data.get(pos).getSongPath()
                                            .toString());
                                    dialog.dismiss();

                                    try {
                                        PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());

                                        int dsize = PlayerConstants.SONGS_LIST.size();

                                        // Same emptiness check as delete-all: when the device has
                                        // no songs left, playback is stopped and the player
                                        // screens are closed.
                                        if (dsize == 0) {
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

                                    // Removes by the position stored at tap time, which keeps list
                                    // rows and merge_data aligned one to one.
                                    merge_data.remove(pos);
                                    adapter.notifyDataSetChanged();


                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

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
        // Passes a lifecycle label to the banner-ad helper, so it can act on pause, resume and
        // destroy.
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

    /**
     * Creates the adapter over merge_data and attaches it to trimlist. Later changes to merge_data
     * appear only after notifyDataSetChanged.
     */
    void showTrimList() {

        adapter = new ArrayAdapter<TrackFile>(getActivity(),
                R.layout.tab_songlist_adapter, merge_data) {

            @Override
            @NonNull
            public View getView(final int position, @Nullable View convertView, final ViewGroup parent) {

                // Song rows and ad rows take separate paths. Song rows bind a recycled or new
                // view; ad rows return a stored or freshly built ad view.
                if (!merge_data.get(position).getFlag()) {

                    ViewHolder2 holder = null;
                    // A recycled view is reused only if it is a LinearLayout that already carries
                    // a holder tag. A LinearLayout without a tag is replaced with a new inflated
                    // view that gets tagged.
                    if ((convertView != null) && (convertView instanceof LinearLayout)) {


                        if (convertView.getTag() != null) {
                            holder = (ViewHolder2) convertView.getTag();

                        } else {

                            holder = new ViewHolder2();

                            mInflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);

                            holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                            holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                            holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                            holder.textsize = (TextView) convertView.findViewById(R.id.videosize);

                            convertView.setTag(holder);
                            System.gc();
                        }
                    } else {

                        // Reached when there is no recycled view, or when it is not a
                        // LinearLayout, such as an ad view. A fresh song view is inflated, and
                        // this path sets no tag.
                        holder = new ViewHolder2();

                        mInflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);

                        holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);


                    }

                    searchResult = merge_data.get(position);

                    try {
                        // The album id is parsed with Long.valueOf. A bad id or any load error
                        // falls into the catch, which shows the default song image.
                        Picasso.with(getContext())
                                .load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId())))
                                .resize(100, 100)
                                .placeholder(R.drawable.list_song)
                                .into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview
                                .setImageResource(R.drawable.list_song);
                    }


                    holder.textView.setText(searchResult
                            .getSongTitle());

                    // Takes the text after the last dot of the trimmed path, so "/music/a.mp3"
                    // gives "mp3". With no dot, lastIndexOf returns -1, the start becomes 0, and
                    // the whole path is shown.
                    extension = searchResult.getSongPath()
                            .trim()
                            .substring(
                                    searchResult.getSongPath().trim()
                                            .lastIndexOf(".") + 1,
                                    searchResult.getSongPath().trim().length());

                    // The second line joins a fixed label, the duration formatted by
                    // servicestart.getTimeForTrackFormat, and the extension, separated by bars.
                    holder.texttype.setText("AudioMerge" + "  |  "
                            + servicestart.getTimeForTrackFormat(searchResult.getSongDuration())
                            + "  |  " + extension);

                    holder.id = position;

                } else {
                    // Up to API 23 the view stored in the ad row is returned as is.
                    if (Build.VERSION.SDK_INT <= 23) {
                        convertView = (View) merge_data.get(position).getObj();
                    } else {
                        try {
                            // Above API 23 a new ad layout is built from the ad field whenever it
                            // is set; the stored view is used only when ad is null or building
                            // fails.
                            if (ad == null) {
                                convertView = (View) merge_data.get(position).getObj();
                            } else {
                                convertView = mInflater.inflate(R.layout.facebook_native_sample, null);
                                LinearLayout adChoicesContainer = (LinearLayout) convertView.findViewById(R.id.ad_choices_container);
                                adChoicesView = new AdChoicesView(getContext(), ad, true);
                                adChoicesContainer.addView(adChoicesView);
                                ListActivity.inflateAdForNaught(ad, convertView, getContext());
                            }
                        } catch (Exception e) {
                            System.gc();
                            convertView = (View) merge_data.get(position).getObj();
                        }

                    }
                }
                return convertView;
            }

        };

        trimlist.setAdapter(adapter);
    }

    // Method for scanning file and add in database
    private void scanMediaCard(String outputVideoFile) {
        try {
            // Asks the media scanner to index the given path. The completion callback does
            // nothing, and any exception is swallowed.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{outputVideoFile}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    // Copy file into another
    private void copyFile(@NonNull File sourceFile, @NonNull File destFile) {
        // Both channels start null. Every exit path closes source first and then destination, so
        // destination is closed only when source was opened.
        FileChannel source = null, destination = null;
        boolean is_source = false, is_destination = false;
        try {
            // When the source file is missing, nothing is copied and no channel is opened; the
            // is_source flags are still false in this branch.
            if (sourceFile.exists()) {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                if (destination != null && source != null) {
                    // Copies the whole source, from position 0 for source.size() bytes, into the
                    // destination channel.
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
                if (is_source) {
                    try {
                        source.close();
                        if (is_destination) {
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
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the file on disk, then deletes media-store audio rows whose DATA column equals the
     * same path. The second step runs whatever the result of the first.
     */
    public void testDeleteFile(@NonNull String existingFilePath) {
        File file = new File(existingFilePath);
        file.delete();
        getActivity().getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{existingFilePath});
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only request code 22, the contact pick started from the dialog, is handled here.
        switch (reqCode) {
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        // Only on RESULT_OK: pairs the stored audioUri with the picked contact's
                        // URI. Any failure skips the toast.
                        StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                        Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT)
                                .show();

                    } catch (Exception e) {
                    }
                }

                break;

        }

    }


    /**
     * Synchronized so that two calls cannot interleave removing old ad rows and inserting new ones
     * in merge_data. Old ad rows are cleared before new ones are added.
     */
    public synchronized void addNativeAd(@Nullable List<com.facebook.ads.NativeAd> adList) {

        if (adList != null && adList.size() >= 1) {
            // A non-empty viewAdObect means ad rows from an earlier call are still in the list.
            // Each old ad's view is unregistered before those rows are removed.
            if (viewAdObect.size() > 0) {
                for (int i = 0; i < viewAdObect.size(); i++) {
                    viewAdObect.get(i).getNativeAds().unregisterView();
                }

                // Multi-ad mode, read from preferences, removes flagged rows by scanning the whole
                // list. Single-ad mode removes only the row at AD_INDEX.
                if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(),
                        AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                    for (int k = 0; k < merge_data.size(); k++) {
                        if (merge_data.get(k).getFlag()) {
                            merge_data.remove(k);
                        }
                    }
                } else if (AD_INDEX < merge_data.size() && merge_data.get(AD_INDEX).getFlag()) {
                    // In single-ad mode the only ad row sits at AD_INDEX, so it is removed by
                    // position. A list loaded anew with the view holds no ad row there.
                    merge_data.remove(AD_INDEX);
                }

                viewAdObect.clear();
                adapter.notifyDataSetChanged();
            }

            // Cleared again so the new ad views start from an empty list, whether or not the
            // removal block ran.
            viewAdObect.clear();

            View adView;
            for (int i = 0; i < adList.size(); i++) {

                // One ad layout is inflated per ad, with its choices view, and paired with that ad
                // in viewAdObect.
                adView = mInflater.inflate(R.layout.facebook_native_sample, null);
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                adChoicesView = new AdChoicesView(getActivity(), adList.get(i), true);
                adChoicesContainer.addView(adChoicesView);
                ListActivity.inflateAd_new_for_gallery(adList.get(i), adView, getActivity());

                viewAdObect.add(new CustomNativeAdsList(adList.get(i), adView));
            }

            try {
                // Shuffling changes which ad view goes to which slot; any exception leaves the
                // order unchanged.
                Collections.shuffle(viewAdObect);
            } catch (Exception e) {
            }

            int ad_view_count = 0;
            if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(),
                    AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {

                int interval_of_add = 0;
                try {
                    // The spacing between ad rows comes from a resource and falls back to 20 if
                    // reading it fails.
                    interval_of_add = getContext().getResources().getInteger(R.integer.facebook_ads_interval);
                } catch (Exception e) {
                    e.printStackTrace();
                    interval_of_add = 20;
                }

                // Inserts at AD_INDEX and then every interval, reusing ad views in turn. The list
                // grows while the loop runs: with 45 songs, interval 20 and AD_INDEX 3, rows go in
                // at 3, 23 and 43, and the loop stops at l = 60.
                for (int l = 0; l < merge_data.size(); l += interval_of_add) {
                    try {
                        if ((l + AD_INDEX) < merge_data.size()) {
                            merge_data.add(l + AD_INDEX, new TrackFile(viewAdObect.get(ad_view_count).getViewObj(), true));
                            ad_view_count++;
                            if (ad_view_count >= viewAdObect.size()) {
                                ad_view_count = 0;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // Single-ad mode inserts one row at AD_INDEX. The caller's size check keeps that
                // index inside the list.
                merge_data.add(AD_INDEX, new TrackFile(viewAdObect.get(0).getViewObj(), true));
                if (1 >= viewAdObect.size()) {
                }
            }
            // The adapter is refreshed once, after all insertions.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks 3, 4 or 5 at random and picks again while the list is shorter than the value.
     * onCreateView calls it only with five or more items, so the first pick is always kept.
     */
    public int setIndex() {
        int answer;
        do {
            answer = new Random().nextInt(3) + 3;
        } while (merge_data.size() < answer);
        return answer;
    }

    private int convertToDp(int pixValue) {
        // Multiplies by the display density and adds 0.5 before truncating to round. For example,
        // 10 at density 1.5 gives 15.5, which becomes 15.
        return (int) ((pixValue * getActivity().getResources().getDisplayMetrics().density) + 0.5f);
    }
}
