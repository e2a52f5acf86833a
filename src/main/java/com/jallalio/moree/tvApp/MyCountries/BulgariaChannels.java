/*
 * Shows the channels that share one KeyWord, taken from the "countryName" argument, in a list that
 * a Backendless query fills. Opening the view shows a loading message and starts the query. A
 * reply replaces the shared item_list and gives the list a new adapter. A failure shows an error
 * and a refresh button that runs the query again. Tapping a row passes that channel's rating,
 * link, info, name and keyword to a MyCountries instance, which shows the channel popup.
 */
package com.jallalio.moree.tvApp.MyCountries;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.ChannelsAdapter;
import com.jallalio.moree.tvApp.Item_Data;
import com.jallalio.moree.tvApp.R;

import java.util.ArrayList;
import java.util.List;

//***********************Channels of one country or category**********************
/**
 * Lists the channels whose KeyWord is the "countryName" argument that NavigationDraw.nextFragment
 * puts in; a tap opens MyCountries' channel popup. Categories opens it as MusicChannels.
 */
public class BulgariaChannels extends Fragment {

    /**
     * Taken from the container in onCreateView and used for every adapter and popup this fragment
     * makes, so it belongs to whichever container last built the view.
     */
    Context context;
    ListView listView;
    /**
     * Made once with the fragment and kept when the view is rebuilt. The adapters and the tap
     * handler all read this one list, so a tapped position is the same index the adapter showed.
     */
    ArrayList<Item_Data> item_list = new ArrayList<>();
    /**
     * Only used to open the channel popup through MyAlertDialog1.
     */
    private MyCountries myCountries;
    private TextView load;
    Button refresh2;
    private ProgressBar progressBar;
    /**
     * Set from the arguments on each onCreateView, so a query always filters on the name the
     * fragment was opened with.
     */
    String KeyWord = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = container.getContext();
        // A MyCountries is made here only to reach its popup method. It is never shown as a
        // fragment.
        myCountries = new MyCountries();
        KeyWord = getArguments().getString("countryName");

        View view = inflater.inflate(R.layout.list_view, container, false);
        listView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#91ffffff"), PorterDuff.Mode.SRC_IN);
        load = view.findViewById(R.id.mess);
        refresh2 = view.findViewById(R.id.Refresh2);
        // The list is empty on the first view, but when the view is rebuilt the old rows show
        // until the new reply arrives.
        listView.setAdapter(new ChannelsAdapter(context, item_list));

        // The refresh button stays hidden until a query fails, so it is never offered while a
        // query is running.
        refresh2.setVisibility(View.INVISIBLE);
        refresh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the retry so that a second tap can't start another query while
                // this one runs.
                refresh2.setVisibility(View.INVISIBLE);
                GetChannels();
            }
        });

        GetChannels();

        //------------------------user click on channel------------------------
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item_Data item = item_list.get(position);
                // MyAlertDialog1 takes the rating first and the context second, then link, info,
                // name and keyword, so the order must follow its parameter list.
                myCountries.MyAlertDialog1(item.getRating(), context, item.getLink(), item.getInfo(),
                        item.getName(), item.getKeyWord());
            }
        });

        return view;
    }

    //Get the channels of this country or category
    private void GetChannels() {
        DataQueryBuilder dataQuery = DataQueryBuilder.create();
        // Only the first page is asked for, so at most 100 channels show for one KeyWord.
        dataQuery.setPageSize(100);
        dataQuery.setOffset(0);
        // Single quotes are doubled so a name with an apostrophe stays inside the quoted literal;
        // for example, O'Brien becomes O''Brien. String.valueOf turns a null KeyWord into "null"
        // rather than throwing.
        dataQuery.setWhereClause("KeyWord = '" + String.valueOf(KeyWord).replace("'", "''") + "'");

        load.setText(R.string.gettingChannels);
        progressBar.setVisibility(View.VISIBLE);

        Backendless.Persistence.of(Item_Data.class).find(dataQuery, new AsyncCallback<List<Item_Data>>() {
            @Override
            public void handleResponse(List<Item_Data> response) {
                // Clearing first means a repeated query replaces the rows instead of adding a
                // second copy of each channel.
                item_list.clear();
                item_list.addAll(response);

                load.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // A new adapter is set rather than notifying the old one, so the list redraws from
                // the refilled item_list.
                listView.setAdapter(new ChannelsAdapter(context, item_list));
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                progressBar.setVisibility(View.INVISIBLE);
                // The message stays visible and shows the error text in place of the loading text,
                // and the refresh button next to it is the only way to try again.
                load.setText(R.string.ErrorGettingChannels);
                refresh2.setVisibility(View.VISIBLE);
            }
        });
    }
}
