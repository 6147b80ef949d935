/*
 * Drives PushListenerService with Pinpoint push extras and checks the notification it posts under
 * id 45211, the intent that notification opens and the row it saves in messages.db. It also covers
 * the static message lookup, how deep links turn into LoadingActivity intents, and that content
 * settings with pushenabled false suppress both notification and saved message. reset deletes
 * synced content and clears the default mobile client, as both are static.
 */
package com.zenvevia.amp.lib.mobile.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.mobile.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest {
    Context c = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

    @After public void reset() {
        new File(c.getFilesDir(), "content.json").delete();
        ItemManager.loadContent(c);
        AWSMobileClient.setDefaultMobileClient(null);
    }

    /**
     * kv holds key and value pairs; an odd count throws ArrayIndexOutOfBoundsException. Posted
     * notifications stay across calls, so a push that posts nothing still returns an earlier
     * notification's intent unless it was cancelled.
     */
    Intent push(String... kv) {
        Intent i = new Intent(c, PushListenerService.class);
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        Robolectric.buildService(PushListenerService.class, i).create().startCommand(0, 1).destroy();
        Notification n = shadowOf(nm).getNotification(45211);
        // Gives the intent inside the notification's PendingIntent, or null when none is posted.
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    String path(String id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("messages.db").getPath(), null, 0);
        Cursor r = db.rawQuery("select text,path from messages where message_id=?", new String[]{id});
        String s = r.moveToFirst() ? r.getString(0) + "|" + r.getString(1) : null;
        db.close();
        return s;
    }

    void is(Intent i, Class<?> a, int item, boolean sync) {
        assertEquals(a.getName(), i.getComponent().getClassName());
        // -1 stands for a missing ItemIdToLoad extra.
        assertEquals(item, i.getIntExtra("ItemIdToLoad", -1));
        assertEquals(sync, i.getBooleanExtra("ForceSync", false));
    }

    @Test public void pushPostsNotificationAndSavesMessage() throws Exception {
        Intent i = push("pinpoint.notification.title", "T", "pinpoint.notification.body", "B",
                "pinpoint.deeplink", "internal://1/", "google.message_id", "m1");
        Notification n = shadowOf(nm).getNotification(45211);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        is(i, LoadingActivity.class, 1, false);
        assertEquals("B|internal://1", path("m1"));

        // A pinpoint.url push opens PinPointWebViewActivity with that url instead of
        // LoadingActivity.
        i = push("pinpoint.notification.body", "W", "pinpoint.url", "http://127.0.0.1/p");
        assertEquals(PinPointWebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p", i.getStringExtra("url"));

        FileWriter w = new FileWriter(new File(c.getFilesDir(), "content.json"));
        w.write("{\"settings\":{\"pushtype\":\"pinpoint\",\"pushenabled\":\"false\"}}");
        w.close();
        ItemManager.loadContent(c);
        // Clears the earlier notification so the null below can only mean nothing new was posted.
        nm.cancelAll();
        assertNull(push("pinpoint.notification.body", "X", "google.message_id", "m3"));
        assertNull(path("m3"));
    }

    @Test public void messageAndIntentRules() {
        Bundle b = new Bundle();
        // An empty bundle gives "", and "default" wins over "message" when both are set.
        assertEquals("", PushListenerService.getMessage(b));
        b.putString("message", "m");
        assertEquals("m", PushListenerService.getMessage(b));
        b.putString("default", "d");
        assertEquals("d", PushListenerService.getMessage(b));

        PushListenerService s = Robolectric.buildService(PushListenerService.class).create().get();
        is(s.getMessageIntent("internal://1/", true), LoadingActivity.class, 1, true);
        is(s.getMessageIntent("internal://news/", true), LoadingActivity.class, 0, true);
        is(s.getMessageIntent("news", false), LoadingActivity.class, -1, false);
        s.onDestroy();

        // A -forcesync suffix turns ForceSync on and is dropped, with the trailing slash, from the
        // saved path.
        is(push("pinpoint.deeplink", "internal://1/-forcesync", "google.message_id", "f"),
                LoadingActivity.class, 1, true);
        assertEquals("null|internal://1", path("f"));
        // Another scheme still opens LoadingActivity, with no item or sync, and is saved with an
        // empty path.
        is(push("pinpoint.deeplink", "test://test", "google.message_id", "t"), LoadingActivity.class, -1, false);
        assertEquals("null|", path("t"));
    }
}
