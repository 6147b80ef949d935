/*
 * Shows the page a Pinpoint push notification links to. PushListenerService opens this activity
 * with a "url" extra, and onCreate loads that address into an ObservableWebView. If the
 * notification was tapped while the app was in the background, going back also relaunches the
 * app's loading activity, so the user lands inside the app instead of leaving it.
 */
package com.zenvevia.amp.lib.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragmentActivity;
import com.zenvevia.amp.lib.uielements.ObservableWebView;

public class PinPointWebViewActivity extends AmpFragmentActivity
{
    private static final String TAG = PinPointWebViewActivity.class.getName();

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        ObservableWebView wv;
        String url;

        setContentView(R.layout.pinpoint_deeplink_webview);
        // A missing extra gives null here, and that value is passed straight to loadUrl.
        url = getIntent().getStringExtra("url");
        Log.d(TAG, "onCreate url=" + url);

        wv = (ObservableWebView)findViewById(R.id.pinpoint_deeplink_wv);
        wv.loadUrl(url);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent;
        boolean appBackground;
        int itemIdToLoad;
        LibraryApplication libApp;

        // The back press is handled first, and the relaunch below is then added on top of it.
        super.onBackPressed();

        appBackground = getIntent().getBooleanExtra("appBackground", false);
        Log.d(TAG, "PushListenerService onBackPressed appBackground=" + appBackground);
        if(appBackground)
        {
            // The notification intent from PushListenerService sets no "ItemIdToLoad" extra, so
            // this reads the default 0 for that path.
            itemIdToLoad = getIntent().getIntExtra("ItemIdToLoad", 0);
            libApp = (LibraryApplication)LibraryApplication.context;
            intent = new Intent(this, libApp.getLoadingActivityClass());
            intent.putExtra("SHOW_VIDEO_EXTRA", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ItemIdToLoad", itemIdToLoad);
            startActivity(intent);
        }
    }
}
