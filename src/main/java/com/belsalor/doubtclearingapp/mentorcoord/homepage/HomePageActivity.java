/*
 * Sets up the coordinator home screen: a five-page ViewPager2 fed by HomePageAdapter, switched
 * through the bottom navigation bar, with a logo-only toolbar. When the activity is started with a
 * positive blocked_doubt_seq extra, it also opens ResponseDoubtActivity for that doubt on top of
 * the home screen.
 */
package com.belsalor.doubtclearingapp.mentorcoord.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_mentor_coord);

        new CrashReporter(this).registerCrashHandler();


        BottomNavigationView navView = findViewById(R.id.nav_view);
        ViewPager2 viewPager2 = findViewById(R.id.view_pager);

        HomePageAdapter adapter = new HomePageAdapter(this);
        viewPager2.setAdapter(adapter);
        // Swiping is off, so users change pages through the navigation listener below.
        viewPager2.setUserInputEnabled(false);

        setupToolbar();

        // Each menu id maps to its page's adapter position. Rejected goes to 3 and profile to 4 to
        // match HomePageAdapter's order, not the order the branches are written in. Returning true
        // marks the tapped item as selected.
        navView.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navigation_managers) {
                viewPager2.setCurrentItem(0);
            } else if (item.getItemId() == R.id.navigation_recent) {
                viewPager2.setCurrentItem(1);
            } else if (item.getItemId() == R.id.navigation_myanswer) {
                viewPager2.setCurrentItem(2);
            } else if (item.getItemId() == R.id.navigation_profile) {
                viewPager2.setCurrentItem(4);
            }else if (item.getItemId() == R.id.navigation_rejected) {
                viewPager2.setCurrentItem(3);
            }
            return true;
        });

        // The default of -1 and the > 0 test mean a missing extra, or zero, opens nothing. A value
        // of 12 starts ResponseDoubtActivity with doubt_seq 12 and no mode extra.
        int blockedDoubtSeq = getIntent().getIntExtra("blocked_doubt_seq", -1);
        if (blockedDoubtSeq > 0){
            Intent doubtIntent = new Intent(this, ResponseDoubtActivity.class);
            doubtIntent.putExtra("doubt_seq", blockedDoubtSeq);
            startActivity(doubtIntent);
        }

    }

    /**
     * Shows the logo as the action bar icon with an empty title, and hides the RelativeLayout
     * inside the toolbar.
     */
    private void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        RelativeLayout relativeLayoutToolBarLayout = findViewById(R.id.relativeLayoutToolBarLayout);
        setSupportActionBar(toolBar);
        getSupportActionBar().setIcon(R.drawable.design_ic_logo_white);
        getSupportActionBar().setTitle("");
        relativeLayoutToolBarLayout.setVisibility(View.GONE);
    }
}
