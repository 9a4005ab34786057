/*
 * Base for app tests: before each test it starts a local server on a free port, points the HTTP
 * layer at it through a system property and drops the UserManager singleton so no login carries
 * over; after the test it clears the property and stops the server.
 */
package com.example.a9hifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import server.AppServer;

/**
 * Runs the app against the server stand-in on loopback, with no one logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; server.base then holds the resulting address.
        server = AppServer.start(0);
        System.setProperty(OkHttpUtils.SERVER, server.base);
        // Clearing the singleton makes the next getInstance build a new UserManager.
        UserManager.instance = null;
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(OkHttpUtils.SERVER);
        server.stop();
    }

    /** Lets the main thread run until the server's answer has done its work. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs pending main-looper tasks, where network answers are delivered, then
        // sleeps 10 ms; after 10 seconds the test fails.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
