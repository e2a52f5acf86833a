/*
 * Shows the home panel with four image buttons, each opening another screen in the host's content
 * frame through NavigationDraw.nextFragment. On creation it compares the app version with a
 * Version property stored on a fixed Backendless account, warning in red when they differ and
 * otherwise recording the installed version on the stored user's account. Detaching while the host
 * activity is finishing ends the whole process.
 */
package com.jallalio.moree.tvApp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.jallalio.moree.tvApp.Error.TestChannels;
import com.jallalio.moree.tvApp.Lastest.LastestChannels;
import com.jallalio.moree.tvApp.Update.Updates;

public class Panel extends Fragment
{
  private Context context;
  private ImageView btnCountries,btnCategories,btnAddChannels,update;
  private  Panel panel1;
  private FragmentTransaction ft;
  private FragmentManager fm;
  private LinearLayout container1;
  private NavigationDraw navigationDraw;
  private LoginScreen activity;
  TextView updateText;
  Cursor SqlCursor;
  UtilSql utilSql;

  @Override
  public void onDestroy() {
    super.onDestroy();
    try
    {
      this.finalize();
    }
    catch( Throwable e )
    {
      e.printStackTrace();
    }
  }

  @Nullable
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    // The fragment must be placed in a container view and hosted by NavigationDraw; a null
    // container or a different host fails here.
    context = container.getContext();
    navigationDraw = (NavigationDraw)getActivity();
    View v = inflater.inflate(R.layout.panel,container,false);
    ft = getFragmentManager().beginTransaction();
    fm = getFragmentManager();
    panel1 = (Panel)fm.findFragmentByTag("Panel");

    ft.commit();

    btnCategories = v.findViewById(R.id.btnCategories);

    updateText = v.findViewById(R.id.updateText);
    btnAddChannels = v.findViewById(R.id.btnAddChannels);
    btnCountries = v.findViewById(R.id.btnCountries);

    update = v.findViewById(R.id.update);

    CheckVersionApp();

    MyButtons();
    return v;
  }

  /**
   * Both logins are asynchronous and their faults are ignored, so a failed check leaves the update
   * text unchanged. The fixed account's Version must be a non-null String, or the cast and the
   * equals call fail. On a match, the last row of the local user table supplies the credentials,
   * and that user is logged in and given R.string.Version as its Version.
   */
  private void CheckVersionApp()
  {
    Backendless.UserService.login("version@mail.example", "YOUR_PASSWORD",
            new AsyncCallback<BackendlessUser>() {
              @Override
              public void handleResponse(BackendlessUser user) {
                // Any difference from R.string.CurrentVersion, newer or older, shows the update
                // warning.
                if(!((String)user.getProperty("Version")).equals(context.getResources().getString(R.string.CurrentVersion)))
                {
                  updateText.setText(R.string.ErrorUpdateApp);
                  updateText.setTextColor(Color.RED);
                }
                else
                {
                  String email="";
                  String pass="";
                  utilSql = new UtilSql(context, "user");
                  SqlCursor= utilSql.GetUserLogin();
                  while (SqlCursor.moveToNext())
                  {
                    email=SqlCursor.getString(1);
                    pass=SqlCursor.getString(2);
                  }
                  SqlCursor.close();

                  // If the local table is empty, this login is tried with empty strings.
                  Backendless.UserService.login(email, pass,
                          new AsyncCallback<BackendlessUser>() {
                            public void handleResponse(BackendlessUser user) {
                              user.setProperty("Version",context.getResources().getString(R.string.Version));
                              Backendless.UserService.update(user, new AsyncCallback<BackendlessUser>() {
                                @Override
                                public void handleResponse(BackendlessUser user) {
                                }

                                @Override
                                public void handleFault(BackendlessFault backendlessFault) {

                                }
                              });
                            }

                            public void handleFault(BackendlessFault fault)
                            {
                            }
                          });
                }
              }
              public void handleFault(BackendlessFault fault)
              {
              }
            });
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Ends the process when the panel detaches while the host is finishing, e.g. when Back leaves
    // the last screen.
    if (getActivity().isFinishing()) {
      System.exit(0);
    }

  }

  /**
   * Going by the code rather than the names: btnCategories opens MostWatched, btnCountries opens
   * LastestChannels, btnAddChannels opens TestChannels and update opens Updates, each as a new
   * instance on the back stack.
   */
  private void MyButtons()
  {
    btnCategories.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {


        navigationDraw.nextFragment(R.id.content_frame , new MostWatched(), "Nav" ,"");


      }
    });

    btnCountries.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {


        navigationDraw.nextFragment(R.id.content_frame , new LastestChannels(), "Nav" ,"");


      }
    });

    btnAddChannels.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        navigationDraw.nextFragment(R.id.content_frame , new TestChannels(), "Nav" ,"");
      }
    });

    update.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {


        navigationDraw.nextFragment(R.id.content_frame , new Updates(), "Nav" ,"");


      }
    });
  }
}
