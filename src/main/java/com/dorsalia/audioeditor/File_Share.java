/*
 * Stores the editor's output directories and a set of string flags in one private
 * SharedPreferences file, reached through a single lazily created instance. Each save method
 * writes one key and commits it at once, and the matching getter reads that same key back. When a
 * key was never saved, getters return "/" for directory keys and the string "true" for flag keys.
 * Flags are kept as strings, so callers must compare text rather than booleans.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class File_Share {

	@NonNull
	private String file_path = "file_path";

	@NonNull
	private String trimPath = "trimPath";

	@NonNull
	private String mergePath = "mergePath";

	@NonNull
	private String tagPath = "tagPath";

	@NonNull
	private String mixPath = "mixPath";
	@NonNull
	private String conPath = "conPath";
	
	
	/**
	 * Opened once in the constructor under the name "filedir" with MODE_PRIVATE; every getter
	 * reads from this same object.
	 */
	private SharedPreferences appSharedPrefs;
	/**
	 * One editor is created up front and reused by every save method, so each put is followed by
	 * its own commit.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * The stored key is "defoult_flag3", not the field name; changing any key string here leaves
	 * earlier saved values unreachable, and the getter then falls back to its default.
	 */
	@NonNull
	private String defoult_flag = "defoult_flag3";
	@NonNull
	private String playerActivity = "playerActivity";

	@NonNull
	private String galleryActivity = "galleryActivity";

	@NonNull
	private String FaceboookInputGallery = "FaceboookInputGallery";

	@NonNull
	private String Facebook_Progress_Activity = "Facebook_Progress_Activity";

	@NonNull
	private String back_progress_Activity = "back_progress_Activity";

	@NonNull
	private String back_mixActivity = "back_mixActivity";

	@NonNull
	private String prefName = "filedir";

	private static File_Share file_share;

	private File_Share(@NonNull Context context) {

		appSharedPrefs = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * Only the first call's context is used to open the preferences; contexts passed on later
	 * calls are ignored because the cached instance is returned.
	 */
	public static File_Share getFile_ShareObject(@NonNull Context ctx) {
		if (file_share == null)
			file_share = new File_Share(ctx);
		return file_share;
	}

	public void saveFileDir(String dir) {
		// commit() writes synchronously, so the value is persisted when this returns; its boolean
		// result is discarded.
		prefsEditor.putString(file_path, dir).commit();
	}

	@Nullable
	public String getFileDir() {
		// "/" is returned until saveFileDir has stored a value.
		return appSharedPrefs.getString(file_path, "/");
	}

	public void saveTrimFileDir(String dir) {
		prefsEditor.putString(trimPath, dir).commit();
	}

	@Nullable
	public String getTrimFileDir() {
		return appSharedPrefs.getString(trimPath, "/");
	}

	public void saveMergeFileDir(String dir) {
		prefsEditor.putString(mergePath, dir).commit();
	}

	@Nullable
	public String getMergeFileDir() {
		return appSharedPrefs.getString(mergePath, "/");
	}
	
	public void saveConFileDir(String dir) {
		prefsEditor.putString(conPath, dir).commit();
	}

	@Nullable
	public String getConFileDir() {
		return appSharedPrefs.getString(conPath, "/");
	}
	
	public void saveTagFileDir(String dir) {
		prefsEditor.putString(tagPath, dir).commit();
	}

	@Nullable
	public String getTagFileDir() {
		return appSharedPrefs.getString(tagPath, "/");
	}

	public void saveMixFileDir(String dir) {
		prefsEditor.putString(mixPath, dir).commit();
	}

	@Nullable
	public String getMixFileDir() {
		return appSharedPrefs.getString(mixPath, "/");
	}

	public void savePlayerActivityFlag(String dir) {
		prefsEditor.putString(playerActivity, dir).commit();
	}

	@Nullable
	public String getPlayerActivityFlag() {
		// An unset flag reads as "true", so a flag counts as on until something saves a different
		// string.
		return appSharedPrefs.getString(playerActivity, "true");
	}

	public void saveGalleryFlag(String dir) {
		prefsEditor.putString(galleryActivity, dir).commit();
	}

	@Nullable
	public String getGalleryFlag() {
		return appSharedPrefs.getString(galleryActivity, "true");
	}

	public void saveProgressBackFlag(String dir) {
		prefsEditor.putString(back_progress_Activity, dir).commit();
	}

	@Nullable
	public String getProgressBackFlag() {
		return appSharedPrefs.getString(back_progress_Activity, "true");
	}

	public void saveMixBackFlag(String dir) {
		prefsEditor.putString(back_mixActivity, dir).commit();
	}

	@Nullable
	public String getMixBackFlag() {
		return appSharedPrefs.getString(back_mixActivity, "true");
	}

	public void saveGalleryFacebookFlag(String dir) {
		prefsEditor.putString(FaceboookInputGallery, dir).commit();
	}

	@Nullable
	public String getGalleryFacebookFlag() {
		return appSharedPrefs.getString(FaceboookInputGallery, "true");
	}

	public void saveProgressActivityFacebookFlag(String dir) {
		prefsEditor.putString(Facebook_Progress_Activity, dir).commit();
	}

	@Nullable
	public String getProgressActivityFacebookFlag() {
		return appSharedPrefs.getString(Facebook_Progress_Activity, "true");
	}

	public void setDefoultFlag3(String flag) {
		prefsEditor.putString(defoult_flag, flag).commit();
	}

	@Nullable
	public String getDefoultFlag3() {
		return appSharedPrefs.getString(defoult_flag, "true");
	}
}
