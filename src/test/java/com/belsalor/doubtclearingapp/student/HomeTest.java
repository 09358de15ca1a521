/*
 * Checks the student home screen opened with a given login. Each bottom navigation item moves the
 * pager to its own page, and that page shows its empty count or the profile name. The recent
 * doubts page filters by subject and lets the student give +1 to a doubt and bookmark it, each
 * action confirmed first by a snackbar and then on the row.
 */
package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.student.homepage.bookmark.BookmarkFragment;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
import com.belsalor.doubtclearingapp.student.homepage.profile.ProfileFragment;
import com.belsalor.doubtclearingapp.student.homepage.recentdoubt.RecentDoubtFragment;

import org.junit.Test;

public class HomeTest extends StudentTest {

    @Test
    public void homeHasFourTabsAndTheInitials() {
        HomePageActivity home = home("meera@example.com", "meera123");
        // The toolbar text holds the initials of the name that the profile tab shows at the end of
        // this test.
        assertEquals("MN", text(home.findViewById(R.id.toolbar), R.id.textViewToolBarProfilePic));
        ViewPager2 pager = home.findViewById(R.id.view_pager);

        View recent = tab(home, R.id.navigation_recent, RecentDoubtFragment.class);
        // Pager positions 0 to 3 follow the four navigation items in the order they are tapped
        // here.
        assertEquals(0, pager.getCurrentItem());
        // Nothing has been asked yet, so the recent list loads empty and the header settles on (0)
        // once its request comes back.
        waitFor(() -> text(recent, R.id.textViewPageHeaderNumber).equals("(0)"));

        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> text(mine, R.id.textViewDoubtAsked).equals("0"));

        View favourites = tab(home, R.id.navigation_favourites, BookmarkFragment.class);
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> text(favourites, R.id.textViewPageHeaderNumber).equals("(0)"));

        View profile = tab(home, R.id.navigation_profile, ProfileFragment.class);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Meera Nair", text(profile, R.id.textViewName));
    }

    @Test
    public void recentDoubtsFilterGivePlusOneAndBookmark() throws Exception {
        Api ravi = new Api("ravi@example.com", "ravi123");
        int algebra = ask(ravi, 1, 11, "How do I factor x^2 - 5x + 6?");
        int optics = ask(ravi, 2, 22, "Why does a spoon look bent in water?");
        answer(new Api("vikram@example.com", "vikram123"), algebra, "<p>Find two numbers that multiply to 6 and add to -5.</p>", null);

        HomePageActivity home = home("asha@example.com", "asha123");
        View recent = tab(home, R.id.navigation_recent, RecentDoubtFragment.class);
        waitForRows(recent, 2);
        assertEquals("(2)", text(recent, R.id.textViewPageHeaderNumber));

        // Physics keeps only the optics doubt, so the header drops from (2) to (1).
        pick(recent, R.id.autoCompleteTextViewSubject, "Physics");
        waitFor(() -> text(recent, R.id.textViewPageHeaderNumber).equals("(1)"));
        View row = row(recent, 0);
        assertEquals("Why does a spoon look bent in water?", text(row, R.id.textViewQuestion));
        assertEquals("Not answered", text(row, R.id.textViewUnAnswer));
        row.findViewById(R.id.imageViewLike).performClick();
        assertEquals("You gave +1 to this doubt.", snackbar(home));
        // The count is polled on a row looked up afresh each time, since the row shown before the
        // tap may be replaced.
        waitFor(() -> "1".equals(text(row(recent, 0), R.id.textViewLikeCount)));
        assertTrue(row(recent, 0).findViewById(R.id.imageViewLiked).isShown());

        pick(recent, R.id.autoCompleteTextViewSubject, "Mathematics");
        // The header already reads (1) from the Physics filter, so the start of the question is
        // also checked to know that the Mathematics result has arrived.
        waitFor(() -> text(recent, R.id.textViewPageHeaderNumber).equals("(1)")
                && text(row(recent, 0), R.id.textViewQuestion).startsWith("How do I factor"));
        row(recent, 0).findViewById(R.id.imageViewBookmark).performClick();
        // snackbar() idles past the +1 message before it returns, so this reads the bookmark's own
        // message.
        assertEquals("Doubt bookmarked.", snackbar(home));
        waitFor(() -> row(recent, 0).findViewById(R.id.imageViewBookmarked).isShown());
        // Reading like_count back from the server shows that the +1 tap reached the server, not
        // just the row.
        assertEquals(1, ravi.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + optics).getJSONArray("data").getJSONObject(0).getInt("like_count"));

        row(recent, 0).performClick();
        assertEquals(algebra, follow(home, ViewDoubtActivity.class).getIntent().getIntExtra("doubt_seq", -1));
    }
}
