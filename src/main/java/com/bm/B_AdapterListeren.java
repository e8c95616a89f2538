/*
 * Callback that builds or reuses the row view for one list position.
 */
package com.bm;

import android.view.View;
import android.widget.RelativeLayout;

public interface B_AdapterListeren {
	public View getView(int position, B_ListData data, RelativeLayout layout);
}
