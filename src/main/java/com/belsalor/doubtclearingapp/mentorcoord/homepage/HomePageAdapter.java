/*
 * Supplies the five fragments behind the home screen's ViewPager2, chosen by page position: mentor
 * list, doubts, my answers, rejects, profile. These positions must match the ones HomePageActivity
 * passes to setCurrentItem.
 */
package com.belsalor.doubtclearingapp.mentorcoord.homepage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFragment;
import com.belsalor.doubtclearingapp.mentor.homepage.myanswers.MyAnswersFragment;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects.RejectsFragment;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.MentorListFragment;
import com.belsalor.doubtclearingapp.student.homepage.profile.ProfileFragment;

public class HomePageAdapter extends FragmentStateAdapter {
    public HomePageAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        if (position == 0) {
            return MentorListFragment.newInstance();
        } else if (position == 1) {
            return DoubtsFragment.newInstance();
        } else if (position == 2) {
            return MyAnswersFragment.newInstance();
        } else if (position == 3) {
            return RejectsFragment.newInstance();
        }else {
            return ProfileFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at five pages, so changing it needs matching changes to createFragment and to the
        // navigation mapping.
        return 5;
    }
}
