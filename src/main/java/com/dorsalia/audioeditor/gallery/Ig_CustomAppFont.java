/*
 * TextView that applies the bundled Cabin-Regular.ttf asset as its typeface from every
 * constructor.
 */
package com.dorsalia.audioeditor.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Ig_CustomAppFont extends TextView {

	public Ig_CustomAppFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Ig_CustomAppFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Ig_CustomAppFont(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Each view loads its own Typeface from assets, and a missing asset makes createFromAsset
	 * throw, so the view cannot be built.
	 */
	private void init(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Cabin-Regular.ttf"));
	}
}
