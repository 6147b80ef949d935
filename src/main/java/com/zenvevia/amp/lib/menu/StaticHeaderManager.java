/*
 * Builds a header for an item and places it above the other content of a parent view group,
 * choosing a layout from the item's "headertype" extra prop: HTML in a WebView, a single image, a
 * countdown, or a ViewFlipper of rotating images. setupStaticHeader dispatches on that value.
 * Every public entry point returns early once headerLayout is set, so an instance builds only one
 * header. Rotating headers parse a JSON array into list_ic and add one flipper page per entry in
 * list order, so a page's child index is also its list index. A shared scheduled task then
 * advances the flipper on the UI thread every mImageRotationSeconds, and the arrow buttons restart
 * that task. All heights are given for a 320-unit-wide reference and scaled to the real screen
 * width.
 */
package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.di.HasApplicationComponent;
import com.zenvevia.amp.lib.image.GlideFirstDisplayAnimation;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.util.PxConverter;
import com.zenvevia.amp.lib.web.WebViewManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds a header and inserts it at index 0 of a parent view group, using an item's extra props.
 * One instance keeps one header in headerLayout, plus one scheduler thread for image rotation
 * that is shut down when the header's activity is destroyed.
 * list_ic is shared with RotatingImageAdapter.
 */
public class StaticHeaderManager {
	/**
	 * Log tag prefix; methods append their own suffixes such as "-setupRotatingImageHeader2():".
	 */
	public static final String TAG = "Head-StaticHeaderManager";
	
	/**
	 * The one header this instance has built; while it is non-null, setupStaticHeader and both
	 * rotating setups return without building anything.
	 */
	private View headerLayout;
	private LoopViewPager viewPager;
	@Inject NavigationManager navManager;
    @Inject protected Provider<ImageLoader> providerForImageLoader;
	
	/**
	 * Position i in this list matches child i of the flipper, because pages are added in list
	 * order; the click handlers and the rotator rely on that to pick titles and targets. Each
	 * rotating setup replaces the list rather than appending to it.
	 */
	List<ImageConfig> list_ic = new ArrayList<ImageConfig>();
	/**
	 * Raw JSON array text read from the "imageconfiguration" extra prop, kept from the last
	 * rotating setup.
	 */
	String imageConfiguration;
	/**
	 * Seconds between automatic rotations, at least 1. An unparsable rotationtime keeps the
	 * current value.
	 */
	private int mImageRotationSeconds = 1;//default value if not set
	/**
	 * A single thread, so rotation ticks run one at a time; the instance owns it from
	 * construction.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Built by a rotating setup and rescheduled by the arrow handlers, so it must exist before any
	 * arrow click; both setups assign it before they return.
	 */
	Runnable rotatorRunnable;
	/**
	 * Handle of the current periodic rotation; the arrow handlers cancel it and store the
	 * replacement here.
	 */
	ScheduledFuture scheduledFuture;
	public Runnable timerRunnable;
	
	@Inject
	public StaticHeaderManager() {
		((HasApplicationComponent)LibraryApplication.context).getComponent().inject(this);
	}
	
	/**
	 * Does nothing if a header already exists or the item has no extra props. The "headertype"
	 * match ignores case, so "IMAGE" and "rotatingimage" both match; a missing or unknown value
	 * falls through to the HTML header.
	 */
	public void setupStaticHeader(Activity activity, ViewGroup parent, Item item){
		if ( this.headerLayout == null && 
				item.getItemExtraProps() != null ){

			String headerType = item.getItemExtraProps().get("headertype");
			if (headerType != null && headerType.equalsIgnoreCase("image")){
				setupStaticImageHeader(parent, activity, item);
	        } else if (headerType != null && headerType.equalsIgnoreCase("RotatingImage")) {
	        	setupRotatingImageHeader2(parent, activity, item);
			} else if (headerType != null && headerType.equalsIgnoreCase("countdown")) {
				setupCountdownTimerStaticImageHeader(parent, activity, item);
			} else {
				LayoutInflater inflator = LayoutInflater.from(activity);
				
				// The cast below needs the root of cell_header to be a WebView.
				headerLayout = inflator.inflate(R.layout.cell_header, null);
				WebView webview = (WebView)headerLayout;
				//no horizontal scroll bar
				webview.setHorizontalScrollBarEnabled(false);

				webview.setBackgroundColor(Color.TRANSPARENT);

				// Height on the 320-wide reference; a non-numeric headerheight makes
				// Integer.valueOf throw NumberFormatException.
				int height = 80;
				String headerHeight = item.getItemExtraProps().get("headerheight");
				if (headerHeight != null ){ 
					height = Integer.valueOf(headerHeight);
				}
				
				int width = LibraryApplication.getScreenWidth();
				
				// Scales to screen width and adds 0.5 so the int cast rounds: height 80 on a
				// 1080-wide screen gives 80*1080/320 = 270, plus 0.5 is 270.5, and the cast yields
				// 270.
				double heightPx = ((double) height*width/320.0) + 0.5;
				Log.d(TAG, "setting header height:" + heightPx);
				webview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int) heightPx));
				

				// Returning true consumes every touch, so the page never scrolls and its links
				// never react.
				webview.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						//ignore touch events
						return true;
					}
				});
				
				
				String content = item.getContent();
				
				// The item's content is reformatted for its item type before it is loaded.
				WebViewManager wvMan = new WebViewManager(-1);
				String data = wvMan.reformatHtml(content, item.getItemType());
				webview.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "UTF8", null);
				
				// Index 0 puts the header before any existing children of parent.
				parent.addView(headerLayout, 0);
			}
		}
	}
	
	/**
	 * Builds a flipper of images from the JSON array in imageconfiguration and adds it to parent
	 * at index 0, as headerLayout. At least one config is needed: get(0) below throws on an empty
	 * array, and missing JSON fails in Arrays.asList.
	 */
	public void setupRotatingImageHeader2(ViewGroup parent, final Activity activity, final Item item) {
		Log.d(TAG + "-setupRotatingImageHeader2():", "item=" + item);
		Log.d(TAG + "-setupRotatingImageHeader2():", "itemType=" + item.getItemType());
		// A second call on the same instance leaves the first header, its list_ic and its schedule
		// in place.
		if(headerLayout != null){
			return;
		}

		Log.d(TAG + "-setupRotatingImageHeader():", "item.getItemExtraProps()=" + item.getItemExtraProps());
		final Map<String, String> extraProps = item.getItemExtraProps();
		
		Log.d(TAG + "-setupRotatingImageHeader():", "extraProps=" + extraProps);
		imageConfiguration = extraProps.get("imageconfiguration");
		Log.d(TAG + "-setupRotatingImageHeader():", "imageConfiguration=" + imageConfiguration);
		
        // Keys are looked up in lowercase, so the extra props must hold them lowercased, e.g.
        // "bannertitlebackgroundcolor".
        String color = extraProps.get("BannerTitleBackgroundColor".toLowerCase());
        int backgroundColor = ColorService.getColorInt(color);
        String color1 = extraProps.get("BannerTitleColor".toLowerCase());
        int textColor1 = ColorService.getColorInt(color1);
        String color2 = extraProps.get("BannerSubtitleColor".toLowerCase());
        int textColor2 = ColorService.getColorInt(color2);
		
		String imageRotationSecondsString = extraProps.get("rotationtime");
		if ( imageRotationSecondsString != null ){
			try {
				// Math.abs makes a negative value positive, and 0 becomes 1, since
				// scheduleAtFixedRate rejects a period that is not positive. A parse failure keeps
				// the previous value.
				mImageRotationSeconds = Math.max(1, Math.abs(Integer.valueOf(imageRotationSecondsString)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		
		final Gson gson;
		GsonBuilder builder;

		builder = new GsonBuilder();
		// UPPER_CAMEL_CASE maps each field to its name with the first letter upper-cased, so the
		// JSON keys are e.g. "ImageUrl" or "TargetPath".
		builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
		gson = builder.create();

		ImageConfig[] imageConfigs = gson.fromJson( imageConfiguration, ImageConfig[].class);
		list_ic = new ArrayList<ImageConfig>();
		list_ic.addAll(Arrays.asList(imageConfigs));

        // Every page gets the same item-level colors, overwriting any Color1, Color2 or ColorBack
        // values the JSON held.
        for(ImageConfig ic : list_ic) {
        	ic.color1 = ColorService.getColorHex(color1, false);
        	ic.color2 = ColorService.getColorHex(color2, false);
        	ic.color_back = backgroundColor;
        }
        
		LayoutInflater inflator = LayoutInflater.from(activity);
        final View rl_header = inflator.inflate(R.layout.cell_header_rotating_image2, null);

        final ViewFlipper viewFlipper = (ViewFlipper)rl_header.findViewById(R.id.view_flipper);

		// This header reads "bannerheight", not "headerheight"; a missing or empty value keeps 80,
		// and a non-numeric one throws NumberFormatException.
		int height = 80;
		
		String bannerHeight = item.getItemExtraProps().get("bannerheight");
		if ( bannerHeight != null && bannerHeight.length()>0 ) { 
			height = Integer.valueOf(bannerHeight);
		}
		
		int width = LibraryApplication.getScreenWidth();

		double heightPx = ((double) height*width/320.0) + 0.5;
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)heightPx);
		rl_header.setLayoutParams(lp0);

		// The header is attached before its pages and listeners exist, and they are added to it
		// while it is already in parent.
		headerLayout = rl_header;
		parent.addView(rl_header, 0);
        
        View ll_label = rl_header.findViewById(R.id.ll_label);
        // Since the loop above gave every config the same color_back, the first entry's value is
        // the item's background color.
        ll_label.setBackgroundColor(list_ic.get(0).color_back);

        LinearLayout ll_text = (LinearLayout)rl_header.findViewById(R.id.ll_text);
        
        // The title and subtitle are built in code and given the ids tv_title and tv_subtitle,
        // because every handler below finds them through rl_header.findViewById.
        final TextView tv1 = new TextView(activity);
        tv1.setEllipsize(TextUtils.TruncateAt.END);
        tv1.setTextSize(14);
        tv1.setSingleLine();
        tv1.setId(R.id.tv_title);
        tv1.setTypeface(null, Typeface.BOLD);
        tv1.setTextColor(textColor1);
        
        final TextView tv2 = new TextView(activity);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setTextSize(12);
        tv2.setSingleLine();
        tv2.setId(R.id.tv_subtitle);
        tv2.setTextColor(textColor2);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only the first config's justification is used, and it aligns both lines on every page.
        ImageConfig imageConfig = list_ic.get(0);
        int gravity = Gravity.NO_GRAVITY;
        // getJustification lowercases, so "Left" and "RIGHT" both match. Any other value, or
        // none, centers the text.
        if (imageConfig.getJustification().equals("left")){
        	gravity = Gravity.LEFT;
        }
        else if (imageConfig.getJustification().equals("right")){
        	gravity = Gravity.RIGHT;
        }
		lp.gravity = Gravity.CENTER;//default
        if (gravity == Gravity.LEFT) {
        	lp.gravity = Gravity.LEFT;
        } else if (gravity == Gravity.RIGHT) {
        	lp.gravity = Gravity.RIGHT;
        }
        
        ll_text.addView(tv1, lp);
        ll_text.addView(tv2, lp);

        View iv_back = rl_header.findViewById(R.id.iv_back);
        // Back arrow: slides to the previous page left-to-right, shows that page's labels and
        // restarts the timer.
        iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set the animation
				viewFlipper.setInAnimation(activity, R.anim.slide_in_left);
		        viewFlipper.setOutAnimation(activity, R.anim.slide_out_right);
		        viewFlipper.showPrevious();
		        
				// ViewFlipper wraps, so going back from child 0 with 3 pages shows child 2, and
				// index 2 then picks list_ic.get(2).
				int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

				TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
				t1.setText(list_ic.get(index).getTitle());
				
				TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
				t2.setText(list_ic.get(index).getSubtitle());

				// stop and start
				scheduledFuture.cancel(true);
				scheduledFuture = scheduler.scheduleAtFixedRate(rotatorRunnable, mImageRotationSeconds, mImageRotationSeconds, TimeUnit.SECONDS);
			}
		});

        
		View iv_forward = rl_header.findViewById(R.id.iv_forward);
        iv_forward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set the animation
				viewFlipper.setInAnimation(activity, R.anim.slide_in_right);
		        viewFlipper.setOutAnimation(activity, R.anim.slide_out_left);
		        viewFlipper.showNext();
		        
				int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

				TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
				t1.setText(list_ic.get(index).getTitle());
				
				TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
				t2.setText(list_ic.get(index).getSubtitle());
				
				// stop and start
				scheduledFuture.cancel(true);
				scheduledFuture = scheduler.scheduleAtFixedRate(rotatorRunnable, mImageRotationSeconds, mImageRotationSeconds, TimeUnit.SECONDS);
			}
		});
		
        // Tapping the current page opens its target. A path containing "http" opens with
        // ACTION_VIEW; one starting with "internal" navigates in-app; anything else is ignored.
        viewFlipper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());
				String target = list_ic.get(index).getTargetPath();
				if (target.contains("http")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
	    		    i.setData(Uri.parse(target));
	    		    activity.startActivity(i);
				} else if (target.startsWith("internal")) {
					String rowId = target.replaceFirst("internal://", "");
					if (rowId.endsWith("/")) {
						rowId = rowId.substring(0, rowId.length() - 1);
					}
					int itemId = ItemManager.getItemIdForItemSubItem(Integer.parseInt(rowId));
					Item item = ItemManager.getItemForId(itemId);
					navManager.handleItemClickAndLoadActivity(activity, 0, item);
				}
			}
		});
        
        // Runs on the scheduler thread, so all view work is posted to the UI thread through
        // runOnUiThread.
        rotatorRunnable = new Runnable() {
            @Override
            public void run() {
            	activity.runOnUiThread(new Runnable() {
            		
                	@Override
                	public void run() {
                		// Set the animation
                		viewFlipper.setInAnimation(activity, R.anim.slide_in_right);
                		viewFlipper.setOutAnimation(activity, R.anim.slide_out_left);
        		        // Wraps from the last page to the first, so rotation cycles without end.
        		        viewFlipper.showNext();
        		        
        		        int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

        		        
        				TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
        				t1.setText(list_ic.get(index).getTitle());
        				
        				TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
        				t2.setText(list_ic.get(index).getSubtitle());
                	}
                });
           }
        };
		

		// create viewflipper items
		for(final ImageConfig config : list_ic){
			// One page per config, added in list order to keep child indices aligned with list_ic.
			final String imagePath = config.getImageUrl();
			RelativeLayout rl = (RelativeLayout)inflator.inflate(R.layout.rotating_header, null);
			final ImageView imageView = (ImageView)rl.findViewById(R.id.image);
			
			// A non-zero id means a bundled copy of the image exists, and that resource is loaded
			// instead of the path.
			int resId = ImageFinder.getCachedImageResourceId(imagePath);
			// Glide reads SIZE_ORIGINAL as no size limit, so an unknown screen width loads the
			// image at its own width.
			if (width <= 0){
				width=Target.SIZE_ORIGINAL;
			}

			// Loading through the application context binds the request to the application's
			// lifecycle rather than to this activity's.
			Glide.with(LibraryApplication.context).load(resId != 0 ? resId : imagePath)
					.into(new SimpleTarget<GlideDrawable>(width, Target.SIZE_ORIGINAL) {
						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							// The drawable is set when Glide delivers it, possibly after the page
							// is already on screen, and GlideFirstDisplayAnimation, built with the
							// image path, is then applied to the view.
							imageView.setImageDrawable(resource);
							new GlideFirstDisplayAnimation(imagePath)
									.animate(imageView);
						}
					});

	        viewFlipper.addView(rl);

			// The flipper keeps showing its first child as more are added, so the index stays 0
			// and the labels end up showing the first config's title and subtitle.
			int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

	        TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
			t1.setText(list_ic.get(index).getTitle());
			TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
			t2.setText(list_ic.get(index).getSubtitle());
			
		}
 
        // schedule image rotation
        
        scheduledFuture  = scheduler.scheduleAtFixedRate(rotatorRunnable, mImageRotationSeconds, mImageRotationSeconds, TimeUnit.SECONDS);
        shutdownSchedulerOnDestroy(activity);

	}
	
	/**
	 * Works like setupRotatingImageHeader2 but tolerates bad input. It returns the header instead
	 * of adding it, so the caller must attach it, and keeps it as headerLayout. Returns null when a
	 * header already exists.
	 */
	public View setupRotatingImageHeader3(ViewGroup parent, final Activity activity, final Item item) {
		Log.d(TAG + "-setupRotatingImageHeader2():", "item=" + item);
		Log.d(TAG + "-setupRotatingImageHeader2():", "itemType=" + item.getItemType());
		// Returns null here, so callers must check before attaching the result.
		if(headerLayout != null){
			return null;
		}

		Log.d(TAG + "-setupRotatingImageHeader():", "item.getItemExtraProps()=" + item.getItemExtraProps());
		final Map<String, String> extraProps = item.getItemExtraProps();
		
		Log.d(TAG + "-setupRotatingImageHeader():", "extraProps=" + extraProps);
		imageConfiguration = extraProps.get("imageconfiguration");
		Log.d(TAG + "-setupRotatingImageHeader():", "imageConfiguration=" + imageConfiguration);
		
        String color = extraProps.get("BannerTitleBackgroundColor".toLowerCase());
        int backgroundColor = ColorService.getColorInt(color);
        String color1 = extraProps.get("BannerTitleColor".toLowerCase());
        int textColor1 = ColorService.getColorInt(color1);
        String color2 = extraProps.get("BannerSubtitleColor".toLowerCase());
        int textColor2 = ColorService.getColorInt(color2);
		
		String imageRotationSecondsString = extraProps.get("rotationtime");
		if ( imageRotationSecondsString != null ){
			try {
				mImageRotationSeconds = Math.max(1, Math.abs(Integer.valueOf(imageRotationSecondsString)));
				Log.d(TAG + "-setupRotatingImageHeader():", "mImageRotationSeconds=" + mImageRotationSeconds);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// Any failure, such as missing or malformed JSON, is caught and leaves list_ic empty
		// rather than holding the previous list, because the new list is created before parsing; a
		// header with no pages is still built.
		try {
			list_ic = new ArrayList<ImageConfig>();
			ImageConfig[] imageConfigs = null;			
			GsonBuilder builder = new GsonBuilder();
			builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
			Gson gson = builder.create();
			imageConfigs = gson.fromJson(imageConfiguration, ImageConfig[].class);
			list_ic.addAll(Arrays.asList(imageConfigs));

		} catch (Exception e) { // many possible
			e.printStackTrace();
		}
        
		Log.d(TAG, "list_ic="+list_ic);

        // Runs zero times when parsing failed.
        for(ImageConfig ic : list_ic) {
        	ic.color1 = ColorService.getColorHex(color1, false);
        	ic.color2 = ColorService.getColorHex(color2, false);
        	ic.color_back = backgroundColor;
        }
        
		LayoutInflater inflator = LayoutInflater.from(activity);
        final View rl_header = inflator.inflate(R.layout.cell_header_rotating_image2, null);

        final ViewFlipper viewFlipper = (ViewFlipper)rl_header.findViewById(R.id.view_flipper);

		int height = 80;
		
		String bannerHeight = item.getItemExtraProps().get("bannerheight");
		Log.d(TAG + "-setupRotatingImageHeader2():", "bannerHeight="+bannerHeight);
		if ( bannerHeight != null && bannerHeight.length()>0 ) { 
			height = Integer.valueOf(bannerHeight);
		}
		
		int width = LibraryApplication.getScreenWidth();
		Log.d(TAG + "-setupRotatingImageHeader2():", "height=" + height);
		Log.d(TAG + "-setupRotatingImageHeader2():", "width=" + width);

		// Same rounding scale as setupStaticHeader: 120 on a 720-wide screen gives 270.5, stored
		// as 270.
		double heightPx = ((double) height*width/320.0) + 0.5;
		float hpx = PxConverter.convertPixelsToDp(height);
		Log.d(TAG + "-setupRotatingImageHeader2():", "hpx="+hpx);
		Log.d(TAG + "-setupRotatingImageHeader2():", " int hpx="+(int)hpx);
		Log.d(TAG + "-setupRotatingImageHeader2():", "height="+height);
		Log.d(TAG + "-setupRotatingImageHeader2():", "heightPx="+heightPx);
		int heightPxInt = (int)heightPx;
		Log.d(TAG + "-setupRotatingImageHeader2():", "heightPxInt="+heightPxInt);
		
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightPxInt);
		rl_header.setLayoutParams(lp0);

        View ll_label = rl_header.findViewById(R.id.ll_label);
        // With no configs the label keeps the background its layout gives it.
        if (list_ic.size() > 0) ll_label.setBackgroundColor(list_ic.get(0).color_back);

        LinearLayout ll_text = (LinearLayout)rl_header.findViewById(R.id.ll_text);
        
        final TextView tv1 = new TextView(activity);
        tv1.setEllipsize(TextUtils.TruncateAt.END);
        tv1.setTextSize(14);
        tv1.setSingleLine();
        tv1.setId(R.id.tv_title);
        tv1.setTypeface(null, Typeface.BOLD);
        tv1.setTextColor(textColor1);
        
        final TextView tv2 = new TextView(activity);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setTextSize(12);
        tv2.setSingleLine();
        tv2.setId(R.id.tv_subtitle);
        tv2.setTextColor(textColor2);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        int gravity = Gravity.NO_GRAVITY;
		// With no configs gravity stays NO_GRAVITY, which below becomes CENTER.
		if ( list_ic.size() > 0 ) {
			ImageConfig imageConfig = list_ic.get(0);
	        if (imageConfig.getJustification().equals("left")){
	        	gravity = Gravity.LEFT;
	        }
	        else if (imageConfig.getJustification().equals("right")){
	        	gravity = Gravity.RIGHT;
	        }
		}
		
        lp.gravity = Gravity.CENTER;//default
        if (gravity == Gravity.LEFT) {
        	lp.gravity = Gravity.LEFT;
        } else if (gravity == Gravity.RIGHT) {
        	lp.gravity = Gravity.RIGHT;
        }
        
        ll_text.addView(tv1, lp);
        ll_text.addView(tv2, lp);

        ImageView iv_back = (ImageView)rl_header.findViewById(R.id.iv_back);
        // SRC_IN keeps each arrow's shape but paints it in the title color, so the arrows match
        // the text.
        iv_back.setColorFilter(textColor1, PorterDuff.Mode.SRC_IN);
          
        iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set the animation
				Log.d(TAG + "-onClick():", "back v.id="+v.getId());
				viewFlipper.setInAnimation(activity, R.anim.slide_in_left);
		        viewFlipper.setOutAnimation(activity, R.anim.slide_out_right);
		        viewFlipper.showPrevious();
		        
				int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

				TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
				TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
				// Labels only change when configs exist; with an empty list they stay blank.
				if (list_ic.size() > 0) {
					t1.setText(list_ic.get(index).getTitle());
					t2.setText(list_ic.get(index).getSubtitle());
				}
				
				// stop and start
				scheduledFuture.cancel(true);
				scheduledFuture = scheduler.scheduleAtFixedRate(rotatorRunnable, mImageRotationSeconds, mImageRotationSeconds, TimeUnit.SECONDS);
			}
		});

        
		ImageView iv_forward = (ImageView)rl_header.findViewById(R.id.iv_forward);
        iv_forward .setColorFilter(textColor1, PorterDuff.Mode.SRC_IN);
        iv_forward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set the animation
				Log.d(TAG + "-onClick():", "forward");
				viewFlipper.setInAnimation(activity, R.anim.slide_in_right);
		        viewFlipper.setOutAnimation(activity, R.anim.slide_out_left);
		        viewFlipper.showNext();
		        
				int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

				TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
				TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
				if (list_ic.size() > 0) {
					t1.setText(list_ic.get(index).getTitle());
					t2.setText(list_ic.get(index).getSubtitle());
				}
				
				// stop and start
				scheduledFuture.cancel(true);
				scheduledFuture = scheduler.scheduleAtFixedRate(rotatorRunnable, mImageRotationSeconds, mImageRotationSeconds, TimeUnit.SECONDS);
			}
		});
		
        viewFlipper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());
				Log.d(TAG + "-setupRotatingImageHeader2():", "index=" + index);
				// An empty list has no targets, so taps are ignored.
				if (list_ic.size() == 0) {
					return;
				}
				
				String target = list_ic.get(index).getTargetPath();
				Log.d(TAG + "-onTouch():", "target="+target);
				
				if (target.contains("http")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
	    		    i.setData(Uri.parse(target));
	    		    activity.startActivity(i);
				} else if (target.startsWith("internal")) {
					String rowId = target.replaceFirst("internal://", "");
					if (rowId.endsWith("/")) {
						rowId = rowId.substring(0, rowId.length() - 1);
					}
					int itemId = ItemManager.getItemIdForItemSubItem(Integer.parseInt(rowId));
					Item item = ItemManager.getItemForId(itemId);
					navManager.handleItemClickAndLoadActivity(activity, 0, item);
				}
			}
		});
        
        // Same UI-thread rotation as in setupRotatingImageHeader2, with the labels guarded against
        // an empty list.
        rotatorRunnable = new Runnable() {
            @Override
            public void run() {
            	activity.runOnUiThread(new Runnable() {
            		
                	@Override
                	public void run() {
                		// Set the animation
                		viewFlipper.setInAnimation(activity, R.anim.slide_in_right);
                		viewFlipper.setOutAnimation(activity, R.anim.slide_out_left);
        		        viewFlipper.showNext();
        		        
        		        int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

        		        
        				TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
        				TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
        				if (list_ic.size() > 0) {
        					t1.setText(list_ic.get(index).getTitle());
        					t2.setText(list_ic.get(index).getSubtitle());
        				}
                	}
                });
           }
        };

		// create viewflipper items
		for(final ImageConfig config : list_ic){
			final String imagePath = config.getImageUrl();
			
			RelativeLayout rl = (RelativeLayout)inflator.inflate(R.layout.rotating_header, null);
			final ImageView imageView = (ImageView)rl.findViewById(R.id.image);
			int resId = ImageFinder.getCachedImageResourceId(imagePath);
			if (width <= 0){
				width=Target.SIZE_ORIGINAL;
			}
			Glide.with(LibraryApplication.context).load(resId != 0 ? resId : imagePath)
					.into(new SimpleTarget<GlideDrawable>(width, Target.SIZE_ORIGINAL) {
				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					imageView.setImageDrawable(resource);
					new GlideFirstDisplayAnimation(imagePath)
							.animate(imageView);
				}
			});

	        viewFlipper.addView(rl);
	        
			int index = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

			TextView t1 = (TextView)rl_header.findViewById(R.id.tv_title);
			TextView t2 = (TextView)rl_header.findViewById(R.id.tv_subtitle);
			if (list_ic.size() > 0) {
				t1.setText(list_ic.get(index).getTitle());
				t2.setText(list_ic.get(index).getSubtitle());
			}

		}
		
		// schedule image rotation
		
		scheduledFuture  = scheduler.scheduleAtFixedRate(rotatorRunnable, mImageRotationSeconds, mImageRotationSeconds, TimeUnit.SECONDS);
		// Each rotating setup registers its own lifecycle callback for this activity.
		shutdownSchedulerOnDestroy(activity);

		// headerLayout is set only after everything is wired, and parent is not given the view
		// here.
		headerLayout = rl_header;
		return rl_header;
	}
	
	/**
	 * headerheight, 80 when missing, sets the image height. Setting headerLayout makes later
	 * setupStaticHeader calls do nothing. The image fills the width, and HeaderFactory supplies
	 * the click handling.
	 */
	private void setupStaticImageHeader(ViewGroup parent, Activity activity, Item item) {
		if ( headerLayout == null ){ 
			LayoutInflater inflator = LayoutInflater.from(activity);
			FrameLayout fl = (FrameLayout)inflator.inflate(R.layout.cell_image_header, null);
			final ImageView imageView = (ImageView)fl.findViewById(R.id.imageView);

			String headerHeight = item.getItemExtraProps().get("headerheight");
			// A non-numeric headerheight throws NumberFormatException before anything is attached.
			int height = headerHeight != null ? Integer.valueOf(headerHeight) : 80;
			int width = LibraryApplication.getScreenWidth();
			// Same scaling as the other headers: 100 on a 640-wide screen gives 200.5, stored as
			// 200.
			double heightPx = ((double) height*width/320.0) + 0.5;

			// set image web address
			final String imagePath = item.getContent();
			imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) heightPx));

			// A non-zero id selects a bundled resource; otherwise Glide loads imagePath.
			int resId = ImageFinder.getCachedImageResourceId(imagePath);
			if (width <= 0){
				width=Target.SIZE_ORIGINAL;
			}
			// The target asks for the screen width and the image's own height; the drawable is set
			// whenever Glide delivers it.
			Glide.with(LibraryApplication.context).load(resId != 0 ? resId : imagePath)
					.into(new SimpleTarget<GlideDrawable>(width, Target.SIZE_ORIGINAL) {
				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					imageView.setImageDrawable(resource);
					new GlideFirstDisplayAnimation(imagePath)
							.animate(imageView);
				}
			});
			
			new HeaderFactory().addOnClickListener(item, imageView, activity);
			headerLayout = fl;
			// Index 0 keeps the image above the rest of parent's content.
			parent.addView(headerLayout, 0);
		}
		
	}

	/**
	 * Shuts the rotation scheduler down, which cancels the rotation and ends its thread, when the
	 * activity that shows the header is destroyed.
	 */
	private void shutdownSchedulerOnDestroy(final Activity activity) {
		// Registered on the Application because lifecycle callbacks are delivered there for every
		// activity in the process.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity destroyed) {
				// Callbacks fire for every activity, so the identity check limits shutdown to the
				// one that shows this header.
				if (destroyed == activity) {
					scheduler.shutdown();
					// Unregistering drops the application's reference to this callback and to the
					// activity it captures.
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}

			// The other lifecycle events need no action.
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

			@Override
			public void onActivityStarted(Activity a) {}

			@Override
			public void onActivityResumed(Activity a) {}

			@Override
			public void onActivityPaused(Activity a) {}

			@Override
			public void onActivityStopped(Activity a) {}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
		});
	}

	/**
	 * Has no headerLayout check of its own; setupStaticHeader's check guards it. HeaderFactory
	 * fills the inflated countdown layout from the item before it is attached at index 0.
	 */
	private void setupCountdownTimerStaticImageHeader(ViewGroup parent, Activity activity, Item item) {
		LayoutInflater inflator = LayoutInflater.from(activity);
		FrameLayout ll = (FrameLayout)inflator.inflate(R.layout.countdown_header, null);
		new HeaderFactory().setupCountdownHeader(activity, ll, item);
		headerLayout = ll;
		parent.addView(headerLayout, 0);
	}
	
	/**
	 * Moves the pager by offset. Stepping back from the first page jumps to the last without
	 * animation: count 4, current 0, offset -1 gives 3. Forward steps pass current + offset
	 * through unchanged.
	 */
	private void rotateImage(int offset){
		int count = viewPager.getAdapter().getCount();
		boolean animate = true;
		int current = viewPager.getCurrentItem();
		int nextItemIndex = current + offset;
		if(offset < 0){
			if(current == 0){
				nextItemIndex = count - 1;
				animate = false;
			}
		}
		viewPager.setCurrentItem(nextItemIndex, animate);
	}
	
	/**
	 * Settings for one rotating page, filled by Gson from a JSON object whose keys are the field
	 * names with an upper-case first letter, such as "ImageUrl", "TargetPath" or "Title".
	 */
	public class ImageConfig {
		private String imageUrl;
		private String justification;
		private String targetPath;
		private String subtitle;
		private String title;
		
		/**
		 * Set for every config by the rotating setups from the item's banner colors; color1 and
		 * color2 hold ColorService hex strings, and color_back holds a resolved color int.
		 */
		public String color1;
		public String color2;
		public int color_back;
		
		/**
		 * @return the imageUrl
		 */
		public String getImageUrl() {
			return imageUrl;
		}
		/**
		 * @param imageUrl the imageUrl to set
		 */
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		/**
		 * @return the justification
		 */
		public String getJustification() {
			// Lowercased so callers can compare against lowercase literals; "" if the JSON had no
			// Justification.
			return justification == null ? "" : justification.toLowerCase();
		}
		/**
		 * @param justification the justification to set
		 */
		public void setJustification(String justification) {
			this.justification = justification;
		}
		/**
		 * @return the subtitle
		 */
		public String getSubtitle() {
			return subtitle;
		}
		/**
		 * @param subtitle the subtitle to set
		 */
		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}
		/**
		 * @return the targetPath
		 */
		public String getTargetPath() {
			return targetPath;
		}
		/**
		 * @param targetPath the targetPath to set
		 */
		public void setTargetPath(String targetPath) {
			this.targetPath = targetPath;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

	}
	
	/**
	 * Pager adapter that serves one fragment per entry of list_ic. It reads the field on every
	 * call, so replacing list_ic changes what it serves.
	 */
	protected class RotatingImageAdapter extends FragmentPagerAdapter{

		Context context;
		public RotatingImageAdapter(FragmentManager fm, Context context){
			super(fm);
			this.context = context;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Converts the pager position into an index inside list_ic, using the list size,
			// before the lookup.
			int pos = LoopViewPager.toRealPosition(position, getCount());
			Log.d(TAG + "-getItem():", "position =" + pos + " getCount=" + getCount());
			return getFragmentForItem(list_ic.get(pos));
		}

		@Override
		public int getCount() {
			// Follows the current size of list_ic, which is 0 when parsing failed.
			return list_ic.size();
		}
		
		/**
		 * Builds the fragment for one config through RotatingHeaderFragment.newInstance, passing
		 * the adapter's context.
		 */
		public Fragment getFragmentForItem(ImageConfig imageConfig) {
			return RotatingHeaderFragment.newInstance(imageConfig, context);
		}
	}
	
}
