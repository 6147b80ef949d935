/*
 * Reads the content document on each call of loadContent and answers lookups from static maps
 * built from it: items by id, item ids by item-subitem row, and settings by key. loadContent
 * builds complete new maps before assigning them, so the fields never hold half-filled maps, and a
 * failed read keeps the old ones. LibraryApplication calls it at start-up and
 * BackgroundSyncService after each sync.
 */
package com.zenvevia.amp.lib.item;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the items, the row-to-item table and the settings of the content document. The copy of
 * "content.json" in the files dir, written by a sync, wins over the one shipped in the assets.
 */
public class ItemManager {
    private static final String TAG = ItemManager.class.getSimpleName();
    private static final String CONTENT_FILE = "content.json";

    private static Map<Integer, Item> items = new HashMap<Integer, Item>();
    private static Map<Integer, Integer> itemIdsForRows = new HashMap<Integer, Integer>();
    private static Map<String, String> settings = new HashMap<String, String>();

    /**
     * Reads the content document and replaces the items and settings with its own.
     */
    public static void loadContent(Context context) {
        File synced = new File(context.getFilesDir(), CONTENT_FILE);
        InputStream in = null;
        try {
            if (synced.exists()) {
                Log.d(TAG, "loading synced content");
                in = new FileInputStream(synced);
            } else {
                Log.d(TAG, "loading asset content");
                in = context.getAssets().open(CONTENT_FILE);
            }

            // Gson matches keys to the fields of Content and ItemSubItem by name, and a missing
            // list or map stays null, hence the checks below.
            Content content = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Content.class);

            Map<Integer, Item> newItems = new HashMap<Integer, Item>();
            if (content.items != null) {
                for (Item item : content.items) {
                    // If two items share an id, the later one in the document replaces the
                    // earlier.
                    newItems.put(item.getId(), item);
                }
            }

            Map<Integer, Integer> newItemIdsForRows = new HashMap<Integer, Integer>();
            if (content.itemsubitems != null) {
                for (ItemSubItem itemSubItem : content.itemsubitems) {
                    // Likewise a repeated rowid keeps the last itemid given for it.
                    newItemIdsForRows.put(itemSubItem.rowid, itemSubItem.itemid);
                }
            }

            items = newItems;
            itemIdsForRows = newItemIdsForRows;
            // An empty map rather than null lets getSetting answer null for every key.
            settings = content.settings != null ? content.settings : new HashMap<String, String>();
        } catch (IOException e) {
            // Items and settings from the previous load stay in place.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The item a row points to; 0 for an unknown row.
     */
    public static int getItemIdForItemSubItem(int rowId) {
        Integer itemId = itemIdsForRows.get(rowId);
        // HeaderFactory then looks up item 0, which gives whatever item, if any, has id 0.
        return itemId != null ? itemId : 0;
    }

    /**
     * Null when there is no item with this id.
     */
    public static Item getItemForId(int id) {
        return items.get(id);
    }

    /**
     * A value from the document's "settings", or null when the key is absent.
     */
    public static String getSetting(String key) {
        return settings.get(key);
    }

    /**
     * The document as Gson reads it.
     */
    private static class Content {
        Map<String, String> settings;
        List<Item> items;
        List<ItemSubItem> itemsubitems;
    }

    private static class ItemSubItem {
        int rowid;
        int itemid;
    }
}
