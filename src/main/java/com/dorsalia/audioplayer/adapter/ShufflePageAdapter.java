/*
 * Supplies the pages of a view pager, one album-art image for each entry of the shared shuffled
 * song list in PlayerConstants. Each page is inflated, filled asynchronously by Picasso from the
 * song's album-art URI, tagged with its position and added to the container, and destroyItem
 * removes it again. Because getItemPosition answers POSITION_NONE for every page, each
 * notifyDataSetChanged call makes the pager rebuild all pages from the list's current contents.
 */
package com.dorsalia.audioplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;
import com.squareup.picasso.Picasso;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.ByteArrayOutputStream;

public class ShufflePageAdapter extends PagerAdapter {
    Context mContext;
    /**
     * Static, so it is shared by every adapter instance and always refers to the page created most
     * recently.
     */
    public static ImageView mCurrentView2;
    @Nullable
    Uri albumArt;
    long albumId;
    @Nullable
    byte[] imageAsBytes = null;
    String encodedImage;
    LayoutInflater inflater;
    @Nullable
    byte[] bytes;
    ByteArrayOutputStream baos;

    public ShufflePageAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mCurrentView2 = (ImageView) inflater.inflate(R.layout.item_view2, container, false);
        try {
            // An out-of-range position throws here, and the catch then returns the inflated view
            // without having added it to the container.
            albumId = PlayerConstants.SHUFFLED_SONGS_LIST.get(position).getAlbumId();
            albumArt = UtilFunctions.getAlbumartUri(mContext, albumId);
            // Picasso shows the default art while loading, and the image is scaled to 200 by 200
            // pixels.
            Picasso.with(mContext).load(albumArt).resize(200, 200).placeholder(R.drawable.default_album_art).into(mCurrentView2);
            // The tag is the prefix plus the index, so position 3 gives
            // "ENCHANTED_VIEWPAGER_POSITION3".
            mCurrentView2.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(mCurrentView2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCurrentView2;
    }

    @Override
    public int getCount() {
        return PlayerConstants.SHUFFLED_SONGS_LIST.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces the pager to recreate them all on a data change.
        return POSITION_NONE;
    }

    public void removePosition(int position) {
        // The pager rebuilds every page from the current shuffled list.
        notifyDataSetChanged();
    }
}
