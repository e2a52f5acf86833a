/*
 * Checks whether a newer app version exists by logging into a Backendless account and comparing
 * that user's "Version" property with the CurrentVersion string resource. onCreateView wires the
 * views and starts the check at once, and the tryAgain button can start it again. GetData shows
 * the loading state and then, from the async login callbacks, moves the screen to one of three end
 * states: update available, no changes, or failure. The same tryAgain button acts as a retry
 * button or as an update button, depending on which listener was set last.
 */
package com.jallalio.moree.tvApp.Update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.jallalio.moree.tvApp.R;

public class Updates extends Fragment {
    ProgressBar progressBarU;
    TextView alertU,title,Message;
    Context context;
    Button tryAgain;

    public Updates() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.updates, container, false);
        // The context comes from the parent container and is used later, inside the callbacks, to
        // read string resources.
        context=container.getContext();
        Message = v.findViewById(R.id.Message);
        alertU = v.findViewById(R.id.alertU);

        progressBarU=v.findViewById(R.id.progupdate);
        tryAgain=v.findViewById(R.id.tryagain);

        // Tints the spinner's indeterminate drawable so it shows in a semi-transparent white.
        progressBarU.getIndeterminateDrawable().setColorFilter(Color.parseColor("#91ffffff"), PorterDuff.Mode.SRC_IN);

        // This first listener makes tryAgain a retry button; GetData swaps it out when an update
        // is found.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetData();
            }
        });
        // The check starts as soon as the view is built, so it runs again each time the view is
        // recreated.
        GetData();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs at the start of every check and hides any result left over from an earlier attempt.
     */
    private void Loading(){
        Message.setVisibility(View.INVISIBLE);
        tryAgain.setVisibility(View.INVISIBLE);
        progressBarU.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the button again so the user can retry. Message stays hidden from Loading.
     */
    private void Faild(){
        tryAgain.setVisibility(View.VISIBLE);
        progressBarU.setVisibility(View.INVISIBLE);
        alertU.setText(R.string.FaildtogetUpdates);
    }
    /**
     * Only changes the button's label here; GetData then replaces its click action.
     */
    private void NewUpdate(){
        tryAgain.setText(context.getResources().getString(R.string.Update));
        Message.setVisibility(View.INVISIBLE);
        tryAgain.setVisibility(View.VISIBLE);
        progressBarU.setVisibility(View.INVISIBLE);
    }
    private void NoChanges(){
        Message.setVisibility(View.VISIBLE);
        tryAgain.setVisibility(View.INVISIBLE);
        progressBarU.setVisibility(View.INVISIBLE);
    }
    private void GetData(){
        Loading();

        // The latest version is stored as a property of a dedicated account
        final String login = "updates@example.com";
        final String password = "YOUR_PASSWORD";
        // The login is asynchronous, so the screen stays in the loading state until one of the two
        // callbacks runs.
        Backendless.UserService.login(login, password, new AsyncCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser backendlessUser) {

                // Any mismatch counts as an update, not just a higher version. For example, a
                // server value of "1.3" against a local "1.2" triggers NewUpdate, and so would
                // "1.1".
                String Version = (String) backendlessUser.getProperty("Version");
                if(!Version.equals(context.getResources().getString(R.string.CurrentVersion))){
                    NewUpdate();
                    // Replaces the retry listener, so the same button now opens the store page
                    // instead of checking again.
                    tryAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Go to play to update app
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jallalio.moree.tvApp");
                            // ACTION_VIEW lets the system choose which installed app opens the
                            // store URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }else{
                    NoChanges();
                }

            }

            @Override
            public void handleFault(BackendlessFault backendlessFault) {
                // Any login failure ends here, including network errors and rejected credentials.
                Faild();
            }
        });

    }
}
