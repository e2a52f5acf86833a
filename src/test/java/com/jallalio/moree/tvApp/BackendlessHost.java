package com.jallalio.moree.tvApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.ThreadPoolService;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BackendlessServer;

/** The Backendless stand-in server for the tests (one a JVM, reset to its seed), and test steps. */
public final class BackendlessHost {
    public static final String VIEWER = "viewer@example.com", VIEWER_PASSWORD = "secret12";
    private static BackendlessServer server;

    private BackendlessHost() {
    }

    public static synchronized BackendlessServer start() throws IOException {
        if (server == null) {
            server = BackendlessServer.start(0);
        }
        // calls a previous test left in the SDK's pool reach the server before the reset, not during this test,
        // and the callbacks they post to the main looper (which outlives the test) are dropped, not run in this one
        for (int i = 0; i < 500 && !poolIdle(); i++) {
            sleep();
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        server.reset();
        Backendless.setUrl(server.url());
        return server;
    }

    private static boolean poolIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolService.getPoolExecutor();
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Idles the main looper, where the SDK posts its callbacks, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }

    /** Lets the SDK's threads work for a moment, then runs what they posted to the main looper. */
    public static void step() {
        sleep();
        idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * NavigationDraw as LoginScreen leaves it: the viewer's row stored locally, then started; returned once its
     * start-up calls have landed (the SDK's pool idle, then the main looper), as a user waits for the screen to load.
     */
    public static NavigationDraw loggedIn() {
        new UtilSql(RuntimeEnvironment.getApplication(), "user").NewUser(VIEWER, VIEWER_PASSWORD, "true", "USER-VIEWER");
        NavigationDraw nav = Robolectric.buildActivity(NavigationDraw.class).setup().get();
        // a worker the pool has just handed a call counts as active only once it runs it, so idle has to last a while
        for (int i = 0, idleChecks = 0; i < 500 && idleChecks < 5; i++) {
            idleChecks = poolIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? idleChecks + 1 : 0;
            step();
        }
        return nav;
    }

    /** Picks a drawer item as a tap on it does. */
    public static void drawer(NavigationDraw nav, int item) {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    public static Fragment shown(NavigationDraw nav) {
        idle();
        return nav.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The text of the Snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void waitForStarted() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }
}
