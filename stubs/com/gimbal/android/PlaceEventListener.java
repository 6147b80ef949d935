// Stand-in for the Gimbal beacon SDK (com.gimbal.android.PlaceEventListener). Not the real SDK.
package com.gimbal.android;

/**
 * Stand-in for the callbacks PlaceManager makes when a visit starts or ends.
 */
public abstract class PlaceEventListener {

    public abstract void onVisitStart(Visit visit);

    public abstract void onVisitEnd(Visit visit);
}
