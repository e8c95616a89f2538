/*
 * Stores bitmaps as PNG files under the external storage directory and reads them back from there.
 * Both methods resolve their relative path against that directory, so the dir + name given to
 * writeBitmap is the path getBitmap later expects.
 */
package com.bm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class B_ManageSD {
	/**
	 * Checked once at class load; being public and non-final, callers such as tests may overwrite
	 * it.
	 */
	public static boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	/** Writes the bitmap as PNG to dir + name under the external storage directory. */
	public static void writeBitmap(String dir, String name, Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory(), dir + name);
		// Creates any missing folders first so that opening the output stream does not fail.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Reads back what writeBitmap stored at path; null for a null path or a missing file. */
	public static Bitmap getBitmap(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), path).getPath());
	}
}
