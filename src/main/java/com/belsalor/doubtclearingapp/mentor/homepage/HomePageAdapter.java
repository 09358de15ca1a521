/*
 * Supplies the three mentor home pages to the ViewPager2: doubts at position 0, the mentor's
 * answers at 1, and the shared profile page from the student package at 2.
 */
package com.belsalor.doubtclearingapp.mentor.homepage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFragment;
import com.belsalor.doubtclearingapp.mentor.homepage.myanswers.MyAnswersFragment;
import com.belsalor.doubtclearingapp.student.homepage.profile.ProfileFragment;

/**
 *
 * @Description Adptor class for the Homepage Mentor
 *
 */

public class HomePageAdapter extends FragmentStateAdapter {
    public HomePageAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if(position == 0){
            return DoubtsFragment.newInstance();
        }else if(position == 1) {
            return MyAnswersFragment.newInstance();
        }else {
            return ProfileFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        // Must stay at 3 to match the three page indices the bottom navigation sets.
        return 3;
    }
}
