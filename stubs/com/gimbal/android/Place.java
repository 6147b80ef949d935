// Stand-in for the Gimbal beacon SDK (com.gimbal.android.Place). Not the real SDK.
package com.gimbal.android;

/**
 * Stand-in for a place the device can visit; it only has a name.
 */
public class Place {

    private final String name;

    public Place(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
