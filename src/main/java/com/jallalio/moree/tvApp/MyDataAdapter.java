/*
 * Grid adapter that shows each Item_Data as a my_grid_item cell, with its picture loaded by Glide
 * and its name as text. It keeps the caller's list reference and inflates a fresh cell for every
 * position.
 */
package com.jallalio.moree.tvApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyDataAdapter extends BaseAdapter {

    private Context context;
    private List<Item_Data> adapterData;

    /**
     * The list is raw-typed, and getView reads its elements as Item_Data, so any other element
     * type fails there with ClassCastException.
     */
    public MyDataAdapter(Context context,List adapterData) {
        this.context = context;
        this.adapterData = adapterData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must index their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new cell is inflated on every call, and convertView is not reused.
        View view = inflater.inflate(R.layout.my_grid_item,null,false);

        ImageView Mypic = view.findViewById(R.id.myItem_Img);

        // Sizes each cell to wrap its content in both directions as an AbsListView child.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
        final LinearLayout MyLay = view.findViewById(R.id.MyGridItem);
        TextView MyName = view.findViewById(R.id.myItem_text);


        // fitCenter scales the picture to fit inside the ImageView while keeping its aspect ratio.
        Glide.with(context).load(adapterData.get(position).getPic()).fitCenter().into(Mypic);
        MyName.setText(adapterData.get(position).getName());


        return view;
    }
}
