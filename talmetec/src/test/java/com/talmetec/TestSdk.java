/*
 * Shared base for the Robolectric tests: before each test it starts a fresh server, calls
 * redirectAdNetworkHosts and re-creates the SDK by clearing its static state through reflection
 * and calling ApSdk.init again; after each test it stops the server. The static helpers poll for
 * conditions that background threads bring about while moving the main looper's clock, read the
 * queued event rows straight from the SQLite database, build unreachable urls and search view
 * trees by text.
 */
package com.talmetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.AdNetworkStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helpers: the SDK's state is process-wide, so each test starts it afresh. Tests that extend
 * this class get a fresh SDK and a stand-in server.
 */
public abstract class TestSdk {

    AdNetworkStub server;

    @Before
    public void startServer() throws Exception {
        server = new AdNetworkStub(0);
        AdNetworkStub.redirectAdNetworkHosts();
        init();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void init() throws Exception {
        // reset runs first so init sees the SDK as not initialized and no earlier singleton
        // remains.
        reset();
        // Robolectric's default network has no type name, which a device's always has.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // mTypeName is private in NetworkInfo, so it is set through reflection.
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(wifi, "WIFI");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        ApSdk.init(RuntimeEnvironment.getApplication(), "test-key", "test-app");
    }

    /**
     * Clears every static field that ApSdk, StatisticsManager and ConfigLoader keep, so state from
     * an earlier test cannot carry into the next init.
     */
    static void reset() throws Exception {
        set(ApSdk.class, "initialized", new AtomicBoolean(false));
        set(ApSdk.class, "apiKey", null);
        set(ApSdk.class, "appId", null);
        set(ApSdk.class, "testMode", false);
        set(StatisticsManager.class, "instance", null);
        set(ConfigLoader.class, "instance", null);
    }

    /**
     * Passing null as the target works only because the field is static.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Waits for a condition that other threads bring about, running the main looper's delayed tasks.
     */
    static void await(BooleanSupplier condition, Duration step) throws InterruptedException {
        // Up to 200 rounds of 50 ms sleep, about ten seconds of real time; each round also moves
        // the looper clock by the step, so a three-minute step covers 600 minutes in all. On
        // timeout the failure message lists the stored events.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(50);
        }
        fail("timed out " + storedEvents());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, Duration.ZERO);
    }

    /**
     * The queued events' rows: each as "url|method|count".
     */
    static java.util.List<String> storedEvents() {
        ConfigLoader loader = ConfigLoader.getInstance();
        java.util.List<String> rows = new java.util.ArrayList<>();
        // The event table is taken as the first table whose name starts with F; the helper expects
        // one to exist.
        try (Cursor tables = loader.openDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name LIKE 'F%'", null)) {
            tables.moveToFirst();
            // Rows are ordered by _id, so index 0 is the first stored event.
            try (Cursor c = loader.openDatabase().query(tables.getString(0), null, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    rows.add(c.getString(c.getColumnIndex("b")) + "|" + c.getString(c.getColumnIndex("c")) + "|" + c.getInt(c.getColumnIndex("d")));
                }
            } finally {
                // openDatabase is called twice, and each call is matched by its own closeDatabase.
                loader.closeDatabase();
            }
        } finally {
            loader.closeDatabase();
        }
        return rows;
    }

    /**
     * A url on a port where nothing listens.
     */
    static String deadUrl(String path) throws Exception {
        // The socket takes a free port and is closed on return, so nothing listens there when the
        // url is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }
    }

    /**
     * How many of the server's requests start with the given text.
     */
    long count(String start) {
        return server.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    /**
     * The view in the tree whose text is the given one.
     */
    static android.view.View find(android.view.View view, String text) {
        // Searches depth first and returns the first view whose text matches, or null;
        // contentEquals compares against the CharSequence, so styled text matches too.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
