/*
 * Tests the drawer's Countries and Categories screens against the test server. Each screen loads a
 * grid asynchronously, a tap on an entry swaps in that entry's channel list, and a tap on a
 * channel opens a popup whose play button starts Player. The openFirst and playLast helpers share
 * the NavigationDraw that @Before logs in, and their calls must run in that order because playLast
 * reads the fragment that openFirst's tap put in place. A further test breaks the connection in
 * the middle of the flow to reach the channel list's error and retry path.
 */
package com.jallalio.moree.tvApp;

import static com.jallalio.moree.tvApp.BackendlessHost.drawer;
import static com.jallalio.moree.tvApp.BackendlessHost.idle;
import static com.jallalio.moree.tvApp.BackendlessHost.loggedIn;
import static com.jallalio.moree.tvApp.BackendlessHost.nextStarted;
import static com.jallalio.moree.tvApp.BackendlessHost.shown;
import static com.jallalio.moree.tvApp.BackendlessHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.backendless.Backendless;
import com.jallalio.moree.tvApp.Catagory.Categories;
import com.jallalio.moree.tvApp.Catagory.MusicChannels;
import com.jallalio.moree.tvApp.MyCountries.BulgariaChannels;
import com.jallalio.moree.tvApp.MyCountries.MyCountries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;

/** The drawer's countries and categories: a grid, an entry's channels, a channel's popup. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Built by loggedIn, so the drawer's start-up calls have finished before any test taps it.
     */
    private NavigationDraw nav;

    @Before
    public void start() throws Exception {
        BackendlessHost.start();
        nav = loggedIn();
    }

    /** Opens the grid from the drawer, checks its entries and taps the first. */
    private void openFirst(int drawerItem, Class<?> gridScreen, List<String> entries, Class<?> channelsScreen) {
        // A drawer pick replaces the fragment in content_frame, and shown idles the looper before
        // reading it.
        drawer(nav, drawerItem);
        assertEquals(gridScreen, shown(nav).getClass());
        GridView grid = shown(nav).getView().findViewById(R.id.MyGridView);
        // The grid gets its adapter only when the server replies, so both the adapter and its
        // count are awaited.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == entries.size());
        assertEquals(entries, HomeTest.names(grid, R.id.myItem_text));
        // The row view comes from the adapter because Robolectric may not have laid out the grid's
        // children.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(channelsScreen, shown(nav).getClass());
    }

    /** Checks the entry's channels, taps the last one and plays it from its popup. */
    private void playLast(List<String> channels, String link) {
        // The list's adapter is set when the view is created, so only its count has to be awaited.
        ListView list = shown(nav).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == channels.size());
        assertEquals(channels, HomeTest.names(list));
        // The last index is size minus one: for the two Bulgarian channels it is 1, which is Nova.
        int last = channels.size() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        // Idling shows the popup that the tap created, so getLatestDialog returns it.
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(channels.get(last), ((TextView) popup.findViewById(R.id.getChannelName)).getText().toString());
        popup.findViewById(R.id.playchannelButton).performClick();
        // Takes the started intent off the queue, so a later check would see only newer starts.
        Intent player = nextStarted();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals(link, player.getStringExtra("link"));
    }

    @Test
    public void countryGridOpensTheCountrysChannelsAndPlaysOne() {
        // Bulgaria is the first grid entry, so the channels screen is filtered on it.
        openFirst(R.id.Countries, MyCountries.class, List.of("Bulgaria", "France"), BulgariaChannels.class);
        playLast(List.of("BNT 1", "Nova"), "https://tv.example/nova.m3u8");
    }

    @Test
    public void channelsThatFailToLoadShowTheErrorAndRetryLoadsThem() throws Exception {
        // The working URL is kept so it can be set back before the retry.
        String url = Backendless.getUrl();
        int closedPort;
        // The socket is closed when the block ends, so nothing listens on the port and every call
        // to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        drawer(nav, R.id.Countries);
        GridView grid = shown(nav).getView().findViewById(R.id.MyGridView);
        // The grid loads with the working URL, so only the channel query that follows the tap
        // fails.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        Backendless.setUrl("http://localhost:" + closedPort);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        View screen = shown(nav).getView();
        // The refresh button turns visible only in the fault callback, so waiting for it waits for
        // the failed query.
        waitFor(() -> screen.findViewById(R.id.Refresh2).getVisibility() == View.VISIBLE);
        assertEquals("Could not get the channels", ((TextView) screen.findViewById(R.id.mess)).getText().toString());

        Backendless.setUrl(url);
        // With the URL restored, the click hides the button and runs the query again, and this
        // time it fills the list.
        screen.findViewById(R.id.Refresh2).performClick();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Refresh2).getVisibility());
    }

    @Test
    public void categoryGridOpensTheCategorysChannelsAndPlaysOne() {
        // Categories passes "Music" in the same argument, and its screen is the MusicChannels
        // subclass of the country screen.
        openFirst(R.id.Catagories, Categories.class, List.of("Music", "News"), MusicChannels.class);
        playLast(List.of("Hits TV"), "https://tv.example/hits.m3u8");
    }
}
