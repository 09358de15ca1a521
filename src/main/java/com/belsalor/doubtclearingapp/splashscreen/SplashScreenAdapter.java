/*
 * Supplies the intro pager with its three pages, each built fresh from its factory method whenever
 * the pager asks for that position.
 */
package com.belsalor.doubtclearingapp.splashscreen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belsalor.doubtclearingapp.splashscreen.pages.SplashOneFragment;
import com.belsalor.doubtclearingapp.splashscreen.pages.SplashThreeFragment;
import com.belsalor.doubtclearingapp.splashscreen.pages.SplashTwoFragment;

public class SplashScreenAdapter extends FragmentStateAdapter {

    public SplashScreenAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        // Positions 0 and 1 map to the first and second pages. Any other value falls to the third
        // page, and with a count of 3 that value can only be 2.
        if (position == 0)
            return SplashOneFragment.newInstance();
        else if(position == 1)
            return SplashTwoFragment.newInstance();
        else
            return SplashThreeFragment.newInstance();

    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
