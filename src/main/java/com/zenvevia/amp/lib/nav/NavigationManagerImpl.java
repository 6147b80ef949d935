/*
 * Turns item ids into intents for the application's loading activity. getIntentForItemId checks
 * the id against ItemManager and builds the intent. handleItemClickAndLoadActivity reuses it for a
 * clicked item and starts nothing when there is no item or no intent.
 */
package com.zenvevia.amp.lib.nav;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;

/**
 * Opens every item in the application's loading activity, which reads the id from
 * "ItemIdToLoad".
 */
public class NavigationManagerImpl implements NavigationManager {
    private static final String TAG = NavigationManagerImpl.class.getSimpleName();

    @Override
    public Intent getIntentForItemId(int itemId) {
        if (ItemManager.getItemForId(itemId) == null) {
            Log.d(TAG, "no item for id " + itemId);
            return null;
        }

        // The cast requires the global context to be the LibraryApplication, whose
        // getLoadingActivityClass chooses the target activity.
        LibraryApplication app = (LibraryApplication) LibraryApplication.context;
        Intent intent = new Intent(app, app.getLoadingActivityClass());
        intent.putExtra("ItemIdToLoad", itemId);
        return intent;
    }

    @Override
    public void handleItemClickAndLoadActivity(Activity activity, int position, Item item) {
        if (item == null) {
            return;
        }

        Intent intent = getIntentForItemId(item.getId());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
