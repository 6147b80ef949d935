/*
 * Tracks which image paths have been shown in this process in a static set that is never cleared.
 * It fades a view in only on the first display of each path.
 */
package com.zenvevia.amp.lib.image;

import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image view in the first time an image path is displayed in this process; later
 * displays of the same path show at once.
 */
public class GlideFirstDisplayAnimation {
	private static final String TAG = "GlideFirstDisplayAnim";
	private static final int FADE_MILLIS = 500;

	private static final Set<String> displayedPaths = new HashSet<String>();

	private final String path;

	public GlideFirstDisplayAnimation(String path) {
		this.path = path;
	}

	/**
	 * Starts a fade-in on imageView when this path has not been displayed before, and records it.
	 */
	public void animate(ImageView imageView) {
		boolean first;
		synchronized (displayedPaths) {
			// Set.add returns false for a path already present, so checking and recording happen
			// in one locked step.
			first = displayedPaths.add(path);
		}
		Log.d(TAG, "animate path=" + path + " first=" + first);
		if (first) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(FADE_MILLIS);
			imageView.startAnimation(fadeIn);
		}
	}
}
