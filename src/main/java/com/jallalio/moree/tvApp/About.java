/*
 * Shows the about layout inside the NavigationDraw activity. When the fragment detaches, it asks
 * that activity to load a new Panel into the content frame. onCreateView stores the host as
 * navigationDraw, and onDetach depends on that, so the view must have been created before the
 * fragment detaches.
 */
package com.jallalio.moree.tvApp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class About extends Fragment {

    FragmentManager fm;
    FragmentTransaction ft;
    NavigationDraw navigationDraw;
    private Context context;
    Fragment myCountries;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // NavigationDraw.
        navigationDraw = (NavigationDraw) getContext();

        View view = inflater.inflate(R.layout.about,container,false);


        return view;
    }

    @Override
    public void onAttach(Context context){
        try {
            fm = getFragmentManager();
            ft = fm.beginTransaction();

            // Looks up the fragment tagged "MyCountries", which is null if none is registered. The
            // transaction commits with no operations added.
            myCountries = fm.findFragmentByTag("MyCountries");
            ft.commit();

        }catch (Exception ex){
            // Any exception from the lookup is logged under the tag "Error", and attachment still
            // proceeds.
            Log.e("Error",ex.getMessage());
        }
        super.onAttach(context);
    }


    @Override
    public void onDetach() {

        // Each detach replaces the content frame with a fresh Panel tagged "Panel".
        navigationDraw.nextFragment(R.id.content_frame, new Panel(), "Panel", "");

        super.onDetach();
    }
}
