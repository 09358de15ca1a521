/*
 * Shows an HTML page bundled in the app's assets in a WebView. The starting intent's extras pick
 * both the page and the toolbar title.
 */
package com.belsalor.doubtclearingapp.webview;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;

/**
 * Shows the page that ships with the app under the "file_name" extra (assets/privacy.html or
 * assets/tc.html), titled by the "page_name" extra.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set before the toolbar becomes the support action bar.
        toolbar.setTitle(getIntent().getStringExtra("page_name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("file_name") + ".html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as the back button; every item still goes on to super.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
