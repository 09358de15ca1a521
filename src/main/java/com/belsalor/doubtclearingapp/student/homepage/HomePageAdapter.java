/*
 * Supplies the four home pages to the ViewPager2. All four fragments are built once in the
 * constructor and kept in an array, so createFragment and getFragmentAt hand out the same
 * instances and the activity can reach the live page by its index.
 */
package com.belsalor.doubtclearingapp.student.homepage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belsalor.doubtclearingapp.student.homepage.bookmark.BookmarkFragment;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
import com.belsalor.doubtclearingapp.student.homepage.profile.ProfileFragment;
import com.belsalor.doubtclearingapp.student.homepage.recentdoubt.RecentDoubtFragment;

public class HomePageAdapter extends FragmentStateAdapter {

	/**
	 * Index order 0 recent, 1 my doubts, 2 bookmarks, 3 profile is the contract HomePageActivity's
	 * navigation handler relies on.
	 */
	private Fragment[] fragmentList = new Fragment[4];

	public HomePageAdapter(FragmentActivity fragmentActivity) {
		super(fragmentActivity);

		fragmentList[0] = RecentDoubtFragment.newInstance();
		fragmentList[1] = MyDoubtFragment.newInstance();
		fragmentList[2] = BookmarkFragment.newInstance();
		fragmentList[3] = ProfileFragment.newInstance();
	}

	/**
	 * Out-of-range positions, such as -1 or 4, return null instead of throwing, which the
	 * back-press handler treats as a fragment that does not listen.
	 */
	public Fragment getFragmentAt(int position) {
		if (fragmentList == null || position < 0 || position >= fragmentList.length) return null;
		return fragmentList[position];
	}

	@Override
	public Fragment createFragment(int position) {
		// Returns the prebuilt instance instead of creating a new fragment, so the pager shows the
		// same object that getFragmentAt returns.
		return fragmentList[position];
	}

	@Override
	public int getItemCount() {
		return (fragmentList == null) ? 0 : fragmentList.length;
	}
}
