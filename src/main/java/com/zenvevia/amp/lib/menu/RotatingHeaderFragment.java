/*
 * Renders one rotating-header page from an ImageConfig handed to newInstance. onCreateView prefers
 * a bundled drawable whose name matches the image file, found through ImageFinder, and otherwise
 * loads the url with Glide. When the image is ready it is set on the view, and
 * GlideFirstDisplayAnimation fades it in the first time that path appears.
 */
package com.zenvevia.amp.lib.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.image.GlideFirstDisplayAnimation;
import com.zenvevia.amp.lib.image.ImageFinder;

/**
 * One page of a rotating header: shows the image of one StaticHeaderManager.ImageConfig, a
 * bundled drawable of the same name when there is one, else the image url.
 */
public class RotatingHeaderFragment extends Fragment {
	private static final String TAG = "Head-RotatingHeaderFrag";

	// ImageConfig is an inner class and not Parcelable, so it is kept in a field rather than in
	// the arguments. A fragment the system re-creates has none and shows an empty page.
	private StaticHeaderManager.ImageConfig imageConfig;

	/**
	 * @param context not needed by the page; images load with the application context
	 */
	public static RotatingHeaderFragment newInstance(StaticHeaderManager.ImageConfig imageConfig, Context context) {
		RotatingHeaderFragment fragment = new RotatingHeaderFragment();
		fragment.imageConfig = imageConfig;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rotating_header, container, false);
		final ImageView imageView = (ImageView) view.findViewById(R.id.image);
		if (imageConfig == null) {
			return view;
		}
		final String imagePath = imageConfig.getImageUrl();
		Log.d(TAG, "onCreateView imagePath=" + imagePath);
		// 0 means there is no bundled copy, so the url itself is loaded.
		int resId = ImageFinder.getCachedImageResourceId(imagePath);
		int width = LibraryApplication.getScreenWidth();
		// Falls back to asking Glide for the image's original width.
		if (width <= 0) {
			width = Target.SIZE_ORIGINAL;
		}
		// The application context keeps the load from being tied to this fragment's lifecycle.
		Glide.with(LibraryApplication.context).load(resId != 0 ? resId : imagePath)
				.into(new SimpleTarget<GlideDrawable>(width, Target.SIZE_ORIGINAL) {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				imageView.setImageDrawable(resource);
				// Keyed on imagePath even when the bundled drawable was shown, so both sources
				// share one first-display record.
				new GlideFirstDisplayAnimation(imagePath).animate(imageView);
			}
		});
		return view;
	}
}
