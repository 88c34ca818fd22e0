/*
 * Wraps either a bucket's id, name and URI string or an arbitrary object, each paired with a
 * boolean flag read through getFlag.
 */
package com.dorsalia.audioeditor.gallery;

public class Ig_BucketEntry {
	public int bucketId;
	public String bucketName;
	public String bucketUrl = null;

	boolean flag;

	Object ob;

	public Ig_BucketEntry(int bucketId, String bucketName, String uriString,
			boolean status) {
		super();
		this.bucketId = bucketId;
		this.bucketName = ensureNotNull(bucketName);
		bucketUrl = uriString;
		flag = status;
	}

	public Ig_BucketEntry(Object ob, boolean status) {
		this.ob = ob;
		flag = status;
	}

	public Ig_BucketEntry(boolean status) {
		flag = status;
	}

	public boolean getFlag() {
		return flag;
	}

	/**
	 * Equality and hashing use only bucketId, so entries made with the object or flag-only
	 * constructors all keep id 0 and compare equal.
	 */
	@Override
	public int hashCode() {
		return bucketId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ig_BucketEntry && bucketId == ((Ig_BucketEntry) o).bucketId;
	}

	public Object getObj() {
		return ob;
	}

	/**
	 * Turns null into "", so the first constructor never stores a null bucketName.
	 */
	public static String ensureNotNull(String value) {
		return value == null ? "" : value;
	}
}
