/*
 * Mutable per-row state the adapter reads and fills: the image URL, a loading flag, and maps
 * holding bitmaps or stored file paths.
 */
package com.bm;

import android.graphics.Bitmap;

import java.util.HashMap;

public class B_ListData {
	public String imageUrl = null;
	public boolean isLoading = false;
	public HashMap<String, String> bitmapPathMap = new HashMap<String, String>();
	public HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
}
