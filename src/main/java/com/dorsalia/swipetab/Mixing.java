/*
 * Shows the audio mixes returned by TrackFile.getItems for "Mix" as a list, with Facebook native
 * ad rows mixed in when allowed, and offers per-row actions in a popup dialog. onCreateView loads
 * mix_data and builds the adapter over that same list. When the stored ad counters and flags allow
 * it and the shared ads manager has loaded, it then calls addNativeAd, which inserts rows flagged
 * true at AD_INDEX and, in multi-ad mode, at fixed intervals after it. A row tap records pos,
 * selecte_song_path and audioUri; the dialog's listeners and onActivityResult read these later to
 * play, share, set as a tone, assign to a contact or delete. Deletions remove files and MediaStore
 * entries, edit mix_data, refresh the adapter, and stop playback when the device has no songs
 * left.
 */
package com.dorsalia.swipetab;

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
 * The fragment keeps its row data, ad views and last-tapped track in fields, so the listeners
 * created in onCreateView read whatever those fields hold when they fire, not what they held when
 * they were created.
 */
public class Mixing extends Fragment {

    /**
     * Bound in onCreateView; showTrimList and the row click listener both depend on it being set
     * first.
     */
    public ListView trimlist;
    /**
     * Backing list for the adapter, so edits here show on screen once notifyDataSetChanged runs.
     * It holds track rows (flag false) and ad rows (flag true) whose getObj is a ready-made View.
     * After onCreateView it is the same list object that TrackFile.getItems returned.
     */
    public List<TrackFile> mix_data = new ArrayList<>();
    /**
     * Created in showTrimList and used afterwards by addNativeAd and the delete handlers to
     * refresh the list.
     */
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    /**
     * Fetched once in onCreateView, before showTrimList and addNativeAd, which both inflate rows
     * with it; getView also fetches it again when it builds a fresh row.
     */
    private LayoutInflater mInflater;
    /**
     * Parsed from the tapped row's path and kept after the dialog closes, because share and the
     * contact-picker result in onActivityResult still need it.
     */
    Uri audioUri;
    /**
     * Index of the last tapped row. The single-delete confirm reads it later, so it must still
     * point at the same row when OK is pressed.
     */
    private int pos;
    ArrayList<TrackFile> trackfile;
    /**
     * Scratch value overwritten on every getView call for a track row.
     */
    private TrackFile searchResult;
    @NonNull
    private String extension;

    /**
     * Path of the last tapped row, used by play all and the three "use as" actions.
     */
    private String selecte_song_path;
    /**
     * Position of the first ad row. It defaults to 2 and is re-drawn by setIndex as 3, 4 or 5 when
     * at least five mixes load.
     */
    private int AD_INDEX = 2;
    /**
     * The most recent native ad taken from MainActivity.listNativeAdsManager. On API levels above
     * M, getView builds every ad row from this one ad while it is non-null.
     */
    private NativeAd ad;
    private AdChoicesView adChoicesView;
    // List Native Ads
    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list layout is inflated without attaching it, because the fragment manager adds the
        // returned view to container itself.
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);
        try {
            // Any failure while loading is swallowed, so the screen still builds with whatever
            // mix_data held, and AD_INDEX stays at its default.
            trackfile = TrackFile.getItems(getActivity(), "Mix");
            mix_data.clear();
            mix_data = trackfile;
            // setIndex is only called with five or more rows, because it loops until the draw fits
            // the list size and every draw from 3 to 5 fits five rows.
            if(mix_data!=null && mix_data.size()>=5)
                AD_INDEX = setIndex();
        } catch (Exception e) {
        }
        // Must run before showTrimList and the ad block, since both inflate views through
        // mInflater.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter has to exist before addNativeAd, which ends with
        // adapter.notifyDataSetChanged.
        showTrimList();

        // Facebook Ads
        AdSettings_local.setInitAppCounter(getActivity(), "facebookMixed");
        AdSettings_local.setAppCounter(getActivity(), "facebookMixed");
        // Ads are considered only when the InApp purchase flag is false and the device is online.
        if (!AdSettings_local
                .toBoolean(AdSettings_local.getPreferencesCustom(
                        getActivity(), AdFlags.purchaseFlag, "InApp"))
                && AdSettings_local.isOnline(getActivity())) {

            // Both conditions must hold: the init app count must exceed its fire count, and the
            // app counter must exceed its fire counter. Equal values skip the ad.
            if (AdSettings_local
                    .stringToint(AdSettings_local.getPreferencesCustom(
                            getActivity(), AdFlags.FaceboookInitAppCount,
                            "facebookMixed")) > AdSettings_local
                    .stringToint(AdSettings_local.getPreferencesCustom(
                            getActivity(), AdFlags.FaceboookInitFireCount,
                            "facebookMixed"))
                    && AdSettings_local.stringToint(AdSettings_local
                    .getPreferencesCustom(getActivity(),
                            AdFlags.FaceboookAppCounter, "facebookMixed")) > AdSettings_local
                    .stringToint(AdSettings_local.getPreferencesCustom(
                            getActivity(), AdFlags.FaceboookFireCounter,
                            "facebookMixed"))) {
                // Per-screen switch stored under the facebookMixed key; if it is false, this list
                // never gets ads, whatever the counters say.
                if (AdSettings_local
                        .toBoolean(AdSettings_local.getPreferencesCustom(
                                getActivity(), AdFlags.facebookMixed,
                                "facebookMixed"))) {
                    if (MainActivity.listNativeAdsManager != null
                            && MainActivity.listNativeAdsManager.isLoaded()) {
                        try {
                            // At least four real rows are required, so an ad at index 2 always has
                            // tracks on both sides.
                            if (mix_data != null &&  mix_data.size() > 3) {
                                // Each call takes the next ad from the manager that MainActivity
                                // shares, so other screens drawing from it get different ads.
                                ad = MainActivity.listNativeAdsManager
                                        .nextNativeAd();
                                List<NativeAd> facebook_ad_Obj = new ArrayList<>();
                                facebook_ad_Obj.add(ad);
                                if (facebook_ad_Obj != null) {
                                    addNativeAd(facebook_ad_Obj);
                                    // The app counter is reset only after an ad was inserted, so
                                    // the next screen views count up again towards the fire
                                    // threshold.
                                    AdSettings_local.resetAppCounter(
                                            getActivity(), "facebookMixed");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // One listener serves every row, including ad rows.
        trimlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, @Nullable View arg1, int listview_position, long arg3) {

                // Kept in a field because the delete confirm listeners created below run later and
                // read pos then.
                pos = listview_position;

                try {
                    // The row effect is applied only on API 16 and above and only when a row view
                    // was passed; any error from it is logged and the dialog still opens.
                    if (Build.VERSION.SDK_INT >= 16 && arg1 != null) {
                        ListActivity.listEffect(arg1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Path and Uri are captured here, before the dialog is built, because every action
                // in the dialog and the contact-picker result read these fields.
                selecte_song_path = mix_data.get(pos).getSongPath();
                audioUri = Uri.parse(selecte_song_path);
                try {
                    // One dialog is built per tap; each action button dismisses it before doing
                    // its own work.
                    Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);
                    LinearLayout trimshare = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                    LinearLayout trimuseas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                    LinearLayout trimdelete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                    // all of dialog
                    LinearLayout playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                    LinearLayout deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout assing_contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);
                    TextView list_ldialog_title = (TextView) dialog.findViewById(R.id.list_dialog_title);
                    try {
                        // If reading the title throws, a fixed fallback string is shown and the
                        // dialog still opens.
                        list_ldialog_title.setText(mix_data.get(pos).getSongTitle());
                    } catch (Exception e) {
                        list_ldialog_title.setText("Unknown Titte");
                    }
                    assing_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system contact picker. Request code 22 is what
                            // onActivityResult checks before assigning the tone to the picked
                            // contact.
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, 22);
                            dialog.dismiss();
                        }
                    });
                    playall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing first keeps the dialog from staying on screen over the
                            // player activity.
                            if (dialog != null)
                                dialog.dismiss();
                            try {
                                // The device song list is reloaded, and SONG_NUMBER is set to the
                                // first entry whose path equals the tapped file. If no entry
                                // matches, SONG_NUMBER keeps its previous value.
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

                            // Playback starts unpaused and unshuffled, so the player moves forward
                            // in order from the chosen song.
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.PLAYER_SHUFFLE_Flag = false;

                            // A running service is told to move to the song now selected, and any
                            // error from that is ignored; otherwise the service is started. The
                            // player screen opens either way.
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

                    trimshare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();
                            // audioUri was parsed from a plain path string, so toString gives the
                            // path back, and Uri.fromFile turns it into a file: Uri for the share
                            // intent.
                            File file = new File(audioUri.toString());
                            Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            share.putExtra(Intent.EXTRA_TEXT, Globals.APP_NAME + " Create By : " + Globals.appLink + getActivity().getPackageName());
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            startActivity(Intent.createChooser(share, getString(R.string.share_to_text)));
                        }

                    });
                    trimuseas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first dialog closes before the "use as" dialog opens, so only
                            // one is on screen at a time.
                            dialog.dismiss();
                            final Dialog useasdialog = new Dialog(getActivity(), R.style.CustomStyle);
                            useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasdialog.setContentView(R.layout.useas_dialog);
                            LinearLayout ringtone = (LinearLayout) useasdialog.findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) useasdialog.findViewById(R.id.useas_notification);
                            LinearLayout alarmtone = (LinearLayout) useasdialog.findViewById(R.id.useas_alarmtone);
                            alarmtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    // Type codes passed to setAudioType in this dialog: 1 for
                                    // alarm, 3 for ringtone and 2 for notification, each paired
                                    // with its own toast.
                                    StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity());
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }
                            });
                            ringtone.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        useasdialog.dismiss();
                                        // Only this action guards against exceptions, and it
                                        // silently drops them, including a failure to show its
                                        // toast.
                                        StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity());
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            notification.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    useasdialog.dismiss();
                                    StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity());
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                                }
                            });

                            useasdialog.show();
                        }
                    });
                    deleteall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu dialog is dismissed first; the local declared next has the
                            // same name and hides it, so the OK and Cancel handlers below close
                            // only the confirm dialog.
                            dialog.dismiss();
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            TextView text = (TextView) dialog.findViewById(R.id.delete_msg);
                            text.setText(R.string.delete_all_file_text);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The size is read once before the loop; the loop only
                                        // deletes files and never changes mix_data, so the bound
                                        // stays valid.
                                        int temp = mix_data.size();
                                        for (int i = 0; i < temp; i++) {
                                            // Only track rows (flag false) have their file and
                                            // MediaStore entry deleted; ad rows are skipped and
                                            // only dropped by the clear below.
                                            if (!mix_data.get(i).getFlag()) {
                                            testDeleteFile(mix_data.get(i).getSongPath().toString());
                                            }
                                        }
                                        // Every row, ads included, is removed from the list after
                                        // the files are gone.
                                        mix_data.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        try {
                                            // The device song list is reloaded. If it is empty,
                                            // playback is torn down: MainActivity's views and
                                            // animation are toggled, the service stops, and both
                                            // player screens close if they are open. Any failure
                                            // is logged.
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
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                            // As in delete-all, the menu dialog is closed first and the confirm
                            // dialog under the same name is built for this single row.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes the file of the row at pos. The row is removed from
                                    // mix_data only after the song list has been refreshed below.
                                    testDeleteFile(mix_data.get(pos).getSongPath().toString());
                                    dialog.dismiss();
                                    try {
                                        // Same teardown as delete-all for the case where the
                                        // device has no songs left.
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
                                    // The row is removed by index, so pos must still match the row
                                    // tapped, as noted on the field.
                                    mix_data.remove(pos);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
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
        // The adapter shares mix_data rather than copying it, so inserts and removals made
        // elsewhere appear after notifyDataSetChanged.
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, mix_data) {

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {

                ViewHolder2 holder;
                View adView = null;
                // Flag false marks a track row, which gets a row from tab_songlist_adapter with
                // art, title and a type line.
                if (!mix_data.get(position).getFlag()) {
                    // A recycled view is reused only when it is a LinearLayout carrying a
                    // ViewHolder2 tag. A LinearLayout without a tag is replaced by a fresh inflate
                    // that is then tagged.
                    if (convertView != null && convertView instanceof LinearLayout) {
                        // if holder is not null then return just row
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
                        // Any other convertView, including null or an ad view handed back by the
                        // list, is ignored and a new row is inflated.
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);

                        holder.imageview = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                    }
                    searchResult = mix_data.get(position);

                    try {
                        // The album id is parsed with Long.valueOf. A non-numeric id throws, and
                        // the catch shows the list_song placeholder instead of album art.
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId())))
                                .resize(100, 100)
                                .placeholder(R.drawable.list_song).into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());
                    // Takes the text after the last dot of the trimmed path. For example,
                    // "/mix/a.b.mp3" gives "mp3". A path with no dot gives lastIndexOf -1, so the
                    // start index is 0 and the whole path is shown.
                    extension = searchResult.getSongPath()
                            .trim()
                            .substring(
                                    searchResult.getSongPath().trim().lastIndexOf(".") + 1,
                                    searchResult.getSongPath().trim().length());
                    // The type line reads "AudioMix | duration | extension", with the duration
                    // formatted by servicestart.getTimeForTrackFormat.
                    holder.texttype.setText("AudioMix  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;
                    adView = convertView;
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                    adView = (View) mix_data.get(position).getObj();

                } else {

                    try {
                        // Above API 23, once ad is set, a new facebook_native_sample layout is
                        // inflated and filled from ad on every call, with a fresh AdChoicesView.
                        // Until then, and after any exception, the stored view is used.
                        if (ad == null)
                            adView = (View) mix_data.get(position).getObj();
                        else {
                            adView = mInflater.inflate(R.layout.facebook_native_sample, null);
                            LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                            adChoicesView = new AdChoicesView(getContext(), ad, true);
                            adChoicesContainer.addView(adChoicesView);
                            ListActivity.inflateAdForNaught(ad, adView, getContext());

                        }
                    } catch (Exception e) {
                        System.gc();
                        adView = (View) mix_data.get(position).getObj();
                    }
                }

                return adView;
            }
        };
        // Setting the adapter shows the rows loaded so far; ad rows appear later through
        // addNativeAd's notifyDataSetChanged.
        trimlist.setAdapter(adapter);
    }

    /**
     * Asks the media scanner to index the given path. The completion callback does nothing and any
     * exception is swallowed, so callers get no result either way.
     */
    private void scanMediaCard(String outputVideoFile) {
        try {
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


    /**
     * Copies the whole source into destFile through FileChannel.transferFrom starting at offset 0.
     * If the source does not exist nothing happens, and copy errors are swallowed.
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
            }
        } catch (Exception e) {
        } finally {
            // The destination is opened only after the source, so a null source means no
            // destination was opened and there is nothing to close.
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

    public void testDeleteFile(@NonNull String existingFilePath) {

        // The file is deleted first and then its MediaStore row, matched by the DATA column equal
        // to the same path. Neither result is checked, so a missing file still has its media entry
        // removed.
        final File file = new File(existingFilePath);
        file.delete();
        getActivity().getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{existingFilePath});
    }

    /**
     * Only the contact picker's request code 22 with RESULT_OK is handled. Other results go only
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode == getActivity().RESULT_OK) {
            try {
                // Assigns the file of the last tapped row, via audioUri, to the picked contact's
                // Uri. If this throws, the error is dropped and no toast is shown.
                StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {

            }
        }
    }

    // Facebook List Add
    public synchronized void addNativeAd(@Nullable List<NativeAd> adList) {
        // A null or empty list returns at once and leaves existing ad rows in place.
        if (adList == null || adList.size() < 1) {
            return;
        }

        // Earlier ad views are unregistered before their rows are removed, so their NativeAds stop
        // tracking views that are leaving the list.
        if (viewAdObect.size() > 0) {
            for (int i = 0; i < viewAdObect.size(); i++) {
                viewAdObect.get(i).getNativeAds().unregisterView();
            }
            // In multi-ad mode, flagged rows are removed. In single-ad mode, the one ad row is
            // expected at AD_INDEX; a list loaded anew with the view has none there.
            if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(),
                    AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                // Rows flagged true are removed by index while the loop walks forward.
                for (int k = 0; k < mix_data.size(); k++) {
                    if (mix_data.get(k).getFlag()) {
                        mix_data.remove(k);
                    }
                }
            } else if (AD_INDEX < mix_data.size() && mix_data.get(AD_INDEX).getFlag()) {
                mix_data.remove(AD_INDEX);
            }
            // The list is refreshed here so the old ad rows leave the screen before the new ones
            // are inserted.
            viewAdObect.clear();
            adapter.notifyDataSetChanged();
        }

        viewAdObect.clear();
        // Add list for Showing Ads
        for (int i = 0; i < adList.size(); i++) {
            // Each ad gets its own layout with an AdChoicesView, filled by
            // ListActivity.inflateAd_new_for_gallery and stored with its ad so it can be
            // unregistered on the next call.
            View adView = mInflater.inflate(
                    R.layout.facebook_native_sample, null);
            LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
            adChoicesView = new AdChoicesView(getActivity(), adList.get(i),
                    true);
            adChoicesContainer.addView(adChoicesView);
            ListActivity.inflateAd_new_for_gallery(adList.get(i), adView, getActivity());
            viewAdObect.add(new CustomNativeAdsList(adList.get(i), adView));
        }

        try {
            // Random order means the first ad placed varies when more than one is passed; a
            // failure here leaves the order as added.
            Collections.shuffle(viewAdObect);
        } catch (Exception e) {
        }
        int ad_view_count = 0;
        if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse,
                "FaceboookInputGalleryMultiAddTrueFalse"))) {
            int interval_of_add;
            try {
                // The spacing between ad rows comes from a resource integer and falls back to 20
                // if it cannot be read.
                interval_of_add = getContext().getResources().getInteger(R.integer.facebook_ads_interval);
            } catch (Exception e) {
                e.printStackTrace();
                interval_of_add = 20;
            }

            // The list grows as rows are inserted. With AD_INDEX 4, an interval of 20 and 30 rows:
            // l=0 inserts at 4 (31 rows), l=20 inserts at 24 (32 rows), and l=40 ends the loop.
            for (int l = 0; l < mix_data.size(); l = l + interval_of_add) {
                try {
                    if (AD_INDEX + l < mix_data.size()) {
                        // Ad views are handed out in turn, and the counter wraps to 0 after the
                        // last one. With two views and three slots the order is 0, 1, 0. Any
                        // failure skips that slot.
                        mix_data.add(l + AD_INDEX, new TrackFile(viewAdObect.get(ad_view_count).getViewObj(), true));

                        ad_view_count++;
                        if (ad_view_count >= viewAdObect.size()) {
                            ad_view_count = 0;
                        }
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // Single-ad mode inserts one row, the first shuffled view, at AD_INDEX. From
            // onCreateView, AD_INDEX is at most the row count, so the add stays in range.
            mix_data.add(AD_INDEX, new TrackFile(viewAdObect.get(0).getViewObj(), true));
            ad_view_count++;
            if (ad_view_count >= viewAdObect.size()) {
                ad_view_count = 0;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Draws 3, 4 or 5 (nextInt(3) is 0 to 2, plus 3) and redraws until the value is no larger than
     * mix_data.size(). With fewer than three rows no draw fits and the loop never ends, which is
     * why callers require at least five rows.
     */
    public int setIndex() {
        int answer;
        do {
            answer = new Random().nextInt(3) + 3;
        } while (mix_data.size() < answer);
        return answer;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * int. For example, 3 at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
     */
    private int convertToDp(int pix_value) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (pix_value * scale + 0.5f);
    }
}
