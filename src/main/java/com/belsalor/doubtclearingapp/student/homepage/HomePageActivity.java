/*
 * Hosts the student home screen: a four-page ViewPager2 fed by HomePageAdapter, switched only from
 * the bottom navigation bar, under a toolbar that shows the logged-in user's initials or profile
 * picture. The cached logged-in user must be set before this activity is created, because the
 * toolbar setup reads its name and picture path straight away. On a back press the activity first
 * asks the fragment on the visible page, and only falls back to the default back behaviour when
 * that fragment does not take it.
 */
package com.belsalor.doubtclearingapp.student.homepage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomePageActivity extends AppCompatActivity {

    private ViewPager2 viewPager;
    private HomePageAdapter homePageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        /*-- setup crash reporter --*/
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();



        BottomNavigationView homeNavView = findViewById(R.id.nav_view);
        viewPager = findViewById(R.id.view_pager);
        homePageAdapter = new HomePageAdapter(this);
        viewPager.setAdapter(homePageAdapter);
        // Swiping is turned off, so the navigation bar is the only way to change pages and the
        // selected tab cannot drift out of step with the visible page.
        viewPager.setUserInputEnabled(false);


        setupToolbar();

        // Each item id maps to a fixed page index that must match the order in which
        // HomePageAdapter fills its array. Returning true marks the tapped item as selected even
        // when its id matches none of the branches.
        homeNavView.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navigation_recent) {
                viewPager.setCurrentItem(0);
            } else if (item.getItemId() == R.id.navigation_mydoubt) {
                viewPager.setCurrentItem(1);
            } else if (item.getItemId() == R.id.navigation_favourites) {
                viewPager.setCurrentItem(2);
            } else if (item.getItemId() == R.id.navigation_profile) {
                viewPager.setCurrentItem(3);
            }
            return true;
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        RelativeLayout layout = findViewById(R.id.relativeLayoutToolBarLayout);
        TextView textViewProfile = findViewById(R.id.textViewToolBarProfilePic);

        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.design_ic_logo_white);
        // The title is blanked so only the logo icon and the custom profile layout show in the
        // action bar.
        getSupportActionBar().setTitle("");

        layout.setVisibility(View.VISIBLE);
        // The initials text is set first as the placeholder. It stays visible unless the picture
        // download below returns a bitmap.
        String shortName = StringUtil.getProfileShortName(CachedData.getInstance().getLoggedInUser().getName());
        textViewProfile.setText(shortName.toUpperCase());


        // An empty or null picture path skips the download, so the initials remain.
        if(!TextUtils.isEmpty(CachedData.getInstance().getLoggedInUser().getPicturePath())) {
            ImageDownloader task = new ImageDownloader(CachedData.getInstance().getLoggedInUser().getPicturePath());
            task.loadBitmapImage(bitmap -> {
                // The download callback is routed to the UI thread because setProfileImage changes
                // view visibility and content.
                runOnUiThread(() -> {
                    setProfileImage(bitmap);
                });
            });
        }
    }

    /**
     * A non-null bitmap swaps the initials for the image, and a null one restores the initials.
     * The plain bitmap is set before the circular crop, so the square image stays on screen if
     * ImageUtil returns null for the crop.
     */
    public void setProfileImage(Bitmap bitmap) {
        ImageView imageView = findViewById(R.id.imageViewToolBarProfilePic);
        TextView textViewProfile = findViewById(R.id.textViewToolBarProfilePic);

        if (bitmap != null) {
            imageView.setVisibility(View.VISIBLE);
            textViewProfile.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
            Bitmap circleBitmap = ImageUtil.getCircleBitmap(bitmap);
            if(circleBitmap != null) imageView.setImageBitmap(circleBitmap);
        } else {
            imageView.setVisibility(View.GONE);
            textViewProfile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter hands back the live fragment at the current index. If that fragment implements
     * BackButtonListener and returns true, the press stops there. A non-listener fragment, a false
     * return or any exception thrown while asking it all lead to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        boolean isProcessed = false;

        try {
            Fragment fragment = homePageAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (fragment instanceof BackButtonListener) {
                isProcessed  = ((BackButtonListener) fragment).onBackPressed();
            }
        } catch (Exception ex) {
            isProcessed = false;
        }

        if (!isProcessed) {
            super.onBackPressed();
        }
    }
}
