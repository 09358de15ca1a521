/*
 * Hosts the three-page intro pager, and once the intro has been marked as seen it jumps straight
 * to login instead. SplashScreenAdapter supplies the pages, and SplashScreenPresenter decides
 * whether to skip them.
 */
package com.belsalor.doubtclearingapp.splashscreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.login.LoginActivity;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        new CrashReporter(this).registerCrashHandler();

        ViewPager2 viewPager2 = findViewById(R.id.view_pager);
        SplashScreenAdapter splashScreenAdapter = new SplashScreenAdapter(this);
        // The pager is wired before the skip check, so the layout and adapter are built even when
        // the activity leaves at once.
        viewPager2.setAdapter(splashScreenAdapter);

        // Skip the first-time screens once they have been shown
        SplashScreenPresenter splashScreenPresenter = new SplashScreenPresenter(this);
        // isSkip is true only after one of the splash pages' buttons has stored the flag as NO.
        // finish() keeps Back from returning to the intro.
        if(splashScreenPresenter.isSkip()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
