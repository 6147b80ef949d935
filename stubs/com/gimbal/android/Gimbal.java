// Stand-in for the Gimbal beacon SDK (com.gimbal.android.Gimbal). Not the real SDK: it only keeps
// what the app hands it so the rest of this stand-in and a run can read it back.
package com.gimbal.android;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the SDK entry point: holds the application and the push sender id.
 */
public class Gimbal {

    private static final String TAG = "Gimbal";

    private static Application application;
    private static String pushSenderId;

    public static void setApiKey(Application app, String key) {
        // The key is only logged and never used here, whereas the real SDK configures itself with
        // it.
        Log.d(TAG, "setApiKey " + key);
        application = app;
    }

    public static void registerForPush(String senderId) {
        Log.d(TAG, "registerForPush " + senderId);
        pushSenderId = senderId;
    }

    /**
     * The application given to the last setApiKey call; notifications are posted through it.
     */
    static Application getApplication() {
        return application;
    }

    public static String getPushSenderId() {
        return pushSenderId;
    }
}
