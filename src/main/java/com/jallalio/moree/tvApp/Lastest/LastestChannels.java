/*
 * Lists the newest stored Item_Data rows that have a link and opens Player for the one tapped.
 * onCreateView binds the views and starts GetLastestChannels, which clears item_list and runs an
 * asynchronous Backendless query. On success the callback copies each row into item_list and binds
 * a new ChannelsAdapter. On failure it shows an error and reveals the refresh button, which hides
 * itself and reruns the same query. item_list is shared by the fetch callback and the tap handler,
 * so a tapped position always indexes the latest fetch.
 */
package com.jallalio.moree.tvApp.Lastest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.ChannelsAdapter;
import com.jallalio.moree.tvApp.Item_Data;
import com.jallalio.moree.tvApp.MyCountries.MyCountries;
import com.jallalio.moree.tvApp.Player;
import com.jallalio.moree.tvApp.R;

import java.util.ArrayList;
import java.util.List;

//***********************Lastest Channels Fragment**********************
public class LastestChannels extends Fragment {

    //layout id - list_view;
    //My UI component
    Context context;
    ListView listView;  // ListView
    ListAdapter listAdapter;
    /**
     * Backs both adapters and is read by the tap handler; each fetch clears and refills it.
     */
    ArrayList<Item_Data> item_list = new ArrayList<Item_Data>();
    private MyCountries myCountries;
    private TextView load;
    Button refresh2;
    private ProgressBar progressBar;
    /**
     * Overwritten by each fetched row's KeyWord, so it holds the last row's value, or "" before
     * the first successful fetch.
     */
    String Kind = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //init the UI Component
        context = container.getContext();
        myCountries = new MyCountries();

        View view = inflater.inflate(R.layout.list_view, container, false);
        {
            listView = view.findViewById(R.id.list);
            listAdapter = new ChannelsAdapter(context, item_list);
            progressBar = view.findViewById(R.id.progress);
            // SRC_IN keeps the spinner's own shape and replaces only its colour with the given
            // one.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#91ffffff"), PorterDuff.Mode.SRC_IN);
            load = view.findViewById(R.id.mess);
            refresh2 = view.findViewById(R.id.Refresh2);
            // Binds the list to the still-empty item_list so the ListView has an adapter before
            // any data arrives.
            listView.setAdapter(listAdapter);
        }


        // Stays hidden until a fetch fails; handleFault is the only place that shows it.
        refresh2.setVisibility(View.INVISIBLE);
        refresh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden again before refetching, so it cannot be pressed while that request is
                // running.
                refresh2.setVisibility(View.INVISIBLE);
                GetLastestChannels();
            }
        });


        //Get the latest channels
        GetLastestChannels();

        //------------------------user click on channel------------------------
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, Player.class);
                // The position lines up with item_list because the adapter is always built over
                // that same list.
                intent.putExtra("link", item_list.get(position).getLink());
                intent.putExtra("List", item_list.get(position).getKeyWord());
                context.startActivity(intent);

            }

        });

        return view;
    }

    //------------------------------Fragment Life Cycle-----------------------------
    @Override
    public void onStart() {
        super.onStart();



    }

    //Get the latest channels, newest first
    private void GetLastestChannels(){
        // Cleared before the request so that a retry replaces the rows rather than appending to
        // them.
        item_list.clear();
        final DataQueryBuilder dataQuery = DataQueryBuilder.create();
        // Only the first page is requested, so at most 100 channels are shown.
        dataQuery.setPageSize(100);
        dataQuery.setOffset(0);
        // Sorting on created descending puts the most recently added rows at the top.
        dataQuery.addSortBy("created DESC");

        // Rows without a link are excluded, because a tap passes the link to Player.
        dataQuery.setWhereClause("Link is not null");

        //progress msg
        load.setText(R.string.gettingChannels);
        progressBar.setVisibility(View.VISIBLE);

        Backendless.Persistence.of(Item_Data.class).find(dataQuery, new AsyncCallback<List<Item_Data>>() {
            @Override
            public void handleResponse(List<Item_Data> response) {
                //load all the item at the same time to the list array
                for (Item_Data item : response) {
                    // Only name, link, objectId, rating and KeyWord are copied; Player gets the
                    // tapped item's KeyWord.
                    Item_Data setItem = new Item_Data();
                    //set the item data
                    setItem.setName(item.getName());
                    setItem.setLink(item.getLink());
                    setItem.setObjectId(item.getObjectId());
                    setItem.setRating(item.getRating());
                    setItem.setKeyWord(item.getKeyWord());
                    Kind = item.getKeyWord();
                    //add the item to the array
                    item_list.add(setItem);

                }

                load.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                // A fresh adapter over the refilled item_list makes the ListView redraw every row.
                listView.setAdapter(new ChannelsAdapter(context, item_list));
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                progressBar.setVisibility(View.INVISIBLE);

                //show the error msg and let the user retry
                load.setText(R.string.ErrorGettingChannels);
               // Showing the button here is what makes a retry possible after a fault.
               refresh2.setVisibility(View.VISIBLE);
            }
        });
    }


}
