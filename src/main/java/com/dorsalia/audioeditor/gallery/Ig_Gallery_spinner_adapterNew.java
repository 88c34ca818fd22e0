/*
 * Supplies the gallery spinner's dropdown rows. Each row shows one string from the list beside a
 * dot whose drawable marks whether that row is the spinner's current selection. The adapter reads
 * the selection straight from the activity's gallerySpinner, so the two must stay linked.
 */
package com.dorsalia.audioeditor.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import creative.photo.video.tools.audiovideocutter.R;

import java.util.List;

public class Ig_Gallery_spinner_adapterNew extends ArrayAdapter<String> {

	LayoutInflater inflater;
	List<String> objects;
	int resId;
	Ig_GalleryActivityNew act;

	public Ig_Gallery_spinner_adapterNew(Ig_GalleryActivityNew gallery_activity,
			List<String> objects2, int simple_spinner_dropdown_item) {
		super(gallery_activity, simple_spinner_dropdown_item, objects2);
		this.objects = objects2;
		this.resId = simple_spinner_dropdown_item;
		act = gallery_activity;

		// The inflater is taken from the activity passed in, which also supplies the spinner used
		// for highlighting.
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(final int position, View convertView,
			ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not used.
		View rowView = inflater.inflate(R.layout.ig_speener_new_adapter, parent,
				false);

		TextView imageView = (TextView) rowView.findViewById(com.facebook.R.id.image);
		// Reads act.gallerySpinner at draw time, so that spinner must be set on the activity
		// before the dropdown opens; the selected row gets ig_dot2 and all others ig_dot1.
		if (act.gallerySpinner.getSelectedItemPosition() == position) {
			imageView.setBackgroundResource(R.drawable.ig_dot2);
		} else {
			imageView.setBackgroundResource(R.drawable.ig_dot1);
		}

		TextView c = (TextView) rowView.findViewById(R.id.company);

		// position indexes the same list handed to the ArrayAdapter, so the text matches the item
		// counted by getCount.
		c.setText(objects.get(position));

		return rowView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
}
