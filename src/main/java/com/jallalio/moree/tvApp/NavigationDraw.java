/*
 * Hosts the main screen, made of a toolbar, a navigation drawer and a content frame whose fragment
 * is swapped by menu choices and by nextFragment, which child screens call. The signed-in user's
 * email, password and owner id come from a local SQLite table through the inner SqlUser, whose
 * load also sets the shared utilSql helper that the password-change and delete flows use later.
 * Password change, logout and account delete each go through Backendless asynchronously, report
 * with toasts or snackbars, and move to LoginScreen after a logout or delete succeeds.
 */
package com.jallalio.moree.tvApp;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.IDataStore;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.backendless.persistence.DataQueryBuilder;
import com.jallalio.moree.tvApp.Catagory.Categories;
import com.jallalio.moree.tvApp.MyCountries.MyCountries;
import com.jallalio.moree.tvApp.MyFavorite.Favorite;

public class NavigationDraw extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
  private Context context;
  private ConstraintLayout conteiner;
  private FragmentTransaction ft;
  private FragmentManager fm;
  DrawerLayout drawer;
  private int exit=1;
  private Cursor userCursor;
  BackendlessUser user;
  private TextView Email;
  private Button changePass;
  /**
   * Assigned only inside SqlUser.GetSqlUser, so GetSqlUser must run before ChangePassword or a
   * delete callback uses it.
   */
  private UtilSql utilSql;
  IDataStore<BackendlessUser> dataStore;
  /**
   * Holds the stored credentials; reloaded after a password change and replaced by a fresh
   * instance before a delete.
   */
  SqlUser sqlUser;
  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nav);
    String applicationId = getResources().getString(R.string.application_id);
    String secretKey = getResources().getString(R.string.secretKey);
    // Backendless must be initialised here, before any UserService or Data call made from the
    // drawer or from its fragments.
    Backendless.initApp(this, "YOUR_APPLICATION_ID", "YOUR_API_KEY");
    SetPointer();
  }
  private void SetPointer()
  {
    context=this;
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // add the start fragment
    Panel panel = new Panel();
    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.content_frame, panel, "Nav");
    //commit the transaction, unless a recreated activity got its fragments back
    if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
      transaction.commit();
    }


    drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    toggle.syncState();

    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    //Get The Email and Pass change
    View headerView = navigationView.getHeaderView(0);
    Email = headerView.findViewById(R.id.getEmail);
    changePass = headerView.findViewById(R.id.changePass);

    sqlUser = new SqlUser();
    // Loads the stored login so the header can show the email; with an empty table the email stays
    // null and the label shows nothing.
    sqlUser.GetSqlUser();
    Email.setText(sqlUser.email);

    changePass.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        ChangePassDialog();
      }
    });


  }

  /**
   * Builds a custom change-password dialog; validation runs on each tap of the change button, and
   * the dialog stays open until the input passes or cancel is tapped.
   */
  private void ChangePassDialog()
  {
    final AlertDialog dialog = new AlertDialog.Builder(context).create();
    //Set Dialog background color = transperent
    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.change_pass,null);
    //Get the password/the password1 that should be equeal to pass1
    final EditText changePass1 = v.findViewById(R.id.changePass1);
    final EditText changePass2 = v.findViewById(R.id.changePass2);

    Button changeb = v.findViewById(R.id.change);

    //CANCEL button Activty
    Button cancel = v.findViewById(R.id.cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        dialog.dismiss();
      }
    });
    changeb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Checks run in order: a non-empty password under 6 characters, e.g. "abc" (length 3),
        // gets the too-short message; an empty one gets the enter-password message; "abcdef" with
        // confirm "abcdeg" gets the mismatch message; only two equal entries of 6 or more
        // characters reach ChangePassword.
        if( !changePass1.getText().toString().isEmpty()
                && changePass1.getText().toString().length()<6)
        {
          Toast.makeText(NavigationDraw.this, R.string.passwordneedstobemorethan6, Toast.LENGTH_SHORT).show();
        }

        else if(  changePass1.getText().toString().isEmpty() ){
          Toast.makeText(NavigationDraw.this, R.string.enter_password, Toast.LENGTH_SHORT).show();
        }

        else if (!changePass1.getText().toString() .equals(changePass2.getText().toString() ) )
        {
          Toast.makeText(NavigationDraw.this, R.string.Passworddontmatch, Toast.LENGTH_SHORT).show();
        }
        else{
          ChangePassword (changePass1.getText().toString());
          dialog.dismiss();
        }

        }


    });
    dialog.setView(v);
    dialog.show();

  }

  /**
   * Logs in again with the stored credentials to get the user object, then sets the new password
   * and isloggd=true and saves them. The local row gets the new password and sqlUser reloads only
   * after the server accepts, so the stored credentials keep matching the server; a failed login
   * or update shows the LogoutFaild text.
   */
  private void ChangePassword(final String changePass1)
  {
    Backendless.UserService.login(sqlUser.email ,sqlUser.pass, new AsyncCallback<BackendlessUser>() {
      @Override
      public void handleResponse( BackendlessUser user ) {

        user.setProperty("isloggd",true);
        user.setPassword(changePass1);
        Backendless.UserService.update(user , new AsyncCallback<BackendlessUser>() {
          @Override
          public void handleResponse( BackendlessUser backendlessUser ) {
            Toast.makeText(NavigationDraw.this, "Password Changed", Toast.LENGTH_SHORT).show();
            Log.e("", "Changed Pass:" + sqlUser.email);
            utilSql.Update(changePass1,sqlUser.email);
            sqlUser.GetSqlUser();
          }

          @Override
          public void handleFault( BackendlessFault backendlessFault ) {
            Toast.makeText(context, R.string.LogoutFaild, Toast.LENGTH_SHORT).show();
          }
        });

      }

      @Override
      public void handleFault( BackendlessFault backendlessFault ) {
        Toast.makeText(context, getString(R.string.LogoutFaild) + ":" +
                backendlessFault.getMessage(), Toast.LENGTH_LONG).show();

      }
    });
  }


  /**
   * Replaces the view with the given id by the fragment, passing thisString as the "countryName"
   * argument, and adds the swap to the back stack so Back returns to the previous screen. The
   * drawer and Panel pass an empty string, and any arguments set on the fragment before this call
   * are replaced.
   */
  public void nextFragment(int id , Fragment fragment, String tag, String thisString) {
    android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    //You can use this tag to find fragment :)
    fm = getFragmentManager();
    Bundle bundle = new Bundle();
    bundle.putString("countryName",thisString);
    fragment.setArguments(bundle);
    ft.replace(id, fragment, tag).addToBackStack(null);

    // Allows state loss, since screens call this from onDetach, also while the activity is torn down after saving its state
    ft.commitAllowingStateLoss();
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer; only when the drawer is closed does it pop the back stack
    // or finish the activity.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }

  }

  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Bundle b = new Bundle();

    // Handle navigation view item clicks here.
    int id = item.getItemId();
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // The drawer closes on every choice, logout and delete included, before the chosen action
    // starts.
    drawer.closeDrawer(GravityCompat.START);
    if (id == R.id.home) {
      // Each screen choice builds a new fragment instance, which is stacked on top of the current
      // screen rather than restored from earlier.
      nextFragment( R.id.content_frame, new Panel(), "Nav" ,"");
      transaction.commit();


    } else if (id == R.id.Countries) {

      nextFragment( R.id.content_frame, new MyCountries(), "Nav" ,"");
      transaction.commit();

    }
    else if (id == R.id.Catagories) {
      nextFragment( R.id.content_frame, new Categories(), "Nav" ,"");
      transaction.commit();
    }
    else if (id == R.id.Favorite) {
      nextFragment( R.id.content_frame, new Favorite(), "Nav" ,"");
      transaction.commit();
    }
    else if (id == R.id.logout) {
      Logout();

    } else if (id == R.id.about) {
      nextFragment( R.id.content_frame, new About(), "Nav" ,"");
      transaction.commit();
    }
    else if (id == R.id.deleteUser) {
      {
        // Deleting the account re-reads the stored login, looks the user up by owner id, removes
        // it, then clears the local row and opens LoginScreen; a failure at either step shows the
        // relog message and leaves the local row in place.
        dataStore = Backendless.Data.of( BackendlessUser.class );
        BackendlessDataQuery query = new BackendlessDataQuery();

        DataQueryBuilder dataQuery = DataQueryBuilder.create();
        dataQuery.setPageSize(100);
        query.setOffset(0);
        // A fresh SqlUser replaces the field, so later ChangePassword or Logout calls use this
        // reload.
        sqlUser = new SqlUser();
        sqlUser.GetSqlUser();
        dataStore.findById(sqlUser.ownerId, new AsyncCallback<BackendlessUser>() {
          @Override
          public void handleResponse( BackendlessUser backendlessUser ) {

            dataStore.remove(backendlessUser,new AsyncCallback<Long>() {
              @Override
              public void handleResponse( Long aLong ) {
                Snackbar.make(drawer,R.string.UserDeleted,Snackbar.LENGTH_SHORT).show();
                utilSql.Delete();
                startActivity(new Intent(context,LoginScreen.class));

              }

              @Override
              public void handleFault( BackendlessFault backendlessFault ) {
                Snackbar.make(drawer,R.string.relog,Snackbar.LENGTH_SHORT).show();
              }
            });
          }

          @Override
          public void handleFault( BackendlessFault backendlessFault ) {
            Snackbar.make(drawer,R.string.relog,Snackbar.LENGTH_SHORT).show();

          }
        });
      }
    }
    return true;
  }

  /**
   * Reads the stored login from the local user table: column 1 as email, 2 as password and 4 as
   * owner id. It also sets the activity's utilSql and userCursor fields.
   */
  public class SqlUser
  {
    String email,pass,ownerId;

    public void GetSqlUser()
    {
      utilSql = new UtilSql(context, "user");
      userCursor = utilSql.GetUserLogin();
      // With several rows the loop keeps the last one; with none, the fields keep their previous
      // values, which are null for a new instance.
      while( userCursor.moveToNext() ) {
        email = userCursor.getString(1);
        pass = userCursor.getString(2);
       ownerId = userCursor.getString(4);


      }
      userCursor.close();
    }
  }

  /**
   * Logs in with the stored credentials to fetch the user object, sets isloggd=false and saves it,
   * and opens LoginScreen only after the save succeeds. The logout snackbar shows once when the
   * login succeeds and again after the save; a fault at either step shows the LogoutFaild text.
   */
  public void Logout()
  {

    Backendless.UserService.login(sqlUser.email,sqlUser.pass, new AsyncCallback<BackendlessUser>() {
          @Override
          public void handleResponse(BackendlessUser user ) {

            user.setProperty("isloggd",false);
            Snackbar.make(drawer,R.string.logout,Snackbar.LENGTH_SHORT).show();
            Backendless.UserService.update(user, new AsyncCallback<BackendlessUser>() {
              @Override
              public void handleResponse(BackendlessUser user) {
                Snackbar.make(drawer,R.string.logout,Snackbar.LENGTH_SHORT).show();
                startActivity(new Intent(context, LoginScreen.class));
              }

              @Override
              public void handleFault(BackendlessFault backendlessFault) {
                Snackbar.make(drawer,R.string.LogoutFaild,Snackbar.LENGTH_SHORT).show();
              }
            });

          }

          @Override
          public void handleFault(BackendlessFault backendlessFault ) {
            Snackbar.make(drawer,R.string.LogoutFaild,Snackbar.LENGTH_SHORT).show();

          }
        });

    //Set TO LOGOUT FALSE. AND CLOSE
  }


}
