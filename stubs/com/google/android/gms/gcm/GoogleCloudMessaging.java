// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GoogleCloudMessaging), which is
// not served from a public Maven repository. Not the real library: only the token scope constant.
package com.google.android.gms.gcm;

/**
 * Stand-in holding the scope under which GCM tokens are requested from InstanceID.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
