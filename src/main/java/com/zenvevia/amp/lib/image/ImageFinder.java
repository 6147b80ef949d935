/*
 * Offers two static ways to get an image. getDrawable hands a url to the shared ImageLoader and
 * reports a drawable, or null on failure or cancellation, to a DrawableLoadedListener.
 * getCachedImageResourceId maps an image path to a bundled drawable resource by its file name.
 * Both depend on LibraryApplication having run onCreate, for the initialised loader and the static
 * context.
 */
package com.zenvevia.amp.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Finds images: loads them from a url in the background (through Universal Image Loader, which
 * LibraryApplication initialises) or finds a copy bundled as a drawable resource.
 */
public class ImageFinder {
	private static final String TAG = "ImageFinder";

	/**
	 * Receives the result of {@link ImageFinder#getDrawable(String, DrawableLoadedListener)}.
	 */
	public interface DrawableLoadedListener {
		/**
		 * @param drawable the loaded image, or null when it could not be loaded
		 */
		void onDrawableLoaded(Drawable drawable);
	}

	/**
	 * Loads the image at url on a background thread and hands it to the listener, or null on
	 * failure. Called on the main thread, the listener runs on the main thread; called elsewhere,
	 * it runs on a loader thread.
	 */
	public static void getDrawable(final String url, final DrawableLoadedListener listener) {
		Log.d(TAG, "getDrawable url=" + url);
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Log.d(TAG, "loaded " + imageUri);
				// Wrapped with the application's resources, so the drawable takes the display's
				// density.
				listener.onDrawableLoaded(loadedImage == null ? null
						: new BitmapDrawable(LibraryApplication.context.getResources(), loadedImage));
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.d(TAG, "failed " + imageUri + ": " + (failReason == null ? null : failReason.getType()));
				// Failure and cancellation both report null, so the listener cannot tell them
				// apart from a null bitmap.
				listener.onDrawableLoaded(null);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Log.d(TAG, "cancelled " + imageUri);
				listener.onDrawableLoaded(null);
			}
		});
	}

	/**
	 * Finds a drawable bundled under the image file's name: folders and extension are stripped
	 * and the name lower-cased, so "http://host/img/Banner.png" looks up R.drawable.banner.
	 *
	 * @return the resource id, or 0 when there is no such drawable or the path is null or empty
	 */
	public static int getCachedImageResourceId(String path) {
		if (path == null || path.length() == 0) {
			return 0;
		}
		// lastIndexOf gives -1 when there is no '/', so the whole path is kept as the name.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// Only the last dot is cut: "a.b.png" becomes "a.b".
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		name = name.toLowerCase();
		// A path ending in '/' or a name like ".png" leaves nothing to look up.
		if (name.length() == 0) {
			return 0;
		}
		Context context = LibraryApplication.context;
		// getIdentifier returns 0 when the package has no drawable of that name.
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		Log.d(TAG, "getCachedImageResourceId " + path + " -> " + name + " = " + resId);
		return resId;
	}
}
