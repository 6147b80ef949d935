// Stand-in for the Gimbal beacon SDK (com.gimbal.android.PlaceManager). Not the real SDK: there is no
// beacon radio here, so the device's side (startVisit / endVisit) is driven by the run itself.
package com.gimbal.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the place manager: keeps the current visits and tells the listeners when one
 * starts or ends.
 */
public class PlaceManager {

    private static final String TAG = "PlaceManager";

    private static PlaceManager instance;

    private final List<PlaceEventListener> listeners = new ArrayList<PlaceEventListener>();
    private final List<Visit> visits = new ArrayList<Visit>();

    /**
     * Unlike the Gimbal SDK, which reports visits only after monitoring has been started, this
     * stub has no monitoring switch, so every startVisit call reaches the listeners at once.
     */
    public static synchronized PlaceManager getInstance() {
        if (instance == null) {
            instance = new PlaceManager();
        }
        return instance;
    }

    public synchronized void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Visit> currentVisits() {
        return new ArrayList<Visit>(visits);
    }

    /**
     * Device side: the device arrives at the place. The visit is current before the listeners hear
     * of it.
     */
    public Visit startVisit(Place place) {
        Log.d(TAG, "startVisit " + place.getName());
        Visit visit = new Visit(place);
        List<PlaceEventListener> current;
        synchronized (this) {
            visits.add(visit);
            current = new ArrayList<PlaceEventListener>(listeners);
        }
        for (PlaceEventListener listener : current) {
            listener.onVisitStart(visit);
        }
        return visit;
    }

    /**
     * Device side: the device leaves the place. The visit is no longer current when the listeners
     * hear of it.
     */
    public void endVisit(Visit visit) {
        Log.d(TAG, "endVisit " + visit.getPlace().getName());
        List<PlaceEventListener> current;
        synchronized (this) {
            visits.remove(visit);
            current = new ArrayList<PlaceEventListener>(listeners);
        }
        for (PlaceEventListener listener : current) {
            listener.onVisitEnd(visit);
        }
    }
}
