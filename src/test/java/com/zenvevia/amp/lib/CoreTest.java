/*
 * Runs the app's core under Robolectric: what LoadingActivity shows and starts, a push-driven
 * content sync against a local HTTP server, the shared objects two classes are given, and the
 * sync-interval and item-lookup rules. The tests share static state: the content ItemManager
 * loaded, a synced content.json in the files folder, the default AWSMobileClient and
 * GimbalService. reset puts all of it back after each test, so content or a client one test sets
 * does not leak into the next.
 */
package com.zenvevia.amp.lib;

import static com.zenvevia.amp.lib.item.ItemManager.*;
import static com.zenvevia.amp.lib.util.Utils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import com.zenvevia.amp.gimbal_library.gimbal.GimbalService;
import com.zenvevia.amp.lib.menu.StaticHeaderManager;
import com.zenvevia.amp.lib.mobile.AWSMobileClient;
import com.zenvevia.amp.lib.mobile.push.PushListenerService;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * The Robolectric application, used for the files folder, assets, shared preferences and as
     * the context of intents.
     */
    Application c = RuntimeEnvironment.getApplication();
    /**
     * Only pushSync creates the server; elsewhere it stays null, which reset checks before
     * stopping it.
     */
    HttpServer srv;

    @After
    public void reset() {
        if (srv != null) srv.stop(0);
        // Deleting the synced copy before reloading leaves content loaded without any file a test
        // wrote; reloading first would read the file again.
        new File(c.getFilesDir(), "content.json").delete();
        loadContent(c);
        // Clears singletons that launches, push handling or client tests may have set.
        AWSMobileClient.setDefaultMobileClient(null);
        GimbalService.init(null);
    }

    String asset() throws Exception {
        return new String(c.getAssets().open("content.json").readAllBytes(), "UTF-8");
    }

    static String cls(Intent i) {
        // Works only for explicit intents; an intent with no component throws NullPointerException
        // here.
        return i.getComponent().getClassName();
    }

    static Object field(Class<?> k, String n, Object o) throws Exception {
        // getDeclaredField finds only fields k itself declares, not inherited ones; pass null as o
        // for a static field.
        Field f = k.getDeclaredField(n);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * A plain launch shows the welcome page in a WebView, the first child of loading_layout, and
     * starts only GimbalService; a launch with ForceSync also starts BackgroundSyncService asking
     * for a content sync.
     */
    @Test
    public void start() {
        LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        WebView h = (WebView) ((ViewGroup) a.findViewById(R.id.loading_layout)).getChildAt(0);
        assertTrue(shadowOf(h).getLastLoadDataWithBaseURL().data.contains("Welcome"));
        assertEquals(GimbalService.class.getName(), cls(shadowOf(a).getNextStartedService()));
        assertNull(shadowOf(a).getNextStartedService());

        LibraryApplication.getNavigationManager().handleItemClickAndLoadActivity(a, 0, getItemForId(1));
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("ItemIdToLoad", -1));

        a = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(c, LoadingActivity.class).putExtra("ForceSync", true)).setup().get();
        // Skips the first service of the second launch, so the next one checked is the sync
        // service.
        shadowOf(a).getNextStartedService();
        Intent s = shadowOf(a).getNextStartedService();
        assertEquals(BackgroundSyncService.class.getName(), cls(s));
        assertEquals(SYNC_ACTION_CONTENT, s.getIntExtra("action", 0));
    }

    @Test
    public void pushSync() throws Exception {
        // The served document is the bundled content with item 1 renamed 7, so a finished download
        // shows as item 7 present and item 1 gone; the replace only works if the asset contains
        // exactly "\"id\": 1,".
        final byte[] doc = asset().replace("\"id\": 1,", "\"id\": 7,").getBytes("UTF-8");
        // Port 0 lets the system pick a free port, read back through getAddress for the content
        // URL.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int[] n = {0};
        srv.createContext("/", e -> {
            // The first request gets 500 and every later one 200, both with the same body: n[0]++
            // == 0 is true only while n[0] is 0 and leaves it at 1.
            e.sendResponseHeaders(n[0]++ == 0 ? 500 : 200, doc.length);
            e.getResponseBody().write(doc);
            e.close();
        });
        srv.start();
        FileOutputStream o = new FileOutputStream(new File(c.getFilesDir(), "content.json"));
        // Points the content URL at the local server by filling the YOUR_CONTENT_URL placeholder
        // in a copy of the asset.
        o.write(asset().replace("YOUR_CONTENT_URL", "http://127.0.0.1:" + srv.getAddress().getPort() + "/c").getBytes("UTF-8"));
        o.close();
        loadContent(c);

        Robolectric.buildService(PushListenerService.class, new Intent(c, PushListenerService.class)
                .putExtra("pinpoint.jsonBody", "{\"action\":\"contentchanged\"}")).create().startCommand(0, 1);
        Intent s = shadowOf(c).getNextStartedService();
        assertEquals(BackgroundSyncService.class.getName(), cls(s));
        assertNotEquals(SYNC_ACTION_NONE, s.getIntExtra("action", 0));
        assertNull(getItemForId(7));
        // onHandleIntent is called directly, twice: the first call meets the 500, the second the
        // 200.
        BackgroundSyncService b = Robolectric.buildService(BackgroundSyncService.class, s).create().get();
        b.onHandleIntent(s);
        // After the failed download the old content stays and a content sync is still due.
        assertNotNull(getItemForId(1));
        assertEquals(SYNC_ACTION_CONTENT, syncSettingIntervals(new Intent(), false));
        b.onHandleIntent(s);
        loadContent(c);
        assertEquals(7, getItemForId(7).getId());
        assertNull(getItemForId(1));
        // After the good download no sync is due, unlike after the failed one.
        assertEquals(SYNC_ACTION_NONE, syncSettingIntervals(new Intent(), false));
    }

    /**
     * messageManager is set after create and is the same object in an instance built with a plain
     * constructor, so the push service shares one message manager; StaticHeaderManager likewise
     * gets the application's NavigationManager.
     */
    @Test
    public void injection() throws Exception {
        PushListenerService p = Robolectric.buildService(PushListenerService.class).create().get();
        Object m = field(PushListenerService.class, "messageManager", p);
        assertNotNull(m);
        assertSame(m, field(PushListenerService.class, "messageManager", new PushListenerService()));
        assertSame(LibraryApplication.getNavigationManager(),
                field(StaticHeaderManager.class, "navManager", new StaticHeaderManager()));
    }

    @Test
    public void rules() {
        Intent i = new Intent();
        assertEquals(SYNC_ACTION_CONTENT, syncSettingIntervals(i, false));
        SharedPreferences p = c.getSharedPreferences(SYNC_PREFERENCES, 0);
        long now = System.currentTimeMillis();
        // 59 minutes (3,540,000 ms) ago means no sync, ForceSync still forces one, and 60 minutes
        // (3,600,000 ms) makes one due again: reaching the hour counts.
        p.edit().putLong(LAST_SYNC_TIME_KEY, now - 59 * 60000).commit();
        assertEquals(SYNC_ACTION_NONE, syncSettingIntervals(i, false));
        assertEquals(SYNC_ACTION_CONTENT, syncSettingIntervals(new Intent().putExtra("ForceSync", true), false));
        p.edit().putLong(LAST_SYNC_TIME_KEY, now - 60 * 60000).commit();
        assertEquals(SYNC_ACTION_CONTENT, syncSettingIntervals(i, false));

        // Sub-item 1 maps to item 1 and an unknown sub-item to 0; an unknown item id gives null
        // from both lookups.
        assertEquals(1, getItemIdForItemSubItem(1));
        assertEquals(0, getItemIdForItemSubItem(99));
        assertEquals("html", getItemForId(0).getItemType());
        assertNull(getItemForId(99));
        NavigationManager n = LibraryApplication.getNavigationManager();
        assertNull(n.getIntentForItemId(99));
        Intent g = n.getIntentForItemId(1);
        assertEquals(LoadingActivity.class.getName(), cls(g));
        assertEquals(1, g.getIntExtra("ItemIdToLoad", -1));
    }
}
