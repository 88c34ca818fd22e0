/*
 * A pager adapter that shows one album-art page per song. Each page is a freshly inflated
 * ImageView, filled from the embedded picture for paths containing song_path and otherwise loaded
 * by Picasso from the album id. The page count comes from PlayerConstants.SONGS_LIST, while pages
 * are filled from the list given to the constructor at the same position. Because getItemPosition
 * returns POSITION_NONE, every notifyDataSetChanged makes the pager rebuild all pages.
 */
package com.dorsalia.audioplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsalia.audioplayer.util.MediaItem;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;
import com.squareup.picasso.Picasso;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class EnchantedPagerAdapter extends PagerAdapter
{
    /**
     * Static and overwritten by each instantiateItem call, so it holds the most recently created
     * page, which need not be the one on screen.
     */
    public static ImageView mCurrentView;
    private Context mContext;
    ByteArrayOutputStream baos;
    String encodedImage;
    LayoutInflater inflater;
    long albumId;
    @Nullable
    Uri albumArt;
    ArrayList<MediaItem> media_item;
    private Bitmap songImage;
    private byte[] art;
    @Nullable
    byte[] b;
    @Nullable byte[] imageAsBytes = null;
    @NonNull
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
    @NonNull
    private String song_path = "AudioEditorCutter/MetadataChange";

    public EnchantedPagerAdapter(Context context,ArrayList<MediaItem> song_list)
    {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        media_item= song_list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Each page's key object is its view itself, as returned by instantiateItem.
        return view == object;
    }
    public String BitMapToString(@NonNull Bitmap bitmap)
    {
        // Compresses as PNG and encodes with Base64.DEFAULT, which puts line breaks into the
        // output string.
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so the pager destroys and recreates them all on each data
        // change.
        return POSITION_NONE;
    }

    public void removePosition(int a_position)
    {


        // notify adapter that data set has changed
        notifyDataSetChanged();
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object)
    {

        container.removeView((View) object);
    }
    @Override
    public int getCount() {

        return PlayerConstants.SONGS_LIST.size();

    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {

        // Inflated without attaching; addView in each path attaches the page to the container.
        mCurrentView = (ImageView) inflater.inflate(R.layout.item_view, container, false);


        try {
            if (media_item.get(position).getPath().contains(song_path))
            {

                metaRetriver.setDataSource(media_item.get(position).getPath().toString());
                art = metaRetriver.getEmbeddedPicture();

                if (art != null)
                {

                    songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                    mCurrentView.setImageBitmap(songImage);

                } else {
                    mCurrentView.setBackgroundResource(R.drawable.list_song);
                }
                    // The tag, e.g. "ENCHANTED_VIEWPAGER_POSITION3", lets a page be found by
                    // position with findViewWithTag.
                    mCurrentView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
                    container.addView(mCurrentView);
                    return mCurrentView;
            } else {

                    albumId = media_item.get(position).getAlbumId();
                    albumArt = UtilFunctions.getAlbumartUri(mContext, albumId);
                    // Picasso loads asynchronously at 200x200 and shows the placeholder until the
                    // load finishes.
                    Picasso.with(mContext).load(albumArt).resize(200, 200).placeholder(R.drawable.list_song).into(mCurrentView);
                mCurrentView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
                container.addView(mCurrentView);
                return mCurrentView;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file gets the plain song picture, as one without art does.
            mCurrentView.setBackgroundResource(R.drawable.list_song);
            container.addView(mCurrentView);
        }
        return mCurrentView;
    }
}
