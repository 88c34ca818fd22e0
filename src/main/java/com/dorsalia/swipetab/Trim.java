/*
 * Lists the audio files of the "Trimmed" collection, lets the user act on one through a dialog,
 * and mixes native ad rows into that list. onCreateView loads the files into trimed_data and
 * builds the ArrayAdapter over that same list. When the ad counters and flags allow, it pulls one
 * ad from MainActivity.listNativeAdsManager and hands it to addNativeAd, which inserts rows whose
 * getFlag() is true. A row click stores selecte_song_path, audioUri and pos, then opens a dialog
 * whose buttons play, share, set as a system tone, assign to a contact, or delete one or all
 * files, each reading those fields. Deletions remove the file and its MediaStore entry, rebuild
 * the player's song list and stop the player service once that list is empty.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

/**
 * Fragment whose rows are either TrackFile songs or ad rows, told apart by getFlag(); the click
 * handler, getView and the delete-all loop check that flag before treating a row as a song.
 */
public class Trim extends Fragment {
    public ListView trimlist;
    /**
     * Uri parsed from the last clicked row's path; onActivityResult reads it after a contact is
     * picked, so a row click must have set it first.
     */
    Uri audioUri;
    boolean log;
    /**
     * Raw result of TrackFile.getItems; after onCreateView it is the same list object as
     * trimed_data.
     */
    ArrayList<TrackFile> trackfile;
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    /**
     * Last ad taken from the shared ads manager; when it is non-null, getView on SDKs above 23
     * inflates a fresh ad layout for it instead of reusing the stored row view.
     */
    private NativeAd ad;
    private AdChoicesView adChoicesView;
    /**
     * Set in onCreateView before showTrimList and addNativeAd, both of which inflate rows with it;
     * getView also reassigns it.
     */
    private LayoutInflater mInflater;
    /**
     * extension is overwritten for each row in getView; selecte_song_path holds the clicked row's
     * path for play, use-as and the audioUri parse.
     */
    private String extension, selecte_song_path;
    /**
     * Scratch reference to the row getView is binding at the moment.
     */
    private TrackFile searchResult;
    /**
     * Position of the single ad row, and the offset of the first ad in multi mode. It stays 2
     * unless the list has five or more items, in which case setIndex picks 1 or 2.
     */
    private int AD_INDEX = 2;
    /**
     * Backing list of the adapter; songs and ad rows share it, so a ListView position indexes it
     * directly.
     */
    public List<TrackFile> trimed_data = new ArrayList<TrackFile>();
    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<CustomNativeAdsList>();
    /**
     * Clicked row position, read later by the single-delete confirmation to choose both the file
     * to delete and the row to remove.
     */
    private int pos;

    /**
     * Any exception while loading the items is swallowed. The list then stays as the empty initial
     * list, because the clear and the reassignment are skipped.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);
        try {
            trackfile = TrackFile.getItems(getActivity(), "Trimmed");
            // Clearing the initial list and then replacing the reference leaves trimed_data and
            // trackfile pointing at one list from here on.
            trimed_data.clear();
            trimed_data = trackfile;
            // With fewer than five items the ad position stays 2; for example, 4 items keep
            // AD_INDEX = 2, while 7 items let setIndex return 1 or 2.
            if (trimed_data != null && trimed_data.size() >= 5) {
                AD_INDEX = setIndex();
            }
        } catch (Exception ignored) {
        }

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs after mInflater is set and before addNativeAd below, which inflates with mInflater
        // and notifies this adapter.
        showTrimList();
        // Both counter calls on the "facebookTrimmed" key run before the gate below reads the same
        // counters.
        AdSettings_local.setInitAppCounter(getActivity(), "facebookTrimmed");
        AdSettings_local.setAppCounter(getActivity(), "facebookTrimmed");
        // All five conditions must hold: the "InApp" purchase flag is false, the device is online,
        // the init app count exceeds the init fire count, the app counter exceeds the fire
        // counter, and the facebookTrimmed flag is on.
        if (!AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.purchaseFlag, "InApp")) && AdSettings_local.isOnline(getActivity()) && AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitAppCount, "facebookTrimmed")) > AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitFireCount, "facebookTrimmed")) && AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookAppCounter, "facebookTrimmed")) > AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookFireCounter, "facebookTrimmed")) && AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.facebookTrimmed, "facebookTrimmed"))) {
            // The shared manager must exist and have finished loading before nextNativeAd is asked
            // for an ad.
            if (MainActivity.listNativeAdsManager != null && MainActivity.listNativeAdsManager.isLoaded()) {
                try {
                    // Only lists of four or more items get an ad; with exactly four, AD_INDEX
                    // stays 2 and the ad becomes the third row.
                    if (trimed_data != null && trimed_data.size() > 3) {
                        ad = MainActivity.listNativeAdsManager.nextNativeAd();
                        List<NativeAd> facebook_ad_Obj = new ArrayList<>();
                        facebook_ad_Obj.add(ad);
                        if (facebook_ad_Obj != null) {
                            addNativeAd(facebook_ad_Obj);
                            // The counter is reset only after addNativeAd returns; an exception
                            // above skips the reset.
                            AdSettings_local.resetAppCounter(getActivity(), "facebookTrimmed");
                        }

                    }
                } catch (Exception ignored) {
                }


            }
        }
        // Clicks on ad rows do nothing. For a song row, the position and path go into fields
        // before the dialog is built, because every button handler reads them later.
        trimlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, @Nullable View view, int listview_position, long id) {

                final Dialog dialog;
                final TrackFile list_obj = trimed_data.get(listview_position);
                if (list_obj != null && !list_obj.getFlag()) {
                    pos = listview_position;
                    try {
                        // listEffect runs only on API 16 and above, and only when a row view was
                        // passed.
                        if (Build.VERSION.SDK_INT >= 16) {
                            if (view != null) {
                                ListActivity.listEffect(view);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    selecte_song_path = list_obj.getSongPath();
                    audioUri = Uri.parse(selecte_song_path);
                    try {
                        // An exception anywhere while building the dialog is logged, and the
                        // dialog is not shown.
                        dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.trimfile_custome_dialog);
                        LinearLayout trimshare = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                        LinearLayout trimuseas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                        LinearLayout trimdelete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                        LinearLayout playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                        LinearLayout deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                        LinearLayout
                            assing_contact = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_contact);
                        TextView list_ldialog_title = (TextView) dialog.findViewById(R.id.list_dialog_title);
                        // If reading or setting the title throws, the fallback text is shown
                        // instead.
                        try {
                            list_ldialog_title.setText(list_obj.getSongTitle());
                        } catch (Exception ie) {
                            list_ldialog_title.setText("Unknown Titte");
                        }
                        assing_contact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Request code 22 ties this pick to onActivityResult, which
                                    // assigns the song held in audioUri to the picked contact.
                                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                                            ContactsContract.Contacts.CONTENT_URI), 22);
                                    dialog.dismiss();
                                } catch (Exception ep) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        playall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                try {
                                    // Rebuilds the player's song list and points SONG_NUMBER at
                                    // the first entry whose path equals the clicked path; if none
                                    // matches, SONG_NUMBER keeps its earlier value.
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

                                // Playback is set unpaused and unshuffled before the service is
                                // reached: a running service is told to go to the next song,
                                // otherwise it is started, and then the player screen opens.
                                PlayerConstants.SONG_PAUSED = false;
                                PlayerConstants.PLAYER_SHUFFLE_Flag = false;
                                if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                                    try {
                                        SongService.player_service.setNextSong();
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    getActivity().startService(new Intent(getActivity(), SongService.class));
                                }
                                startActivity(new Intent(getActivity(), AudioPlayerActivity.class));
                            }
                        });
                        trimshare.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // The path comes from audioUri, which was parsed from the same
                                // path string, so the stream Uri names the clicked file.
                                final File audio = new File(audioUri.toString());
                                Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*");
                                // Share text is the app name, then the link prefix, then this
                                // app's package name.
                                share.putExtra(Intent.EXTRA_TEXT, Globals.APP_NAME + " Create By : " + Globals.appLink + getActivity()
                                    .getPackageName());
                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
                                startActivity(Intent.createChooser(share,
                                    getString(R.string.share_to_text)));
                            }
                        });
                        trimuseas.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Second dialog for choosing which system tone the file becomes;
                                // each choice passes its type code and selecte_song_path to
                                // setAudioType.
                                final Dialog useasdialog = new Dialog(getActivity(),
                                    R.style.CustomStyle);
                                useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                useasdialog.setContentView(R.layout.useas_dialog);
                                LinearLayout ringtone = (LinearLayout) useasdialog
                                    .findViewById(R.id.useas_ringtone);
                                LinearLayout notification = (LinearLayout) useasdialog
                                    .findViewById(R.id.useas_notification);
                                LinearLayout alarmtome = (LinearLayout) useasdialog
                                    .findViewById(R.id.useas_alarmtone);
                                // Audio type codes: 1 alarm, 2 notification, 3 ringtone
                                alarmtome.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        useasdialog.dismiss();
                                        StaticVariableClass.setAudioType(selecte_song_path,
                                            1, getActivity());
                                        Toast.makeText(getActivity(),
                                            R.string.alarmtone_set_text,
                                            Toast.LENGTH_LONG).show();
                                    }
                                });
                                ringtone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            useasdialog.dismiss();
                                            StaticVariableClass.setAudioType(selecte_song_path,
                                                3, getActivity());
                                            Toast.makeText(getActivity(),
                                                R.string.ringtone_set_text,
                                                Toast.LENGTH_LONG).show();
                                        } catch (Exception exRingtone) {
                                        }
                                    }
                                });
                                notification.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            useasdialog.dismiss();
                                            StaticVariableClass.setAudioType(selecte_song_path,
                                                2, getActivity());
                                            Toast.makeText(getActivity(),
                                                R.string.notification_tone_set_text,
                                                Toast.LENGTH_LONG).show();

                                        } catch (Exception ie) {
                                            ie.printStackTrace();
                                        }
                                    }
                                });
                                useasdialog.show();
                            }
                        });
                        deleteall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // This local dialog shadows the outer one, dismissed just above;
                                // the OK and cancel handlers act on the confirmation dialog.
                                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.fragment_delete_alert);
                                final Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                                final Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                                TextView deletetext = (TextView) dialog.findViewById(R.id.delete_msg);
                                deletetext.setText(R.string.delete_all_file_text);
                                ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        try {
                                            // Only song rows are deleted from storage and ad rows
                                            // are skipped, but the clear that follows drops both
                                            // kinds, leaving no rows at all.
                                            int temp = trimed_data.size();
                                            for (int i = 0; i < temp; i++) {
                                                if (!trimed_data.get(i).getFlag()) {
                                                    testDeleteFile(trimed_data.get(i).getSongPath().toString());
                                                }
                                            }
                                            trimed_data.clear();
                                            adapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                            // After deletion the player's list is rebuilt; if it
                                            // is empty, the player service is stopped and any open
                                            // player screens are finished.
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
                                        // Runs even when the try failed partway, so the list
                                        // redraws whatever rows remain.
                                        adapter.notifyDataSetChanged();

                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                        });
                        trimdelete.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.fragment_delete_alert);
                                final Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                                final Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        try {
                                            // Deletes the file at the stored pos; if this throws,
                                            // the error is logged and the dialog stays open, yet
                                            // the row is still removed below.
                                            testDeleteFile(trimed_data.get(pos).getSongPath().toString());
                                            dialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            // Same empty-list check as delete-all: with no songs
                                            // left, the service is stopped and the player screens
                                            // are finished.
                                            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());
                                            if (PlayerConstants.SONGS_LIST.size() == 0) {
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
                                        // Removing by pos drops the clicked row; later rows shift
                                        // up by one.
                                        trimed_data.remove(pos);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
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
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * onPause, onResume and onDestroy each pass their stage name to setUnsetBannerAd.
     */
    @Override
    public void onPause() {
        super.onPause();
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
     * Binds trimed_data to an ArrayAdapter with a custom getView. Because the adapter holds the
     * same list object, later adds and removes on trimed_data appear after notifyDataSetChanged.
     */
    void showTrimList() {
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, trimed_data) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                View adView;
                ViewHolder2 holder2;
                // A song row reuses convertView only when it is a LinearLayout. One with a tag
                // reuses its holder; one without a tag is re-inflated, filled and tagged.
                if (!trimed_data.get(position).getFlag()) {
                    if (convertView != null && convertView instanceof LinearLayout) {
                        if (convertView.getTag() != null) {
                            holder2 = (ViewHolder2) convertView.getTag();
                        } else {
                            holder2 = new ViewHolder2();

                            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView = mInflater.inflate(R.layout.tab_songlist_adapter,
                                parent, false);
                            holder2.imageview = (ImageView) convertView
                                .findViewById(com.facebook.R.id.icon);
                            holder2.textView = (TextView) convertView
                                .findViewById(R.id.videoname);
                            holder2.texttype = (TextView) convertView
                                .findViewById(R.id.videostype);
                            holder2.textsize = (TextView) convertView
                                .findViewById(R.id.videosize);
                            convertView.setTag(holder2);
                            System.gc();
                        }
                    } else {
                        // Any other convertView, or none, gets a freshly inflated row and a new
                        // holder.
                        holder2 = new ViewHolder2();

                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter,
                            parent, false);
                        holder2.imageview = (ImageView) convertView
                            .findViewById(com.facebook.R.id.icon);
                        holder2.textView = (TextView) convertView
                            .findViewById(R.id.videoname);
                        holder2.texttype = (TextView) convertView
                            .findViewById(R.id.videostype);
                        holder2.textsize = (TextView) convertView
                            .findViewById(R.id.videosize);
                    }
                    searchResult = trimed_data.get(position);
                    try {
                        // Picasso loads album art by album id at 100 by 100 with a placeholder; if
                        // building the request throws, for example because Long.valueOf cannot
                        // parse the id, the placeholder is set directly.
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId()))).resize(100, 100).placeholder(R.drawable.list_song).into(holder2.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder2.imageview.setImageResource(R.drawable.list_song);
                    }
                    holder2.textView.setText(searchResult.getSongTitle());
                    // Takes the text after the last dot of the trimmed path:
                    // "/music/Trimmed/clip.mp3" gives "mp3". A path with no dot gives lastIndexOf
                    // -1, so the substring starts at 0 and the whole path is shown.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length());
                    holder2.texttype.setText("AudioTrim  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) +
                        "  |  " + extension);
                    holder2.id = position;
                    adView = convertView;
                } else {
                    // Ad rows return the view stored in the row up to API 23. Above that, a held
                    // ad gets a new layout inflated and bound on each call, and the stored view is
                    // used when ad is null or binding throws.
                    if (Build.VERSION.SDK_INT <= 23) {
                        adView = (View) trimed_data.get(position).getObj();
                    } else {
                        try {
                            if (ad == null) {
                                adView = (View) trimed_data.get(position).getObj();

                            } else {
                                adView = mInflater.inflate(R.layout.facebook_native_sample, null);
                                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                                adChoicesView = new AdChoicesView(getContext(), ad, true);
                                adChoicesContainer.addView(adChoicesView);
                                ListActivity.inflateAdForNaught(ad, adView, getContext());

                            }

                        } catch (Exception e) {
                            System.gc();
                            adView = (View) trimed_data.get(position).getObj();
                        }


                    }

                }
                return adView;

            }


        };

        trimlist.setAdapter(adapter);
    }


    /**
     * Asks the media scanner to index one path with no MIME type given; the completion callback
     * does nothing and exceptions are ignored.
     */
    private void scanMediaCard(String outputVideoFile) {
        try {
            MediaScannerConnection.scanFile(getActivity(),
                new String[]{outputVideoFile}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
        } catch (Exception ignored) {
        }

    }

    /**
     * Copies the whole source into destFile through transferFrom, from position 0 for
     * source.size() bytes. When the source does not exist, nothing is opened and destFile is not
     * created. Channels that were opened are closed on success and on any exception, source first.
     */
    private void copyFile(@NonNull File sourceFile, @NonNull File destFile) {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            if (sourceFile.exists()) {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                if (destination != null && source != null) {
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
     * Deletes the file from disk, then removes the external MediaStore audio row whose DATA column
     * equals the same path. The second step runs whatever File.delete returns.
     */
    public void testDeleteFile(@NonNull String existingFilePath) {
        File fileToDelete = new File(existingFilePath);
        fileToDelete.delete();
        getActivity().getContentResolver()
            .delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{existingFilePath});
    }


    /**
     * Handles the contact pick started with request code 22. Only a RESULT_OK result assigns
     * audioUri as that contact's ringtone, using the contact Uri from data.getData(); errors are
     * logged.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, @NonNull Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (reqCode == 22 && resCode == Activity.RESULT_OK) {
            try {
                StaticVariableClass.setRingToneForContact(audioUri.toString(),
                    getActivity(), data.getData());
                Toast.makeText(getActivity(),
                    R.string.ringtone_assing_text,
                    Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


    /**
     * Builds one inflated view per ad, shuffles them, and inserts them into trimed_data as flagged
     * rows. It is synchronized on the fragment, so two calls cannot interleave their removal and
     * insertion. A null or empty list returns without changing anything.
     */
    public synchronized void addNativeAd(@Nullable List<NativeAd> adList) {
        if (adList == null || adList.size() < 1) {
            return;
        }
        // Earlier ads are unregistered and their rows removed before new ones go in. In multi mode
        // every flagged row is removed; otherwise only the row at AD_INDEX, if it is an ad row.
        if (viewAdObect.size() > 0) {

            for (int i = 0; i < viewAdObect.size(); i++) {
                // Each earlier ad's view registration is released before its row leaves the list.
                viewAdObect.get(i).getNativeAds().unregisterView();
            }
            if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                for (int k = 0; k < trimed_data.size(); k++) {
                    if (trimed_data.get(k).getFlag()) {
                        trimed_data.remove(k);
                    }

                }
            } else if (AD_INDEX < trimed_data.size() && trimed_data.get(AD_INDEX).getFlag()) {
                trimed_data.remove(AD_INDEX);
            }
            viewAdObect.clear();
            adapter.notifyDataSetChanged();
        }

        viewAdObect.clear();

        for (int i = 0; i < adList.size(); i++) {
            // Each ad gets its own layout with an AdChoicesView added and its fields bound by
            // inflateAd_new_for_gallery. Ad and view are stored together, so each pair stays
            // matched after shuffling.
            View adView = mInflater.inflate(R.layout.facebook_native_sample, null);
            LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
            adChoicesView = new AdChoicesView(getActivity(), adList.get(i), true);
            adChoicesContainer.addView(adChoicesView);
            ListActivity.inflateAd_new_for_gallery(adList.get(i), adView, getActivity());
            viewAdObect.add(new CustomNativeAdsList(adList.get(i), adView));
        }
        try {
            // Shuffling decides which ad fills which slot; if it throws, the build order is kept.
            Collections.shuffle(viewAdObect);

        } catch (Exception ignored) {
        }
        int ad_view_count = 0;
        // Multi mode places an ad every interval_of_add rows, starting at AD_INDEX. The interval
        // comes from the facebook_ads_interval resource, or is 20 if reading it throws.
        if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
            int interval_of_add;

            try {
                interval_of_add = getContext().getResources().getInteger(R.integer.facebook_ads_interval);
            } catch (Exception e) {
                e.printStackTrace();
                interval_of_add = 20;

            }
            // Example with interval 20, AD_INDEX 2 and 45 songs: ads go in at 2 (size 46), 22
            // (size 47) and 42 (size 48), and l = 60 ends the loop. ad_view_count cycles through
            // the views and wraps to 0 after the last one.
            for (int l = 0; l < trimed_data.size(); l += interval_of_add) {
                try {
                    if ((AD_INDEX + l) < trimed_data.size()) {

                        trimed_data.add((l + AD_INDEX), new TrackFile(viewAdObect.get(ad_view_count).getViewObj(), true));
                        ad_view_count++;
                        if (ad_view_count >= viewAdObect.size()) {
                            ad_view_count = 0;
                        }
                    }
                } catch (Exception ignored) {
                }

            }
        } else {
            // Single mode inserts only the first shuffled view at AD_INDEX; the caller keeps that
            // index inside the list by requiring more than three items.
            trimed_data.add(AD_INDEX, new TrackFile(viewAdObect.get(0).getViewObj(), true));
            if ((1) >= viewAdObect.size()) {
            }
        }

        adapter.notifyDataSetChanged();


    }

    // Random ad position in the list: 1 or 2
    public int setIndex() {
        // nextInt(3) returns 0, 1 or 2 with equal odds; mapping 0 to 1 makes 1 come up two times
        // in three and 2 one time in three.
        Random rand = new Random();

        int answer = rand.nextInt(3);

        if (answer == 0) {
            answer = 1;
        }
        return answer;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest integer: 10 at density 2.625 gives 26.25 + 0.5 = 26.75, so 26.
     */
    private int convertToDp(int pixValue) {
        return (int) (pixValue * getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }
}
