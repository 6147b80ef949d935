/*
 * The first screen of the app and, through NotificationActivity2, the target of notification taps.
 * onCreate starts GimbalService and, when asked, queues a BackgroundSyncService run whose action
 * comes from Utils.syncSettingIntervals. It then looks up the requested item and lets
 * StaticHeaderManager build its header into loading_layout.
 */
package com.zenvevia.amp.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.zenvevia.amp.gimbal_library.gimbal.GimbalService;
import com.zenvevia.amp.lib.base.AmpFragmentActivity;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.StaticHeaderManager;
import com.zenvevia.amp.lib.util.Utils;

/**
 * The launcher: starts the Gimbal service, starts a content sync when asked with "ForceSync", and
 * shows the item named by "ItemIdToLoad" (item 0 by default) under its header.
 */
public class LoadingActivity extends AmpFragmentActivity {
    private static final String TAG = LoadingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service shows its foreground alerts on this activity.
        GimbalService.init(this);
        startService(new Intent(this, GimbalService.class));

        if (getIntent().getBooleanExtra("ForceSync", false)) {
            Intent syncIntent = new Intent(this, BackgroundSyncService.class);
            // If the computed action is Utils.SYNC_ACTION_NONE, the service returns without
            // fetching.
            syncIntent.putExtra("action", Utils.syncSettingIntervals(getIntent(), false));
            startService(syncIntent);
        }

        // Must come before findViewById, which otherwise finds no loading_layout.
        setContentView(R.layout.activity_loading);

        int itemId = getIntent().getIntExtra("ItemIdToLoad", 0);
        Item item = ItemManager.getItemForId(itemId);
        Log.d(TAG, "ItemIdToLoad=" + itemId + " found=" + (item != null));
        // An unknown id leaves the layout empty, with only the log line above to show it.
        if (item != null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.loading_layout);
            new StaticHeaderManager().setupStaticHeader(this, layout, item);
        }
    }
}
