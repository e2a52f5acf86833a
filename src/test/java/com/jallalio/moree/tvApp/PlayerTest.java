/*
 * Runs the Player activity under Robolectric against the local Backendless server from
 * BackendlessHost. Setup starts that server, runs LoginScreen so the SDK is ready, then opens
 * Player with the BNT link in its "link" extra. Each test then polls the server's Item_Data row or
 * the VideoView. The tests check that the opening link plays and is counted, that the channel list
 * reloads without duplicates and a tapped entry plays and is counted, and that uri and uri1 hand
 * the link to VLC or to a chooser.
 */
package com.jallalio.moree.tvApp;

import static com.jallalio.moree.tvApp.BackendlessHost.nextStarted;
import static com.jallalio.moree.tvApp.BackendlessHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.BackendlessServer;

/** Player: plays its link, counts the watch on the server, lists channels to change to. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String BNT = "https://tv.example/bnt1.m3u8", NOVA = "https://tv.example/nova.m3u8";
    private BackendlessServer server;
    private Player player;
    private VideoView video;

    @Before
    public void play() throws Exception {
        server = BackendlessHost.start();
        // The app starts at LoginScreen, which initialises the Backendless SDK that Player uses.
        Robolectric.buildActivity(LoginScreen.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("link", BNT);
        player = Robolectric.buildActivity(Player.class, intent).setup().get();
        video = player.findViewById(R.id.video_view);
    }

    /**
     * The seed loads whole numbers as Integer, so the cast holds for seeded rows. A link with no
     * Item_Data row makes row return null, and this throws.
     */
    private int watched(String link) {
        return (Integer) server.row("Item_Data", "Link", link).get("watched");
    }

    @Test
    public void playsTheLinkAndAddsOneToItsWatchedCount() {
        // Polls because the count reaches the server over HTTP after launch. 13 is the count this
        // test expects after the one watch.
        waitFor(() -> watched(BNT) == 13);
        assertEquals(Uri.parse(BNT), video.getVideoUri());
        assertTrue(video.isPlaying());
    }

    @Test
    public void changeListsEachChannelOnceAndATapPlaysAndCountsIt() {
        ListView channels = player.findViewById(R.id.ChannelNav);
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 5);
        // Two taps on change: each must swap in a new adapter that still has 5 entries, so
        // reloading never appends channels to the old list.
        for (int tap = 0; tap < 2; tap++) {
            ListAdapter loaded = channels.getAdapter();
            player.findViewById(R.id.change).performClick();
            // Compares by identity with the adapter held before the tap, so the wait ends only
            // when a new adapter is set.
            waitFor(() -> channels.getAdapter() != loaded);
            assertEquals(5, channels.getAdapter().getCount());
        }
        assertEquals(View.VISIBLE, channels.getVisibility());

        // Position 0 is expected to be the Nova channel. Its count should reach 31 and it should
        // start playing.
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        waitFor(() -> watched(NOVA) == 31 && video.isPlaying());
        assertEquals(Uri.parse(NOVA), video.getVideoUri());
        // The controls' first child is their play/pause button.
        View playPause = video.getVideoControls().getChildAt(0);
        playPause.performClick();
        assertFalse(video.isPlaying());
        playPause.performClick();
        waitFor(video::isPlaying);
        // A pause then a resume must keep the Nova uri rather than go back to the BNT link the
        // activity opened with.
        assertEquals("play resumes the channel changed to", Uri.parse(NOVA), video.getVideoUri());

        player.findViewById(R.id.Hide).performClick();
        assertEquals(View.GONE, channels.getVisibility());
    }

    @Test
    public void uriAndUri1HandTheLinkToVlc() {
        // uri must start VLC's video activity with the link as data and finish Player.
        player.uri();
        Intent vlc = nextStarted();
        assertEquals("org.videolan.vlc.gui.video.VideoPlayerActivity", vlc.getComponent().getClassName());
        assertEquals(Uri.parse(BNT), vlc.getData());
        assertTrue(player.isFinishing());

        player.uri1();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(BNT), view.getData());
        assertEquals("video/*", view.getType());
    }
}
