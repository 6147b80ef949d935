package com.zenvevia.amp.lib.mobile;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.regions.Regions;
import com.zenvevia.amp.lib.mobile.push.CampaignPushManager;
import com.zenvevia.amp.lib.mobile.push.GCMTokenHelper;
import com.zenvevia.amp.lib.mobile.push.PushManager;
import com.zenvevia.amp.lib.mobile.user.IdentityManager;

/**
 * A simplified client for Amazon AWS Mobile Hub services.
 *
 * The client is a simplified abstraction that provides clean way to quickly get
 * setup with Amazon AWS APIs and services.
 */
public class AWSMobileClient {

    private static final String LOG_TAG = AWSMobileClient.class.getSimpleName();

    /**
     * Sets the default mobile client instance.
     *
     * Use this method with <code>null</code> to restore the client to an uninitialized state.
     *
     * @param client Client to set as the default Mobile Client instance
     */
    public static void setDefaultMobileClient(AWSMobileClient client) {
        // Passing null makes the next initializeMobileClientIfNecessary call build a new client.
        AWSMobileClient.instance = client;
    }

    /**
     * Returns the default Mobile Client instance in the application, or null
     * when it has not been set.
     *
     * @return the default mobile client instance.
     */
    public static AWSMobileClient defaultMobileClient() {
        return AWSMobileClient.instance;
    }

    /**
     * Gets the identity manager for the Mobile Client.
     * @return Identity Manager for the Mobile Client
     */
    public IdentityManager getIdentityManager() {
        return this.identityManager;
    }

    /**
     * Initializes Mobile Client if it has not been initialized yet.
     *
     * @param context Application context
     */
    public static void initializeMobileClientIfNecessary(Context context) {
        // Only the first call builds a client. Later calls keep the stored instance and only log.
        if (defaultMobileClient() == null) {
            Log.d(LOG_TAG, "Initializing AWS Mobile Client...");

            final ClientConfiguration clientConfiguration = new ClientConfiguration();
            // This one ClientConfiguration, with the app name as its user agent, is shared by the
            // IdentityManager here and the PushManager built in the constructor.
            clientConfiguration.setUserAgent(AWSConfiguration.AWS_MOBILEHUB_USER_AGENT);

            // The identity manager has to exist before build(), because the constructor uses its
            // credentials provider for both Pinpoint and push.
            final IdentityManager identityManager = new IdentityManager(context, clientConfiguration);

            final AWSMobileClient awsClient =
                    new AWSMobileClient.Builder(context)
                        .withCognitoRegion(AWSConfiguration.AMAZON_COGNITO_REGION)
                        .withCognitoIdentityPoolID(AWSConfiguration.AMAZON_COGNITO_IDENTITY_POOL_ID)
                        .withMobileAnalyticsAppID(AWSConfiguration.AMAZON_MOBILE_ANALYTICS_APP_ID)
                        .withIdentityManager(identityManager)
                        .withClientConfiguration(clientConfiguration)
                        .build();
            setDefaultMobileClient(awsClient);
        }
        Log.d(LOG_TAG, "AWS Mobile Client is OK");
    }

    /**
     * Gets the initialized PinpointManager for this application.
     * @return the initialized PinpointManager
     */
    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }

    /**
     * Null until setDefaultMobileClient is called, which initializeMobileClientIfNecessary does on
     * first use.
     */
    private static AWSMobileClient instance;

    private final Context context;
    private IdentityManager identityManager;
    private ClientConfiguration clientConfiguration;
    private PushManager pushManager;
    private GCMTokenHelper gcmTokenHelper;
    private PinpointManager pinpointManager;
    private CampaignPushManager campaignPushManager;

    /**
     * Builder class for an Amazon AWS Mobile Client.
     */
    public static class Builder {
        private Context applicationContext;
        private String cognitoIdentityPoolID;
        private Regions cognitoRegion;
        private String mobileAnalyticsAppID;
        private IdentityManager identityManager;
        private ClientConfiguration clientConfiguration;

        /**
         * Keeps the application context rather than the passed one, so the static client never
         * holds on to an Activity.
         */
        public Builder(final Context context) {
            this.applicationContext = context.getApplicationContext();
        }

        /**
         * Sets the Amazon Cognito identity pool ID for the Mobile Client.
         * @param cognitoIdentityPoolID identity pool ID.
         * @return a builder object to chain property methods.
         */
        public Builder withCognitoIdentityPoolID(final String cognitoIdentityPoolID) {
            this.cognitoIdentityPoolID = cognitoIdentityPoolID;
            return this;
        }

        /**
         * Sets the AWS region for Amazon Cognito for the Mobile Client.
         * @param cognitoRegion the AWS region of Amazon Cognito
         * @return a builder object to chain property methods.
         */
        public Builder withCognitoRegion(final Regions cognitoRegion) {
            this.cognitoRegion = cognitoRegion;
            return this;
        }

        /**
         * Sets the Amazon Mobile Analytics App ID for the Mobile Client.
         * @param mobileAnalyticsAppID the Amazon Mobile Analytics App ID
         * @return a builder object to chain property methods.
         */
        public Builder withMobileAnalyticsAppID(final String mobileAnalyticsAppID) {
            this.mobileAnalyticsAppID = mobileAnalyticsAppID;
            return this;
        }

        /**
         * Sets the IdentityManager for the Mobile Client.
         * @param identityManager the identity manager for the Mobile Client
         * @return a builder object to chain property methods.
         */
        public Builder withIdentityManager(final IdentityManager identityManager) {
            this.identityManager = identityManager;
            return this;
        }

        /**
         * Sets the clientConfiguration for the Mobile Client.
         * @param clientConfiguration the Client Configuration for the Mobile Client
         * @return a builder object to chain property methods.
         */
        public Builder withClientConfiguration(final ClientConfiguration clientConfiguration) {
            this.clientConfiguration = clientConfiguration;
            return this;
        }

        /**
         * Builds an AWSMobile Client object.
         * @return an AWSMobileClient created with the specified configurations
         */
        public AWSMobileClient build() {
            // Nothing is checked here, so unset fields reach the constructor as null. A null
            // identity manager throws there when its credentials provider is read.
            return new AWSMobileClient(
                    this.applicationContext,
                    this.cognitoIdentityPoolID,
                    this.cognitoRegion,
                    this.mobileAnalyticsAppID,
                    this.identityManager,
                    this.clientConfiguration);
        }
    }

    private AWSMobileClient(final Context context,
                            final String cognitoIdentityPoolID,
                            final Regions cognitoRegion,
                            final String mobileAnalyticsAppID,
                            final IdentityManager identityManager,
                            final ClientConfiguration clientConfiguration) {
        this.context = context;
        this.identityManager     = identityManager;
        this.clientConfiguration = clientConfiguration;


        // A Pinpoint setup failure is logged and swallowed, which leaves pinpointManager null.
        // getPinpointManager callers must allow for that.
        try {
            final PinpointConfiguration pinpointConfig = new PinpointConfiguration(
                    context,
                    mobileAnalyticsAppID,
                    AWSConfiguration.AMAZON_MOBILE_ANALYTICS_REGION,
                    identityManager.getCredentialsProvider());

            pinpointManager = new PinpointManager(pinpointConfig);
        } catch (final AmazonClientException ex) {
            Log.e(LOG_TAG, "Unable to initalize Amazon Mobile Analytics. " + ex.getMessage(), ex);
        }

        // One token helper is shared by the push and campaign managers. init() is called last,
        // only after both of them exist.
        gcmTokenHelper = new GCMTokenHelper(context, AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID);
        this.pushManager = new PushManager(
                context,
                gcmTokenHelper,
                identityManager.getCredentialsProvider(),
                AWSConfiguration.AMAZON_SNS_PLATFORM_APPLICATION_ARN,
                clientConfiguration,
                AWSConfiguration.AMAZON_SNS_DEFAULT_TOPIC_ARN,
                AWSConfiguration.AMAZON_SNS_TOPIC_ARNS,
                AWSConfiguration.AMAZON_SNS_REGION);

        campaignPushManager = new CampaignPushManager(gcmTokenHelper);
        gcmTokenHelper.init();
    }

    /**
     * Gets the initialized {@link PushManager} for this application.
     * @return the initialized PushManager
     */
    public PushManager getPushManager() {
        return pushManager;
    }
}
