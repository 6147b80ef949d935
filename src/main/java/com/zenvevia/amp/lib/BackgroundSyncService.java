/*
 * An IntentService that handles each intent whose action is not Utils.SYNC_ACTION_NONE. It
 * downloads the document at the "contenturl" setting into memory, writes it to content.json in the
 * app's files dir, has ItemManager reload from that copy and records the sync time. Intents are
 * handled one at a time on the service's worker thread, so this network and file work stays off
 * the main thread.
 */
package com.zenvevia.amp.lib;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the content document from the "contenturl" setting, keeps it as the synced copy in the
 * files dir and reloads items and settings from it. An "action" of Utils.SYNC_ACTION_NONE does
 * nothing.
 */
public class BackgroundSyncService extends IntentService {
    private static final String TAG = BackgroundSyncService.class.getSimpleName();

    public BackgroundSyncService() {
        super("BackgroundSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int action = intent.getIntExtra("action", Utils.SYNC_ACTION_NONE);
        Log.d(TAG, "onHandleIntent action=" + action);
        if (action == Utils.SYNC_ACTION_NONE) {
            return;
        }

        String contentUrl = LibraryApplication.getAppDomainSetting("contenturl");
        try {
            // The whole document is read before the synced copy is replaced, so a failed fetch
            // leaves the previous copy in place.
            byte[] document;
            HttpURLConnection connection = (HttpURLConnection) new URL(contentUrl).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                document = out.toByteArray();
            } finally {
                connection.disconnect();
            }

            // openFileOutput replaces any earlier content.json, the file that
            // ItemManager.loadContent prefers over the bundled asset.
            FileOutputStream file = openFileOutput("content.json", MODE_PRIVATE);
            try {
                file.write(document);
            } finally {
                file.close();
            }

            // Runs after the file is closed, so the reload reads the new copy.
            ItemManager.loadContent(this);

            // The sync time is recorded only when download, write and reload have all got this
            // far; commit writes at once, which is fine on this worker thread.
            getSharedPreferences(Utils.SYNC_PREFERENCES, MODE_PRIVATE).edit()
                    .putLong(Utils.LAST_SYNC_TIME_KEY, System.currentTimeMillis()).commit();
            Log.d(TAG, "content synced from " + contentUrl);
        } catch (IOException e) {
            Log.e(TAG, "content sync failed: " + e.getMessage(), e);
        }
    }
}
