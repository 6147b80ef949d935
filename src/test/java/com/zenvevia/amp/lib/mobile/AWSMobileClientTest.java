/*
 * Checks that AWSMobileClient keeps one default client with Pinpoint and push managers, that the
 * GCM token it fetches reaches Pinpoint's notification client, and how PinPointWebViewActivity
 * loads its URL and handles back. The default client is static, so reset clears it after each
 * test; token threads of earlier clients can outlive their test, which is why the token test waits
 * for them first.
 */
package com.zenvevia.amp.lib.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.webkit.WebView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zenvevia.amp.lib.*;
import com.zenvevia.amp.lib.mobile.push.GCMTokenHelper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AWSMobileClientTest {
    Context c = RuntimeEnvironment.getApplication();

    @After public void reset() {
        AWSMobileClient.setDefaultMobileClient(null);
    }

    @Test public void oneClientAndTokenReachesPinpoint() throws Exception {
        // Token threads of earlier tests' clients hand their tokens to whichever client is default.
        for (boolean busy = true; busy; Thread.sleep(100)) {
            busy = false;
            for (StackTraceElement[] s : Thread.getAllStackTraces().values())
                for (StackTraceElement e : s) busy |= e.getClassName().startsWith(GCMTokenHelper.class.getName());
        }
        AWSMobileClient.initializeMobileClientIfNecessary(c);
        AWSMobileClient m = AWSMobileClient.defaultMobileClient();
        assertNotNull(m.getPinpointManager());
        assertNotNull(m.getPushManager());
        // A second call must keep the existing default client.
        AWSMobileClient.initializeMobileClientIfNecessary(c);
        assertSame(m, AWSMobileClient.defaultMobileClient());
        // t starting null and e starting "" make the first check fail so the loop runs; e is
        // fetched only once t is set, and 100 rounds of 100 ms give the token about 10 s.
        String t = null, e = "";
        for (int k = 0; k < 100 && !e.equals(t); k++) {
            Thread.sleep(100);
            t = m.getPinpointManager().getNotificationClient().getGCMDeviceToken();
            if (t != null) e = InstanceID.getInstance(c).getToken(
                    c.getString(R.string.pinpoint_gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        }
        // If no token arrives this fails comparing "" with null.
        assertEquals(e, t);
    }

    PinPointWebViewActivity web(Intent i) {
        // setClass retargets the given intent and keeps its extras.
        return Robolectric.buildActivity(PinPointWebViewActivity.class, i.setClass(c, PinPointWebViewActivity.class))
                .setup().get();
    }

    @Test public void webViewLoadsUrlAndBackOpensItem() {
        // A page opened from the background goes back to LoadingActivity for its ItemIdToLoad;
        // opened with no extras, back starts nothing.
        PinPointWebViewActivity a = web(new Intent().putExtra("url", "http://127.0.0.1/p")
                .putExtra("appBackground", true).putExtra("ItemIdToLoad", 1));
        assertEquals("http://127.0.0.1/p",
                shadowOf((WebView) a.findViewById(R.id.pinpoint_deeplink_wv)).getLastLoadedUrl());
        a.onBackPressed();
        Intent n = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), n.getComponent().getClassName());
        assertEquals(1, n.getIntExtra("ItemIdToLoad", 0));
        a = web(new Intent());
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
