// Stand-in for the Gimbal beacon SDK (com.gimbal.android.CommunicationListener). Not the real SDK.
package com.gimbal.android;

import android.app.Notification;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the callbacks CommunicationManager makes: which communications to show, how to
 * build each notification, and which were clicked.
 */
public abstract class CommunicationListener {

    public abstract Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit);

    public abstract Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push);

    public abstract void onNotificationClicked(List<Communication> communications);

    public abstract Notification.Builder prepareCommunicationForDisplay(Communication communication, Visit visit, int notificationId);
}
