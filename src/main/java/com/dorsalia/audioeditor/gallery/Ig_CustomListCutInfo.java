/*
 * Mutable pair of a segment name and an int progress value, read and written through
 * getProgressVal and setProgressVal.
 */
package com.dorsalia.audioeditor.gallery;

public class Ig_CustomListCutInfo {

	private String segmentname;

	/**
	 * No range is enforced; any int is stored as given.
	 */
	private int progress;

	public Ig_CustomListCutInfo(String segmentname, int progress) {
		super();
		this.segmentname = segmentname;
		this.progress = progress;
	}

	public String getSegmentname() {
		return segmentname;
	}

	public void setSegmentname(String segmentname) {
		this.segmentname = segmentname;
	}

	public int getProgressVal() {
		return progress;
	}

	public void setProgressVal(int progress) {
		this.progress = progress;
	}
}
