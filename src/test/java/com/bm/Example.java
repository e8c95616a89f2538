/*
 * Runs the library against live URLs inside Robolectric, printing a fetched page and each image's
 * size. It then shows a ListView with one RelativeLayout per URL. The view listener fills each
 * layout, the update listener puts the loaded bitmap into it, and the main looper is pumped until
 * every row has reported.
 */
package com.bm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's example, as an app uses it: mvn -q test -Dtest=Example -Dpage=URL -Dimages=URL1,URL2 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		System.out.println(QE_Downland.getXMLData(activity, System.getProperty("page")));
		String[] urls = System.getProperty("images").split(",");
		ArrayList<B_ListData> listData = new ArrayList<B_ListData>();
		ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
		for (String url : urls) {
			byte[] data = QE_Downland.getUrlImageDataArray(url);
			System.out.println(url + ": " + (data == null ? "no" : data.length) + " bytes");
			B_ListData row = new B_ListData();
			row.imageUrl = url;
			listData.add(row);
			layouts.add(new RelativeLayout(activity));
		}
		B_Adapter adapter = new B_Adapter(activity, listData, layouts, "example", "example/");
		adapter.setB_AdapterListeren((position, data, layout) -> {
			// getView can run many times for one position, so the text and image views are added
			// only while the layout is still empty.
			if (layout.getChildCount() == 0) {
				TextView text = new TextView(activity);
				text.setText(data.imageUrl);
				layout.addView(text);
				layout.addView(new ImageView(activity));
			}
			return layout;
		});
		// A one-element array lets the lambda increment the count while the variable stays
		// effectively final.
		int[] reported = {0};
		adapter.setB_UpdataImageViewBitmapListeren((id, bitmap, layout) -> {
			// Child 1 is the ImageView that the view listener added.
			if (layout.getChildAt(1) instanceof ImageView) {
				((ImageView) layout.getChildAt(1)).setImageBitmap(bitmap);
			}
			System.out.println("row " + id + ": " + (bitmap == null ? "no image" : bitmap.getWidth() + "x" + bitmap.getHeight()));
			reported[0]++;
		});
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		adapter.initLoadingImage(0, urls.length);
		// Up to 6000 rounds of 10 ms, about 60 seconds; each idle lets work posted to the main
		// looper run.
		for (int i = 0; i < 6000 && reported[0] < urls.length; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
