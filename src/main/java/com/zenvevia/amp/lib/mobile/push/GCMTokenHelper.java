/*
 * Fetches a GCM registration token from InstanceID for one sender id and passes it to observers.
 * Callers construct the helper, register every observer, then call init. init starts one thread,
 * which makes the blocking token request and then calls each observer in turn on that same thread.
 */
package com.zenvevia.amp.lib.mobile.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets this install's GCM token for the sender id off the main thread and hands it to the
 * observers registered before init() was called.
 */
public class GCMTokenHelper {

    private static final String LOG_TAG = GCMTokenHelper.class.getSimpleName();

    /**
     * Told the GCM token once it is known. Called on the helper's background thread.
     */
    public interface GCMTokenUpdateObserver {
        void onGCMTokenUpdate(String gcmToken);
    }

    private final Context context;
    private final String senderId;
    private final List<GCMTokenUpdateObserver> updateObservers = new ArrayList<GCMTokenUpdateObserver>();

    public GCMTokenHelper(final Context context, final String senderId) {
        this.context = context;
        this.senderId = senderId;
    }

    /**
     * Observers are told in the order they registered. Register before init().
     */
    public void registerTokenUpdateObserver(final GCMTokenUpdateObserver observer) {
        updateObservers.add(observer);
    }

    /**
     * Starts a thread that gets the token and tells every observer. When the token can't be had,
     * the failure is logged and no observer is called.
     */
    public void init() {
        // Each call to init starts another thread and another token request, so observers are told
        // once per call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String gcmToken;
                try {
                    // getToken blocks on the network, which is why it runs here and not on the
                    // caller's thread.
                    gcmToken = InstanceID.getInstance(context)
                            .getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                } catch (final IOException ex) {
                    Log.e(LOG_TAG, "Unable to get the GCM token. " + ex.getMessage(), ex);
                    return;
                }

                Log.d(LOG_TAG, "GCM token: " + gcmToken);
                // An observer that throws ends this loop, so the observers after it don't receive
                // the token.
                for (GCMTokenUpdateObserver observer : updateObservers) {
                    observer.onGCMTokenUpdate(gcmToken);
                }
            }
        }).start();
    }
}
