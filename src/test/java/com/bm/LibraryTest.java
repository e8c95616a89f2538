/*
 * Tests the downloader and the list adapter against a local HTTP server that serves a 3x2 PNG with
 * one red pixel and a short XML page, returns 404 for any other path, and counts every request.
 * Adapter tests give each path its own row and layout, record every update callback's id and
 * bitmap, and pump the main looper until the expected number of callbacks have arrived. Loader
 * tests set B_ManageSD.sdCardExist, a static shared across tests, to choose memory or file
 * storage.
 */
package com.bm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Response bodies by request path; a test may add entries before requesting them.
	 */
	private final HashMap<String, byte[]> bodies = new HashMap<String, byte[]>();
	/**
	 * Volatile because the server's thread increments it while the test thread reads it.
	 */
	private volatile int hits = 0;
	private HttpServer server;
	private String base;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception {
		Bitmap png = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		png.setPixel(1, 1, Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		bodies.put("/a.png", out.toByteArray());
		bodies.put("/page", "<a>\n<b/>\n</a>\n".getBytes("UTF-8"));
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits++;
			byte[] body = bodies.get(ex.getRequestURI().getPath());
			// A length of -1 sends no body, so 404 replies are empty.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	// ---- QE_Downland ----

	@Test
	public void getXMLDataJoinsLinesOrToastsFailure() {
		// The page's lines come back joined with their line breaks dropped.
		assertEquals("<a><b/></a>", QE_Downland.getXMLData(context, base + "/page"));
		// A 404 gives an empty string and a failure toast.
		assertEquals("", QE_Downland.getXMLData(context, base + "/missing"));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// With no active network the result is also empty, but the toast text differs.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("", QE_Downland.getXMLData(context, base + "/page"));
		assertEquals("网络连接错误，请稍后再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getUrlImageDecodesPngOrGivesNull() {
		Bitmap bitmap = QE_Downland.getUrlImage(base + "/a.png");
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		assertEquals(Color.RED, bitmap.getPixel(1, 1));
		assertNull(QE_Downland.getUrlImage(base + "/missing"));
	}

	@Test
	public void getUrlImageDataArrayReturnsWholeBody() {
		// 300000 seeded random bytes, large enough to arrive in many pieces that must be joined
		// whole.
		byte[] big = new byte[300000];
		new java.util.Random(1).nextBytes(big);
		bodies.put("/big", big);
		assertArrayEquals(big, QE_Downland.getUrlImageDataArray(base + "/big"));
		// Once the server stops, the connection fails and null comes back.
		server.stop(0);
		assertNull(QE_Downland.getUrlImageDataArray(base + "/big"));
	}

	// ---- B_Adapter ----

	private final ArrayList<B_ListData> rows = new ArrayList<B_ListData>();
	private final ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
	private final ArrayList<Integer> updatedIds = new ArrayList<Integer>();
	private final ArrayList<Bitmap> updatedBitmaps = new ArrayList<Bitmap>();

	/**
	 * Each path adds a row and its own layout; the update listener checks that the layout handed
	 * back belongs to that id.
	 */
	private B_Adapter adapter(String... paths) {
		for (String path : paths) {
			B_ListData row = new B_ListData();
			row.imageUrl = base + path;
			rows.add(row);
			layouts.add(new RelativeLayout(context));
		}
		B_Adapter adapter = new B_Adapter(context, rows, layouts, "loader", "tmp/");
		adapter.setB_UpdataImageViewBitmapListeren((id, bitmap, layout) -> {
			assertSame(layouts.get(id), layout);
			updatedIds.add(id);
			updatedBitmaps.add(bitmap);
		});
		return adapter;
	}

	private void load(B_Adapter adapter, int start, int end) throws InterruptedException {
		// end is exclusive, so range 0..2 yields ids 0 and 1; expected is what was already
		// recorded plus end - start.
		int expected = updatedIds.size() + end - start;
		adapter.initLoadingImage(start, end);
		awaitUpdates(expected);
	}

	private void awaitUpdates(int expected) throws InterruptedException {
		// Up to 1000 rounds of 10 ms; idling the main looper lets posted callbacks run.
		for (int i = 0; i < 1000 && updatedIds.size() < expected; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listViewShowsListenersRows() {
		B_Adapter adapter = adapter("/a.png", "/a.png", "/a.png");
		adapter.setB_AdapterListeren((position, data, layout) -> {
			assertSame(rows.get(position), data);
			return layout;
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// The ListView's children are the very layouts the listener returned, one per row.
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertSame(layouts.get(i), list.getChildAt(i));
		}
	}

	@Test
	public void loadsRangeInOrderIntoMemory() throws Exception {
		B_ManageSD.sdCardExist = false;
		B_Adapter adapter = adapter("/a.png", "/missing", "/a.png");
		load(adapter, 0, 2);
		assertEquals(Arrays.asList(0, 1), updatedIds);
		assertEquals(Color.RED, updatedBitmaps.get(0).getPixel(1, 1));
		// The 404 row still reports, with a null bitmap, and is left not loading.
		assertNull(updatedBitmaps.get(1));
		assertTrue(rows.get(0).isLoading);
		assertFalse(rows.get(1).isLoading);
		// Row 2 lies outside the range and is never fetched.
		assertTrue(rows.get(2).bitmapMap.isEmpty());
		// Two requests, one per row in the range.
		assertEquals(2, hits);
		// Reloading row 0 makes no new request and hands back the same cached bitmap.
		load(adapter, 0, 1);
		assertEquals(2, hits);
		assertSame(updatedBitmaps.get(0), updatedBitmaps.get(2));
	}

	@Test
	public void newRangeWhileLoadingStartsAtItsFirstRow() throws Exception {
		B_ManageSD.sdCardExist = false;
		B_Adapter adapter = adapter("/a.png", "/a.png", "/a.png");
		// The loop that follows waits until the main looper holds pending work.
		adapter.initLoadingImage(0, 1);
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		// the loader now waits for row 0's result, which the main looper has not yet handed on
		adapter.initLoadingImage(1, 3);
		// The second range, asked for while row 0 was still in flight, must still report rows 1
		// and 2 after row 0.
		Thread.sleep(1000);
		awaitUpdates(3);
		assertEquals(Arrays.asList(0, 1, 2), updatedIds);
	}

	@Test
	public void loadsIntoSdCardFile() throws Exception {
		B_ManageSD.sdCardExist = true;
		B_Adapter adapter = adapter("/a.png");
		load(adapter, 0, 1);
		// With storage available, the row keeps a relative path, keyed by its URL, under the
		// folder given to the constructor.
		String path = rows.get(0).bitmapPathMap.get(rows.get(0).imageUrl);
		assertTrue(path.startsWith("tmp/image"));
		// That path resolves under external storage to a real file, and the update still carries
		// the decoded bitmap.
		assertTrue(new File(Environment.getExternalStorageDirectory(), path).isFile());
		assertEquals(Color.RED, updatedBitmaps.get(0).getPixel(1, 1));
	}
}
