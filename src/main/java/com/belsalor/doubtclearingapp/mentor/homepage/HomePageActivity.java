/*
 * Sets up the mentor home screen. It holds a three-page ViewPager2 that only the bottom navigation
 * bar can change, and a toolbar that shows just the logo. When the launching intent carries a
 * positive blocked doubt sequence, it goes straight to the response screen for that doubt. The
 * page indices in the navigation listener must match the positions HomePageAdapter returns.
 */
package com.belsalor.doubtclearingapp.mentor.homepage;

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

/**
 *
 * @Description HomePage class for the Mentor user.
 *
 */
public class HomePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_mentor);
        new CrashReporter(this).registerCrashHandler();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        ViewPager2 viewPager =  findViewById(R.id.view_pager);
        viewPager.setAdapter(new HomePageAdapter(this));
        // Swiping is turned off, so the bottom navigation is the only way to change pages.
        viewPager.setUserInputEnabled(false);
        setupToolbar();
        navView.setOnItemSelectedListener(item -> {
            // Item ids map to adapter positions 0, 1 and 2. An unknown id leaves the page as it
            // is, but returning true still marks the item as selected.
            if(item.getItemId() == R.id.navigation_recent){
                viewPager.setCurrentItem(0);
            }else if(item.getItemId() == R.id.navigation_myanswer){
                viewPager.setCurrentItem(1);
            }else if(item.getItemId() == R.id.navigation_profile){
                viewPager.setCurrentItem(2);
            }
            return true;
        });
        // A missing extra gives -1 and zero is also skipped, so only a sequence of 1 or more opens
        // ResponseDoubtActivity on top of this screen.
        int blockedDoubt = getIntent().getIntExtra("blocked_doubt_seq", -1);
        if(blockedDoubt > 0){
            //Blocked Doubt
            Intent intent = new Intent(this, ResponseDoubtActivity.class);
            intent.putExtra("doubt_seq", blockedDoubt);
            startActivity(intent);
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        RelativeLayout relativeLayoutToolBarTitle = findViewById(R.id.relativeLayoutToolBarLayout);
        //Intializing the toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar ran just before it; the
        // empty title leaves only the logo visible.
        getSupportActionBar().setIcon(R.drawable.design_ic_logo_white);
        getSupportActionBar().setTitle("");
        relativeLayoutToolBarTitle.setVisibility(View.GONE);
    }

}
