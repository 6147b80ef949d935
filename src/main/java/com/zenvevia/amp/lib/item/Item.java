/*
 * A plain data holder that Gson fills from the content document and that ItemManager looks up by
 * id.
 */
package com.zenvevia.amp.lib.item;

import java.util.Map;

/**
 * One entry of "items" in the content document; Gson fills the fields from the keys of the same
 * names.
 */
public class Item {
    /**
     * Gson leaves fields at their defaults for missing keys: id 0, the others null.
     */
    private int id;
    private String type;
    private String content;
    private Map<String, String> extraprops;

    public int getId() {
        return id;
    }

    public String getItemType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Null when the document gives the item no "extraprops".
     */
    public Map<String, String> getItemExtraProps() {
        return extraprops;
    }
}
