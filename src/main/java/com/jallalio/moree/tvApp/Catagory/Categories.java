/*
 * Shows the category rows stored in Backendless as a grid, and opens a MusicChannels screen for
 * the tapped category. onCreateView binds the views and starts GetCatageroyData. That method
 * refills categoryList from the Item_Data rows tagged as categories and installs a MyDataAdapter
 * over it. If the query fails, it shows an error text and the Refresh button, whose click runs the
 * query again. Clicks index categoryList by grid position, and detaching the fragment asks the
 * NavigationDraw host to show a Panel.
 */
package com.jallalio.moree.tvApp.Catagory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.Item_Data;
import com.jallalio.moree.tvApp.MyCountries.MyCountries;
import com.jallalio.moree.tvApp.MyDataAdapter;
import com.jallalio.moree.tvApp.NavigationDraw;
import com.jallalio.moree.tvApp.Panel;
import com.jallalio.moree.tvApp.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class Categories extends Fragment {

    Categories categories;
    FragmentManager fm;
    private MyCountries myCountries;
    FragmentTransaction ft;
    ProgressBar progressBar2;
    Button refresh;
    TextView mess2;
    NavigationDraw navigationDraw;
    private Context context;
    private GridView list;
    private ArrayList<Item_Data> categoryList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The context comes from container, so a null container throws here; this context is later
        // handed to MyDataAdapter and Toast inside the async callbacks.
        context = container.getContext();
        // The host activity must be a NavigationDraw, or this cast throws ClassCastException.
        navigationDraw = (NavigationDraw) getContext();
        myCountries = new MyCountries();
        View view = inflater.inflate(R.layout.my_grid_view, container, false);
        list = view.findViewById(R.id.MyGridView);
        refresh = view.findViewById(R.id.Refresh);
        // Hidden while a load is pending; handleFault makes it visible after a failed query.
        refresh.setVisibility(View.GONE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the button's layout space while the retry query runs.
                refresh.setVisibility(View.INVISIBLE);
                GetCatageroyData();
            }
        });
        progressBar2 = view.findViewById(R.id.progressBar2);
        // SRC_IN tints only the spinner's own pixels with the parsed colour.
        progressBar2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#91ffffff"), PorterDuff.Mode.SRC_IN);
        mess2 = view.findViewById(R.id.mess2);
        GetCatageroyData();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryList directly, which works because the adapter was
                // built from that same list. The tapped category's name is passed along with the
                // "categories" tag.
                navigationDraw.nextFragment(R.id.content_frame, new MusicChannels(), "categories", categoryList.get(position).getName());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        try {
            fm = getFragmentManager();
            ft = fm.beginTransaction();
            // Looks up the fragment registered under the "categories" tag; the transaction begun
            // here holds no operations and is committed straight away.
            categories = (Categories) fm.findFragmentByTag("categories");
            ft.commit();
        } catch (Exception e) {
        }

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Runs on every detach, so leaving this screen replaces content_frame with a new Panel
        // tagged "Panel".
        navigationDraw.nextFragment(R.id.content_frame, new Panel(), "Panel", "");
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Saves one Item_Data with a fixed name and toasts "Saved" on success; a fault is ignored.
     */
    private void Addcategories() {
        Item_Data newItem = new Item_Data();
        newItem.setName("fsfd");
        Backendless.Persistence.of(Item_Data.class).save(newItem, new AsyncCallback<Item_Data>() {
            @Override
            public void handleResponse(Item_Data response) {
                Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void handleFault(BackendlessFault fault) {


            }
        });
    }

    private void GetCatageroyData() {
        // Clearing before the query keeps a retry after a fault from appending a second copy of
        // the rows.
        categoryList.clear();
        DataQueryBuilder dataQueryBuilder = DataQueryBuilder.create();
        // Only the first 100 matches are fetched: with 250 category rows, rows 101 to 250 never
        // reach the grid.
        dataQueryBuilder.setPageSize(100);
        dataQueryBuilder.setOffset(0);
        // Filters on the KeyWord column, so only rows whose value is 'category' become grid items.
        dataQueryBuilder.setWhereClause("KeyWord='category'");
        mess2.setText(R.string.gettingChannels);
        progressBar2.setVisibility(View.VISIBLE);
        Backendless.Persistence.of(Item_Data.class).find(dataQueryBuilder, new AsyncCallback<List<Item_Data>>() {
            @Override
            public void handleResponse(List<Item_Data> foundCategories) {
                for (Item_Data category : foundCategories) {
                    // Copies just the name and picture into fresh objects, so other fields of the
                    // fetched row are dropped.
                    Item_Data newItem = new Item_Data();
                    newItem.setName(category.getName());
                    newItem.setPic(category.getPic());
                    categoryList.add(newItem);

                }
                progressBar2.setVisibility(View.INVISIBLE);
                mess2.setVisibility(View.INVISIBLE);
                // A new adapter is set after every successful load instead of notifying an
                // existing one.
                list.setAdapter(new MyDataAdapter(context, categoryList));

            }

            @Override
            public void handleFault(BackendlessFault backendlessFault) {
                progressBar2.setVisibility(View.INVISIBLE);
                // The error text replaces the loading text, and mess2 stays visible so the user
                // sees it next to Refresh.
                mess2.setText(R.string.ErrorGettingChannels);
                refresh.setVisibility(View.VISIBLE);
            }

        });


    }


}
