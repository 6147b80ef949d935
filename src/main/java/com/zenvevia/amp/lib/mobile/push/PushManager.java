/*
 * Registers the device with SNS as a GCM token observer. The constructor builds one
 * AmazonSNSClient from the given credentials, configuration and region, then subscribes to a
 * GCMTokenHelper, so it must be built before that helper's init. When the token comes in, a
 * platform endpoint is created for it under the platform application ARN. That endpoint is then
 * subscribed to the default topic; the order is fixed because the subscription needs the endpoint
 * ARN.
 */
package com.zenvevia.amp.lib.mobile.push;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;

/**
 * Registers the device with Amazon SNS: when the GCM token arrives, a platform endpoint is
 * created for it and subscribed to the default topic.
 */
public class PushManager implements GCMTokenHelper.GCMTokenUpdateObserver {

    private static final String LOG_TAG = PushManager.class.getSimpleName();
    /**
     * SNS protocol name for delivering to a platform application endpoint rather than to email,
     * SMS or HTTP.
     */
    private static final String SNS_PROTOCOL_APPLICATION = "application";

    private final AmazonSNSClient snsClient;
    private final String platformApplicationArn;
    private final String defaultTopicArn;

    /**
     * Only the default topic is subscribed; the other topic ARNs are not used.
     */
    public PushManager(final Context context,
                       final GCMTokenHelper gcmTokenHelper,
                       final AWSCredentialsProvider credentialsProvider,
                       final String platformApplicationArn,
                       final ClientConfiguration clientConfiguration,
                       final String defaultTopicArn,
                       final String[] topicArns,
                       final Regions region) {
        this.platformApplicationArn = platformApplicationArn;
        this.defaultTopicArn = defaultTopicArn;

        snsClient = new AmazonSNSClient(credentialsProvider, clientConfiguration);
        // The region is set before any request, so every call goes to that region's SNS endpoint.
        snsClient.setRegion(Region.getRegion(region));

        gcmTokenHelper.registerTokenUpdateObserver(this);
    }

    /**
     * Runs on the token helper's thread, so the network calls stay off the main thread. A failure
     * is logged and leaves the device unregistered with SNS.
     */
    @Override
    public void onGCMTokenUpdate(final String gcmToken) {
        Log.d(LOG_TAG, "Registering GCM token with SNS: " + gcmToken);
        try {
            // Example: for token T under application ARN A, SNS returns an endpoint ARN for T, and
            // that ARN is the one passed to subscribe.
            final String endpointArn = snsClient.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(platformApplicationArn)
                    .withToken(gcmToken))
                    .getEndpointArn();
            Log.d(LOG_TAG, "SNS endpoint: " + endpointArn);

            snsClient.subscribe(new SubscribeRequest(defaultTopicArn, SNS_PROTOCOL_APPLICATION, endpointArn));
        } catch (final AmazonClientException ex) {
            Log.e(LOG_TAG, "Unable to register with Amazon SNS. " + ex.getMessage(), ex);
        }
    }
}
