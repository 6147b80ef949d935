/*
 * Robolectric test of the Gimbal service. Before each test it writes a content.json with push
 * settings and two items, sets up LoadingActivity and creates a GimbalService. After each test it
 * destroys the service, clears the default mobile client, deletes the file and reloads content.
 * The tests drive the Gimbal PlaceManager and CommunicationManager singletons. They check Pinpoint
 * endpoint attributes, the stored event log, notifications, started activities and alert dialogs.
 */
package com.zenvevia.amp.gimbal_library.gimbal;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.gimbal.android.*;
import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.beacon.NotificationActivity2;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.messaging.BLEPreLollipopAlertActivity;
import com.zenvevia.amp.lib.mobile.AWSMobileClient;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GimbalServiceTest {
    Application app;
    ServiceController<GimbalService> sc;
    PlaceManager pm = PlaceManager.getInstance();
    CommunicationManager cm = CommunicationManager.getInstance();
    Visit v = new Visit(new Place("P"));

    @Before
    public void up() throws Exception {
        app = RuntimeEnvironment.getApplication();
        load("true");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        start();
    }

    @After
    public void down() {
        // Clearing the default mobile client stops one test's Pinpoint endpoint from carrying into
        // the next.
        sc.destroy();
        AWSMobileClient.setDefaultMobileClient(null);
        file().delete();
        ItemManager.loadContent(app);
    }

    void start() {
        // Only create is driven, so the service runs its onCreate and nothing more.
        sc = Robolectric.buildService(GimbalService.class).create();
    }

    File file() {
        return new File(app.getFilesDir(), "content.json");
    }

    // row 7 -> item 1
    void load(String push) throws Exception {
        // push becomes the pushenabled value, so load("false") turns Pinpoint push off for
        // PushUtils while pushtype stays "pinpoint".
        FileWriter w = new FileWriter(file());
        w.write("{\"settings\":{\"pushtype\":\"pinpoint\",\"pushenabled\":\"" + push
                + "\"},\"items\":[{\"id\":0},{\"id\":1}],\"itemsubitems\":[{\"rowid\":7,\"itemid\":1}]}");
        w.close();
        // Reloaded at once, so a mid-test call changes the settings the code under test reads.
        ItemManager.loadContent(app);
    }

    static Communication communication(String title, String url) {
        // Every field the assertions check comes from title: "N" gives id "idN", title "N" and
        // description "N text".
        return new Communication("id" + title, title, title + " text", url);
    }

    Object attr(String n) {
        return AWSMobileClient.defaultMobileClient().getPinpointManager().getTargetingClient()
                .currentEndpoint().getAttribute(n);
    }

    List<String> titles() {
        List<String> l = new ArrayList<String>();
        for (GimbalEvent e : GimbalDAO.getEvents(app)) l.add(e.getTitle());
        return l;
    }

    Intent next() {
        // Idling the main looper runs posted work first, so activities started from a handler are
        // recorded before the shadow is asked.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    void assertOpens(Intent i, Class<?> cls, int id) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getIntExtra("ItemIdToLoad", -1));
    }

    @Test
    public void visitsSetEndpointAttributes() throws Exception {
        // Starting Lobby and Cafe, then ending Lobby, leaves only Cafe current. The short "LOBBY"
        // visit adds no second entry, so names are matched ignoring case and keep their first
        // spelling and order.
        Visit a = pm.startVisit(new Place("Lobby"));
        Visit b = pm.startVisit(new Place("Cafe"));
        pm.endVisit(a);
        pm.endVisit(pm.startVisit(new Place("LOBBY")));
        assertEquals(asList("Cafe"), attr("GimbalCurrentlyAt"));
        assertEquals(asList("Lobby", "Cafe"), attr("GimbalPreviouslyVisited"));
        // With push disabled, the endpoint is left alone: ending Cafe and visiting Gym leave
        // GimbalCurrentlyAt at Cafe.
        load("false");
        pm.endVisit(b);
        pm.endVisit(pm.startVisit(new Place("Gym")));
        assertEquals(asList("Cafe"), attr("GimbalCurrentlyAt"));
        // Once re-enabled, the next update writes the full state: nothing current, Hall appended,
        // and Gym, seen only while disabled, absent.
        load("true");
        a = pm.startVisit(new Place("Hall"));
        pm.endVisit(a);
        assertEquals(asList(), attr("GimbalCurrentlyAt"));
        assertEquals(asList("Lobby", "Cafe", "Hall"), attr("GimbalPreviouslyVisited"));
    }

    @Test
    public void communicationsLoggedNewestFirstCappedAndKept() {
        // 99 stored events plus 2 new ones pass the cap of 100, so the oldest end is cut: "98" is
        // dropped and "97" becomes last.
        List<GimbalEvent> seed = new ArrayList<GimbalEvent>();
        for (int i = 0; i < 99; i++)
            seed.add(new GimbalEvent(GimbalEvent.TYPE.COMMUNICATION_PRESENTED, "" + i, new Date()));
        GimbalDAO.setEvents(app, seed);
        sc.destroy();
        start();
        // A is delivered first, but B ends up at index 0, as the log is newest first.
        cm.deliverCommunications(asList(communication("A", null), communication("B", "internal://7/")), v);
        List<GimbalEvent> l = GimbalDAO.getEvents(app);
        assertEquals(100, l.size());
        assertEquals(asList("B", "A", "0"), titles().subList(0, 3));
        assertEquals("97", l.get(99).getTitle());
        assertEquals("internal://7/", l.get(0).getUrl());
        assertEquals("A text", l.get(1).getDescription());
        assertEquals(GimbalEvent.TYPE.COMMUNICATION_PRESENTED, l.get(0).getType());
        // After a second restart the log is still there: C goes on top and one more old entry is
        // cut, leaving "96" last.
        sc.destroy();
        start();
        cm.deliverCommunications(asList(communication("C", null)), v);
        l = GimbalDAO.getEvents(app);
        assertEquals(asList("C", "B", "A", "0"), titles().subList(0, 4));
        assertEquals(100, l.size());
        assertEquals("96", l.get(99).getTitle());
        // An empty delivery returns null, leaves lastTimeStamp as the same object and logs
        // nothing.
        Date t = sc.get().lastTimeStamp;
        assertNull(sc.get().communicationListener
                .presentNotificationForCommunications(new ArrayList<Communication>(), v));
        assertSame(t, sc.get().lastTimeStamp);
        assertEquals(100, GimbalDAO.getEvents(app).size());
    }

    @Test
    public void notificationPosted() {
        // One communication gives exactly one notification, whose tap intent opens item 1 through
        // NotificationActivity2 because row 7 maps to item 1.
        cm.deliverCommunications(asList(communication("N", "internal://7/")), v);
        List<Notification> all = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("N", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("N text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        assertNotNull(n.getSmallIcon());
        assertOpens(shadowOf(n.contentIntent).getSavedIntent(), NotificationActivity2.class, 1);
        assertOpens(sc.get().getMessageIntent("http://127.0.0.1/w"), NotificationActivity2.class, 0);
        // The delivery is also recorded as exactly one stored Pinpoint event that names
        // BeaconDetected and carries "idN".
        assertEquals(1, SQLiteDatabase.openDatabase(app.getDatabasePath("awspinpoint.db").getPath(), null, 0)
                .rawQuery("SELECT * FROM pinpointevent WHERE event_json LIKE ? AND event_json LIKE ?",
                        new String[] {"%BeaconDetected%", "%idN%"})
                .getCount());
    }

    @Test
    public void clickLogsAndOpensItem() {
        cm.clickNotification(asList(communication("X", null)));
        assertOpens(next(), LoadingActivity.class, 0);
        cm.clickNotification(asList(communication("Y", "internal://7/")));
        assertOpens(next(), LoadingActivity.class, 1);
        // Clicks are logged as NOTIFICATION_CLICKED with a ": CONTENT_CLICKED" title suffix,
        // newest first.
        List<GimbalEvent> l = GimbalDAO.getEvents(app);
        assertEquals(GimbalEvent.TYPE.NOTIFICATION_CLICKED, l.get(0).getType());
        assertEquals(asList("Y: CONTENT_CLICKED", "X: CONTENT_CLICKED"), titles());
        cm.clickNotification(asList(communication("Z", "http://127.0.0.1/z")));
        assertOpens(next(), LoadingActivity.class, 0);
    }

    @Test
    public void showAlertInFrontAndBehind() {
        // With the app in front, the alert is shown at once as a dialog with View and No thanks,
        // since there is a url; View closes it and opens item 1.
        sc.get().showAlert(communication("T", "internal://7/"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        Button view = d.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("View", view.getText().toString());
        assertEquals("No thanks", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        view.performClick();
        assertOpens(next(), LoadingActivity.class, 1);
        assertFalse(d.isShowing());

        // A cached importance for this pid makes the app count as background, so the alert is sent
        // to BLEPreLollipopAlertActivity with the fields as extras.
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(asList(p));
        sc.get().showAlert(communication("U", "internal://7/"));
        Intent i = next();
        assertEquals(BLEPreLollipopAlertActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("U", i.getStringExtra("Title"));
        assertEquals("U text", i.getStringExtra("Description"));
        assertEquals("internal://7/", i.getStringExtra("url"));
        // That activity shows the same dialog; View opens item 1, or item 0 for a url that isn't
        // internal.
        Robolectric.buildActivity(BLEPreLollipopAlertActivity.class, i).setup();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No thanks", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpens(next(), LoadingActivity.class, 1);
        Robolectric.buildActivity(BLEPreLollipopAlertActivity.class, i.putExtra("url", "http://127.0.0.1/u")).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpens(next(), LoadingActivity.class, 0);
    }

    @Test
    public void registerForPushReachesGimbal() {
        // Gimbal is given null first, so the assertion passes only if PushRegistrationHelper sets
        // the sender id itself.
        Gimbal.registerForPush(null);
        PushRegistrationHelper.registerForPush();
        assertEquals("YOUR_GCM_SENDER_ID", Gimbal.getPushSenderId());
    }
}
