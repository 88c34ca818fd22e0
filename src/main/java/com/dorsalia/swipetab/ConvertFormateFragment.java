/*
 * Shows the saved tracks of the "Format Conversion" category in a list, with an optional native ad
 * row placed among them. onCreateView loads the tracks into convert_data, picks AD_INDEX, builds
 * the adapter through showTrimList and, when the ad preferences and the shared ad manager allow,
 * calls addNativeAd, which needs the adapter and mInflater already set. Tapping a row records pos
 * and selecte_song_path and opens an action dialog for share, use-as tone, contact ringtone,
 * play-all, delete and delete-all. Those dialog callbacks and onActivityResult read that shared
 * state from the last tap.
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
 * Every row is a TrackFile. An entry whose getFlag() is true is an ad row whose getObj() holds a
 * ready-built View rather than a song.
 */
public class ConvertFormateFragment extends Fragment {

    public ListView trimlist;
    Uri audioUri;
    ArrayList<TrackFile> trackfile;
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    /**
     * extension is overwritten by getView for each song row it draws. selecte_song_path is set on
     * each tap and read later by the dialog actions.
     */
    private String extension, selecte_song_path;
    private TrackFile searchResult;
    /**
     * pos is the tapped row index, counted with ad rows included, so it indexes convert_data
     * directly. AD_INDEX stays at 2 unless the list has at least five tracks.
     */
    private int pos, AD_INDEX = 2;
    private LayoutInflater mInflater;
    /**
     * The last native ad taken from the shared manager. getView on API levels above 23 builds a
     * fresh ad view from it whenever it is non-null.
     */
    private NativeAd ad;
    private AdChoicesView adChoicesView;
    /**
     * The adapter's backing list. onCreateView replaces it with the list returned by
     * TrackFile.getItems, and ad rows are inserted into that same list object.
     */
    public List<TrackFile> convert_data = new ArrayList<TrackFile>();
    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<CustomNativeAdsList>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);

        try {
            // Any exception in this block leaves convert_data and AD_INDEX as they were before it.
            trackfile = TrackFile.getItems(getActivity(), "Format Conversion");
            // The clear acts on the list held before the reassignment below, so the loaded list
            // becomes the adapter's data as is.
            convert_data.clear();
            convert_data = trackfile;

            // With 4 tracks AD_INDEX stays 2. With 7 tracks setIndex picks 3, 4 or 5.
            if (convert_data != null && convert_data.size() >= 5) {
                AD_INDEX = setIndex();
            }
        } catch (Exception e) {
        }

        // mInflater must be set before showTrimList and addNativeAd, because both inflate row
        // views with it.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();

        // Both counters under this key are written before the check below reads them against their
        // fire counts.
        AdSettings_local.setInitAppCounter(getActivity(), "facebookAudioConverted");
        AdSettings_local.setAppCounter(getActivity(), "facebookAudioConverted");

        // Every listed condition must hold: not purchased, online, both counters above their fire
        // counts, the screen flag on, and the manager present and loaded. The null check comes
        // before isLoaded, so a missing manager never throws here.
        if (!AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.purchaseFlag, "InApp")) &&          // in app purchase ( false)
                AdSettings_local.isOnline(getActivity()) &&
                AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitAppCount, "facebookAudioConverted"))                  // check initial app counter
                        > AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInitFireCount, "facebookAudioConverted")) &&           //  against initial fire counter
                AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookAppCounter, "facebookAudioConverted"))                               // check Normal App  counter
                        > AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookFireCounter, "facebookAudioConverted")) &&                // check Normal Fire App  counter
                AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.facebookAudioConverted, "facebookAudioConverted")) &&
                MainActivity.listNativeAdsManager != null &&
                MainActivity.listNativeAdsManager.isLoaded()

        ) {
            try {
                // An ad needs more than three tracks. With exactly four, AD_INDEX is still 2, so
                // the ad lands in the third row.
                if (convert_data != null && convert_data.size() > 3) {
                    ad = MainActivity.listNativeAdsManager.nextNativeAd();
                    List<NativeAd> facebook_ad_Obj = new ArrayList<NativeAd>();
                    facebook_ad_Obj.add(ad);

                    if (facebook_ad_Obj != null) {
                        addNativeAd(facebook_ad_Obj);
                        // The counter is reset only after addNativeAd returns. If it throws, the
                        // catch below skips the reset.
                        AdSettings_local.resetAppCounter(getActivity(), "facebookAudioConverted");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        trimlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, @Nullable View arg1, int listview_position, long arg3) {
                // Recorded before the dialog opens, because the single-delete action later removes
                // convert_data.get(pos).
                pos = listview_position;
                try {
                    // The row effect is applied only on API 16 and above, and only when a row view
                    // was passed.
                    if (Build.VERSION.SDK_INT >= 16) {
                        if (arg1 != null) {
                            ListActivity.listEffect(arg1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The path is kept both raw and as a Uri. Sharing and contact assignment use
                // audioUri, and the other actions use selecte_song_path.
                selecte_song_path = convert_data.get(pos).getSongPath();
                audioUri = Uri.parse(selecte_song_path);
                try {
                    // Action dialog for the tapped row. Each action dismisses it before doing its
                    // own work.
                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
            /*  :: Setting to no title to your dialog box */
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);
                    LinearLayout trimshare = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                    LinearLayout trimuseas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                    LinearLayout trimdelete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                    LinearLayout playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                    LinearLayout deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout assing_contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);

                    TextView list_ldialog_title = (TextView) dialog.findViewById(R.id.list_dialog_title);
                    // If reading the title throws, the fixed fallback text is shown instead.
                    try {
                        list_ldialog_title.setText(convert_data.get(pos).getSongTitle());
                    } catch (Exception e) {
                        list_ldialog_title.setText("Unknown Titte");
                    }

                    assing_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 22 is matched in onActivityResult, which applies
                            // audioUri as the ringtone of the picked contact.
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 22);
                            dialog.dismiss();
                        }
                    });
//           play all
                    playall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            try {
                                // Rebuilds the global song list and sets SONG_NUMBER to the first
                                // entry whose path equals the selected path. If nothing matches,
                                // SONG_NUMBER keeps its previous value.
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

                            // Playback is marked unpaused and shuffle is turned off before the
                            // service is told to play.
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.PLAYER_SHUFFLE_Flag = false;

                            // A running service is asked to move to the song chosen above through
                            // setNextSong. Otherwise the service is started. The player screen
                            // opens in both cases.
                            if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity()) == true) {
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
//           share call
                    trimshare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The Uri string is the plain path parsed at tap time, so it becomes a
                            // File and is then wrapped as a file Uri for EXTRA_STREAM.
                            File audio = new File(audioUri.toString());
                            Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            // The shared text is the app name followed by the store link prefix
                            // and this package name.
                            intent.putExtra(Intent.EXTRA_TEXT, Globals.APP_NAME + " Create By : " + Globals.appLink + getActivity().getPackageName());
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
                            startActivity(Intent.createChooser(intent, getString(R.string.share_to_text)));
                        }
                    });
//         use as of audio
                    trimuseas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Second dialog offering the three tone kinds. In this file, code 1 is
                            // used for alarm, 3 for ringtone and 2 for notification.
                            final Dialog useasdialog = new Dialog(getActivity(), R.style.CustomStyle);
            /*  :: Setting to no title to your dialog box */
                            useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasdialog.setContentView(R.layout.useas_dialog);
                            LinearLayout ringtone = (LinearLayout) useasdialog.findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) useasdialog.findViewById(R.id.useas_notification);
                            LinearLayout alarmtone = (LinearLayout) useasdialog.findViewById(R.id.useas_alarmtone);
                            alarmtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    // Alarm-tone type, code 1.
                                    StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity());
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }
                            });
                            //         ringtone into android os
                            ringtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(@NonNull View v) {
                                    try {
                                        useasdialog.dismiss();
                                        // Ringtone type, code 3. Any exception is swallowed, so
                                        // the toast may not appear.
                                        StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity());
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            notification.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    // Notification type, code 2.
                                    StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity());
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                                }
                            });
                            useasdialog.show();
                        }
                    });
                    // Delete-all flow: the action dialog is closed and a confirm dialog is opened.
                    deleteall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This local dialog shadows the outer action dialog, which was already
                            // dismissed on the line above.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
            /*  :: Setting to no title to your dialog box */
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button ok_all = (Button) dialog.findViewById(R.id.cf_ok);
                            Button can_all = (Button) dialog.findViewById(R.id.cf_cancel);
                            TextView tv = (TextView) dialog.findViewById(R.id.delete_msg);
                            tv.setText(R.string.delete_all_file_text);
                            ok_all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Only song rows are deleted from storage. Ad rows are
                                        // skipped, and then the whole list, ad rows included, is
                                        // cleared.
                                        int temp = convert_data.size();
                                        for (int i = 0; i < temp; i++) {
                                            if (!convert_data.get(i).getFlag()) {
                                                testDeleteFile(convert_data.get(i).getSongPath().toString());
                                            }
                                        }
                                        convert_data.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }

                                    try {
                                        // If no songs remain on the device, the main screen hides
                                        // its animation and shows its placeholder, the song
                                        // service is stopped and any open player screens are
                                        // finished.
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
                                    } catch (Exception ex) {
                                    }
                                    // Refreshes again after the service and screen changes above.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            can_all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
//       delete single file
                    trimdelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
            /*  :: Setting to no title to your dialog box */
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button can = (Button) dialog.findViewById(R.id.cf_cancel);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The file and its media row are deleted first. The
                                    // empty-library check runs next, and the list row at pos is
                                    // removed last.
                                    testDeleteFile(convert_data.get(pos).getSongPath().toString());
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
                                    // pos still refers to the tapped row, because nothing else
                                    // changes convert_data while this confirm dialog is open.
                                    convert_data.remove(pos);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            can.setOnClickListener(new View.OnClickListener() {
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
        // Banner ad state is passed a lifecycle tag: "onpause" here, "onresume" and "ondestroy" in
        // the methods below.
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

    //    //   trim list
    void showTrimList() {
//         list adapter
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, convert_data) {
            // Returns a song row for normal entries and an ad view for flagged entries. This is
            // why the adapter's layout id alone does not decide the row.
            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
                View adView;
                if (!convert_data.get(position).getFlag()) {
                    ViewHolder2 holder = null;
                    // A fresh row is inflated when there is nothing to reuse, when the recycled
                    // view is not a LinearLayout, or, in the branch below, when it carries no
                    // holder tag.
                    if (convertView == null || !(convertView instanceof LinearLayout)) {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                    } else if (convertView != null) {
                        // Only a tagged LinearLayout is reused as is. An untagged one is replaced
                        // by a new, tagged inflation.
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
                    }
                    // searchResult is a shared field overwritten for every row drawn.
                    searchResult = convert_data.get(position);
                    try {
                        // Album art is loaded at 100 by 100 pixels with a placeholder. If building
                        // the request throws, for example when Long.valueOf cannot parse the album
                        // id, the default drawable is set directly.
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId()))).resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());
                    // file extension after the last dot
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length());
                    // Second line of the row: a fixed label, the formatted duration and the
                    // extension.
                    holder.texttype.setText("AudioConvert  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;
                    adView = convertView;
                } else {

                    adView = null;
                    // On API 23 and below, the stored view is always returned. Above that, a fresh
                    // view is built from the current ad when one exists, and the stored view is
                    // used when there is none or when building fails.
                    if (Build.VERSION.SDK_INT <= 23) {
                        adView = (View) convert_data.get(position).getObj();
                    } else {
                        try {
                            if (ad == null) {
                                adView = (View) convert_data.get(position).getObj();
                            } else {
                                adView = mInflater.inflate(R.layout.facebook_native_sample, null);
                                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                                adChoicesView = new AdChoicesView(getContext(), ad, true);
                                adChoicesContainer.addView(adChoicesView);
                                ListActivity.inflateAdForNaught(ad, adView, getContext());
                            }
                        } catch (Exception e) {
                            System.gc();
                            adView = (View) convert_data.get(position).getObj();
                        }
                    }
                }
                return adView;
            }
        };
        trimlist.setAdapter(adapter);
    }

//    // set index for facebook ads

    public int setIndex() {
        // nextInt(3) + 3 draws 3, 4 or 5, and the loop redraws until the value does not exceed the
        // list size. From onCreateView the size is at least 5, so the first draw always passes. A
        // list with fewer than three items would keep the loop running forever.
        Random random = new Random();
        int answer;
        do {
            answer = random.nextInt(3) + 3; // it will give number between 3 to 5
        } while (convert_data.size() < answer);
        return answer;
    }

    private int convertToDp(int pixValue) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest whole value. For example, 10 at density 1.5 gives 15.5, which becomes 15.
        int dp = (int) (pixValue * getActivity().getResources().getDisplayMetrics().density + 0.5f);
        return dp;
    }

    private void scanMediaCard(String outputVideoFile) {
        try {
            // Asks the media scanner to index one path. The null MIME type leaves the type to the
            // scanner, the completion callback does nothing and any exception is swallowed.
            MediaScannerConnection.scanFile(getActivity(), new String[]{outputVideoFile}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    //    //  copy file
    private void copyFile(@NonNull File src, @NonNull File dst) {
        // Copies the whole source into dst starting at position 0. A missing source copies
        // nothing, and every path closes outChannel only when inChannel is non-null.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (src.exists()) {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                if (outChannel != null && inChannel != null) {
                    // A single transferFrom call covering the full source size.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }
                if (inChannel != null) {
                    try {
                        inChannel.close();
                        if (outChannel != null) {
                            outChannel.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (inChannel != null) {
                    try {
                        inChannel.close();
                        if (outChannel != null) {
                            outChannel.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if (inChannel != null) {
                try {
                    inChannel.close();
                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (inChannel != null) {
                try {
                    inChannel.close();
                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public void testDeleteFile(@NonNull String src) {
        // The result of the file deletion is ignored. The matching MediaStore row, found by its
        // DATA path, is removed either way.
        File file = new File(src);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{src});
    }

    //    //  set audio as in android contact
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact pick started with code 22 is handled. audioUri comes from the last
        // tapped row.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            try {
                // Any failure while setting the contact ringtone is swallowed, and no toast is
                // shown.
                StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    //    // inserts facebook native ad views into the list, starting at AD_INDEX

    public synchronized void addNativeAd(@Nullable final List<NativeAd> obj) {
        // Works in two modes chosen by a preference: multi mode inserts ads at AD_INDEX and then
        // every interval, and single mode inserts one ad at AD_INDEX. Ads already placed are
        // unregistered, and their rows are removed first.
        if (obj != null && obj.size() >= 1) {

            if (viewAdObect.size() > 0) {
                for (int i = 0; i < viewAdObect.size(); i++) {
                    viewAdObect.get(i).getNativeAds().unregisterView();
                }

                // Multi mode removes every flagged row it finds. Single mode removes only the row
                // at AD_INDEX, and only when that row is an ad.
                if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                    for (int k = 0; k < convert_data.size(); k++) {
                        if (convert_data.get(k).getFlag()) {
                            convert_data.remove(k);
                        }
                    }
                } else if (AD_INDEX < convert_data.size() && convert_data.get(AD_INDEX).getFlag()) {
                    // In single-ad mode the only ad row sits at AD_INDEX, so that position is
                    // removed. A list loaded anew with the view holds no ad row there.
                    convert_data.remove(AD_INDEX);
                }
                // The old pairs are dropped and the list refreshed before new ads are inserted.
                viewAdObect.clear();
                adapter.notifyDataSetChanged();
            }

            viewAdObect.clear();
            for (int i = 0; i < obj.size(); i++) {
                // Each ad gets its own inflated view with a choices badge added to its container.
                // The pair is stored so it can be unregistered later.
                View adView = mInflater.inflate(R.layout.facebook_native_sample, null);
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                adChoicesView = new AdChoicesView(getActivity(), obj.get(i), true);
                adChoicesContainer.addView(adChoicesView);
                ListActivity.inflateAd_new_for_gallery(obj.get(i), adView, getActivity());
                viewAdObect.add(new CustomNativeAdsList(obj.get(i), adView));
            }

            try {
                // Shuffling changes which ad fills the first slot and the order in which they
                // repeat.
                Collections.shuffle(viewAdObect);
            } catch (Exception e) {
            }

            int ad_view_count = 0;
            if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                int interval_of_add;
                try {
                    // The spacing comes from an integer resource. If the lookup throws, 20 is
                    // used.
                    interval_of_add = getContext().getResources().getInteger(R.integer.facebook_ads_interval);
                } catch (Exception e) {
                    e.printStackTrace();
                    interval_of_add = 20;
                }
                // With interval 20, AD_INDEX 3 and 45 tracks, ads go to positions 3, 23 and 43.
                // The list grows by one after each insert, so the loop ends at l = 60.
                // ad_view_count wraps to 0, so the ads repeat in order.
                for (int l = 0; l < convert_data.size(); l += interval_of_add) {
                    try {
                        if (AD_INDEX + l < convert_data.size()) {
                            convert_data.add(l + AD_INDEX, new TrackFile(viewAdObect.get(ad_view_count).getViewObj(), true));
                            ad_view_count++;
                            if (ad_view_count >= viewAdObect.size()) {
                                ad_view_count = 0;
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            } else {
                // Single mode always uses the first shuffled view. The caller has more than three
                // tracks, so AD_INDEX is no larger than the list size and add accepts it.
                convert_data.add(AD_INDEX, new TrackFile(viewAdObect.get(0).getViewObj(), true));
                if (1 >= viewAdObect.size()) {
                }
            }

            // Refreshes the list so the inserted ad rows appear.
            adapter.notifyDataSetChanged();
        }
    }

}
