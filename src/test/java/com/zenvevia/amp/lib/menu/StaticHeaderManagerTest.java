/*
 * Checks the header LoadingActivity puts first in loading_layout for html, image, rotating-image
 * and countdown items, and the rules StaticHeaderManager applies to justification, rotation time,
 * repeated setup and activity teardown. setUp writes a synced content.json holding items 10 to 13
 * and a sub-item row mapping 5 to item 10, then reloads; tearDown deletes it and reloads again.
 * The JSON fragments use unquoted names and single quotes, which org.json and Gson's lenient
 * String parsing accept. Every test runs on a 360dp-wide screen.
 */
package com.zenvevia.amp.lib.menu;

import static android.os.Looper.getMainLooper;
import static android.view.Gravity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.google.gson.Gson;
import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp")
public class StaticHeaderManagerTest {
	static Context context() { return RuntimeEnvironment.getApplication(); }

	static File syncedContent() { return new File(context().getFilesDir(), "content.json"); }

	static String rotatingItem(String justification, String rotationTime) {
		return ("{id:12,extraprops:{headertype:'RotatingImage',rotationtime:'" + rotationTime + "',imageconfiguration:'[{ImageUrl:icon,Justification:" + justification
				+ ",TargetPath:`http://127.0.0.1/`,Title:A},{ImageUrl:`b/beacons.png`,Justification:" + justification
				+ ",TargetPath:`internal://5/`,Title:B}]'}}").replace('`', '"');
	}

	static Item item(String json) { return new Gson().fromJson(json, Item.class); }

	/**
	 * Launches LoadingActivity through create, start and resume for the given item id.
	 */
	static LoadingActivity show(int id) {
		return Robolectric.buildActivity(LoadingActivity.class,
				new Intent(context(), LoadingActivity.class).putExtra("ItemIdToLoad", id)).setup().get();
	}

	/**
	 * Returned as Object so each test casts it to the view its header should be.
	 */
	static Object head(LoadingActivity a) { return ((LinearLayout) a.findViewById(R.id.loading_layout)).getChildAt(0); }

	/** Runs the main looper every 100 ms, for 10 s at most, while waiting holds. */
	static void idleWhile(BooleanSupplier waiting) throws InterruptedException {
		// Gives up silently after 100 rounds, leaving the caller's assertion to report; each round
		// lets the main looper run work posted from background threads, such as Glide's finished
		// loads.
		for (int i = 0; i < 100 && waiting.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Before
	public void setUp() throws Exception {
		// A fresh Glide each test: an earlier test's unfinished load of an image never completes,
		// and a new load of that image would wait on it.
		Field g = Glide.class.getDeclaredField("glide"), r = RequestManagerRetriever.class.getDeclaredField("applicationManager");
		g.setAccessible(true);
		r.setAccessible(true);
		g.set(null, null);
		r.set(RequestManagerRetriever.get(), null);
		// 185,400,000 ms is 51.5 hours, that is 2 days 3 hours 30 minutes, so item 13's countdown
		// should start with "2d 03:"; the date is written in local time.
		String d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 185400000L));
		// The \A delimiter makes next() return the whole asset; its other sections are kept while
		// items and itemsubitems are replaced wholesale.
		JSONObject o = new JSONObject(new Scanner(context().getAssets().open("content.json")).useDelimiter("\\A").next());
		// Item 10 is an html header of height 100, item 11 an image header of height 50 opening an
		// http URL, item 13 a countdown.
		o.put("items", new JSONArray("[{id:10,type:'html',content:'<p>x</p>',extraprops:{headerheight:'100'}},"
				+ "{id:11,content:'icon',extraprops:{headertype:'Image',headerheight:'50',targetpath:'http://127.0.0.1/t'}},"
				+ rotatingItem("left", "300") + ",{id:13,extraprops:{headertype:'countdown',countdowndate:'" + d + "'}}]"));
		o.put("itemsubitems", new JSONArray("[{rowid:5,itemid:10}]"));
		FileWriter w = new FileWriter(syncedContent());
		w.write(o.toString());
		w.close();
		ItemManager.loadContent(context());
	}

	@After
	public void tearDown() {
		// Without this the synthetic items would stay loaded in the static ItemManager for other
		// test classes.
		syncedContent().delete();
		ItemManager.loadContent(context());
	}

	@Test
	public void htmlHeader() {
		WebView w = (WebView) head(show(10));
		// On this screen, headerheight 100 comes out as a layout height of 113.
		assertEquals(113, w.getLayoutParams().height);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<p>x</p>"));
	}

	@Test
	public void imageHeaderTapOpensHttp() {
		LoadingActivity a = show(11);
		a.findViewById(R.id.imageView).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/t", i.getDataString());
	}

	@Test
	public void rotatingHeader() throws Exception {
		LoadingActivity a = show(12);
		TextView t = a.findViewById(R.id.tv_title);
		assertEquals("A", t.getText().toString());
		ImageView v = a.findViewById(R.id.image);
		// Glide loads the image off the main thread, so the drawable appears only after looper
		// idling.
		idleWhile(() -> v.getDrawable() == null);
		assertNotNull(v.getDrawable());
		a.findViewById(R.id.iv_forward).performClick();
		assertEquals("B", t.getText().toString());
		a.findViewById(R.id.view_flipper).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(10, i.getIntExtra("ItemIdToLoad", -1));
	}

	@Test
	public void countdownHeader() {
		String s = ((TextView) show(13).findViewById(R.id.tv_countdown)).getText().toString();
		// The shown text is the failure message, since its minutes depend on how long the test
		// ran.
		assertTrue(s, s.startsWith("2d 03:"));
	}

	@Test
	public void header3AndAdapter() {
		LoadingActivity a = show(0);
		LinearLayout p = new LinearLayout(a);
		// A malformed image list ('[{') still yields a view whose flipper takes a click without
		// throwing, and a null justification still builds.
		new StaticHeaderManager().setupRotatingImageHeader3(p, a, item("{extraprops:{rotationtime:'300',imageconfiguration:'[{'}}"))
				.findViewById(R.id.view_flipper).performClick();
		assertNotNull(new StaticHeaderManager().setupRotatingImageHeader3(p, a, item(rotatingItem("null", "300"))));
		StaticHeaderManager m = new StaticHeaderManager();
		m.setupRotatingImageHeader3(p, a, item(rotatingItem("left", "300")));
		// The inner adapter reads the images of the manager that last set up a header: two pages,
		// and position 3, past the end, still gives a RotatingHeaderFragment.
		StaticHeaderManager.RotatingImageAdapter d = m.new RotatingImageAdapter(a.getSupportFragmentManager(), a);
		assertEquals(2, d.getCount());
		assertTrue(d.getItem(3) instanceof RotatingHeaderFragment);
	}

	@Test
	public void rules() throws Exception {
		LoadingActivity a = show(0);
		StaticHeaderManager m = new StaticHeaderManager();
		LinearLayout p = new LinearLayout(a);
		// An item without extraprops adds no view; an empty extraprops and a countdown header
		// together add one.
		m.setupStaticHeader(a, p, item("{}"));
		assertEquals(0, p.getChildCount());
		m.setupStaticHeader(a, p, item("{extraprops:{}}"));
		m.setupStaticHeader(a, p, item("{extraprops:{headertype:countdown}}"));
		assertEquals(1, p.getChildCount());
		Field f = StaticHeaderManager.class.getDeclaredField("mImageRotationSeconds");
		f.setAccessible(true);
		// Cases side by side: justification matches without regard to case, anything else, a JSON
		// null included, centers; rotation time -300 gives 300 seconds, while unparsable x, -1 and
		// 0 give 1.
		String[] j = {"Left", "RIGHT", "mid", "null"}, r = {"-300", "x", "-1", "0"};
		int[] g = {LEFT, RIGHT, CENTER, CENTER}, s = {300, 1, 1, 1};
		for (int i = 0; i < 4; i++) {
			m = new StaticHeaderManager();
			p = new LinearLayout(a);
			m.setupStaticHeader(a, p, item(rotatingItem(j[i], r[i])));
			// Setting up the same item twice leaves one child, so a repeated setup does not stack
			// headers.
			m.setupStaticHeader(a, p, item(rotatingItem(j[i], r[i])));
			assertEquals(1, p.getChildCount());
			assertEquals(g[i], ((LinearLayout.LayoutParams) p.findViewById(R.id.tv_title).getLayoutParams()).gravity);
			assertEquals(s[i], f.getInt(m));
		}
		// m and p now hold the last case, turning every second; waiting until the title leaves A
		// shows the timer moves it to B.
		TextView t = p.findViewById(R.id.tv_title);
		idleWhile(() -> "A".contentEquals(t.getText()));
		// Stops further turns before the text is checked.
		m.scheduledFuture.cancel(true);
		assertEquals("B", t.getText().toString());
		// A header set up on an activity must have its rotation cancelled when that activity is
		// destroyed.
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		m = new StaticHeaderManager();
		m.setupStaticHeader(c.get(), p, item(rotatingItem("left", "300")));
		c.destroy();
		assertTrue(m.scheduledFuture.isCancelled());
	}
}
