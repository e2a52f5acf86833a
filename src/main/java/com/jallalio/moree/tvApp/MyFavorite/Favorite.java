/*
 * Shows the logged-in user's favorite channels from Backendless in a list and lets the user play,
 * delete, report or read info on one. onCreateView starts the load: GetOwnerId reads the owner id
 * from the local user table, then getFavoriteLinks queries FavoriteData rows with that ownerId,
 * refills Favorite_List and rebinds the list adapter. Tapping a row opens favoriteDialog, whose
 * buttons read Favorite_List at the tapped position. Delete removes the matching rows and reloads
 * through GetOwnerId. Report swaps to errorDialog, which saves an ErrorChannels record. Info
 * fetches Item_Data by link into the dialog's panel.
 */
package com.jallalio.moree.tvApp.MyFavorite;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.Error.ErrorChannels;
import com.jallalio.moree.tvApp.Item_Data;
import com.jallalio.moree.tvApp.MyCountries.MyCountries;
import com.jallalio.moree.tvApp.NavigationDraw;
import com.jallalio.moree.tvApp.Panel;
import com.jallalio.moree.tvApp.Player;
import com.jallalio.moree.tvApp.R;
import com.jallalio.moree.tvApp.UtilSql;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Favorite extends Fragment {
    /**
     * Backs the adapter and is what every dialog button reads by position. getFavoriteLinks clears
     * and refills it in place, so a dialog reads whatever the list holds at click time.
     */
    private ArrayList<FavoriteData> Favorite_List = new ArrayList<>();
    ListView listView;
    private Context context;
    FragmentManager fm;
    FragmentTransaction ft;
    private ProgressBar progressBar2;
    private TextView mess2;
    private NavigationDraw navigationDraw;
    Button refresh2;
    private MyCountries myCountries;
    /**
     * Set by GetOwnerId and read by DeleteFavoriteChannel's where clause, so a delete filters on
     * whichever owner the last load found.
     */
    private String onwerId = "";
    private UtilSql utilSql;
    private GridView FavoriteGrid;
    private Cursor userCursor;
    /**
     * Closed by SendError only on success and by its own cancel button.
     */
    private AlertDialog errorDialog;
    /**
     * Holds the most recently opened options dialog; ErrorChannel and the delete and cancel
     * handlers dismiss it through this field.
     */
    private AlertDialog favoriteDialog;

    /**
     * Info panel toggle of the open dialog, reset when a dialog opens: 1 after GetChannelInfo has
     * shown the panel, so the next tap on the info icon hides it instead of fetching again.
     */
    private int done = 0;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the container, so a null container throws NullPointerException
        // here.
        context = container.getContext();
        myCountries = new MyCountries();

        // The host activity must be a NavigationDraw, or this cast throws ClassCastException;
        // onDetach relies on it.
        navigationDraw = (NavigationDraw) getContext();
        utilSql = new UtilSql(context, "user");

        View view = inflater.inflate(R.layout.list_view, container, false);

        listView = view.findViewById(R.id.list);
        progressBar2 = view.findViewById(R.id.progress);
        progressBar2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#91ffffff"), PorterDuff.Mode.SRC_IN);
        mess2 = view.findViewById(R.id.mess);
        // Binds the empty list at first; getFavoriteLinks installs a new adapter once the rows
        // arrive.
        listView.setAdapter(new FavoriteAdapter(context, Favorite_List));
        refresh2 = view.findViewById(R.id.Refresh2);
        // Stays hidden until a load fails. A click hides it again and reruns the whole
        // owner-then-favorites chain.
        refresh2.setVisibility(View.INVISIBLE);
        refresh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh2.setVisibility(View.INVISIBLE);
                GetOwnerId();
            }
        });
        // The load starts at once; the progress bar and status text stay visible until the query
        // succeeds.
        GetOwnerId();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {

                // Each tap builds a fresh dialog and resets the info toggle, so the info panel
                // always starts hidden and the first info tap fetches.
                favoriteDialog = new AlertDialog.Builder(context)
                        .create();
                done = 0;
                // getWindow() can return null, which would throw here instead of later.
                Objects.requireNonNull(favoriteDialog.getWindow()).setBackgroundDrawableResource(R.color.transparent);

                View viewOptions = LayoutInflater.from(context)
                        .inflate(R.layout.favorite_alert, null, false);
                ImageView infoButton = viewOptions.findViewById(R.id.myFinfo);
                ImageView errorButton = viewOptions.findViewById(R.id.Error);
                ImageView deleteView = viewOptions.findViewById(R.id.Delete);
                ImageView playView = viewOptions.findViewById(R.id.playchannel);
                TextView cancelButton = viewOptions.findViewById(R.id.cancel);
                final TextView info = viewOptions.findViewById(R.id.infoText);
                final ConstraintLayout infoView = viewOptions.findViewById(R.id.infoView);
                infoView.setVisibility(View.GONE);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link is read before dismissing, then the remote delete runs after
                        // the dialog is gone.
                        String FLink = Favorite_List.get(pos).getFLink();
                        favoriteDialog.dismiss();
                        DeleteFavoriteChannel(FLink);
                    }
                });
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String FPic = Favorite_List.get(pos).getFPic();
                        String FLink = Favorite_List.get(pos).getFLink();
                        String FName = Favorite_List.get(pos).getFName();
                        // ErrorChannel closes this options dialog before opening the report
                        // dialog.
                        ErrorChannel(FName, FLink, FPic);
                    }
                });
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A second tap after a successful fetch only hides the panel; after a
                        // hide, the next tap fetches again.
                        if (done == 1) {
                            infoView.setVisibility(View.GONE);
                            done = 0;
                        } else {
                            String link = Favorite_List.get(pos).getFLink();
                            GetChannelInfo(link, info, infoView);
                        }
                    }
                });
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts the player with the tapped row's link; the options dialog stays
                        // open.
                        PlayChannel(context, Favorite_List.get(pos).getFLink());
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        favoriteDialog.dismiss();
                    }
                });
                favoriteDialog.setView(viewOptions);
                favoriteDialog.show();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Each detach hands content_frame a new Panel through the host activity before the
        // fragment lets go of it.
        navigationDraw.nextFragment(R.id.content_frame, new Panel(), "Panel", "");
        super.onDetach();
    }

    // Doubles single quotes so a value can't break out of a where clause literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Matches on FLink and the user's ownerId, so only this user's favorites with this link are
     * removed.
     */
    private void DeleteFavoriteChannel (String link) {
        final DataQueryBuilder queryBuilder = DataQueryBuilder.create();
        queryBuilder.setWhereClause("FLink='"+escapeQuotes(link)+"' and ownerId='"+escapeQuotes(onwerId)+"'");
        Backendless.Persistence.of(FavoriteData.class).find(queryBuilder, new AsyncCallback<List<FavoriteData>>() {
            @Override
            public void handleResponse(List<FavoriteData> response) {
                // Each match is removed through a bare object that carries only the matched row's
                // objectId.
                for (FavoriteData favoriteChannel: response) {
                    FavoriteData favoriteData = new FavoriteData();
                    favoriteData.setObjectId(favoriteChannel.getObjectId());
                    Backendless.Persistence.of(FavoriteData.class).remove(favoriteData, new AsyncCallback<Long>() {
                        @Override
                        public void handleResponse(Long response) {
                            Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                            // Runs once per removed row: three matches give three toasts and three
                            // reloads.
                            GetOwnerId();
                        }

                        @Override
                        public void handleFault(BackendlessFault fault) {
                            // A failed removal only shows a toast; removals of other matched rows
                            // still go ahead.
                            Toast.makeText(context, "Faild"+fault.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                Toast.makeText(context, "Faild"+fault.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports a broken channel. The name and the captured link and pic come from the tapped
     * favorite; the user types only the error text.
     */
    private void ErrorChannel(final String name, final String link, final String pic) {
        favoriteDialog.dismiss();
        errorDialog = new AlertDialog.Builder(context)
                .create();
        View viewOptions = LayoutInflater.from(context)
                .inflate(R.layout.error_dialog, null, false);
        final TextView errorChannelName = viewOptions.findViewById(R.id.channelName);
        final EditText errorText = viewOptions.findViewById(R.id.textError);
        TextView sendButton = viewOptions.findViewById(R.id.sendError);
        TextView cancelButton = viewOptions.findViewById(R.id.cancelError);

        errorChannelName.setText(name);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when Send is clicked, so what the user typed by then is what
                // gets saved.
                SendError(errorChannelName.getText().toString(), errorText.getText().toString(), link, pic);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setView(viewOptions);
        errorDialog.show();
    }

    /**
     * Saves a new ErrorChannels record made of the four values; on success it shows a toast and
     * closes the report dialog.
     */
    private void SendError(String channelName, String channelError, String channelLink, String channelPic) {
        DataQueryBuilder queryBuilder = DataQueryBuilder.create();
        queryBuilder.setWhereClause("FLink='"+channelLink+"'");
        ErrorChannels errorChannels = new ErrorChannels();
        errorChannels.setErrorChannelText(channelError);
        errorChannels.setErrorChannelName(channelName);
        errorChannels.setErrorChannelPic(channelPic);
        errorChannels.setErrorChannelLink(channelLink);
        Backendless.Persistence.of(ErrorChannels.class).save(errorChannels, new AsyncCallback<ErrorChannels>() {
            @Override
            public void handleResponse(ErrorChannels response) {
                Toast.makeText(context, "Error Sent", Toast.LENGTH_SHORT).show();
                errorDialog.dismiss();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // Fault code "1169" asks to try again; any other fault shows its message. The
                // dialog stays open either way.
                if (fault.getCode().equals("1169")){
                    Toast.makeText(context, "try Again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Faild"+fault.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up Item_Data rows whose Link equals link. With several matches the loop overwrites t,
     * so the last row's info is shown. With none, t keeps its earlier text, yet the panel still
     * opens.
     */
    private void GetChannelInfo(String link, final TextView t, final ConstraintLayout con) {
        final DataQueryBuilder dataQueryBuilder = DataQueryBuilder.create();
        dataQueryBuilder.setWhereClause("Link='"+escapeQuotes(link)+"'");
        Backendless.Persistence.of(Item_Data.class).find(dataQueryBuilder, new AsyncCallback<List<Item_Data>>() {
            @Override
            public void handleResponse(List<Item_Data> response) {
                for (Item_Data item_data: response) {
                    t.setText(item_data.getInfo());
                }

                con.setVisibility(View.VISIBLE);
                // Set only on success, so after a failed fetch the next info tap fetches again
                // instead of hiding.
                done = 1;
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                Toast.makeText(context, "Faild"+fault.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens Player with the link in the "link" extra.
     */
    private void PlayChannel(Context ctx, String link) {
        Intent intent = new Intent(ctx, Player.class);
        intent.putExtra("link", link);
        ctx.startActivity(intent);
    }

    /**
     * Updates the status text, then takes column 4 of the user rows. With two rows the loop keeps
     * the second one's value; with none, onwerId keeps its earlier value. The cursor is closed
     * before the remote query starts.
     */
    private void GetOwnerId() {
        mess2.setText(R.string.GettingAccountDetails);
        userCursor = utilSql.GetUserLogin();
        while (userCursor.moveToNext()) {
            onwerId = userCursor.getString(4);
        }
        userCursor.close();
        getFavoriteLinks(onwerId);
    }

    private void getFavoriteLinks(String onwerId) {
        mess2.setText(R.string.GettingFavorites);
        DataQueryBuilder dataQuery = DataQueryBuilder.create();
        // Fetches only the first page of 100 rows, so with 150 favorites just the first 100 are
        // listed.
        dataQuery.setPageSize(100);
        dataQuery.setOffset(0);
        dataQuery.setWhereClause("ownerId ='" + escapeQuotes(onwerId) + "'");
        Backendless.Data.of(FavoriteData.class).find(dataQuery, new AsyncCallback<List<FavoriteData>>() {
            @Override
            public void handleResponse(List<FavoriteData> response) {
                // Cleared when the rows arrive, so reloads that overlap don't repeat each other's
                // rows.
                Favorite_List.clear();
                // Copies name, pic, link and objectId into fresh objects; ownerId and error are
                // not carried over.
                for (FavoriteData fav : response) {
                    FavoriteData favData = new FavoriteData();
                    favData.setFName(fav.getFName());
                    favData.setFPic(fav.getFPic());
                    favData.setFLink(fav.getFLink());
                    favData.setObjectId(fav.getObjectId());
                    Favorite_List.add(favData);
                }

                progressBar2.setVisibility(View.INVISIBLE);
                mess2.setVisibility(View.INVISIBLE);
                // Installs a new adapter over the refilled list on each successful load.
                listView.setAdapter(new FavoriteAdapter(context, Favorite_List));
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // On failure the spinner stops, the status text shows the error, and the retry
                // button appears.
                progressBar2.setVisibility(View.INVISIBLE);
                mess2.setText(R.string.ErrorGettingChannels);
                refresh2.setVisibility(View.VISIBLE);
            }
        });
    }
}
