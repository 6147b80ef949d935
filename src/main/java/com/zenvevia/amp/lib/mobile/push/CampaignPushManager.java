/*
 * GCM token observer that hands the token to Amazon Pinpoint's notification client. The
 * constructor only subscribes to a GCMTokenHelper, so it must run before that helper's init. The
 * token then arrives on the helper's background thread, and the Pinpoint registration runs there
 * too.
 */
package com.zenvevia.amp.lib.mobile.push;

import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.zenvevia.amp.lib.mobile.AWSMobileClient;

/**
 * Registers the GCM token with Amazon Pinpoint, so Pinpoint campaigns can reach this device.
 */
public class CampaignPushManager implements GCMTokenHelper.GCMTokenUpdateObserver {

    private static final String LOG_TAG = CampaignPushManager.class.getSimpleName();

    /**
     * The default mobile client is not set yet while this runs, so it is looked up only when the
     * token arrives.
     */
    public CampaignPushManager(final GCMTokenHelper gcmTokenHelper) {
        gcmTokenHelper.registerTokenUpdateObserver(this);
    }

    /**
     * Skipped, with a log line, when there is no default client or no PinpointManager.
     */
    @Override
    public void onGCMTokenUpdate(final String gcmToken) {
        final AWSMobileClient mobileClient = AWSMobileClient.defaultMobileClient();
        // Both are checked before use, so the registration call below never runs on a missing
        // client or manager.
        if (mobileClient == null || mobileClient.getPinpointManager() == null) {
            Log.w(LOG_TAG, "Pinpoint is not available, GCM token not registered with Pinpoint");
            return;
        }

        final PinpointManager pinpointManager = mobileClient.getPinpointManager();
        pinpointManager.getNotificationClient().registerGCMDeviceToken(gcmToken);
        Log.d(LOG_TAG, "GCM token registered with Pinpoint");
    }
}
