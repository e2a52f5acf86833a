/*
 * Plays a video stream full screen from the "link" extra of the launching intent, and lets the
 * viewer switch to another channel picked from a list loaded from Backendless. onCreate wires the
 * views and listeners, counts one view for the starting link through Watched, loads the channel
 * list with getData, and calls setUpVideo last to start playback. The list, the change button and
 * the Hide button share visibility state: change opens the list, Hide closes it, and the player's
 * control visibility shows change only while the list is closed. Each channel picked from the list
 * is counted and played in the same VideoView.
 */
package com.jallalio.moree.tvApp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class Player extends AppCompatActivity {

    /**
     * Request code sent with the VLC launch in uri, so that a returned result can be matched to
     * it.
     */
    private int vlcRequestCode = 42;
    SimpleExoPlayer player;
    private VideoView video;
    Button Hide;
    WebView Webvideo;
    SimpleExoPlayerView exoPlayerView;

    String Kind = "";
    int watch = 0;
    RelativeLayout myvideoContainer;
    ListView listView;
    Button change;
    ChannelsAdapter channelsAdapter;
    /**
     * Holds the channels from the last getData response. ListView positions index into it, so it
     * must stay in step with the adapter built from it.
     */
    ArrayList<Item_Data> list = new ArrayList<>();
    ArrayList<String> ChannelList = new ArrayList<>();
    private Context context;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        context = this;
        // getData later sets its own new adapter on the list view, so this one is never attached
        // here.
        channelsAdapter = new ChannelsAdapter(context, list);
        video = findViewById(R.id.video_view);
        Hide = findViewById(R.id.Hide);
        change = findViewById(R.id.change);
        listView = findViewById(R.id.ChannelNav);
        // The list and Hide start hidden. The change button is shown by the controls visibility
        // listener.
        listView.setVisibility(View.GONE);
        Hide.setVisibility(View.GONE);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload is asynchronous, so the list shows the previous entries until the
                // response arrives.
                getData();
                change.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Hide.setVisibility(View.VISIBLE);
            }
        });

        Hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                Hide.setVisibility(View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes list directly, because the adapter was built from
                // that same list.
                Watched(context, list.get(position).getLink());
                video.setVideoURI(Uri.parse(list.get(position).getLink()));
                // Starts playback once the new stream is prepared. This listener replaces the one
                // set in setUpVideo.
                video.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        video.start();
                        video.getAvailableTracks();
                    }
                });

            }
        });
        myvideoContainer = findViewById(R.id.myvideoContainer);
        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry extras with "List" and "link". Without any extras,
        // bundle is null and this line throws.
        Kind = bundle.getString("List");
        String link = bundle.getString("link");
        // Counts one view for the link the activity was opened with.
        Watched(context, link);
        getData();

        video.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                Log.e("", "Stoped");
            }
        });
        video.getVideoControls().setVisibilityListener(new VideoControlsVisibilityListener() {
            @Override
            public void onControlsShown() {
                change.setVisibility(View.VISIBLE);
                // Keeps change hidden while the list is open, so Hide is the only way to close it.
                if (listView.getVisibility() == View.VISIBLE) {
                    change.setVisibility(View.GONE);
                }
            }

            @Override
            public void onControlsHidden() {
                change.setVisibility(View.GONE);
            }
        });
      setUpVideo();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops playback and closes the activity once its view leaves the window.
        video.stopPlayback();
        video.pause();
        finish();
        super.onDetachedFromWindow();
    }

    public void uri1() {
        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(bundle.getString("link")), "video/*");
        try {
            startActivity(Intent.createChooser(intent, "org.videolan.vlc"));
        } catch (Exception e) {
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        onBackPressed();
    }
    /**
     * Sends the link straight to a named activity in the VLC package with "from_start" false and a
     * "position" extra of 90000, waits for a result under vlcRequestCode, then closes this
     * activity.
     */
    public void uri()
    {
        Bundle bundle =getIntent().getExtras();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(bundle.getString("link"));
        intent.setPackage("org.videolan.vlc");
        intent.setData(uri);

        intent.putExtra("from_start", false);
        intent.putExtra("position", 90000l);
        intent.setComponent(new ComponentName("org.videolan.vlc","org.videolan.vlc.gui.video.VideoPlayerActivity"));

        intent.setDataAndType(uri,"video/*");

        startActivityForResult(intent,vlcRequestCode);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, and pauses so playback does not go on while the activity
        // closes.
        finish();
        video.pause();
    }

    @Override
    protected void onResume() {
        // Pauses on every resume, so playback restarts only through the controls or a prepared
        // listener.
        video.pause();

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (video.isPlaying()) {
            video.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen while a stream is playing ends the activity instead of keeping it in
        // the background.
        if (video.isPlaying()) {
            finish();
            video.pause();
        }
    }

    /**
     * Loads one page of at most 100 items at offset 0 whose Link is set, with the most watched
     * first. Items past the first 100 never reach the list.
     */
    private void getData() {
        DataQueryBuilder dataQueryBuilder = DataQueryBuilder.create();
        dataQueryBuilder.setPageSize(100);
        dataQueryBuilder.setOffset(0);
        dataQueryBuilder.addSortBy("watched DESC");
        dataQueryBuilder.setWhereClause("Link is not null ");
        Backendless.Persistence.of(Item_Data.class).find(dataQueryBuilder, new AsyncCallback<List<Item_Data>>() {
            @Override
            public void handleResponse(List<Item_Data> item_data) {
                // Replaces the list contents. Only picture, name, link and keyword are copied, so
                // the watched count is not kept on these items.
                list.clear();
                for (Item_Data itm : item_data) {
                    Item_Data item = new Item_Data();
                    item.setPic(itm.getPic());
                    item.setName(itm.getName());
                    item.setLink(itm.getLink());
                    item.setKeyWord(itm.getKeyWord());
                    list.add(item);
                }
                // A new adapter is set on every response so the list view shows the refreshed
                // contents.
                ChannelsAdapter adapter = new ChannelsAdapter(context, list);
                listView.setAdapter(adapter);
            }

            @Override
            public void handleFault(BackendlessFault backendlessFault) {
                // On failure the list keeps its previous contents and only a toast is shown.
                Toast.makeText(context, R.string.ErrorGettingChannels, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Configures the controls and the player listeners, then loads the starting link. Any
     * exception is printed and nothing is loaded.
     */
    private void setUpVideo()
    {
        try {
            extras = getIntent().getExtras();
            video.getVideoControls().setVerticalFadingEdgeEnabled(true);
            video.getVideoControls().setHorizontalFadingEdgeEnabled(true);
            video.getVideoControls().setHorizontalGravity(100);
            video.overridePosition(true);
            video.getVideoControls().setButtonListener(new VideoControlsButtonListener() {
                @Override
                public boolean onPlayPauseClicked() {
                    // When the player is stopped, it reloads the current URI so that play prepares
                    // the stream again. Returning false leaves the default play and pause handling
                    // in place.
                    if(!video.isPlaying())
                    {
                        video.setVideoURI(video.getVideoUri());
                    }
                    return false;
                }

                @Override
                public boolean onPreviousClicked() {
                    return false;
                }

                @Override
                public boolean onNextClicked() {
                    return false;
                }

                @Override
                public boolean onRewindClicked() {
                    return false;
                }

                @Override
                public boolean onFastForwardClicked() {
                    return false;
                }
            });
            video.setOnSeekCompletionListener(new OnSeekCompletionListener() {
                @Override
                public void onSeekComplete() {
                // Resumes playback as soon as a seek finishes.
                video.start();
                }
            });
            video.setOnBufferUpdateListener(new OnBufferUpdateListener() {
                @Override
                public void onBufferingUpdate(int i) {
                    Log.e("Buffer",""+i);
                }
            });
            video.setId3MetadataListener(new MetadataListener() {
                @Override
                public void onMetadata(Metadata metadata) {
                    Log.e("MetaData",""+metadata);
                }
            });
            // These values are logged before any URI is set, so they describe a player with
            // nothing loaded.
            Log.e("Buffer",""+video.getBufferPercentage());
            Log.e("tracks",""+video.getAvailableTracks());
            Log.e("CurrentPos",""+video.getCurrentPosition());
            Log.e("Duartio",""+video.getDuration());
            video.showControls();
            video.setMeasureBasedOnAspectRatioEnabled(true);
            video.requestFocus();
            video.setVideoURI(Uri.parse(extras.getString("link")));
            video.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    video.start();
                    video.getAvailableTracks();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Increments the stored view count of the items matching the given link
    private void Watched(final Context context, final String link) {
        // Fetches up to 100 rows whose Link equals link. Each single quote is doubled so that a
        // quote inside the link stays part of the string literal, and String.valueOf turns a null
        // link into the text "null".
        DataQueryBuilder dataQueryBuilder = DataQueryBuilder.create();
        dataQueryBuilder.setPageSize(100);
        dataQueryBuilder.setOffset(0);
        dataQueryBuilder.setWhereClause("Link = '" + String.valueOf(link).replace("'", "''") + "'");
        Backendless.Persistence.of(Item_Data.class).find(dataQueryBuilder, new AsyncCallback<List<Item_Data>>() {
            @Override
            public void handleResponse(List<Item_Data> item_dataList) {

                for (final Item_Data item : item_dataList) {
                    System.out.println(link);
                    // The copy keeps the objectId, so saving it updates the existing row rather
                    // than adding a new one.
                    Item_Data data = new Item_Data();
                    data.setName(item.getName());
                    data.setInfo(item.getInfo());
                    data.setLink(item.getLink());
                    data.setObjectId(item.getObjectId());
                    data.setWatched(item.getWatched());
                    // watch ends up holding the incremented count of the last matching row. For
                    // example, a stored 7 gives 8.
                    watch = item.getWatched();
                    watch++;
                    // The first save writes the count unchanged. Its callback then saves the
                    // returned object with the original count plus one, so a stored 7 becomes 8.
                    Backendless.Persistence.of(Item_Data.class).save(data, new AsyncCallback<Item_Data>() {
                        @Override
                        public void handleResponse(Item_Data item_data) {
                            item_data.setWatched(item.getWatched() + 1);
                            item_data.setObjectId(item.getObjectId());
                            System.out.println(link);
                            Backendless.Persistence.of(Item_Data.class).save(item_data, new AsyncCallback<Item_Data>() {
                                @Override
                                public void handleResponse(Item_Data item_data) {
                                    System.out.println(link);
                                }

                                @Override
                                public void handleFault(BackendlessFault backendlessFault) {

                                }
                            });
                        }

                        @Override
                        public void handleFault(BackendlessFault backendlessFault) {

                        }
                    });
                }
            }


            // Lookup and save failures are ignored, and the stored count stays as it was.
            @Override
            public void handleFault(BackendlessFault backendlessFault) {

            }
        });
    }


}
