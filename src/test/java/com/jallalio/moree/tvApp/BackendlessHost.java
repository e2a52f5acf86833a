package com.jallalio.moree.tvApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.backendless.Backendless;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.BackendlessServer;

/** The Backendless stand-in server for the tests: one a JVM, reset to its seed before each test. */
public final class BackendlessHost {
    private static BackendlessServer server;

    private BackendlessHost() {
    }

    public static synchronized BackendlessServer start() throws IOException {
        if (server == null) {
            server = BackendlessServer.start(0);
        }
        server.reset();
        Backendless.setUrl(server.url());
        return server;
    }

    /** Idles the main looper, where the SDK posts its callbacks, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }
}
