// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GcmListenerService), which is
// not served from a public Maven repository. Not the real library: a message is delivered by
// starting the service with the message's data as extras ("from" holds the sender).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the GCM receiving service: hands each start intent's extras to onMessageReceived.
 */
public abstract class GcmListenerService extends Service {

    private static final String TAG = "GcmListenerService";

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent == null ? null : intent.getExtras();
        if (data == null) {
            data = new Bundle();
        }
        String from = data.getString("from");
        Log.d(TAG, "message from " + from);
        // This runs on the main thread, as onStartCommand does, whereas Google's service called
        // onMessageReceived on a background thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
