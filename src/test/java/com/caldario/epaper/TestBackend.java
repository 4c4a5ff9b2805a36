package com.caldario.epaper;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.caldario.stub.BackendServer;

import org.robolectric.Shadows;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * The backend stand-in for the tests: one server for the whole run, on the port of the setting
 * epaper.host (pom.xml), and a wait that runs the main looper while requests are answered.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(URI.create(System.getProperty("epaper.host")).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }
}
