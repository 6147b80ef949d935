// Stand-in for the Gimbal beacon SDK (com.gimbal.android.Communication). Not the real SDK.
package com.gimbal.android;

/**
 * Stand-in for a communication (a message set up for a place) delivered to the device.
 */
public class Communication {

    private final String identifier;
    private final String title;
    private final String description;
    private final String url;

    public Communication(String identifier, String title, String description, String url) {
        this.identifier = identifier;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getURL() {
        return url;
    }
}
