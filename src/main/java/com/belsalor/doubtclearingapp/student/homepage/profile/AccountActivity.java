/*
 * Fills the account screen's name, email, batches and class fields from the logged-in user held in
 * CachedData, once, in onCreate. It also shows a toolbar whose up arrow goes back.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.views.AppTextInputEditText;

public class AccountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();
        setupToolbar();
        //---------------Init controls-----------------------
        AppTextInputEditText textInputEditTextName = findViewById(R.id.editTextName);
        AppTextInputEditText textInputEditTextEmail = findViewById(R.id.editTextEmail);
        AppTextInputEditText textInputEditTextBatches = findViewById(R.id.editTextBatches);
        AppTextInputEditText textInputEditTextClass  = findViewById(R.id.editTextClass);
        //----------------Set Name ---------------
        textInputEditTextName.setText(CachedData.getInstance().getLoggedInUser().getName());
        //----------------Set Login---------------
        textInputEditTextEmail.setText(CachedData.getInstance().getLoggedInUser().getEmailId());
        //----------------Set Batches-------------
        textInputEditTextBatches.setText(CachedData.getInstance().getLoggedInUser().getBatchNameList());
        //----------------Set Class-------------
        if(!TextUtils.isEmpty(CachedData.getInstance().getLoggedInUser().getStudentClass()) &&
                !CachedData.getInstance().getLoggedInUser().getStudentClass().equals("0")){
            textInputEditTextClass.setText(CachedData.getInstance().getLoggedInUser().getStudentClass());
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Account");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers back navigation, and the item is still passed on to super, whose
        // result is returned.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
