// Stand-in for the Gimbal beacon SDK (com.gimbal.android.Visit). Not the real SDK.
package com.gimbal.android;

/**
 * Stand-in for one visit of the device at a place.
 */
public class Visit {

    private final Place place;

    /**
     * Unlike Gimbal's Visit, this one keeps no arrival or departure times, only the place.
     */
    public Visit(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
