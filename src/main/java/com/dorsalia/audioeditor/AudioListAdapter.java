/*
 * Turns the shared song list into ListView rows and reuses inflated rows through a Holder kept in
 * each view's tag. Every bind sets the title and the formatted length. The check box shows only in
 * multi-select mode, with its state taken from selected. Each bind also starts a thumbnail load
 * that is handed the current scrolling flag.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.ffmpeg.servicestart;
import com.dorsalia.outputaudiousingcheche.medialibraryvideo.mediachooser.AudioLoadAsync;

import creative.photo.video.tools.audiovideocutter.R;

import java.util.ArrayList;

/**
 * Rows of the song picker: thumbnail, title and length of each Track. In the modes that pick
 * several songs (mix, merge) each row also shows whether it is in the selection.
 */
public class AudioListAdapter extends BaseAdapter {

    /**
     * Must be the ListActivity: AudioGalleryCache casts it to reach audioAdapter.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, and then the list shows no rows. ListActivity points this at the newest shared
     * list in onResume, so getView and getCount always read the field and never a saved copy.
     */
    public ArrayList<Track> list;
    /**
     * The picked songs in the order they were tapped.
     */
    @NonNull
    public ArrayList<Track> selected = new ArrayList<>();
    /**
     * ListActivity sets this for mix and merge only. When it is false, the check box is hidden and
     * selected is not read while binding.
     */
    public boolean multiSelect = false;
    /**
     * While true no thumbnail load starts; the activity clears it when the list stops scrolling.
     */
    public boolean scrolling = false;

    public AudioListAdapter(Context context, ArrayList<Track> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Track getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id no longer names the same song once list is replaced.
        return position;
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    static class Holder {
        ImageView thumb;
        TextView title;
        TextView duration;
        CheckBox check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.audio_list_adapter_row, parent, false);
            holder = new Holder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.la_row_thumb);
            holder.title = (TextView) convertView.findViewById(R.id.la_row_title);
            holder.duration = (TextView) convertView.findViewById(R.id.la_row_duration);
            holder.check = (CheckBox) convertView.findViewById(R.id.la_row_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Track track = list.get(position);
        holder.title.setText(track.getSongTitle());
        holder.duration.setText(servicestart.getTimeForTrackFormat(track.getSongDuration()));
        if (multiSelect) {
            holder.check.setVisibility(View.VISIBLE);
            // contains uses Track.equals, and every bind resets the box from selected. A row
            // recycled for another song therefore never keeps the previous song's tick.
            holder.check.setChecked(selected.contains(track));
        } else {
            holder.check.setVisibility(View.GONE);
        }
        // The song's path is the cache key; AudioGalleryCache reads its embedded picture.
        new AudioLoadAsync(context, holder.thumb, scrolling, 100, track.getSongCheck()).execute(track.getSongPath());
        return convertView;
    }

}
