/*
 * Seeds one open doubt and one answered-then-rejected doubt through the server API, opens the
 * coordinator's home screen and taps its five bottom tabs in order. After each tap it checks that
 * the pager moved to the matching page index, 0 to 4, and that the page shows the seeded data.
 * Each page's content is read from the view of the fragment that the tab helper returns.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFragment;
import com.belsalor.doubtclearingapp.mentor.homepage.myanswers.MyAnswersFragment;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects.RejectsFragment;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.MentorListFragment;
import com.belsalor.doubtclearingapp.student.homepage.profile.ProfileFragment;

import org.junit.Test;

/** Job 29: the coordinator's home and its five tabs. */
public class CoordinatorHomeTest extends CoordTest {

    @Test
    public void eachTabShowsItsPage() throws Exception {
        Api asha = new Api("asha@example.com", "asha123"), ravi = new Api("ravi@example.com", "ravi123");
        ask(asha, 1, 11, "How do I solve 3x = 12?");
        // The physics doubt is answered from the mentor account and then judged not useful with a
        // rating of 2, so it ends up on the rejects page while the maths doubt stays unanswered.
        int optics = ask(ravi, 2, 22, "Why is the sky blue?");
        judge(ravi, answer(new Api("vikram@example.com", "vikram123"), optics, "Scattering."), false, 2);

        HomePageActivity home = coordinatorHome();
        ViewPager2 pager = home.findViewById(R.id.view_pager);

        View mentors = tab(home, R.id.navigation_managers, MentorListFragment.class).getView();
        assertEquals(0, pager.getCurrentItem());
        RecyclerView mentorList = rows(mentors.findViewById(R.id.recyclerView), 3);
        assertEquals("Vikram Shah", text(row(mentorList, 0), R.id.textViewName));

        View doubts = tab(home, R.id.navigation_recent, DoubtsFragment.class).getView();
        assertEquals(1, pager.getCurrentItem());
        // Only one row, because the answered physics doubt is no longer listed among the recent
        // doubts.
        RecyclerView doubtList = rows(doubts.findViewById(R.id.recyclerView), 1);
        assertEquals("How do I solve 3x = 12?", text(row(doubtList, 0), R.id.textViewQuestion));

        View answers = tab(home, R.id.navigation_myanswer, MyAnswersFragment.class).getView();
        assertEquals(2, pager.getCurrentItem());
        // The header is awaited rather than asserted because it fills in after loading; it shows
        // "(0)" since every answer here came from the mentor account, not from the coordinator
        // whose profile the last tab shows.
        waitFor(() -> text(answers, R.id.textViewPageHeaderNumber).equals("(0)"));

        View rejects = tab(home, R.id.navigation_rejected, RejectsFragment.class).getView();
        assertEquals(3, pager.getCurrentItem());
        RecyclerView rejectList = rows(rejects.findViewById(R.id.recyclerView), 1);
        assertEquals("Why is the sky blue?", text(row(rejectList, 0), R.id.textViewQuestion));

        View profile = tab(home, R.id.navigation_profile, ProfileFragment.class).getView();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Lakshmi Iyer", text(profile, R.id.textViewName));
    }
}
