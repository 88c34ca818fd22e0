/*
 * Plain holder for a media URL with two pairs of doubles: left and right thumb positions (the seek
 * accessors) and left and right values (getLv/setLv and friends). All fields are public, so the
 * accessors are optional.
 */
package com.dorsalia.rangeseekbar;

import android.support.annotation.Nullable;

public class MediaSeek {
	public double myleftVal = 0.0, myrightVal = 0.0;
	public double seekleftThumb = 0.0, seekrightThumb = 0.0;
	@Nullable public String url=null;

	/**
	 * Argument order is URL, left thumb, right thumb, left value, right value.
	 */
	public MediaSeek(String url,double slv, double srv,double lv, double rv) {
		this.url = url;
		this.seekleftThumb = slv;
		this.seekrightThumb = srv;
		this.myleftVal = lv;
		this.myrightVal = rv;
		
	}

	public double seekgetLv() {
		return seekleftThumb;
	}

	public void seeksetLv(double left) {
		this.seekleftThumb = left;
	}

	public double seekgetRv() {
		return seekrightThumb;
	}

	public void seeksetRv(double right) {
		this.seekrightThumb = right;
	}

	public double getLv() {
		return myleftVal;
	}

	public void setLv(double left) {
		this.myleftVal = left;
	}

	public double getRv() {
		return myrightVal;
	}

	public void setRv(double right) {
		this.myrightVal = right;
	}

}
