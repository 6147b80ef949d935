/*
 * Gives header views built elsewhere their behaviour, reading both settings from the item's extra
 * props. A tap either opens a web url or resolves an internal row through ItemManager and
 * navigates. The countdown is a self-reposting Runnable on the main looper that stops at zero or
 * when the activity finishes.
 */
package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Adds behaviour to header views built by StaticHeaderManager: the tap target of an image header
 * (extra prop "targetpath") and the ticking text of a countdown header (extra prop "countdowndate").
 */
public class HeaderFactory {
	private static final String TAG = "Head-HeaderFactory";

	/* Format of the "countdowndate" extra prop, read in the device's time zone. */
	private static final String COUNTDOWN_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Makes a tap on imageView open the item's "targetpath": a url starting with "http" opens in a
	 * viewer (ACTION_VIEW), "internal://ROW/" opens the item of that item-subitem row through the
	 * navigation manager. Without a target no listener is set.
	 */
	public void addOnClickListener(Item item, ImageView imageView, final Activity activity) {
		Map<String, String> props = item.getItemExtraProps();
		final String target = props == null ? null : props.get("targetpath");
		Log.d(TAG, "addOnClickListener target=" + target);
		if (target == null || target.length() == 0) {
			return;
		}
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick target=" + target);
				// Matches "https" too, and any other text starting with "http".
				if (target.startsWith("http")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(target));
					activity.startActivity(i);
				} else if (target.startsWith("internal://")) {
					String rowId = target.substring("internal://".length());
					if (rowId.endsWith("/")) {
						rowId = rowId.substring(0, rowId.length() - 1);
					}
					int itemId = ItemManager.getItemIdForItemSubItem(Integer.parseInt(rowId));
					Item targetItem = ItemManager.getItemForId(itemId);
					// An unknown row leads to item 0 or, when no item has id 0, a null item, which
					// the navigation manager ignores. Targets with other prefixes do nothing on
					// tap.
					LibraryApplication.getNavigationManager().handleItemClickAndLoadActivity(activity, 0, targetItem);
				}
			}
		});
	}

	/**
	 * Shows the time left until the "countdowndate" extra prop (format "yyyy-MM-dd HH:mm:ss", device time zone)
	 * as "Dd HH:MM:SS" in the layout's tv_countdown, updated every second until it reaches
	 * "0d 00:00:00". A missing or unparsable date shows "0d 00:00:00".
	 */
	public void setupCountdownHeader(final Activity activity, FrameLayout layout, Item item) {
		Map<String, String> props = item.getItemExtraProps();
		String date = props == null ? null : props.get("countdowndate");
		// With no usable date, end stays 0, which the first tick clamps to zero time left, so it
		// shows "0d 00:00:00" and never reposts.
		long end = 0;
		if (date != null) {
			try {
				end = new SimpleDateFormat(COUNTDOWN_DATE_FORMAT, Locale.US).parse(date).getTime();
			} catch (ParseException e) {
				Log.d(TAG, "unparsable countdowndate: " + date);
			}
		}
		Log.d(TAG, "setupCountdownHeader countdowndate=" + date + " end=" + end);

		final long endMillis = end;
		final TextView textView = (TextView) layout.findViewById(R.id.tv_countdown);
		// A main-looper handler, so later ticks update the view on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		Runnable tick = new Runnable() {
			@Override
			public void run() {
				long left = Math.max(0, endMillis - System.currentTimeMillis());
				textView.setText(formatTimeLeft(left));
				if (left > 0 && !activity.isFinishing()) {
					// Next update at the next whole second of the time left.
					long delay = left % 1000;
					// With 3250 ms left the text shows 4 seconds and the next tick comes 250 ms
					// later, when 3000 ms left shows 3; a remainder of 0 waits a full second.
					handler.postDelayed(this, delay == 0 ? 1000 : delay);
				}
			}
		};
		// The first tick runs at once on the calling thread, so the text is set before any delay.
		tick.run();
	}

	private static String formatTimeLeft(long millis) {
		// Rounds up to whole seconds: 90061000 ms is 90061 s, shown as "1d 01:01:01"; 1 ms still
		// shows "0d 00:00:01".
		long seconds = (millis + 999) / 1000;
		return String.format(Locale.US, "%dd %02d:%02d:%02d",
				seconds / 86400, (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
	}
}
