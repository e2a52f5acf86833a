/*
 * Signs users in or registers them with Backendless, and stores the resulting credentials in a
 * local UtilSql "user" table. onCreate initializes Backendless, then setPointer binds the views
 * and wires the login, register and reset-password actions. A login passes through CheckLogin
 * validation and the Backendless login call. It then marks the user as logged in, rewriting the
 * Version property when it differs or is missing, stores email, password and owner id locally, and
 * opens NavigationDraw. Registration follows the same path from a dialog, through CheckRegister
 * and Register.
 */
package com.jallalio.moree.tvApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;

public class LoginScreen extends AppCompatActivity{


    private EditText Email, Password;
    private TextInputLayout layout_Email,layout_Password;


    private UtilSql utilSql;
    /**
     * Taken from the logged-in user's "ownerId" property and written to the local table once the
     * user update succeeds.
     */
    private String ownerId ="";
    private Cursor delete;
    private Button LoginButton,RegisterButton;
    private Context context;
    private TextView RestPass;
    private ProgressBar Progressbar;
    private AlertDialog RegisterDialog;

    /**
     * Replaced by the server's "Version" property on each login; it becomes null when the user has
     * none.
     */
    private String Version = "0.2";

    /**
     * Root layout that every Snackbar on this screen is anchored to.
     */
    ConstraintLayout activitylay;

    String link ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        String applicationId = getResources().getString(R.string.application_id);
        String secretKey = getResources().getString(R.string.secretKey);
        // Must run before setPointer wires the buttons, because every action on this screen goes
        // through Backendless.UserService.
        Backendless.initApp(this,"YOUR_APPLICATION_ID", "YOUR_API_KEY");
        setPointer();
    }


    private void setPointer(){
        context = LoginScreen.this;

        RestPass = findViewById(R.id.restpass);
        Email = findViewById(R.id.userName);
        Password = findViewById(R.id.usePass);

        LoginButton = findViewById(R.id.btnLogin);
        RegisterButton = findViewById(R.id.InRegister);

        layout_Email = findViewById(R.id.Input_Email);
        layout_Password = findViewById(R.id.Input_pass);

        activitylay = findViewById(R.id.activitylay);

        Progressbar = findViewById(R.id.Loadin);

        Progressbar.setVisibility(View.INVISIBLE);

        // Login and registration both clear this table with Delete before writing the new row with
        // NewUser.
        utilSql = new UtilSql(context, "user");

        MyButtons();

        RestPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestPass();
            }
        });
    }


    private void RestPass(){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Transparent window background so that only the inflated dialog layout is visible.
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        View view = LayoutInflater.from(context).inflate(R.layout.reset_pass_dialog,null);

        TextInputLayout Email = view.findViewById(R.id.ResetEmailLay);
        final EditText restEmail = view.findViewById(R.id.resetEmail);

        Button btnSend = view.findViewById(R.id.Send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address only marks the field with an error. Otherwise Backendless sends
                // the reset mail and a Snackbar on the screen behind the dialog confirms it. A
                // failure puts the server message on the field, and the dialog stays open in every
                // case.
                if(restEmail.getText().toString().isEmpty()){
                    Email.setErrorTextAppearance(R.style.error_appearance);
                    Email.setError("Enter your Email");
                }
                else {
                    Email.setError(null);
                    Backendless.UserService.restorePassword(restEmail.getText().toString(), new AsyncCallback<Void>() {
                        @Override
                        public void handleResponse(Void response) {
                            Snackbar snackbar = Snackbar.make(activitylay,R.string.CheckyourEmail,Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }

                        @Override
                        public void handleFault(BackendlessFault fault) {
                            Email.setError("Faild "+fault.getMessage());
                        }
                    });
                }
            }
        });


        alertDialog.setView(view);
        alertDialog.show();
    }

    private void MyButtons(){

        LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckLogin();
            }
        });

        RegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenRegisterDialog();
            }
        });
    }

    /**
     * Announces the connection attempt and shows the spinner; the Login fault handlers hide it
     * again.
     */
    private void Progress(){
        Snackbar snackbar = Snackbar.make(activitylay,R.string.connecting,Snackbar.LENGTH_SHORT);
        snackbar.show();
        Progressbar.setVisibility(View.VISIBLE);
    }


    private void CheckLogin(){
        String Email = this.Email.getText().toString();
        String Pass = Password.getText().toString();

        // An empty email marks the field but does not return yet, so password errors appear in the
        // same pass. The email check near the end is what stops the login.
        if(Email.isEmpty()){
            layout_Email.setErrorTextAppearance(R.style.error_appearance);
            layout_Email.setError(this.getResources().getString(R.string.enter_you_email));

        }else { layout_Email.setError(null);}
        if(Pass.isEmpty()){
            layout_Password.setErrorTextAppearance(R.style.error_appearance);
            layout_Password.setError(this.getResources().getString(R.string.enter_password));
            return;
        }
        // Rejects passwords shorter than 6 characters: "abc12" (5) stops here, while "abc123" (6)
        // passes.
        if (Password.getText().toString().length() <6){
            layout_Password.setErrorTextAppearance(R.style.error_appearance);
            layout_Password.setError(this.getResources().getString(R.string.passwordneedstobemorethan6));
            return;
        }
        else { layout_Password.setError(null);}
        if(Email.isEmpty()){
            return;
        }


        Progress();
        Login(Email,Pass);
    }

    private void Login(final String Email, final String Pass){

        Backendless.UserService.login(Email, Pass, new AsyncCallback<BackendlessUser>() {
            @Override
            public void handleResponse(final BackendlessUser response) {
                // The local table is cleared as soon as the server accepts the credentials, before
                // the user update. If that update fails, no row is stored.
                utilSql.Delete();
                ownerId = (String) response.getProperty("ownerId");
                // The cast yields null when the user has no Version property.
                Version = (String) response.getProperty("Version");
                try{
                    // Every branch sets "isloggd" to true and saves the user. They differ only in
                    // whether Version is rewritten to this app's value.
                    if (Version.equals(getResources().getString(R.string.Version))){
                        response.setProperty("isloggd",true);
                        Backendless.UserService.update(response, new AsyncCallback<BackendlessUser>() {
                            @Override
                            public void handleResponse(BackendlessUser response) {

                                // Navigation happens only when the local insert reports success.
                                // Otherwise the spinner stays and the screen is left as is.
                                if(utilSql.NewUser(Email,Pass,"true",ownerId)){

                                    Intent intent = new Intent(context,NavigationDraw.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen from the back stack, so
                                    // Back from NavigationDraw does not return here.
                                    finish();
                                    Snackbar.make(activitylay,R.string.LoginSuccess,Snackbar.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void handleFault(BackendlessFault fault) {
                                // The spinner is hidden, but the local table was already cleared
                                // before this update.
                                Snackbar.make(activitylay,R.string.NetworkError,Snackbar.LENGTH_SHORT).show();
                                Progressbar.setVisibility(View.GONE);
                            }
                        });

                    }else {
                        response.setProperty("isloggd",true);
                        response.setProperty("Version",getResources().getString(R.string.Version));
                        Backendless.UserService.update(response, new AsyncCallback<BackendlessUser>() {
                            @Override
                            public void handleResponse(BackendlessUser response) {

                                if(utilSql.NewUser(Email,Pass,"true",ownerId)){

                                    Intent intent = new Intent(context,NavigationDraw.class);
                                    startActivity(intent);
                                    finish();
                                    Snackbar.make(activitylay,R.string.LoginSuccess,Snackbar.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void handleFault(BackendlessFault fault) {
                                Snackbar.make(activitylay,R.string.NetworkError,Snackbar.LENGTH_SHORT).show();
                                Progressbar.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                catch (Exception e){
                    // Reached when the version comparison throws, for example when the stored
                    // Version is null. The user is then stamped with this app's version and the
                    // login continues as in the other branches.
                    response.setProperty("Version",getResources().getString(R.string.Version));
                    response.setProperty("isloggd",true);
                    Backendless.UserService.update(response, new AsyncCallback<BackendlessUser>() {
                        @Override
                        public void handleResponse(BackendlessUser response) {

                            if(utilSql.NewUser(Email,Pass,"true",ownerId)){

                                Intent intent = new Intent(context,NavigationDraw.class);
                                startActivity(intent);
                                finish();
                                Snackbar.make(activitylay,R.string.LoginSuccess,Snackbar.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void handleFault(BackendlessFault fault) {
                            Snackbar.make(activitylay,R.string.NetworkError,Snackbar.LENGTH_SHORT).show();
                            Progressbar.setVisibility(View.GONE);
                        }
                    });
                }


            }

            // Every failure hides the spinner and restores the login button label. Code 3003 shows
            // the credentials message, and any other code shows the network-error message.
            @Override
            public void handleFault(BackendlessFault fault) {
                // 3003: wrong email or password
                if (fault.getCode().equals("3003")){
                    Snackbar.make(activitylay,R.string.ErrorEmailorPassword,Snackbar.LENGTH_SHORT).show();
                    Progressbar.setVisibility(View.GONE);
                    LoginButton.setText(getResources().getString(R.string.login));
                }else {

                    Snackbar.make(activitylay,R.string.NetworkError,Snackbar.LENGTH_SHORT).show();
                    Progressbar.setVisibility(View.GONE);
                    LoginButton.setText(getResources().getString(R.string.login));
                }
            }
        });
    }

    private void OpenRegisterDialog(){

        // Kept in a field so that Register can dismiss it after a successful sign-up.
        RegisterDialog = new AlertDialog.Builder(context).create();
        RegisterDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        View view = LayoutInflater.from(context).inflate(R.layout.register_dialog,null,false);

        TextInputLayout Email = view.findViewById(R.id.Email);
        TextInputLayout pass1 = view.findViewById(R.id.layout_Pass1);
        TextInputLayout pass2 = view.findViewById(R.id.layout_Pass2);

        final EditText username = view.findViewById(R.id.RegisterName);
        final EditText userpass1 = view.findViewById(R.id.userPass1);
        final EditText userpass2 = view.findViewById(R.id.userPass2);

        Button btnRegister = view.findViewById(R.id.btnRegister);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterDialog.dismiss();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input layouts are passed along so that CheckRegister and Register can show
                // errors under the matching fields.
                CheckRegister(username, userpass1,userpass2, Email,pass1,pass2);
            }
        });


        RegisterDialog.setView(view);
        RegisterDialog.show();
    }


    private  void CheckRegister(EditText Username,EditText Pass1,EditText Pass2, TextInputLayout Email, TextInputLayout Pass, TextInputLayout Pass_2){

        // As in CheckLogin, an empty email only marks the field. The registration call at the end
        // also requires it to be non-empty.
        if(Username.getText().toString().isEmpty()){
            Email.setErrorTextAppearance(R.style.error_appearance);
            Email.setError(this.getResources().getString(R.string.enter_you_email));

        }else { Email.setError(null);}

        if(Pass1.getText().toString().isEmpty()){

            Pass.setError(this.getResources().getString(R.string.enter_password));
            Pass.setErrorTextAppearance(R.style.error_appearance);

            return;
        }else {
            Pass.setError(null);
        }


        // Same 6-character minimum as login.
        if(Pass1.getText().toString().length() <6){
            Pass.setError(this.getResources().getString(R.string.passwordneedstobemorethan6));
            Pass.setErrorTextAppearance(R.style.error_appearance);

            return;
        }else {
            Pass.setError(null); }

        // Both password fields must match exactly; "secret1" against "secret2" shows the mismatch
        // error and stops here.
        if(!Pass1.getText().toString().equals(Pass2.getText().toString())){

            Pass_2.setError(this.getResources().getString(R.string.Passworddontmatch));
            Pass_2.setErrorTextAppearance(R.style.error_appearance);

            return;
        }
        else if(!Username.getText().toString().isEmpty()) {Register(Username.getText().toString(),Pass1.getText().toString(),Email);}


    }

    private void Register( final String username, final String userpass1, final TextInputLayout Email){

        BackendlessUser user = new BackendlessUser();
        // The email is the account identity. New accounts start with Version "0.1", and a later
        // Login rewrites it whenever it differs from the app's Version string.
        user.setEmail(username);
        user.setPassword(userpass1);
        user.setProperty("Version","0.1");
        Backendless.UserService.register(user, new AsyncCallback<BackendlessUser>() {
            @Override
            public void handleResponse(BackendlessUser response) {
                // The local table is cleared only after the server has created the account.
                utilSql.Delete();
                response.setProperty("isloggd",true);
                Backendless.UserService.update(response, new AsyncCallback<BackendlessUser>() {
                    @Override
                    public void handleResponse(BackendlessUser response) {

                        // Stores the server-assigned user id in the owner-id column, where Login
                        // stores the "ownerId" property.
                        if(utilSql.NewUser(username,userpass1,"true",response.getUserId())){

                            Snackbar snackbar = Snackbar.make(activitylay,R.string.RegistertionSuccess,Snackbar.LENGTH_SHORT);
                            snackbar.show();

                            Intent intent = new Intent(context,NavigationDraw.class);
                            // Unlike Login, this does not finish the screen, so it stays on the
                            // back stack beneath NavigationDraw.
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void handleFault(BackendlessFault fault) {
                        Snackbar.make(activitylay,R.string.NetworkError,Snackbar.LENGTH_SHORT).show();
                    }
                });

                // Dismissed as soon as the account is created, before the update callback runs.
                RegisterDialog.dismiss();

            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // 3033: email already registered, 3040: email not valid
                if(fault.getCode().equals("3033")){
                    Email.setErrorTextAppearance(R.style.error_appearance);
                    Email.setError(getResources().getString(R.string.EmailAlreadyExists));
                }

                if(fault.getCode().equals("3040")){
                    Email.setErrorTextAppearance(R.style.error_appearance);
                    Email.setError(getResources().getString(R.string.EmailNotValid));
                }
                // Every fault is logged. Only codes 3033 and 3040 show a message under the email
                // field; other codes give no on-screen feedback.
                Log.e("","Error "+fault.getMessage());
            }
        });

    }
}
