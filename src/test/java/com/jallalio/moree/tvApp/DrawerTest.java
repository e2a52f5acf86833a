/*
 * Tests the account actions in the drawer against the test server: changing the password, logging
 * out, deleting the account, recreating the activity, and the about screen. @Before resets the
 * server and gives each test a logged-in NavigationDraw, so each test starts from the seeded
 * viewer row and one local user row. After an action, a test checks three things: the server's row
 * through the map that viewer returns, the local table through UtilSql, and the LoginScreen start
 * that is queued. Server work is awaited with waitFor, while dialog checks and toasts are read at
 * once.
 */
package com.jallalio.moree.tvApp;

import static com.jallalio.moree.tvApp.BackendlessHost.VIEWER;
import static com.jallalio.moree.tvApp.BackendlessHost.drawer;
import static com.jallalio.moree.tvApp.BackendlessHost.idle;
import static com.jallalio.moree.tvApp.BackendlessHost.loggedIn;
import static com.jallalio.moree.tvApp.BackendlessHost.nextStarted;
import static com.jallalio.moree.tvApp.BackendlessHost.shown;
import static com.jallalio.moree.tvApp.BackendlessHost.waitFor;
import static com.jallalio.moree.tvApp.BackendlessHost.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.BackendlessServer;

/** The drawer's account actions: change password, log out, delete the account, about. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private BackendlessServer server;
    private NavigationDraw nav;

    @Before
    public void start() throws Exception {
        server = BackendlessHost.start();
        nav = loggedIn();
    }

    /**
     * Returns the server's own row map, or null once the row is deleted, so a put on it changes
     * what the app reads next.
     */
    private Map<String, Object> viewer() {
        return server.row(BackendlessServer.USERS, "email", VIEWER);
    }

    private static Cursor localRows() {
        return new UtilSql(RuntimeEnvironment.getApplication(), "user").GetUserLogin();
    }

    /**
     * Fills both fields, clicks Change and returns the newest toast. The checks in the dialog show
     * their toast during the click, so no wait is needed.
     */
    private static String toastAfter(Dialog dialog, String password, String again) {
        ((EditText) dialog.findViewById(R.id.changePass1)).setText(password);
        ((EditText) dialog.findViewById(R.id.changePass2)).setText(again);
        dialog.findViewById(R.id.change).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertLoginScreenOpens() {
        waitForStarted();
        assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksItsEntriesThenChangesItOnTheServerAndLocally() {
        // Change password is a view in the activity, not a drawer menu item, so it is clicked
        // directly and its dialog appears after the looper is idled.
        nav.findViewById(R.id.changePass).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "abcd" and "abc" are 4 and 3 characters, below 6. An empty entry gets its own message,
        // and two 7-character entries that differ reach the match check.
        assertEquals("The password needs at least 6 characters", toastAfter(dialog, "abcd", "abcd"));
        assertEquals("The password needs at least 6 characters", toastAfter(dialog, "abc", "abc"));
        assertEquals("Enter your password", toastAfter(dialog, "", ""));
        assertEquals("The passwords don't match", toastAfter(dialog, "abcdefg", "abcdefh"));
        // A valid pair closes the dialog at once, while the server write and its "Password
        // Changed" toast arrive later through callbacks.
        toastAfter(dialog, "newpass1", "newpass1");
        assertFalse(dialog.isShowing());
        waitFor(() -> "newpass1".equals(viewer().get("password")) && "Password Changed".equals(ShadowToast.getTextOfLatestToast()));
        Cursor row = localRows();
        assertTrue(row.moveToNext());
        // Column 2 of the local row holds the password, which must now be the new one.
        assertEquals("newpass1", row.getString(2));

        // Logging out in the same session logs in with the new password.
        drawer(nav, R.id.logout);
        assertLoginScreenOpens();
    }

    @Test
    public void logoutMarksTheUserLoggedOutAndOpensLoginScreen() {
        // Set to true first, so that false afterwards can only come from the logout writing it.
        viewer().put("isloggd", true);
        drawer(nav, R.id.logout);
        assertLoginScreenOpens();
        assertEquals(false, viewer().get("isloggd"));
    }

    @Test
    public void deleteAccountRemovesTheUserOnTheServerAndLocally() {
        drawer(nav, R.id.deleteUser);
        assertLoginScreenOpens();
        // Both the server's row and every local row must be gone after a delete.
        assertNull(viewer());
        assertFalse(localRows().moveToNext());
    }

    @Test
    public void recreatingTheActivityOnCountriesOrAboutKeepsTheAppRunning() {
        drawer(nav, R.id.Countries);
        // Each recreate runs after a different screen. The test passes only if both recreates and
        // the second loggedIn complete and both old activities end up destroyed.
        nav.recreate();
        idle();
        NavigationDraw about = loggedIn();
        drawer(about, R.id.about);
        about.recreate();
        idle();
        assertTrue(nav.isDestroyed() && about.isDestroyed());
    }

    @Test
    public void aboutShowsTheAboutScreen() {
        drawer(nav, R.id.about);
        assertEquals(About.class, shown(nav).getClass());
        // The About fragment's view is itself a TextView, so the cast reads its whole text.
        assertTrue(((TextView) shown(nav).getView()).getText().toString().startsWith("TV App"));
    }
}
