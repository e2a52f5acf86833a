/*
 * Tests the drawer's favourites screen against the test server. @Before logs the viewer in, opens
 * Favorite and waits for the one favourite the seed gives the viewer. Each test taps that row to
 * open the channel dialog and then uses play, info, delete or report. Tests that change data check
 * the server's FavoriteData or ErrorChannels rows, and the report test also checks that the home
 * screen's error list shows the new report.
 */
package com.jallalio.moree.tvApp;

import static com.jallalio.moree.tvApp.BackendlessHost.drawer;
import static com.jallalio.moree.tvApp.BackendlessHost.idle;
import static com.jallalio.moree.tvApp.BackendlessHost.loggedIn;
import static com.jallalio.moree.tvApp.BackendlessHost.nextStarted;
import static com.jallalio.moree.tvApp.BackendlessHost.shown;
import static com.jallalio.moree.tvApp.BackendlessHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalio.moree.tvApp.MyFavorite.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.BackendlessServer;

/** The drawer's favourites: the user's list and its dialog's play, info, report and delete. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    private BackendlessServer server;
    private NavigationDraw nav;
    private ListView list;

    @Before
    public void openFavourites() throws Exception {
        server = BackendlessHost.start();
        nav = loggedIn();
        drawer(nav, R.id.Favorite);
        Favorite favorite = (Favorite) shown(nav);
        list = favorite.getView().findViewById(R.id.list);
        // The list is filled by an async call, so its count is awaited before any tap.
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    private Dialog tapFavourite() {
        // Taps the only row, then idles so its dialog is shown before it is returned.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheUsersFavouritesAndPlaysOne() {
        assertEquals(List.of("Nova"), HomeTest.names(list));
        tapFavourite().findViewById(R.id.playchannel).performClick();
        // The dialog's play button starts Player with the favourite's stream link.
        assertEquals("https://tv.example/nova.m3u8", nextStarted().getStringExtra("link"));
    }

    @Test
    public void infoTogglesTheChannelsInfo() {
        Dialog dialog = tapFavourite();
        View infoView = dialog.findViewById(R.id.infoView);
        // The info section starts hidden, appears only after an awaited step, and is hidden again
        // by a second click without any wait.
        assertEquals(View.GONE, infoView.getVisibility());
        dialog.findViewById(R.id.myFinfo).performClick();
        waitFor(() -> infoView.getVisibility() == View.VISIBLE);
        assertEquals("Bulgarian entertainment", ((TextView) dialog.findViewById(R.id.infoText)).getText().toString());
        dialog.findViewById(R.id.myFinfo).performClick();
        assertEquals(View.GONE, infoView.getVisibility());
    }

    @Test
    public void deleteClosesTheDialogAndRemovesOnlyTheUsersFavouriteOnTheServer() {
        Dialog dialog = tapFavourite();
        dialog.findViewById(R.id.Delete).performClick();
        // The dialog closes during the click, before the server delete finishes.
        assertFalse(dialog.isShowing());
        // Waits for both the server row FAV-1 to be removed and the list to empty.
        waitFor(() -> server.row("FavoriteData", "objectId", "FAV-1") == null && list.getAdapter().getCount() == 0);
        // FAV-2 is a favourite of the same channel belonging to another user, so the delete must
        // remove only the viewer's row.
        assertNotNull("another user's favourite of the channel stays", server.row("FavoriteData", "objectId", "FAV-2"));
    }

    @Test
    public void reportSavesAnErrorChannelsRowThatTestChannelsLists() {
        tapFavourite().findViewById(R.id.Error).performClick();
        idle();
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("Nova", ((TextView) report.findViewById(R.id.channelName)).getText().toString());
        ((EditText) report.findViewById(R.id.textError)).setText("No sound");
        report.findViewById(R.id.sendError).performClick();
        // The seed holds one error report, so two rows means the new report was saved, and the
        // report dialog must have closed.
        waitFor(() -> server.rows("ErrorChannels").size() == 2 && !report.isShowing());
        Map<String, Object> row = server.row("ErrorChannels", "errorChannelText", "No sound");
        assertEquals("https://tv.example/nova.m3u8", row.get("errorChannelLink"));
        assertEquals("Nova", row.get("errorChannelName"));

        drawer(nav, R.id.home);
        // On the home panel, btnAddChannels opens TestChannels, which lists the ErrorChannels
        // rows.
        shown(nav).getView().findViewById(R.id.btnAddChannels).performClick();
        ListView errors = shown(nav).getView().findViewById(R.id.list);
        waitFor(() -> errors.getAdapter().getCount() == 2);
        // The seeded report comes before the new one in the list.
        assertEquals(List.of("France 2 freezes after a minute", "No sound"), HomeTest.names(errors));
    }
}
