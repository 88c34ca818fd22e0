/*
 * Storage helpers. setBytes turns a byte count into a size label in Byte, KB, MB or GB with two
 * decimals. checkMemory reports whether more than about 200 MB is free, checking primary external
 * storage on API 19 and up and the SECONDARY_STORAGE volume first on older versions.
 */
package com.dorsalia.audioeditor.gallery;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class Ig_MethodsClass {

	/**
	 * Each unit is picked by range and exact powers print without decimals: 1536 gives 1.5 and
	 * "1.50 KB", while exactly 1024 gives "1 KB".
	 */
	public String setBytes(long bytes) {

		String b = null;
		DecimalFormat dec = new DecimalFormat("0.00");

		if (bytes < 1024) {
			b = bytes + " Byte";
		} else if (bytes >= 1024 && bytes < (1024 * 1024)) {

			double x = bytes / 1024.0;

			if (bytes == 1024) {
				b = "1 KB";
			} else {

				b = "" + dec.format((float) x) + " KB";
			}

		} else if (bytes >= (1024 * 1024) && bytes < (1024 * 1024 * 1024)) {
			double y = bytes / (1024.0 * 1024.0);

			if (bytes == (1024 * 1024)) {
				b = "1 MB";
			} else {

				b = "" + dec.format((float) y) + " MB";
			}

		} else {
			// Every value of 1 GiB or more ends here with no larger unit, so 5 GiB prints "5.00
			// GB".
			double z = bytes / (1024.0 * 1024.0 * 1024.0);

			if (bytes == (1024 * 1024 * 1024)) {
				b = "1 GB";
			} else {

				b = "" + dec.format((float) z) + " GB";
			}

		}
		return b;
	}// set bytes ends

	// check memory
	public boolean checkMemory(Context context) {
		boolean isGreater = true;
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				StatFs stat_one = new StatFs(Environment
						.getExternalStorageDirectory().getPath());
				// Block count and block size are widened to long before multiplying, so large
				// volumes do not overflow int; the product is then reduced to whole MiB.
				long mb = ((long) stat_one.getAvailableBlocks() * (long) stat_one
						.getBlockSize()) / (1024 * 1024);

				if (mb > 200) {
					isGreater = true;
				} else {
					isGreater = false;
				}
			} catch (Exception e) {
				// Any failure reading the file system reports not enough space.
				return false;// if memory fail
			}
		} else {

			// Below API 19 with no SECONDARY_STORAGE variable, the result is false without
			// checking primary storage.
			if (System.getenv("SECONDARY_STORAGE") == null) {
				isGreater = false;
			} else {
				File dirOne = new File(System.getenv("SECONDARY_STORAGE")
						+ "/VideoEditors");
				// More than 200,000,000 free bytes on the secondary volume returns true; otherwise
				// primary external storage decides, using the same 200 MiB test as the newer path.
				if (new File(System.getenv("SECONDARY_STORAGE"))
						.getFreeSpace() <= 200000000) {

					try {
						StatFs stat_one = new StatFs(Environment
								.getExternalStorageDirectory().getPath());
						long mb = ((long) stat_one.getAvailableBlocks() * (long) stat_one
								.getBlockSize()) / (1024 * 1024);

						if (mb > 200) {
							isGreater = true;
						} else {
							isGreater = false;
						}
					} catch (Exception e) {
						return false;// if memory fail
					}

				} else {
					isGreater = true;
				}
			}

		}

		return isGreater;
	}
}
