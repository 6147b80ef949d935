/*
 * A plain ViewPager subclass whose only addition is a static helper for turning looping positions
 * into real page indexes.
 */
package com.zenvevia.amp.lib.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for endlessly looping pages; {@link #toRealPosition(int, int)} maps a pager
 * position onto the adapter's real pages.
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return position wrapped into 0..count-1 (count 5: 7 gives 2, -1 gives 4); 0 when count is 0
	 */
	public static int toRealPosition(int position, int count) {
		if (count <= 0) {
			return 0;
		}
		// Java's % keeps the sign of the dividend, so adding count and taking % again makes
		// negative positions wrap.
		return ((position % count) + count) % count;
	}
}
