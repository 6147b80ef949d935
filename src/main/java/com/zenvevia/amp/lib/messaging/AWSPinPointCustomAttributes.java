/*
 * Writes Gimbal place lists onto the device's Amazon Pinpoint endpoint as custom attributes. Both
 * public methods go through one private helper. The helper makes sure the mobile client exists,
 * takes its PinpointManager, replaces the named attribute's values and asks for the endpoint
 * profile to be updated. Each call overwrites the whole list, so callers must pass the full
 * current set, not only what changed.
 */
package com.zenvevia.amp.lib.messaging;

import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.mobile.AWSMobileClient;

import java.util.List;

/**
 * Sets the Gimbal place names on this device's Pinpoint endpoint, so campaigns can target them.
 */
public class AWSPinPointCustomAttributes {

    private static final String TAG = AWSPinPointCustomAttributes.class.getSimpleName();

    /**
     * These strings are the endpoint attribute keys; GimbalServiceTest reads the values back under
     * exactly these names.
     */
    private static final String GIMBAL_CURRENTLY_AT = "GimbalCurrentlyAt";
    private static final String GIMBAL_PREVIOUSLY_VISITED = "GimbalPreviouslyVisited";

    /**
     * Replaces the "GimbalCurrentlyAt" attribute with the places the device is at now.
     */
    public static void addCurrentlyAtGimbalLocation(final List<String> placeNames) {
        addEndpointAttribute(GIMBAL_CURRENTLY_AT, placeNames);
    }

    /**
     * Replaces the "GimbalPreviouslyVisited" attribute with every place visited so far.
     */
    public static void addPreviouslyVisitedGimbalLocation(final List<String> placeNames) {
        addEndpointAttribute(GIMBAL_PREVIOUSLY_VISITED, placeNames);
    }

    /**
     * The attribute is stored on the endpoint at once; the endpoint update is sent in the
     * background. Skipped when Pinpoint could not be set up.
     */
    private static void addEndpointAttribute(final String name, final List<String> values) {
        // Called first so the default client can exist before defaultMobileClient is read on the
        // next line.
        AWSMobileClient.initializeMobileClientIfNecessary(LibraryApplication.context);

        final PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient().getPinpointManager();
        if (pinpointManager == null) {
            Log.d(TAG, "Pinpoint is not available, " + name + " not set");
            return;
        }

        Log.d(TAG, name + "=" + values);
        final TargetingClient targetingClient = pinpointManager.getTargetingClient();
        targetingClient.addAttribute(name, values);
        targetingClient.updateEndpointProfile();
    }
}
