/*
 * Owns a single Amazon Cognito caching credentials provider. It is built from the application
 * context, the pool id and region constants in AWSConfiguration, and the caller's
 * ClientConfiguration. Every caller that signs AWS requests gets that same object.
 */
package com.zenvevia.amp.lib.mobile.user;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.zenvevia.amp.lib.mobile.AWSConfiguration;

/**
 * Holds the app's Amazon Cognito credentials provider for the identity pool and region in
 * AWSConfiguration. Pinpoint and SNS sign their requests with it.
 */
public class IdentityManager {

    private static final String LOG_TAG = IdentityManager.class.getSimpleName();

    private final CognitoCachingCredentialsProvider credentialsProvider;

    /**
     * Builds the provider once, so every caller of getCredentialsProvider shares the same cached
     * identity. Nothing is fetched here; the identity is requested on the first signed call.
     */
    public IdentityManager(final Context context, final ClientConfiguration clientConfiguration) {
        Log.d(LOG_TAG, "IdentityManager init");
        // The application context is passed so the provider, which caches identity data on the
        // device, does not keep the caller's activity alive.
        credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(),
                AWSConfiguration.AMAZON_COGNITO_IDENTITY_POOL_ID,
                AWSConfiguration.AMAZON_COGNITO_REGION,
                clientConfiguration);
    }

    /**
     * Gets the Cognito credentials provider.
     * @return the credentials provider
     */
    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }
}
