/*
 * Static helpers with no shared state: a null-or-empty string test, a foreground check for this
 * process, the rule that decides whether a content sync is due, and drawable-to-bitmap conversion.
 * The sync rule only reads the last sync time under SYNC_PREFERENCES and LAST_SYNC_TIME_KEY;
 * writing that time is left to the sync service.
 */
package com.zenvevia.amp.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;

import com.zenvevia.amp.lib.LibraryApplication;

import java.util.List;

/**
 * Small helpers shared across the library.
 */
public class Utils {

    /**
     * Sync actions handed to BackgroundSyncService in its "action" extra.
     */
    public static final int SYNC_ACTION_NONE = 0;
    public static final int SYNC_ACTION_CONTENT = 1;

    /**
     * Where BackgroundSyncService records the time of the last content sync.
     */
    public static final String SYNC_PREFERENCES = "SyncSettings";
    public static final String LAST_SYNC_TIME_KEY = "LastSyncTime";

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when this app's process is running in the foreground.
     */
    public static boolean foreground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in front.
        if (processes == null) {
            return false;
        }

        int pid = Process.myPid();
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first entry matching this pid or package name decides. Importance must be
            // exactly IMPORTANCE_FOREGROUND, so a process that is visible but not in front counts
            // as background.
            if (process.pid == pid || packageName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * SYNC_ACTION_CONTENT when the intent has "ForceSync" set or the "syncinterval" setting's
     * minutes have passed since the last recorded sync, else SYNC_ACTION_NONE. includeEvents is
     * not read here; callers hand it to the sync service themselves.
     */
    public static int syncSettingIntervals(Intent intent, boolean includeEvents) {
        if (intent.getBooleanExtra("ForceSync", false)) {
            return SYNC_ACTION_CONTENT;
        }

        String syncInterval = LibraryApplication.getAppDomainSetting("syncinterval");
        if (!isNullOrEmpty(syncInterval)) {
            SharedPreferences preferences = LibraryApplication.context.getSharedPreferences(SYNC_PREFERENCES, Context.MODE_PRIVATE);
            // A missing time reads as 0, which makes minutesSinceSync very large, so a sync is
            // due. Example: a last sync 125,000 ms ago gives 2 minutes by integer division; with
            // syncinterval "2" a sync is due, with "3" it isn't.
            long minutesSinceSync = (System.currentTimeMillis() - preferences.getLong(LAST_SYNC_TIME_KEY, 0)) / 60000;
            if (minutesSinceSync >= Integer.parseInt(syncInterval)) {
                return SYNC_ACTION_CONTENT;
            }
        }
        return SYNC_ACTION_NONE;
    }

    /**
     * A BitmapDrawable's own bitmap; any other drawable is drawn onto a new bitmap of its
     * intrinsic size (1 pixel for a side it does not have).
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy, so changing it changes what the
            // drawable shows.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables with no intrinsic size, such as color drawables, report -1 and get a 1 by 1
        // bitmap.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw because a drawable paints into its bounds, and empty bounds
        // would draw nothing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
