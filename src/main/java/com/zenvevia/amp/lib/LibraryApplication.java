/*
 * Sets up the library when the process starts and exposes static helpers that reach it through the
 * static context field. onCreate stores the context, then loads content through ItemManager. After
 * that it builds the ApplicationComponent and the AnalyticsManager, and initialises the Universal
 * Image Loader that ImageFinder and the component's image loader provider rely on.
 */
package com.zenvevia.amp.lib;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.di.ApplicationComponent;
import com.zenvevia.amp.lib.di.HasApplicationComponent;
import com.zenvevia.amp.lib.item.ItemManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The library's application: loads the content document and holds the injection component, the
 * analytics manager and the image loader. The static context is set first in onCreate, so the
 * rest of the library can reach the application from anywhere after that.
 */
public class LibraryApplication extends Application implements HasApplicationComponent {
    private static final String TAG = LibraryApplication.class.getSimpleName();

    /**
     * Null until onCreate runs, so getScreenWidth and getNavigationManager must only be called
     * after that.
     */
    public static Context context;

    private ApplicationComponent component;
    private AnalyticsManager analyticsManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        context = this;

        // Items and settings are loaded before anything that reads them is built.
        ItemManager.loadContent(this);

        // Created once per process, so every injected class shares its one MessageManager and
        // NavigationManagerImpl.
        component = new ApplicationComponent(this);
        analyticsManager = new AnalyticsManager();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    /**
     * The activity that shows an item; intents carry its id in "ItemIdToLoad".
     */
    public Class<?> getLoadingActivityClass() {
        return LoadingActivity.class;
    }

    @Override
    public ApplicationComponent getComponent() {
        return component;
    }

    /**
     * A value from the "settings" of the content document, or null when the key is absent.
     */
    public static String getAppDomainSetting(String key) {
        // Delegates to ItemManager, so after a sync it returns values from the newly loaded
        // document.
        return ItemManager.getSetting(key);
    }

    /**
     * Width of the display in pixels.
     */
    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The component's one navigation manager.
     */
    public static NavigationManager getNavigationManager() {
        // Casts the static context, which holds this application once onCreate has run.
        return ((LibraryApplication) context).getComponent().navigationManager();
    }
}
