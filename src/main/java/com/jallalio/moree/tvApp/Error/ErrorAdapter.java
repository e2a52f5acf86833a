/*
 * Turns a list of ErrorChannels into list rows that show only each entry's text, hiding the
 * country field of the shared channel_item layout. The constructor keeps the caller's list by
 * reference, so the owner can refill it and call notifyDataSetChanged.
 */
package com.jallalio.moree.tvApp.Error;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallalio.moree.tvApp.R;

import java.util.ArrayList;

public class ErrorAdapter extends BaseAdapter {
    ArrayList<ErrorChannels> errorChannels = new ArrayList<>();
    Context context;


    public ErrorAdapter(Context context, ArrayList<ErrorChannels> errorChannels) {
        this.context = context;
        this.errorChannels = errorChannels;
    }

    @Override
    public int getCount() {
        return errorChannels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item and id 0 for every position, so callers must read the backing list
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Inflates a fresh row on each call and does not reuse the recycled view.
        View gridview = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
        TextView ct = gridview.findViewById(R.id.ct);
        TextView country = gridview.findViewById(R.id.country);
        country.setVisibility(View.GONE);
        ct.setText(errorChannels.get(position).getErrorChannelText());
        return gridview;


    }
}
