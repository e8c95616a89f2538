/*
 * Callback receiving one row's loaded bitmap, possibly null, with its layout.
 */
package com.bm;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public interface B_UpdataImageViewBitmapListeren {
	public void updataBitmap(int id, Bitmap bitmap, RelativeLayout layout);
}
