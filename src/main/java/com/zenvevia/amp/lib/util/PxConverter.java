/*
 * A single static conversion from pixels to dp, reading the display metrics of
 * LibraryApplication.context on every call.
 */
package com.zenvevia.amp.lib.util;

import android.util.DisplayMetrics;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Converts pixel sizes to density-independent pixels using the application's display metrics.
 */
public class PxConverter {

	/**
	 * @return px divided by the screen density (densityDpi / 160); on a 480 dpi screen 90 px gives 30 dp
	 */
	public static float convertPixelsToDp(float px) {
		DisplayMetrics metrics = LibraryApplication.context.getResources().getDisplayMetrics();
		// The float cast keeps the ratio fractional: at 240 dpi it is 1.5, which integer division
		// would cut to 1.
		return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
}
