/*
 * Holds a media item's URL and image id, or an arbitrary object, plus a boolean flag; url stays
 * null and imgId "0" unless a constructor sets them.
 */
package com.dorsalia.audioeditor.gallery;

public class Ig_MediaModel {

	public String url = null;
	public String imgId = "0";
	boolean flag;

	Object ob;

	public Ig_MediaModel(Object ob, boolean status) {
		this.ob = ob;
		flag = status;
	}

	public Ig_MediaModel(String url, String imgId, boolean status) {
		this.url = url;
		flag = status;
		this.imgId = imgId;
	}

	public Ig_MediaModel(String url, boolean status) {
		this.url = url;
		flag = status;
	}

	public Ig_MediaModel(boolean status) {
		flag = status;
	}

	public boolean getFlag() {
		return flag;
	}

	public Object getObj() {
		return ob;
	}
}
