/*
 * Lists up to 100 channels from the Backendless Item_Data table that have a link, ordered by watch
 * count from highest to lowest. onCreateView wires the list, a spinner, a status text and a hidden
 * retry button, then calls GetMostWatchedChannels. On success, the async callback refills the
 * shared list and rebinds an adapter. On failure, it shows an error and reveals the retry button.
 * Tapping a row opens Player with that channel's link and keyword as extras.
 */
package com.jallalio.moree.tvApp;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.MyCountries.MyCountries;

import java.util.ArrayList;
import java.util.List;

public class MostWatched extends Fragment {

    Context context;
    ListView listView;
    ProgressBar progressBar;
    TextView load;
    Button refresh2;
    /**
     * Overwritten with each fetched item's keyword, so after a load it holds the keyword of the
     * last item.
     */
    String Kind = "";

    private MyCountries myCountries;


    ChannelsAdapter channelsAdapter;
    /**
     * Shared by the adapter and the click handler; it is cleared and refilled on each successful
     * fetch.
     */
    ArrayList<Item_Data> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = container.getContext();
        myCountries = new MyCountries();

        View view =  inflater.inflate(R.layout.list_view,container,false);
        listView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress);
        // Tints the indeterminate spinner with the given ARGB color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#91ffffff"), PorterDuff.Mode.SRC_IN);
        load = view.findViewById(R.id.mess);


        refresh2 = view.findViewById(R.id.Refresh2);
        refresh2.setVisibility(View.INVISIBLE);

        refresh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button before refetching, so it reappears only if this attempt also
                // fails.
                refresh2.setVisibility(View.INVISIBLE);
                GetMostWatchedChannels();
            }
        });


        channelsAdapter = new ChannelsAdapter(context,list);
        listView.setAdapter(channelsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context,Player.class);
                // The position indexes the same list the adapter displays, because the adapter's
                // getItem returns null.
                intent.putExtra("link",list.get(position).getLink());
                intent.putExtra("List",list.get(position).getKeyWord());
                context.startActivity(intent);


            }
        });

        GetMostWatchedChannels();

        return view;
    }


    private void GetMostWatchedChannels(){
        DataQueryBuilder dataQueryBuilder = DataQueryBuilder.create();

        // Requests one page with offset 0 and size 100, so channels beyond the top 100 by watch
        // count are never shown.
        dataQueryBuilder.setPageSize(100);
        dataQueryBuilder.setOffset(0);
        dataQueryBuilder.addSortBy("watched DESC");
        // Rows without a link are excluded, since Player needs one to play.
        dataQueryBuilder.setWhereClause("Link is not null ");

        load.setText(R.string.gettingChannels);
        progressBar.setVisibility(View.VISIBLE);

        Backendless.Persistence.of(Item_Data.class).find(dataQueryBuilder, new AsyncCallback<List<Item_Data>>() {
            @Override
            public void handleResponse(List<Item_Data> response) {
                // Clearing first keeps a retry or repeat load from appending duplicates.
                list.clear();
                for(Item_Data data:response) {
                    // Copies the name, link, id, keyword and rating into a new item. Watched, pic
                    // and info keep their defaults of 0 and null.
                    Item_Data item_data = new Item_Data();

                    item_data.setName(data.getName());
                    item_data.setLink(data.getLink());
                    item_data.setObjectId(data.getObjectId());
                    item_data.setKeyWord(data.getKeyWord());
                    item_data.setRating(data.getRating());
                    Kind = data.getKeyWord();

                    list.add(item_data);
                }



                // Hides both the status text and the spinner after a successful load.
                load.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                // Sets a new adapter over the same list, which redraws the rows. The
                // channelsAdapter field still refers to the first adapter.
                ChannelsAdapter channelsAdapter = new ChannelsAdapter(context,list);
                listView.setAdapter(channelsAdapter);
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // Stops the spinner, shows the error text and exposes the retry button.
                progressBar.setVisibility(View.INVISIBLE);
                load.setText(R.string.ErrorGettingChannels);
                refresh2.setVisibility(View.VISIBLE);
            }
        });

    }
}
