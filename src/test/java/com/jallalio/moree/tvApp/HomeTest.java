/*
 * Tests the home panel of a logged-in NavigationDraw: the version check shown on the panel, and
 * the four screens its buttons open. The tests set up each case by putting values into the
 * server's user rows before loggedIn, then wait on UI text, visibility or adapter changes that
 * arrive through SDK callbacks on the main looper. The names helper reads list rows through the
 * adapter, and BrowseTest and FavoriteTest use it too.
 */
package com.jallalio.moree.tvApp;

import static com.jallalio.moree.tvApp.BackendlessHost.drawer;
import static com.jallalio.moree.tvApp.BackendlessHost.step;
import static com.jallalio.moree.tvApp.BackendlessHost.loggedIn;
import static com.jallalio.moree.tvApp.BackendlessHost.nextStarted;
import static com.jallalio.moree.tvApp.BackendlessHost.shown;
import static com.jallalio.moree.tvApp.BackendlessHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalio.moree.tvApp.Error.TestChannels;
import com.jallalio.moree.tvApp.Lastest.LastestChannels;
import com.jallalio.moree.tvApp.Update.Updates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BackendlessServer;

/** The home panel's version check and the four screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendlessServer server;

    @Before
    public void start() throws Exception {
        server = BackendlessHost.start();
    }

    /**
     * Writes straight into the server's row, so the app sees the value the next time it queries.
     */
    private void serverVersion(String account, String version) {
        server.row(BackendlessServer.USERS, "email", account).put("Version", version);
    }

    /**
     * Each call logs in a new NavigationDraw, clicks the panel button and returns the view of the
     * fragment that button opened.
     */
    private View open(int button) {
        NavigationDraw nav = loggedIn();
        nav.findViewById(button).performClick();
        return shown(nav).getView();
    }

    /**
     * R.id.ct is the channel name's TextView in the channel rows these lists use.
     */
    static List<String> names(ListView list) {
        return names(list, R.id.ct);
    }

    /** The text of each row's TextView with that id, in the adapter's order. */
    static List<String> names(AdapterView<?> list, int text) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a new row for each position. This reads
            // every row even when the list has laid out none.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(text)).getText().toString());
        }
        return names;
    }

    private static ListView loaded(View screen, int count) {
        ListView list = screen.findViewById(R.id.list);
        // The adapter may already be set but empty, so the wait is for the expected count.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static void tapFirst(ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void panelButtonsOpenTheirScreens() {
        NavigationDraw nav = loggedIn();
        // Panel is the first fragment that NavigationDraw shows.
        View panel = ((Panel) shown(nav)).getView();
        // The button ids do not match the screens they open: btnCategories opens MostWatched and
        // btnCountries opens LastestChannels, as the paired arrays record.
        int[] buttons = {R.id.btnCategories, R.id.btnCountries, R.id.btnAddChannels, R.id.update};
        Class<?>[] screens = {MostWatched.class, LastestChannels.class, TestChannels.class, Updates.class};
        for (int i = 0; i < buttons.length; i++) {
            panel.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], shown(nav).getClass());
        }
    }

    @Test
    public void anotherServerVersionShowsErrorUpdateAppInRed() {
        // Another account's row holds the version the panel compares against, and a different
        // value turns the message red.
        serverVersion("version@mail.example", "0.3");
        TextView updateText = loggedIn().findViewById(R.id.updateText);
        waitFor(() -> "A new version is out: update the app".equals(updateText.getText().toString()));
        assertEquals(Color.RED, updateText.getCurrentTextColor());
    }

    @Test
    public void equalVersionsUpdateTheUsersVersionOnceAndStop() {
        // With the viewer's row at "0.1", logging in writes "0.2" to it.
        serverVersion(BackendlessHost.VIEWER, "0.1");
        loggedIn();
        waitFor(() -> "0.2".equals(server.row(BackendlessServer.USERS, "email", BackendlessHost.VIEWER).get("Version")));
        // The value is set back to "0.1" after the first write, then about 100 rounds of 10 ms
        // sleeps and looper idles give the app time to write again. The value staying "0.1" shows
        // it wrote only once.
        serverVersion(BackendlessHost.VIEWER, "0.1");
        for (int i = 0; i < 100; i++) {
            step();
        }
        assertEquals("0.1", server.row(BackendlessServer.USERS, "email", BackendlessHost.VIEWER).get("Version"));
    }

    @Test
    public void mostWatchedListsChannelsWithALinkMostWatchedFirst() {
        // Five channels with a link, most watched first, so tapping the first plays Nova.
        ListView list = loaded(open(R.id.btnCategories), 5);
        assertEquals(List.of("Nova", "Hits TV", "BNT 1", "France 2", "World News"), names(list));
        tapFirst(list);
        Intent player = nextStarted();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals("https://tv.example/nova.m3u8", player.getStringExtra("link"));
    }

    @Test
    public void latestChannelsListsChannelsWithALinkNewestFirst() {
        // The same five channels newest first. The Player intent also carries the channel's list
        // in its "List" extra, "Music" for Hits TV.
        ListView list = loaded(open(R.id.btnCountries), 5);
        assertEquals(List.of("Hits TV", "Nova", "France 2", "BNT 1", "World News"), names(list));
        tapFirst(list);
        Intent player = nextStarted();
        assertEquals("https://tv.example/hits.m3u8", player.getStringExtra("link"));
        assertEquals("Music", player.getStringExtra("List"));
    }

    @Test
    public void mostWatchedShownAgainFromTheBackStackListsEachChannelOnce() {
        NavigationDraw nav = loggedIn();
        nav.findViewById(R.id.btnCategories).performClick();
        loaded(shown(nav).getView(), 5);
        // Going home puts MostWatched on the back stack, and pressing back shows it again with a
        // restored view.
        drawer(nav, R.id.home);
        nav.onBackPressed();
        // before the main looper runs, so before the new fetch's rows can arrive
        ListView list = nav.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        // The adapter is saved before the looper runs, so the wait can tell when the new fetch
        // sets its own.
        ListAdapter restored = list.getAdapter();
        waitFor(() -> list.getAdapter() != restored);
        // Five rows, not ten, so the refetch did not add a second copy of each channel.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void testChannelsListsTheReportedErrorsAndTestsALink() {
        View screen = open(R.id.btnAddChannels);
        // The seed holds one error report, and the progress bar must be hidden once it loads.
        assertEquals(List.of("France 2 freezes after a minute"), names(loaded(screen, 1)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress).getVisibility());

        screen.findViewById(R.id.btnTest).performClick();
        // An empty link field is refused with a toast and starts nothing.
        assertEquals("Please enter a link", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.TestLink)).setText("https://tv.example/test.m3u8");
        screen.findViewById(R.id.btnTest).performClick();
        Intent player = nextStarted();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals("https://tv.example/test.m3u8", player.getStringExtra("link"));
    }

    @Test
    public void updatesShowsFaildtogetUpdatesThenTryAgainFindsTheSameVersion() {
        // Map.put returns the old password so it can be restored. With it changed, the Updates
        // check fails, which shows that the check depends on that account's password.
        Object password = server.row(BackendlessServer.USERS, "email", "updates@example.com").put("password", "changed");
        View screen = open(R.id.update);
        TextView alert = screen.findViewById(R.id.alertU);
        waitFor(() -> "Failed to get updates".equals(alert.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tryagain).getVisibility());

        server.row(BackendlessServer.USERS, "email", "updates@example.com").put("password", password);
        // Try again hides itself and reruns the check, which now succeeds and shows Message.
        screen.findViewById(R.id.tryagain).performClick();
        waitFor(() -> screen.findViewById(R.id.Message).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tryagain).getVisibility());
    }

    @Test
    public void leavingUpdatesBeforeItsCheckReturnsKeepsTheAppRunning() {
        NavigationDraw nav = loggedIn();
        nav.findViewById(R.id.update).performClick();
        View screen = shown(nav).getView();
        // Going back before the check's reply arrives leaves the callback to run on a view that is
        // no longer shown. The test waits for that callback and expects Panel to still be shown.
        nav.onBackPressed();
        waitFor(() -> screen.findViewById(R.id.Message).getVisibility() == View.VISIBLE);
        assertEquals(Panel.class, shown(nav).getClass());
    }

    @Test
    public void updatesOfAnotherVersionOfferTheStorePage() {
        // A version other than the app's makes the Updates screen turn its retry button into an
        // Update button that opens the app's store page.
        serverVersion("updates@example.com", "0.3");
        View screen = open(R.id.update);
        TextView update = screen.findViewById(R.id.tryagain);
        waitFor(() -> "Update".equals(update.getText().toString()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Message).getVisibility());
        update.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with the app's package name as its id.
        assertTrue(store.getDataString().endsWith("?id=com.jallalio.moree.tvApp"));
    }
}
