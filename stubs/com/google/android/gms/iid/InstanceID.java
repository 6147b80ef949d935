// Stand-in for Google Play services Instance ID (com.google.android.gms.iid.InstanceID), which is
// not served from a public Maven repository. Not the real library: tokens are made on the device
// (a random UUID per sender and scope) instead of by a Google server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in token source: one token per install for each sender and scope, kept in
 * SharedPreferences so the same token comes back on later calls.
 */
public class InstanceID {

    private static final String TAG = "InstanceID";
    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * This never throws IOException, unlike Play services, where this blocking call can fail on
     * network errors.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).commit();
            Log.d(TAG, "new token for " + key);
        }
        return token;
    }
}
