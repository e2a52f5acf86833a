/*
 * Binds a list of FavoriteData to rows of the channel_item layout, showing each favorite's name
 * and leaving the second text blank. It keeps a reference to the caller's list, so the count and
 * rows follow that list as it is when the view asks.
 */
package com.jallalio.moree.tvApp.MyFavorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallalio.moree.tvApp.R;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
    List<FavoriteData> favorites;
    Context context;

    /**
     * The list is taken without copying, so changes the caller makes to it show on the next
     * redraw.
     */
    public FavoriteAdapter(Context ctx, List favorites) {
        context = ctx;
        this.favorites = favorites;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int i) {
        return favorites.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Each call inflates a new row and does not reuse convertView.
        convertView =  LayoutInflater.from(context).inflate(R.layout.channel_item, null, false);
        TextView channelName = convertView.findViewById(R.id.ct);
        TextView channelCatagory = convertView.findViewById(R.id.country);

        // The country field is blanked because a favorite has no category to show.
        channelCatagory.setText("");
        channelName.setText(favorites.get(i).getFName());
        return convertView;
    }
}
