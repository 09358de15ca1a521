/*
 * Login screen that gathers email and password, hands them to LoginPresenter and reacts to its
 * callbacks through LoginListener. Each text change updates the presenter, which swaps between the
 * enabled and disabled login buttons. A button tap or the Enter key validates the fields and then
 * submits them. When onCreate ends, the presenter tries an automatic login with stored
 * credentials. After a successful login, the screen routes by the cached user's role: students go
 * straight to their home page, and mentors or coordinators first go through a blocked-doubt lookup
 * that ends in blockedDoubtExist.
 */
package com.belsalor.doubtclearingapp.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CallUsFeature;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.popup.MessageAlert;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;

public class LoginActivity extends AppCompatActivity implements LoginListener {

    private LoginPresenter presenter;
    private AppTextInputEditText editTextEmail;
    private AppTextInputEditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new CrashReporter(this).registerCrashHandler();
        // The presenter must exist before setEditTextWatcher and doAutoLogin run, because both
        // call into it.
        presenter = new LoginPresenter(this);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);

        Button loginButton = findViewById(R.id.buttonLogin);
        Button loginButtonDisabled = findViewById(R.id.buttonLoginDisabled);
        TextView callUs = findViewById(R.id.textViewCallUs);

        //Disable Login button
        showProgressDialog(false);
        // Both fields start empty, so the disabled-look button is shown; the presenter switches to
        // the real button once email and password are both non-empty.
        enableLoginButton(false);
        // The disabled-look button takes no taps, so pressing it before the form is filled does
        // nothing.
        loginButtonDisabled.setClickable(false);
        new CallUsFeature(this,callUs).initialize();

        //Button click listeners
        loginButton.setOnClickListener(view -> loginAction());

        //setting edittext changing listener
        setEditTextWatcher();

        // Runs last so the views and listeners are ready. If both an email and a password are
        // stored, the presenter shows progress and submits them; otherwise nothing happens.
        presenter.doAutoLogin();
    }

    /**
     * With showError true, validation marks the first empty field (email is checked before
     * password) and focuses it, so only a fully filled form reaches the server.
     */
    private void loginAction() {
        if(presenter.isValidUserDetails(true)){
            presenter.submitLoginDetails();
        }
    }

    // EditText changing listener
    private void setEditTextWatcher() {
        editTextEmail.setAppEditTextChangeListener(editable -> presenter.setLoginUserEmailId(editable.toString()));
        editTextPassword.setAppEditTextChangeListener(editable -> presenter.setLoginUserPassword(editable.toString()));
        // Acting only on ACTION_UP stops one Enter press from logging in twice (key down and key
        // up). Returning false lets the key keep its default handling.
        editTextPassword.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                loginAction();
            }
            return false;
        });
    }

    //Error reporting
    @Override
    public void setInvalidEmailIdError(String message) {
        editTextEmail.setError(message);
        editTextEmail.requestFocus();
    }

    @Override
    public void setInvalidPasswordError(String message) {
        editTextPassword.setError(message);
        editTextPassword.requestFocus();
    }

    //Progress Message
    @Override
    public void showProgressDialog(boolean display){
        // The bar is looked up on every call because this runs from onCreate, before any request,
        // and again from presenter callbacks.
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void successfulLogin() {

        //Create and open activity based on User-Type
        if(CachedData.getInstance().getLoggedInUser().getUserRoles().equals("STUDENT")){
            Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
            startActivity(intent);
            // Finishing removes the login screen, so Back from the home page does not return here.
            finish();
        }
        else if(CachedData.getInstance().getLoggedInUser().getUserRoles().equals("MENTOR") ||
                CachedData.getInstance().getLoggedInUser().getUserRoles().equals("COORDINATOR")){
            //Check for a blocked doubt before opening the home page
            presenter.checkForBlockedDoubt();
        }
        else{

            //Unknown user role
            MessageAlert.show(this, "Alert", "You are not authorized to login to app. Unknown user role.",
                    result -> {
                        // Logout runs only after the alert is dismissed.
                        AppUtil.logout(LoginActivity.this);
                    });
        }
    }

    //User Message Alert
    @Override
    public void alertMessage(String title, String message) {
        // A null callback means dismissing the alert does nothing more.
        MessageAlert.show(this,title,message, null);
    }

    @Override
    public void blockedDoubtExist(int blockedDoubtSeq) {

        //Open home screen
        Intent intent;
        // Called with the server's doubt_seq, or -1 if the lookup failed or its reply could not be
        // read; coordinators get their own home page.
        if(CachedData.getInstance().getLoggedInUser().getUserRoles().equals("COORDINATOR")){
            intent = new Intent(LoginActivity.this, com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity.class);
        }
        else{
            intent = new Intent(LoginActivity.this, com.belsalor.doubtclearingapp.mentor.homepage.HomePageActivity.class);
        }

        //if there is blocked doubt sent it to home page activity
        if(blockedDoubtSeq > 0){
            // Example: a seq of 42 adds the extra "blocked_doubt_seq"=42; a seq of 0 or -1 adds no
            // extra.
            intent.putExtra("blocked_doubt_seq",blockedDoubtSeq);
        }

        startActivity(intent);
        finish();
    }

    @Override
    public void enableLoginButton(boolean enabled){
        Button loginButton = findViewById(R.id.buttonLogin);
        Button loginButtonDisabled = findViewById(R.id.buttonLoginDisabled);
        // Exactly one of the two buttons is visible at any time.
        if(enabled) {
            loginButton.setVisibility(View.VISIBLE);
            loginButtonDisabled.setVisibility(View.GONE);
        }
        else{
            loginButton.setVisibility(View.GONE);
            loginButtonDisabled.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getContext() {
        // The presenter uses this context for server calls and SharedPreference.
        return LoginActivity.this;
    }
}
