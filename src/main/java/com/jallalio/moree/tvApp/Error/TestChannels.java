/*
 * Lists the channel error records fetched from Backendless and starts Player with a typed link.
 * onCreateView attaches ErrorAdapter to the errorChannels list before GetErrorChannels runs. The
 * async callback then only refills that same list and notifies the adapter. The Test button's
 * click is independent of the load and can run before it finishes.
 */
package com.jallalio.moree.tvApp.Error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.Player;
import com.jallalio.moree.tvApp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user type a stream link and opens Player with it, and lists the reported channel errors.
 */
public class TestChannels extends Fragment {
    Button Test;
    EditText LinkText;
    Context context;
    private ProgressBar progressBar;
    private TextView load;
    ListView listView;
    ArrayList<ErrorChannels> errorChannels = new ArrayList<>();
    ErrorAdapter errorAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context comes from container, so a null container throws here; the click listener
        // uses it for Toast and startActivity.
        context = container.getContext();
        View view = inflater.inflate(R.layout.test_channels, container, false);
        Test = view.findViewById(R.id.btnTest);
        LinkText = view.findViewById(R.id.TestLink);
        listView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress);
        load = view.findViewById(R.id.mess);
        // The adapter holds this exact list, so later updates must change errorChannels in place
        // rather than assign a new list.
        errorAdapter = new ErrorAdapter(context, errorChannels);
        listView.setAdapter(errorAdapter);
        GetErrorChannels();
        Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; whitespace-only text passes through unchanged.
                if (LinkText.getText().toString().isEmpty()) {
                    Toast.makeText(context, R.string.PleaseEnterLink, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, Player.class);
                    // The text is sent untrimmed under the extra key "link".
                    intent.putExtra("link", LinkText.getText().toString());
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    private void GetErrorChannels() {
        DataQueryBuilder dataQuery = DataQueryBuilder.create();
        // No where clause is set, so this is the first 100 records of the table from offset 0; any
        // beyond that are not loaded.
        dataQuery.setPageSize(100);
        dataQuery.setOffset(0);
        load.setText(R.string.gettingChannels);
        progressBar.setVisibility(View.VISIBLE);
        Backendless.Persistence.of(ErrorChannels.class).find(dataQuery, new AsyncCallback<List<ErrorChannels>>() {
            @Override
            public void handleResponse(List<ErrorChannels> response) {
                // Clearing first makes the list mirror the latest response instead of accumulating
                // across loads.
                errorChannels.clear();
                errorChannels.addAll(response);
                load.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                errorAdapter.notifyDataSetChanged();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // On a fault the list keeps what it held, the spinner hides and the message turns
                // into the error text; this screen offers no retry.
                progressBar.setVisibility(View.INVISIBLE);
                load.setText(R.string.ErrorGettingChannels);
            }
        });
    }
}
