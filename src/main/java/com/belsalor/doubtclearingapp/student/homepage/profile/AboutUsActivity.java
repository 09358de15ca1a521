/*
 * Shows the about page with the app's version name, behind a toolbar that carries an up arrow.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsalor.doubtclearingapp.BuildConfig;
import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;

/**
 * About the app, with its version.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // From here on getSupportActionBar returns this toolbar, which the next two calls rely on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("About Us");
        TextView textViewVersion = findViewById(R.id.textViewVersion);
        // VERSION_NAME is fixed at build time, so a build named 1.2 shows "Version 1.2".
        textViewVersion.setText("Version " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and acts as the back button; every item is
        // still passed to super.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
