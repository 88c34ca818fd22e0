/*
 * Lists the audio tracks that TrackFile.getItems returns under the "MetadataChanged" key, showing
 * each row's embedded cover art, album, duration and file extension, and can mix Facebook native
 * ad rows into the same list. The list tag_data backs the ArrayAdapter. Ad rows are TrackFile
 * objects whose flag is true and which carry a prebuilt View, so getView, the delete handlers and
 * addNativeAd all branch on that flag. onCreateView has to load the data, set mInflater and build
 * the adapter before addNativeAd runs, because addNativeAd inflates views and notifies the
 * adapter. Tapping a row saves its position, path and Uri into fields, which later dialog buttons
 * and onActivityResult read back.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
 * Fragment whose whole list logic lives in onCreateView and in the adapter built by showTrimList;
 * the ad lifecycle hooks only forward lifecycle names to AdSettings_local.
 */
public class TagEditor extends Fragment {
    /**
     * Set in onCreateView and set again inside getView; addNativeAd and the ad branch of getView
     * inflate through it, so it must be assigned before either runs.
     */
    private LayoutInflater mInflater;
    public ListView trimlist;
    /**
     * Position of the most recent tap; the single-delete OK handler reads it later to choose which
     * file and which row to remove.
     */
    private int pos;


    MediaPlayer mediaPlayer;
    boolean cheakplay = true;

    @NonNull
    Handler seekHandler = new Handler();
    /**
     * Holds the list loaded in onCreateView; after loading, tag_data refers to this same list
     * object.
     */
    ArrayList<TrackFile> trackfile;

    /**
     * Parsed from the tapped path; it has to outlive the click because the contact-picker result
     * arrives later in onActivityResult.
     */
    Uri audioUri;
    boolean log;

    /**
     * Path of the tapped track, used by the play, use-as and share actions.
     */
    private String selecte_song_path;

    /**
     * Shared backing list for the adapter, holding track rows (flag false) and ad rows (flag
     * true); any change here appears only after adapter.notifyDataSetChanged().
     */
    public List<TrackFile> tag_data = new ArrayList<>();

    @Nullable
    ArrayAdapter<TrackFile> adapter;

    /**
     * One retriever shared by every getView call; each row points it at a new file with
     * setDataSource, and onDestroyView releases it.
     */
    private MediaMetadataRetriever metaRetriver;
    /**
     * Scratch fields overwritten for each row that getView binds; they only hold the last row's
     * values.
     */
    private byte[] art;
    private Bitmap songImage;
    private TrackFile searchResult;

    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<CustomNativeAdsList>();

    /**
     * The ad taken from the shared manager; when it is non-null and the SDK is above M, getView
     * inflates a fresh view for it instead of reusing the stored one.
     */
    private com.facebook.ads.NativeAd ad;
    private AdChoicesView adChoicesView;

    /**
     * Row index where an ad is inserted; it stays 2 unless at least four rows loaded, in which
     * case setIndex picks 1 or 2.
     */
    private int AD_INDEX = 2;


    /**
     * A public no-argument constructor lets the framework recreate the fragment from saved state.
     */
    public TagEditor() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Created per view and released in onDestroyView, so its lifetime matches the list that
        // uses it.
        metaRetriver = new MediaMetadataRetriever();

        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);

        try {
            // If loading throws, the catch below leaves tag_data as the empty list from its
            // initializer, and the fragment shows an empty list.
            trackfile = TrackFile.getItems(getActivity(), "MetadataChanged");
            tag_data.clear();
            // From here tag_data is the loaded list itself; the clear above acted on the previous
            // list object.
            tag_data = trackfile;
            // The size check matches the ad condition further down, so AD_INDEX is only re-picked
            // when an ad could actually be inserted.
            if (tag_data != null && tag_data.size() >= 4) {
                AD_INDEX = setIndex();
            }
        } catch (Exception e) {

        }

        // Assigned before showTrimList and addNativeAd, both of which inflate rows through this
        // inflater.
        mInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Builds the adapter first, since addNativeAd calls adapter.notifyDataSetChanged and needs
        // a non-null adapter.
        showTrimList();

        // Both counters are updated on every view creation; the condition below compares them with
        // the fire thresholds stored under the same key.
        AdSettings_local.setInitAppCounter(getActivity(), "facebookTagEditor");
        AdSettings_local.setAppCounter(getActivity(), "facebookTagEditor");

        // An ad is added only when all of these hold: no purchase flag, device online, init count
        // strictly above its fire count, app counter strictly above its fire counter, the feature
        // flag on, and the shared manager loaded. With counter 3 and fire counter 3 the strict
        // comparison fails and no ad is added.
        if (!AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(
                getActivity(), AdFlags.purchaseFlag, "InApp"))
                && AdSettings_local.isOnline(getActivity())
                && (AdSettings_local.stringToint(AdSettings_local
                .getPreferencesCustom(getActivity(),
                        AdFlags.FaceboookInitAppCount, "facebookTagEditor")) > (AdSettings_local
                .stringToint(AdSettings_local.getPreferencesCustom(
                        getActivity(), AdFlags.FaceboookInitFireCount,
                        "facebookTagEditor"))))
                && (AdSettings_local.stringToint(AdSettings_local
                .getPreferencesCustom(getActivity(),
                        AdFlags.FaceboookAppCounter, "facebookTagEditor")) > (AdSettings_local
                .stringToint(AdSettings_local.getPreferencesCustom(
                        getActivity(), AdFlags.FaceboookFireCounter,
                        "facebookTagEditor"))))
                && AdSettings_local.toBoolean(AdSettings_local
                .getPreferencesCustom(getActivity(),
                        AdFlags.facebookTagEditor, "facebookTagEditor"))
                && MainActivity.listNativeAdsManager != null
                && MainActivity.listNativeAdsManager.isLoaded()) {

            try {
                // More than three rows guarantees that AD_INDEX, which is at most 2, is a valid
                // insert position for addNativeAd.
                if (tag_data != null && tag_data.size() > 3) {
                    // Takes a single ad from the shared manager and wraps it in a one-element
                    // list, because addNativeAd takes a list.
                    ad = MainActivity.listNativeAdsManager.nextNativeAd();
                    List<NativeAd> facebook_ad_Obj = new ArrayList<com.facebook.ads.NativeAd>();
                    facebook_ad_Obj.add(ad);

                    if (facebook_ad_Obj != null) {
                        addNativeAd(facebook_ad_Obj);
                        // Resetting the counter after an insert makes later views count up past
                        // the fire threshold again before the next ad.
                        AdSettings_local
                                .resetAppCounter(getActivity(), "facebookTagEditor");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        trimlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, @Nullable View arg1,
                                    int listview_position, long arg3) {
                // Stored in a field because the delete dialog's OK handler runs after this method
                // returns.
                pos = listview_position;

                try {
                    // The row effect is applied only from Jelly Bean on and only when a row view
                    // was passed; a failure there does not stop the dialog from opening.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            && arg1 != null) {
                        ListActivity.listEffect(arg1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                selecte_song_path = tag_data.get(pos).getSongPath();

                // The path string is parsed as a Uri so onActivityResult can hand it to the
                // contact ringtone call.
                audioUri = Uri.parse(selecte_song_path);

                try {
                    // Action dialog for the tapped row; each button below dismisses it before
                    // doing its work.
                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);

                    LinearLayout trimshare = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_share);
                    LinearLayout trimuseas = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_useas);
                    LinearLayout trimdelete = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_delete);
                    LinearLayout playall = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_playall);
                    final LinearLayout deleteall = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout assing_contact = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_contact);

                    TextView list_ldialog_title = (TextView) dialog
                            .findViewById(R.id.list_dialog_title);

                    // A row without a usable title falls back to a fixed label rather than
                    // aborting the dialog.
                    try {
                        list_ldialog_title.setText(tag_data.get(pos).getSongTitle());
                    } catch (Exception e) {
                        list_ldialog_title.setText("Unknown Titte");
                    }

                    assing_contact.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Request code 22 is the value onActivityResult checks; the picked
                            // contact comes back there in data.getData().
                            startActivityForResult(new Intent(
                                            Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                                    22);
                            dialog.dismiss();
                        }
                    });

                    /****Play All Dialog Box Button Click *******/
                    playall.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();

                            try {
                                // Rebuilds the global song list and searches it for the tapped
                                // path; if no entry matches, SONG_NUMBER keeps its previous value.
                                PlayerConstants.SONGS_LIST = UtilFunctions
                                        .listOfSongs(getActivity());

                                for (int i = 0; i < PlayerConstants.SONGS_LIST
                                        .size(); i++) {

                                    if (selecte_song_path
                                            .equals(PlayerConstants.SONGS_LIST
                                                    .get(i).getPath().toString())) {
                                        PlayerConstants.SONG_NUMBER = i;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Playback flags are reset before the service is touched so the
                            // service sees an unpaused, non-shuffled state.
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.PLAYER_SHUFFLE_Flag = false;

                            // A running service is reached through its static player_service and
                            // told setNextSong; otherwise the service is started. Either way the
                            // globals above are set first.
                            if (UtilFunctions.isServiceRunning(SongService.class
                                    .getName(), getActivity())) {
                                try {
                                    SongService.player_service.setNextSong();
                                } catch (Exception e) {

                                }
                            } else {
                                getActivity().startService(
                                        new Intent(getActivity(), SongService.class));
                            }

                            // The player screen opens whichever branch ran above.
                            startActivity(new Intent(getActivity(),
                                    AudioPlayerActivity.class));
                        }
                    });

				/*share Dailog Box Button Click*/

                    trimshare.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            if (dialog != null)
                                dialog.dismiss();

                            // audioUri came from a plain path, so its string turns back into that
                            // file path, and Uri.fromFile then gives a file Uri for EXTRA_STREAM.
                            File audio = new File(audioUri.toString());
                            final Intent intent = new Intent(Intent.ACTION_SEND)
                                    .setType("audio/*");
                            // The shared text joins the app name, the link prefix and this app's
                            // package name.
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    Globals.APP_NAME + " Create By : "
                                            + Globals.appLink
                                            + getActivity().getPackageName());
                            intent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(audio));
                            startActivity(Intent.createChooser(intent, getString(R.string.share_to_text)));
                        }
                    });
				
			/*useAs Dailog Box Button Click*/
                    trimuseas.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            // A second dialog opens after the first is dismissed; each of its
                            // three options passes the tapped path with a different type number to
                            // setAudioType.
                            final Dialog useasdialog = new Dialog(getActivity(),
                                    R.style.CustomStyle);
                            useasdialog
                                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasdialog.setContentView(R.layout.useas_dialog);
                            LinearLayout ringtone = (LinearLayout) useasdialog
                                    .findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) useasdialog
                                    .findViewById(R.id.useas_notification);
                            LinearLayout alarmistone = (LinearLayout) useasdialog
                                    .findViewById(R.id.useas_alarmtone);

                            alarmistone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    // Type 1 is paired with the alarm-tone toast.
                                    StaticVariableClass.setAudioType(
                                            selecte_song_path,
                                            1,
                                            getActivity());
                                    Toast.makeText(getActivity(),
                                            R.string.alarmtone_set_text, Toast.LENGTH_LONG)
                                            .show();

                                }
                            });
                            ringtone.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        useasdialog.dismiss();
                                        // Type 3 is paired with the ringtone toast; any failure
                                        // here is swallowed without a toast.
                                        StaticVariableClass
                                                .setAudioType(
                                                        selecte_song_path,
                                                        3,
                                                        getActivity());
                                        Toast.makeText(
                                                getActivity(),
                                                R.string.ringtone_set_text,
                                                Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            notification.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    // Type 2 is paired with the notification-tone toast.
                                    StaticVariableClass
                                            .setAudioType(
                                                    selecte_song_path,
                                                    2,
                                                    getActivity());
                                    Toast.makeText(getActivity(),
                                            R.string.notification_tone_set_text,
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                            useasdialog.show();
                        }
                    });

				/*DeleteAll Dailog Box Button Click*/
                    deleteall.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            dialog.dismiss();
                            // This local dialog hides the outer one of the same name; the outer
                            // one was dismissed just above, and the OK and cancel handlers act on
                            // this one.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);

                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            TextView delete_msg = (TextView) dialog.findViewById(R.id.delete_msg);
                            delete_msg.setText(R.string.delete_all_file_text);

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Only track rows have their files deleted; ad rows carry
                                        // no file. The clear afterwards then drops the ad rows
                                        // from the list as well.
                                        int temp = tag_data.size();
                                        for (int i = 0; i < temp; i++) {
                                            if (!tag_data.get(i).getFlag())
                                                testDeleteFile(tag_data.get(i).getSongPath().toString());
                                        }
                                        tag_data.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();

                                        // Once the files are gone the song list is rebuilt. If
                                        // nothing is left, the main screen's animation is hidden,
                                        // the player service is stopped and any open player
                                        // screens are finished.
                                        PlayerConstants.SONGS_LIST = UtilFunctions
                                                .listOfSongs(getContext());
                                        if (PlayerConstants.SONGS_LIST.size() == 0) {
                                            MainActivity.gf.setVisibility(ImageView.GONE);
                                            MainActivity.rocketAnimation.stop();
                                            MainActivity.pl.setVisibility(ImageView.VISIBLE);
                                            getActivity().stopService(
                                                    new Intent(getActivity(), SongService.class));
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

                                    // Notified again outside the try, so the list updates even if
                                    // a step above threw.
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

				
				/*Delete Dailog  Box Button Click*/
                    trimdelete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            dialog.dismiss();
                            // Same shadowing as in delete-all: the inner confirm dialog hides the
                            // outer action dialog.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            Button ok = (Button) dialog.findViewById(R.id.cf_ok);

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Uses the saved pos, so the file and row removed are those of
                                    // the tap that opened this dialog chain, provided no other tap
                                    // came in between.
                                    testDeleteFile(tag_data.get(pos).getSongPath()
                                            .toString());
                                    dialog.dismiss();
                                    try {
                                        PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getContext());
                                        if (PlayerConstants.SONGS_LIST.size() == 0) {
                                            MainActivity.gf.setVisibility(ImageView.GONE);
                                            MainActivity.rocketAnimation.stop();
                                            MainActivity.pl.setVisibility(ImageView.VISIBLE);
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

                                    // The row is removed after the global song-list checks;
                                    // removing it shifts later rows down by one.
                                    tag_data.remove(pos);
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
        // The banner state is toggled by lifecycle name; onResume and onDestroy pass their own
        // names.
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
    public void onDestroyView() {
        super.onDestroyView();
        // The retriever made in onCreateView goes with the view.
        try {
            metaRetriver.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AdSettings_local.setUnsetBannerAd("ondestroy", getActivity());

    }

    void showTrimList() {
        // The adapter is built over tag_data itself, so later edits to that list show once it is
        // notified.
        adapter = new ArrayAdapter<TrackFile>(getActivity(),
                R.layout.tab_songlist_adapter, tag_data) {
            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                View v;
                // Track rows are bound through a view holder; ad rows return the View kept inside
                // their TrackFile.
                if (!tag_data.get(position).getFlag()) {
                    ViewHolder2 holder;
                    // A missing recycled view, or one that is not a LinearLayout, gets a fresh
                    // inflation. This branch does not set the tag, so when such a view comes back
                    // it goes through the untagged path below and is tagged there.
                    if (convertView == null
                            || !(convertView instanceof LinearLayout)) {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(
                                R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView
                                .findViewById(com.facebook.R.id.icon);
                        holder.textView = (TextView) convertView
                                .findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView
                                .findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView
                                .findViewById(R.id.videosize);

                    } else {
                        // Only a recycled view that has a tag reuses its holder; an untagged one
                        // is inflated again and tagged so that later recycles can reuse it.
                        if (convertView.getTag() != null) {
                            holder = (ViewHolder2) convertView.getTag();
                        } else {
                            holder = new ViewHolder2();
                            mInflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView = mInflater.inflate(
                                    R.layout.tab_songlist_adapter, parent, false);
                            holder.imageview = (ImageView) convertView
                                    .findViewById(com.facebook.R.id.icon);
                            holder.textView = (TextView) convertView
                                    .findViewById(R.id.videoname);
                            holder.texttype = (TextView) convertView
                                    .findViewById(R.id.videostype);
                            holder.textsize = (TextView) convertView
                                    .findViewById(R.id.videosize);
                            convertView.setTag(holder);
                            System.gc();
                        }
                    }

                    searchResult = tag_data.get(position);

                    try {
                        // Cover art is read from the file for every bind through the shared
                        // retriever. No embedded picture, or any exception, shows the default
                        // list_song image instead.
                        metaRetriver.setDataSource(searchResult.getSongPath().toString());
                        art = metaRetriver.getEmbeddedPicture();
                        if (art != null) {
                            songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                            holder.imageview.setImageBitmap(songImage);
                            holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            holder.imageview.setImageResource(R.drawable.list_song);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());
                    // Duration goes through the shared track-time formatter before being placed in
                    // the subtitle.
                    String temp = servicestart
                            .getTimeForTrackFormat(searchResult.getSongDuration());
                    // The subtitle is "album | time | ext", where ext is everything after the last
                    // dot of the trimmed path: for "/music/a.b/song.mp3" the ext is "mp3". With no
                    // dot, lastIndexOf gives -1 and the whole path is shown.
                    holder.texttype.setText(searchResult.getSongAlbum() + "  |  "
                            + temp + "  |  "
                            + searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length()));

                    holder.id = position;

                    v = convertView;
                } else {
                    // Up to Marshmallow the stored ad view is returned as is. Above it, a non-null
                    // ad gets a newly inflated view with its own AdChoices badge on every call.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        v = (View) tag_data.get(position).getObj();
                    } else {
                        try {
                            if (ad == null) {
                                v = (View) tag_data.get(position).getObj();
                            } else {
                                v = mInflater.inflate(R.layout.facebook_native_sample, null);
                                LinearLayout adChoicesContainer = (LinearLayout) v.findViewById(R.id.ad_choices_container);
                                adChoicesView = new AdChoicesView(getContext(), ad, true);
                                adChoicesContainer.addView(adChoicesView);

                                ListActivity.inflateAdForNaught(ad, v, getContext());
                            }
                        } catch (Exception e) {
                            // If building the fresh ad view fails, the stored view is returned
                            // instead.
                            System.gc();
                            v = (View) tag_data.get(position).getObj();
                        }
                    }
                }
                return v;
            }

        };
        trimlist.setAdapter(adapter);
    }

    private void scanMediaCard(String outputVideoFile) {
        try {
            // Asks the media scanner to index one path; the completion callback does nothing, and
            // exceptions are ignored.
            MediaScannerConnection
                    .scanFile(
                            getActivity(),
                            new String[] { outputVideoFile },
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
        } catch (Exception e) {
        }
    }


    private void copyFile(@NonNull File src, @NonNull File dst) {
        FileChannel inChannel = null, outChannel = null;
        try {
            // Channels are opened only when the source exists, so a missing source creates no
            // destination file.
            if (src.exists()) {

                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                if (outChannel != null && inChannel != null)
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                if (inChannel != null) {
                    try {
                        inChannel.close();
                        if (outChannel != null)
                            outChannel.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (inChannel != null) {
                    try {
                        inChannel.close();
                        if (outChannel != null)
                            outChannel.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // On any failure both channels are closed, but only if the input channel was opened.
            if (inChannel != null) {
                try {
                    inChannel.close();
                    if (outChannel != null)
                        outChannel.close();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Throwable e) {
            if (inChannel != null) {
                try {
                    inChannel.close();
                    if (outChannel != null)
                        outChannel.close();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    public void testDeleteFile(@NonNull String str){
        // Removes the file and then the MediaStore audio row whose DATA column equals the same
        // path, so media queries stop listing it.
        File file = new File(str);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{str});

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the contact-picker request from the dialog and only on RESULT_OK. The tone
        // set is audioUri, which was saved when the row was tapped.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    StaticVariableClass.setRingToneForContact(audioUri.toString(),
                            getActivity(), data.getData());
                    Toast.makeText(getActivity(),
                            R.string.ringtone_assing_text, Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Synchronized so overlapping calls cannot interleave edits to viewAdObect and tag_data.
     */
    public synchronized void addNativeAd(@Nullable List<com.facebook.ads.NativeAd> nativeAds) {

        // An empty or null list returns before any existing ad rows are touched.
        if (nativeAds == null || nativeAds.size() < 1) {
            return;
        }

        // Before new ads go in, the old ones are unregistered and their rows removed: every
        // flagged row in multi mode, otherwise only the row at AD_INDEX if it is an ad.
        if (viewAdObect.size() > 0) {
            for (int i = 0; i < viewAdObect.size(); i++) {
                viewAdObect.get(i).getNativeAds().unregisterView();
            }
            if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
                for (int i = 0; i < tag_data.size(); i++) {
                    if (tag_data.get(i).getFlag()) {
                        tag_data.remove(i);
                    }
                }
            } else if (AD_INDEX < tag_data.size() && tag_data.get(AD_INDEX).getFlag()) {
                tag_data.remove(AD_INDEX);
            }

            viewAdObect.clear();
            adapter.notifyDataSetChanged();
        }
        viewAdObect.clear();

        // Each ad gets its own inflated layout with an AdChoices badge, is filled by the gallery
        // helper, and is paired with its view.
        for (int i = 0; i < nativeAds.size(); i++) {
            View v = mInflater.inflate(R.layout.facebook_native_sample, null);
            LinearLayout adChoicesContainer = (LinearLayout) v.findViewById(R.id.ad_choices_container);
            adChoicesView = new AdChoicesView(getActivity(), nativeAds.get(i), true);
            adChoicesContainer.addView(adChoicesView);

            ListActivity.inflateAd_new_for_gallery(nativeAds.get(i), v, getActivity());
            viewAdObect.add(new CustomNativeAdsList(nativeAds.get(i), v));
        }
        try {
            // Shuffling changes which ad view lands in which slot.
            Collections.shuffle(viewAdObect);
        } catch (Exception e) {
        }

        int ad_view_count = 0;

        if (AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(getActivity(), AdFlags.FaceboookInputGalleryMultiAddTrueFalse, "FaceboookInputGalleryMultiAddTrueFalse"))) {
            // Spacing between ads defaults to 20 rows when the resource cannot be read.
            int interval_of_add = 20;
            try {
                interval_of_add = getContext().getResources().getInteger(R.integer.facebook_ads_interval);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Inserts at AD_INDEX + i for i = 0, interval, 2×interval, and so on, re-checking the
            // growing size each pass. With AD_INDEX 2, interval 20 and 45 rows, ads go in at 2, 22
            // and 42, giving 48 rows, and i = 60 ends the loop.
            for (int i = 0; i < tag_data.size(); i += interval_of_add) {
                try {
                    if ((AD_INDEX + i) < tag_data.size()) {
                        tag_data.add((i + AD_INDEX), new TrackFile(viewAdObect.get(ad_view_count).getViewObj(), true));
                        ad_view_count++;
                        // Cycles through the prepared ad views round-robin, back to the first
                        // after the last.
                        if (ad_view_count >= viewAdObect.size()) {
                            ad_view_count = 0;
                        }
                    }
                } catch (Exception e) {

                }
            }

        } else {
            // Single mode inserts only the first prepared view at AD_INDEX; callers ensure
            // AD_INDEX is within the list size.
            tag_data.add(AD_INDEX, new TrackFile(viewAdObect.get(0).getViewObj(), true));
            if (1 >= viewAdObect.size()) {
                ad_view_count = 0;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public int setIndex() {
        // nextInt(3) gives 0, 1 or 2, and 0 is turned into 1. The result is 1 two times in three
        // and 2 otherwise, so an ad never takes the first row.
        int answer = new Random().nextInt(3);
        if (answer == 0)
            answer = 1;

        return answer;
    }

    private int convertToDp(int value) {
        // Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
        // whole value: 3 at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) ((value * getActivity().getResources().getDisplayMetrics().density) + 0.5f);
    }
}
