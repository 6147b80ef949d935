// Stand-in for the Gimbal beacon SDK (com.gimbal.android.CommunicationManager). Not the real SDK:
// communications come from the run (deliverCommunications / clickNotification), not from a server.
package com.gimbal.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the communication manager: asks the listeners which communications of a visit to
 * show, posts the notifications they build, and reports clicks back to them.
 */
public class CommunicationManager {

    private static final String TAG = "CommunicationManager";

    private static CommunicationManager instance;

    private final List<CommunicationListener> listeners = new ArrayList<CommunicationListener>();
    private int nextNotificationId = 1;

    public static synchronized CommunicationManager getInstance() {
        if (instance == null) {
            instance = new CommunicationManager();
        }
        return instance;
    }

    public synchronized void addListener(CommunicationListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(CommunicationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Device side: communications arrive for a visit. Each listener chooses which to present; each
     * chosen one is prepared by that listener and posted through the application given to
     * Gimbal.setApiKey.
     */
    public void deliverCommunications(Collection<Communication> communications, Visit visit) {
        Log.d(TAG, "deliverCommunications " + communications.size());
        NotificationManager notificationManager = (NotificationManager) Gimbal.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (CommunicationListener listener : currentListeners()) {
            Collection<Communication> presented = listener.presentNotificationForCommunications(communications, visit);
            if (presented == null) {
                continue;
            }
            for (Communication communication : presented) {
                int notificationId = takeNotificationId();
                Notification.Builder builder = listener.prepareCommunicationForDisplay(communication, visit, notificationId);
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

    /**
     * Device side: the user taps the notification of these communications.
     */
    public void clickNotification(List<Communication> communications) {
        Log.d(TAG, "clickNotification " + communications.size());
        for (CommunicationListener listener : currentListeners()) {
            listener.onNotificationClicked(communications);
        }
    }

    private synchronized List<CommunicationListener> currentListeners() {
        return new ArrayList<CommunicationListener>(listeners);
    }

    private synchronized int takeNotificationId() {
        return nextNotificationId++;
    }
}
