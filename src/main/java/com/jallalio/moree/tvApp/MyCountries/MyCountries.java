/*
 * Shows a grid of the stored Item_Data rows whose KeyWord is 'Country'. When a cell is tapped, it
 * asks the hosting NavigationDraw to show a BulgariaChannels fragment tagged "MyCountries" with
 * that row's name. getData clears CountriesList and runs an asynchronous Backendless query. On
 * success the callback fills the list and binds a MyDataAdapter; on failure it shows an error
 * message and a refresh button that reruns getData. On detach the fragment asks the host to show
 * Panel. MyAlertDialog1 builds a popup whose play button calls PlayChannels, which passes the link
 * and the Kind field to Player.
 */
package com.jallalio.moree.tvApp.MyCountries;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.Item_Data;
import com.jallalio.moree.tvApp.MyDataAdapter;
import com.jallalio.moree.tvApp.NavigationDraw;
import com.jallalio.moree.tvApp.Panel;
import com.jallalio.moree.tvApp.Player;
import com.jallalio.moree.tvApp.R;
import com.jallalio.moree.tvApp.UtilSql;

import java.util.ArrayList;
import java.util.List;

//***********************MyCountries FRAGMENT**********************
public class MyCountries extends Fragment {

    //***********************Items_List
    private Context context;
    /**
     * Filled only by getData's success callback, and indexed by grid position in the tap handler.
     */
    private List<Item_Data> CountriesList = new ArrayList<>();
    private GridView myCountryGrid;
    Fragment myCountries;
    UtilSql utilSql;
    FragmentManager fm;
    FragmentTransaction ft;
    NavigationDraw navigationDraw;

    private Integer isdone = 0;
    int done = 0;

    //Alert Dialog VARIABLES
    AlertDialog Main_AlertDialog;
    AlertDialog errorDialog;
    ProgressBar progressBar2;
    TextView mess2;
    Button refresh;
    ConstraintLayout grid;


    String ownerId;



    /**
     * Overwritten by every fetched row; the where clause only matches rows whose KeyWord is
     * 'Country', so after a fetch it holds 'Country', and before any fetch it holds "".
     */
    String Kind = "";

    //-----------------------------------------------------------------
    //LAYOUT ID - my_grid_view
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
       // The host activity must be a NavigationDraw; any other host makes this cast throw.
       navigationDraw = (NavigationDraw) getContext();


        //init the UI Components
        final View view = inflater.inflate(R.layout.my_grid_view, container, false);
       grid = view.findViewById(R.id.grid);
        myCountryGrid = view.findViewById(R.id.MyGridView);
        progressBar2 = view.findViewById(R.id.progressBar2);
        refresh = view.findViewById(R.id.Refresh);
        // Kept out of the layout until handleFault shows it.
        refresh.setVisibility(View.GONE);
        progressBar2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#91ffffff"), PorterDuff.Mode.SRC_IN);
        mess2 = view.findViewById(R.id.mess2);
        // Both start hidden; only the fault path makes mess2 visible again, carrying the error
        // text.
        progressBar2.setVisibility(View.INVISIBLE);
        mess2.setVisibility(View.INVISIBLE);

        getData();

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the button before the new request, so a retry cannot be started twice at
                // once.
                refresh.setVisibility(View.INVISIBLE);
                getData();
            }
        });


        //------------------------user click on channel------------------------
        myCountryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes CountriesList, the same list the adapter was built
                    // from. Any exception during navigation is reported to the user as a
                    // connection error toast.
                    navigationDraw.nextFragment(R.id.content_frame, new BulgariaChannels(),
                            "MyCountries", CountriesList.get(position).getName());

                } catch (Exception e) {
                    Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_SHORT).show();
                }


            }
        });


        return view;
    }



    @Override
    public void onAttach(Context context) {

        try {
            // Runs before super.onAttach and looks up any fragment already registered under the
            // tag "MyCountries". Exceptions here are logged rather than thrown.
            this.fm = getFragmentManager();
            this.ft = fm.beginTransaction();
            //CHECK IF THE DATA IS EXIST ON THE MEMORY
            this.myCountries = fm.findFragmentByTag("MyCountries"
            );

            ft.commit();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        try {
            // Leaving this fragment always sends the host to Panel with an empty last argument.
            // This relies on navigationDraw, which is set in onCreateView.
            navigationDraw.nextFragment(R.id.content_frame, new Panel(), "Panel", "");
        } catch (Exception e) {
            Toast.makeText(context, R.string.ConnectionError, Toast.LENGTH_SHORT).show();
        }
        super.onDetach();
    }

    private void getData() {
        //-----countries Item_list-----

        CountriesList.clear();
        DataQueryBuilder dataQuery1 = DataQueryBuilder.create();
        dataQuery1.setPageSize(100);
        dataQuery1.setOffset(0);
        // Only rows tagged as countries are fetched, up to 100 in one page, with no sort order
        // given.
        dataQuery1.setWhereClause("KeyWord='Country'");

        mess2.setText(R.string.GettingCountries);
        try {
            //-----Countries list -----
            Backendless.Persistence.of(Item_Data.class).find(dataQuery1, new AsyncCallback<List<Item_Data>>() {
                @Override
                public void handleResponse(List<Item_Data> response) {

                    for (Item_Data item : response) {
                        // Only the picture, name, link and KeyWord are copied into the list item.
                        Item_Data setItem = new Item_Data();

                        //set the item data
                        setItem.setPic(item.getPic());
                        setItem.setName(item.getName());
                        setItem.setLink(item.getLink());
                        setItem.setKeyWord(item.getKeyWord());
                        Kind = item.getKeyWord();
                        CountriesList.add(setItem);
                    }


                    progressBar2.setVisibility(View.INVISIBLE);
                    mess2.setVisibility(View.INVISIBLE);
                    // The adapter is bound only after the list is complete, so the grid shows the
                    // whole result at once.
                    myCountryGrid.setAdapter(new MyDataAdapter(context, CountriesList));

                }

                @Override
                public void handleFault(BackendlessFault fault) {
                    progressBar2.setVisibility(View.INVISIBLE);
                    refresh.setVisibility(View.VISIBLE);
                    mess2.setText(R.string.ErrorGettingCountries);
                    mess2.setVisibility(View.VISIBLE);

                }
            });

        } catch (Exception e) {
            // This catches only exceptions thrown while issuing the request; network and server
            // errors arrive through handleFault instead.
            Snackbar.make(grid, R.string.ConnectionError, Snackbar.LENGTH_SHORT).show();
        }
    }


    private void PlayChannels(Context context, String link) {
        Intent intent = new Intent(context, Player.class);
        intent.putExtra("link", link);
        // The "List" extra comes from the Kind field, not from a tapped row, so it carries the
        // KeyWord of the last country fetched.
        intent.putExtra("List",Kind);
        context.startActivity(intent);
    }

    /**
     * Inflates alert_channels into a dialog that shows channelName. Play starts Player through
     * PlayChannels with the given link, and cancel dismisses the dialog.
     */
    public void MyAlertDialog1(float rating, final Context context, final String link, String info, String channelName, String keyWord) {
        Main_AlertDialog = new AlertDialog.Builder(context).create();
        // A transparent window background lets the inflated layout provide the dialog's visible
        // shape.
        Main_AlertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        LayoutInflater inflater = LayoutInflater.from(context);
        View main_PopUpView = inflater.inflate(R.layout.alert_channels, null, false);

        ImageView playButton = main_PopUpView.findViewById(R.id.playchannelButton); //===Popup Button
        TextView cancelButton = main_PopUpView.findViewById(R.id.cancelButton);
        TextView ChName = main_PopUpView.findViewById(R.id.getChannelName);
        ImageView infoButton = main_PopUpView.findViewById(R.id.infoButton);
        ImageView errorButton = main_PopUpView.findViewById(R.id.ErrorsButton);
        TextView infoText = main_PopUpView.findViewById(R.id.infoTextChannel);
        //info View
        ConstraintLayout infoView = main_PopUpView.findViewById(R.id.infoView);

        // The info panel starts collapsed and takes no space.
        infoView.setVisibility(View.GONE);

        ChName.setText(channelName);

        //play button
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayChannels(context, link);
            }
        });
        //cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Main_AlertDialog.dismiss();
            }
        });

        // The view has to be set before show, so the dialog opens with the inflated layout.
        Main_AlertDialog.setView(main_PopUpView);//Display the popup
        Main_AlertDialog.show();

    }


}
