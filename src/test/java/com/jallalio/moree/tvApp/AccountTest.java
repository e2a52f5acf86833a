/*
 * Drives LoginScreen under Robolectric against the test Backendless server, which each test resets
 * through BackendlessHost.start before it builds a fresh LoginScreen. Checks on the form's fields
 * are read at once after a click. Server outcomes are awaited with waitFor or waitForStarted,
 * because the SDK's callbacks only run when the main looper is idled. Each outcome is then checked
 * in three places: the server's user row, the local SQLite "user" table through UtilSql, and the
 * activity that starts next.
 */
package com.jallalio.moree.tvApp;

import static com.jallalio.moree.tvApp.BackendlessHost.VIEWER;
import static com.jallalio.moree.tvApp.BackendlessHost.VIEWER_PASSWORD;
import static com.jallalio.moree.tvApp.BackendlessHost.idle;
import static com.jallalio.moree.tvApp.BackendlessHost.nextStarted;
import static com.jallalio.moree.tvApp.BackendlessHost.snackbar;
import static com.jallalio.moree.tvApp.BackendlessHost.waitFor;
import static com.jallalio.moree.tvApp.BackendlessHost.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.BackendlessServer;

/** LoginScreen: log in, register, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The same server instance that the app talks to, read here to check the user rows the app
     * wrote.
     */
    private BackendlessServer server;
    private LoginScreen login;

    @Before
    public void start() throws Exception {
        server = BackendlessHost.start();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready for clicks.
        login = Robolectric.buildActivity(LoginScreen.class).setup().get();
    }

    /**
     * Fills both fields and clicks Login but does not wait: errors in the fields are set during
     * the click, while server replies need a later wait.
     */
    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(email);
        ((EditText) login.findViewById(R.id.usePass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Returns null when the layout shows no error, so assertNull can check that an earlier error
     * was cleared.
     */
    private static String error(View root, int layout) {
        CharSequence error = ((TextInputLayout) root.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    private Dialog open(int button) {
        login.findViewById(button).performClick();
        // The dialog only appears once the main looper has run, so it must be idled before the
        // latest dialog is read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static String[] localUser() {
        // Reads only the first local row and returns null when there is none. Columns 1, 2 and 4
        // hold the email, the password and a third value, which for a newly registered user is its
        // server objectId.
        Cursor row = new UtilSql(RuntimeEnvironment.getApplication(), "user").GetUserLogin();
        return row.moveToNext() ? new String[] {row.getString(1), row.getString(2), row.getString(4)} : null;
    }

    @Test
    public void startsWithItsFieldsAndButtons() {
        assertNotNull(login.findViewById(R.id.userName));
        assertNotNull(login.findViewById(R.id.usePass));
        assertEquals("Login", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.Loadin).getVisibility());
    }

    @Test
    public void rightPasswordMarksTheUserLoggedInStoresItAndOpensNavigationDraw() {
        logIn(VIEWER, VIEWER_PASSWORD);
        // Waits until a start is queued, and nextStarted then takes that intent off the queue.
        waitForStarted();
        assertEquals(NavigationDraw.class.getName(), nextStarted().getComponent().getClassName());
        // The server's row for the viewer must show it as logged in after the login.
        assertEquals(true, server.row(BackendlessServer.USERS, "email", VIEWER).get("isloggd"));
        assertEquals(VIEWER + " " + VIEWER_PASSWORD + " USER-VIEWER", String.join(" ", localUser()));

        // A NavigationDraw built after the login shows the email of the user stored locally.
        NavigationDraw nav = Robolectric.buildActivity(NavigationDraw.class).setup().get();
        assertEquals(VIEWER, ((TextView) nav.findViewById(R.id.getEmail)).getText().toString());
    }

    @Test
    public void loginChecksItsFieldsAndTheServerRefusesAWrongPassword() {
        // Both fields are empty, so both errors must appear from one click without any wait.
        logIn("", "");
        assertEquals("Enter your email", error(login.getWindow().getDecorView(), R.id.Input_Email));
        assertEquals("Enter your password", error(login.getWindow().getDecorView(), R.id.Input_pass));
        // "short" has 5 characters, one below the minimum of 6, so only the password error shows
        // and the earlier email error is cleared to null.
        logIn(VIEWER, "short");
        assertNull(error(login.getWindow().getDecorView(), R.id.Input_Email));
        assertEquals("The password needs at least 6 characters", error(login.getWindow().getDecorView(), R.id.Input_pass));

        // "wrong-password" has 14 characters, so it passes the length check and reaches the
        // server, which refuses it. The viewer stays logged out and no local row is written.
        logIn(VIEWER, "wrong-password");
        waitFor(() -> "Wrong email or password".equals(snackbar(login)));
        assertEquals(false, server.row(BackendlessServer.USERS, "email", VIEWER).get("isloggd"));
        assertNull(localUser());
    }

    @Test
    public void registerCreatesTheUserStoresItAndOpensNavigationDraw() {
        // The register dialog's email, password and repeat fields must all be filled before
        // Register starts a server call.
        Dialog dialog = open(R.id.InRegister);
        fill(dialog, R.id.RegisterName, "new@example.com");
        fill(dialog, R.id.userPass1, "abcdef");
        fill(dialog, R.id.userPass2, "abcdef");
        dialog.findViewById(R.id.btnRegister).performClick();
        waitForStarted();

        assertEquals(NavigationDraw.class.getName(), nextStarted().getComponent().getClassName());
        Map<String, Object> user = server.row(BackendlessServer.USERS, "email", "new@example.com");
        assertEquals("abcdef", user.get("password"));
        assertEquals(true, user.get("isloggd"));
        // The local row's third value is the objectId the server gave the new row.
        assertEquals("new@example.com abcdef " + user.get("objectId"), String.join(" ", localUser()));
    }

    @Test
    public void registerShowsThePasswordErrorsAndTheServersEmailFaults() {
        // The first three clicks fail on the password checks in the dialog itself, so their errors
        // are read at once. The last two clicks reach the server, so their email errors are
        // awaited.
        Dialog dialog = open(R.id.InRegister);
        View root = dialog.getWindow().getDecorView();
        fill(dialog, R.id.RegisterName, VIEWER);
        dialog.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter your password", error(root, R.id.layout_Pass1));
        fill(dialog, R.id.userPass1, "abc");
        dialog.findViewById(R.id.btnRegister).performClick();
        // "abc" is 3 characters, below the minimum of 6.
        assertEquals("The password needs at least 6 characters", error(root, R.id.layout_Pass1));
        fill(dialog, R.id.userPass1, "abcdef");
        // "abcdeg" differs from "abcdef" only in its last letter, so only the match check fails.
        fill(dialog, R.id.userPass2, "abcdeg");
        dialog.findViewById(R.id.btnRegister).performClick();
        assertEquals("The passwords don't match", error(root, R.id.layout_Pass2));

        fill(dialog, R.id.userPass2, "abcdef");
        dialog.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "This email is already registered".equals(error(root, R.id.Email)));
        fill(dialog, R.id.RegisterName, "not-an-email");
        dialog.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "This email is not valid".equals(error(root, R.id.Email)));
        // Neither attempt that the server refused may add a user, so the table keeps its three
        // rows.
        assertEquals(3, server.rows(BackendlessServer.USERS).size());
    }

    @Test
    public void resetPasswordAsksForTheEmailThenTheServer() {
        // Send with an empty email fails in the dialog. Send with the viewer's email goes to the
        // server, and its reply shows as a snackbar on LoginScreen, not in the dialog.
        Dialog dialog = open(R.id.restpass);
        dialog.findViewById(R.id.Send).performClick();
        assertEquals("Enter your Email", error(dialog.getWindow().getDecorView(), R.id.ResetEmailLay));

        fill(dialog, R.id.resetEmail, VIEWER);
        dialog.findViewById(R.id.Send).performClick();
        waitFor(() -> "Check your email to reset your password".equals(snackbar(login)));
    }
}
