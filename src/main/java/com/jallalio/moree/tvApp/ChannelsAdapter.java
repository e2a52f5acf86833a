/*
 * Renders each Item_Data as a channel_item row, with the channel name in one text view and its
 * keyword in the other. The adapter keeps a reference to the caller's list, so the rows follow
 * whatever that list holds when the view is redrawn.
 */
package com.jallalio.moree.tvApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelsAdapter extends BaseAdapter {

    Context context;
    ArrayList<Item_Data> item_data = new ArrayList<>();


    public ChannelsAdapter(Context context,ArrayList<Item_Data> item_data) {
        this.context = context;
        this.item_data = item_data;
    }

    @Override
    public int getCount() {
        return item_data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so MostWatched's click handler reads its own list by
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A new row is inflated on every call, and the recycled view passed in is ignored.
        View mView = layoutInflater.inflate(R.layout.channel_item,null);

        TextView ChannelText = mView.findViewById(R.id.ct);
        TextView Country = mView.findViewById(R.id.country);

        Country.setText(item_data.get(i).getKeyWord());
        ChannelText.setText(item_data.get(i).getName());
        return mView;
    }
}
