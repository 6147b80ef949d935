/*
 * Sends beacon detections to Amazon Pinpoint. trackBeaconDetected makes sure the AWS mobile client
 * exists, takes its Pinpoint manager, and builds, records and submits one event per call. It keeps
 * no state of its own, so any instance behaves alike.
 */
package com.zenvevia.amp.lib.analytics;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.zenvevia.amp.lib.mobile.AWSMobileClient;

/**
 * Records the app's analytics events with Amazon Pinpoint through the default AWSMobileClient.
 */
public class AnalyticsManager {

    private static final String TAG = AnalyticsManager.class.getSimpleName();

    /**
     * Records a "BeaconDetected" event with the communication's id and title, then submits the
     * stored events. Nothing is recorded when Pinpoint could not be set up.
     */
    public void trackBeaconDetected(final Context context, final String id, final String title) {
        // Must run before defaultMobileClient, so that the default client has been created.
        AWSMobileClient.initializeMobileClientIfNecessary(context);

        final PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient().getPinpointManager();
        if (pinpointManager == null) {
            Log.d(TAG, "Pinpoint is not available, beacon event not recorded");
            return;
        }

        final AnalyticsClient analyticsClient = pinpointManager.getAnalyticsClient();
        final AnalyticsEvent event =
                analyticsClient.createEvent("BeaconDetected")
                .withAttribute("id", id)
                .withAttribute("title", title);

        analyticsClient.recordEvent(event);
        // Submitting right after recording sends this event along with any still queued, rather
        // than waiting for a later submit.
        analyticsClient.submitEvents();
        Log.d(TAG, "trackBeaconDetected id=" + id + " title=" + title);
    }
}
