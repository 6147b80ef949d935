package com.zenvevia.amp.lib;

import android.app.Activity;
import android.content.Intent;

import com.zenvevia.amp.lib.item.Item;

/**
 * Turns items into intents that show them.
 */
public interface NavigationManager {

    /**
     * The intent that shows the item, or null when there is no item with this id.
     */
    Intent getIntentForItemId(int itemId);

    /**
     * Starts the activity that shows the item; a null item does nothing.
     */
    void handleItemClickAndLoadActivity(Activity activity, int position, Item item);
}
