/*
 * An adapter for a song list that mixes song rows with native ad rows held in the same list. Rows
 * whose item flag is set carry a ready-built ad view, which is returned as is. Other rows are
 * inflated or reused through a ViewHolder tag, then filled with title, album art, duration and
 * file extension, with an animated marker on the song whose path matches current_song_path.
 * addNativeAd builds one view per supplied ad, shuffles them, removes ad rows left by an earlier
 * call and inserts new ad items into listOfSongs starting at AD_INDEX, either once or at a stored
 * interval depending on a stored preference.
 */
package com.dorsalia.audioplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioplayer.util.MediaItem;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CustomAdapter extends ArrayAdapter<MediaItem>
{
    /**
     * Static, so it is shared by every instance; each row's path is compared to it ignoring case.
     */
    public static String current_song_path;
    ViewHolder holder;
    private Bitmap songImage;
    private byte[] art;
    private String extension;
    AnimationDrawable player_zif_maker;
    /**
     * Replaced in the constructor by a random 0, 1 or 2 and not changed after that; it is the
     * position of the first or only ad row.
     */
    private int AD_INDEX = 2;
    /**
     * Holds both songs and ad placeholders; getCount and getItem read this field, so the row count
     * follows updateData and the ad inserts.
     */
    public ArrayList<MediaItem> listOfSongs;
    Context context;
    LayoutInflater inflator;
    MediaItem detail;
    long albumId;
    @Nullable
    Uri albumArt;
    private AdChoicesView adChoicesView;
    @NonNull
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
    @NonNull
    private String song_path = "AudioEditorCutter/MetadataChange";
    @NonNull
    private List<CustomNativeAdsList> viewAdObect = new ArrayList<>();

    /**
     * Swaps in the given list and redraws; ad rows in the old list are not carried over.
     */
    public void updateData(ArrayList<MediaItem> listOfSongs) {
        this.listOfSongs = listOfSongs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listOfSongs.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return listOfSongs.get(position);
    }

    public CustomAdapter(@NonNull Context context, int textViewResourceId, @NonNull ArrayList<MediaItem> objects)
    {
        super(context, textViewResourceId, objects);
        this.listOfSongs = objects;
        this.context = context;
        inflator = LayoutInflater.from(context);
        AD_INDEX = setIndex();
        try
        {
            // Takes the current song from the shuffled or the plain list, depending on the shuffle
            // flag, at SONG_NUMBER; if that lookup throws, the exception is caught and the static
            // path keeps its earlier value.
            if (PlayerConstants.PLAYER_SHUFFLE_Flag)
            {
                current_song_path = PlayerConstants.SHUFFLED_SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getPath();
            }
            else
            {
                current_song_path = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getPath();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent)
    {

        // Ad rows return their stored view and ignore convertView, so an ad view never gets a
        // ViewHolder tag.
        if (listOfSongs.get(position).getFalg())//contains ad
        {
            return (View) listOfSongs.get(position).getObject();
        }
        else
        {
            holder = new ViewHolder();

            // A recycled view is reused only if it is a LinearLayout that already has a holder
            // tag; an untagged LinearLayout is replaced by a fresh inflation.
            if (convertView != null && convertView instanceof LinearLayout)
            {
                if (convertView.getTag() != null)
                {
                    holder = (ViewHolder) convertView.getTag();
                }
                else
                {
                    convertView = inflator.inflate(R.layout.player_list_adapter_view, parent, false);
                    holder = new ViewHolder();
                    holder.albume_art = (ImageView) convertView.findViewById(R.id.player_list_albume);
                    holder.player_list_zif = (ImageView) convertView.findViewById(R.id.player_list_zif);
                    holder.textViewSongName = (TextView) convertView.findViewById(R.id.textViewSongName);
                    holder.textViewArtist = (TextView) convertView.findViewById(R.id.textViewArtist);
                    holder.textViewDuration = (TextView) convertView.findViewById(R.id.textViewDuration);
                    // The marker's background is an AnimationDrawable, which the later casts in
                    // both branches rely on.
                    holder.player_list_zif.setBackgroundResource(R.drawable.animation_list);
                    convertView.setTag(holder);
                    System.gc();
                }

            }
            else
            {
                convertView = inflator.inflate(R.layout.player_list_adapter_view, parent, false);
                holder = new ViewHolder();
                holder.albume_art = (ImageView) convertView.findViewById(R.id.player_list_albume);
                holder.player_list_zif = (ImageView) convertView.findViewById(R.id.player_list_zif);
                holder.textViewSongName = (TextView) convertView.findViewById(R.id.textViewSongName);
                holder.textViewArtist = (TextView) convertView.findViewById(R.id.textViewArtist);
                holder.textViewDuration = (TextView) convertView.findViewById(R.id.textViewDuration);
                holder.player_list_zif.setBackgroundResource(R.drawable.animation_list);
                convertView.setTag(holder);
            }
            detail = listOfSongs.get(position);
            // The title is whatever MediaItem.toString returns.
            holder.textViewSongName.setText(detail.toString());
            try {
                // Files under song_path fill only the art here and fall through to the second try
                // block for the marker and subtitle; all other files are filled fully in the else
                // branch and return early.
                if (detail.getPath().contains(song_path)) {//its from our directory

                    metaRetriver.setDataSource(detail.getPath().toString());
                    art = metaRetriver.getEmbeddedPicture();
                    if (art != null) {
                        songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                        holder.albume_art.setImageBitmap(songImage);
                    } else {
                        // Clearing the bitmap lets the placeholder background show, since a reused
                        // view may still hold an earlier row's art.
                        holder.albume_art.setImageBitmap(null);
                        holder.albume_art.setBackgroundResource(R.drawable.list_song);
                    }

                } else {
                    albumId = detail.getAlbumId();
                    albumArt = UtilFunctions.getAlbumartUri(context, albumId);
                    // Picasso loads asynchronously, resizes to 100x100 and shows the placeholder
                    // until the load finishes.
                    Picasso.with(context).load(albumArt).resize(100, 100).placeholder(R.drawable.list_song).into(holder.albume_art);
                    if (detail.getPath().equalsIgnoreCase(current_song_path)) {
                        holder.player_list_zif.setVisibility(View.VISIBLE);
                        player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                        player_zif_maker.start();
                    } else {
                        player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                        player_zif_maker.stop();
                        holder.player_list_zif.setVisibility(View.INVISIBLE);
                    }

                    String temp = servicestart.getTimeForTrackFormat(detail.getDuration());

                    // The extension is the text after the last dot of the trimmed path, e.g.
                    // "/music/a.b.mp3" gives "mp3"; with no dot, lastIndexOf is -1, so the whole
                    // trimmed path is shown.
                    extension = detail.getPath().trim().substring(detail.getPath().trim().lastIndexOf(".") + 1, detail.getPath().trim().length());

                    // The subtitle is album, formatted duration and extension, joined by "  |  ".
                    holder.textViewArtist.setText(detail.getAlbum() + "  |  " + temp + "  |  " + extension);
                    return convertView;
                }
            } catch (Exception e) {
                // Any failure, such as an unreadable file in setDataSource, returns the row with
                // only the fields set so far.
                e.printStackTrace();
                return convertView;
            }

            try {
                // Reached only for files under song_path; it repeats the marker and subtitle steps
                // of the other branch.
                if (detail.getPath().equalsIgnoreCase(current_song_path)) {
                    holder.player_list_zif.setVisibility(View.VISIBLE);
                    player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                    player_zif_maker.start();
                } else {
                    player_zif_maker = (AnimationDrawable) holder.player_list_zif.getBackground();
                    player_zif_maker.stop();
                    holder.player_list_zif.setVisibility(View.INVISIBLE);
                }

                String temp = servicestart.getTimeForTrackFormat(detail.getDuration());

                extension = detail.getPath().trim().substring(detail.getPath().trim().lastIndexOf(".") + 1, detail.getPath().trim().length());

                holder.textViewArtist.setText(detail.getAlbum() + "  |  " + temp + "  |  " + extension);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    //Native ads
    public synchronized void addNativeAd(@Nullable List<NativeAd> list)
    {
        // A null or empty list leaves the rows unchanged.
        if(list!=null&&list.size()>=1)
        {
            // Before new ads go in, each earlier ad's view is unregistered and the rows holding
            // them are removed.
            if (viewAdObect.size() > 0)
            {
                for (int i = 0; i < viewAdObect.size(); i++)
                {
                    viewAdObect.get(i).getNativeAds().unregisterView();
                }
                if(AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(context, AdFlags.FaceboookInputGalleryMultiAddTrueFalse,"FaceboookInputGalleryMultiAddTrueFalse")))
                {

                    for(int i = 0; i< listOfSongs.size(); i++)
                    {
                        // In multi-ad mode every flagged row is removed; the i-- keeps the index
                        // on the element that shifts into the removed slot.
                        if(listOfSongs.get(i).getFalg())
                        {
                            listOfSongs.remove(i--);
                        }
                    }
                }
                else {
                    // The single ad row is at AD_INDEX, which never changes after construction,
                    // unless the list was too short to take one.
                    if (AD_INDEX < listOfSongs.size() && listOfSongs.get(AD_INDEX).getFalg())
                        listOfSongs.remove(AD_INDEX);
                }
                viewAdObect.clear();
                notifyDataSetChanged();
            }
            viewAdObect.clear();

            // Each ad gets its own inflated layout, with an ad choices view added to its
            // container, filled by ListActivity.inflateAd_new and stored with its ad in
            // viewAdObect.
            for (int i = 0; i < list.size(); i++)
            {
                View adView = inflator.inflate(R.layout.facebook_native_sample, null);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);

                adChoicesView = new AdChoicesView(context, list.get(i), true);
                adChoicesContainer.addView(adChoicesView);

                ListActivity.inflateAd_new(list.get(i), adView, context);
                viewAdObect.add(new CustomNativeAdsList(list.get(i), adView));

            }
            try
            {
                // Shuffling decides which ad goes into which slot.
                Collections.shuffle(viewAdObect);
            }
            catch (Exception e)
            {

            }
            int ad_view_count = 0;

            if(AdSettings_local.toBoolean(AdSettings_local.getPreferencesCustom(context, AdFlags.FaceboookInputGalleryMultiAddTrueFalse,"FaceboookInputGalleryMultiAddTrueFalse")))
            {
                // Slots fall at i + AD_INDEX for i = 0, interval, 2*interval… over the growing
                // list. With AD_INDEX 1 and interval 5, ads land at 1, 6, 11, so four songs sit
                // between neighbouring ads, because each earlier insert shifts the later rows.
                int interval_of_add = AdSettings_local.stringToint(AdSettings_local.getPreferencesCustom(context, AdFlags.FaceboookInputGalleryMultiAddCounter,"FaceboookInputGalleryMultiAddCounter"));
                for (int i = 0; i < listOfSongs.size(); i = i + interval_of_add)
                {
                    try {
                        // An ad is inserted only before an existing row, never appended at the
                        // end.
                        if((i+AD_INDEX)< listOfSongs.size())
                        {
                            listOfSongs.add(i + AD_INDEX, new MediaItem(viewAdObect.get(ad_view_count).getViewObj(), true));
                            ad_view_count++;
                            // A view can stand in one row only, so the slots end when the ads
                            // do.
                            if (ad_view_count >= viewAdObect.size())
                            {
                                break;
                            }
                        }
                    }
                    catch(Exception ex)
                    {

                    }
                }
            }
            else//only one nativeAD
            {
                // A list shorter than AD_INDEX gets no ad row.
                if (AD_INDEX <= listOfSongs.size())
                    listOfSongs.add(AD_INDEX, new MediaItem(viewAdObect.get(0).getViewObj(), true));
                if (1 >= viewAdObect.size())
                {
                }
            }
            // Redraws so the inserted ad rows appear.
            notifyDataSetChanged();
        }
    }
    /**
     * Returns 0, 1 or 2; the constructor uses it once to place the first ad row.
     */
    public int setIndex()
    {
        Random generator = new Random();

        return generator.nextInt(3);
    }
    /**
     * Converts a dp value to pixels for the current display density.
     * */
    private int convertToDp(int pixValue ) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 at density 2.0 gives
        // 20.5, which becomes 20.
        return (int) (pixValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * Caches the row's subviews in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder
    {
        ImageView albume_art;
        ImageView player_list_zif;
        TextView textViewSongName;
        TextView textViewArtist;
        TextView textViewDuration;

    }


}
