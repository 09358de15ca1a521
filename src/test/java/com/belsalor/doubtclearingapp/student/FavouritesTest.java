/*
 * Drives the student favourites tab against data that Api calls first put on the server: one
 * student asks doubts, a mentor answers one, and another student bookmarks some before the home
 * screen is launched as the bookmarking student. The first test checks the count header, the row
 * order, the subject filter and opening a doubt. The second checks that when the next-page request
 * after a fling is refused, the first page stays as it was.
 */
package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.student.homepage.bookmark.BookmarkFragment;

import org.junit.Test;

public class FavouritesTest extends StudentTest {

    @Test
    public void favouritesListBookmarkedDoubtsWithCountAndSubjectFilter() throws Exception {
        Api ravi = new Api("ravi@example.com", "ravi123");
        Api asha = new Api("asha@example.com", "asha123");
        int algebra = ask(ravi, 1, 11, "Is zero a polynomial?");
        int optics = ask(ravi, 2, 22, "What is total internal reflection?");
        ask(ravi, 3, 31, "Who proposed the atomic nucleus?");
        answer(new Api("vikram@example.com", "vikram123"), algebra, "<p>Yes, the zero polynomial.</p>", null);
        // The optics doubt is bookmarked last, and the assertions below expect it in row 0, with
        // the answered algebra doubt in row 1.
        asha.call("BOOKMARK_DOUBT", "doubt_seq", "" + algebra);
        asha.call("BOOKMARK_DOUBT", "doubt_seq", "" + optics);

        HomePageActivity home = home("asha@example.com", "asha123");
        View favourites = tab(home, R.id.navigation_favourites, BookmarkFragment.class);
        waitForRows(favourites, 2);
        assertEquals("(2)", text(favourites, R.id.textViewPageHeaderNumber));
        assertEquals("What is total internal reflection?", text(row(favourites, 0), R.id.textViewQuestion));
        assertEquals("Answered", text(row(favourites, 1), R.id.textViewAnswer));

        pick(favourites, R.id.autoCompleteTextViewSubject, "Mathematics");
        // The header is polled rather than asserted at once, because the filtered result arrives
        // after the pick returns.
        waitFor(() -> text(favourites, R.id.textViewPageHeaderNumber).equals("(1)"));
        waitForRows(favourites, 1);
        assertEquals("Is zero a polynomial?", text(row(favourites, 0), R.id.textViewQuestion));
        row(favourites, 0).performClick();
        // Tapping the row must start ViewDoubtActivity with the tapped doubt's seq as the
        // doubt_seq extra. A value of -1 would mean the extra is missing.
        assertEquals(algebra, follow(home, ViewDoubtActivity.class).getIntent().getIntExtra("doubt_seq", -1));
    }

    @Test
    public void aFlingAtTheBottomWhoseNextPageFailsShowsNoLaterPageInItsPlace() throws Exception {
        Api meera = new Api("meera@example.com", "meera123");
        Api ravi = new Api("ravi@example.com", "ravi123");
        for (int i = 1; i <= 45; i++) {
            ravi.call("BOOKMARK_DOUBT", "doubt_seq", "" + ask(meera, 1, 11, "Bookmarked doubt " + i));
        }

        HomePageActivity home = home("ravi@example.com", "ravi123");
        View favourites = tab(home, R.id.navigation_favourites, BookmarkFragment.class);
        // Of the 45 bookmarks only 20 show at first. The expected last row, Bookmarked doubt 26,
        // means they come newest first: 45 down to 26 is 20 rows.
        waitForRows(favourites, 20);
        RecyclerView list = list(favourites);
        list.scrollToPosition(19);
        waitFor(() -> !list.canScrollVertically(1));

        // The refusal is set only after the first page has loaded, so it hits the page that the
        // fling below asks for.
        server.refuse("GET_BOOKMARKED_DOUBTS", 1);
        fling(list);
        // Waiting on a condition that only the clock makes true gives the refused request two
        // seconds to come back and be handled before the list is checked.
        long quiet = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Bookmarked doubt 26", text(row(favourites, 19), R.id.textViewQuestion));
    }

    /** The user drags the list up and lets go. */
    private static void fling(RecyclerView list) {
        // Two 150-pixel upward moves 20 ms apart give the release a velocity, so the list flings
        // toward its bottom. The up event repeats the last move's time and place, so it adds no
        // distance.
        long start = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, x, y - 300, 0));
    }
}
