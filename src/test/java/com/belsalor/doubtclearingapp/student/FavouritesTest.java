package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
        asha.call("BOOKMARK_DOUBT", "doubt_seq", "" + algebra);
        asha.call("BOOKMARK_DOUBT", "doubt_seq", "" + optics);

        HomePageActivity home = home("asha@example.com", "asha123");
        View favourites = tab(home, R.id.navigation_favourites, BookmarkFragment.class);
        waitForRows(favourites, 2);
        assertEquals("(2)", text(favourites, R.id.textViewPageHeaderNumber));
        assertEquals("What is total internal reflection?", text(row(favourites, 0), R.id.textViewQuestion));
        assertEquals("Answered", text(row(favourites, 1), R.id.textViewAnswer));

        pick(favourites, R.id.autoCompleteTextViewSubject, "Mathematics");
        waitFor(() -> text(favourites, R.id.textViewPageHeaderNumber).equals("(1)"));
        waitForRows(favourites, 1);
        assertEquals("Is zero a polynomial?", text(row(favourites, 0), R.id.textViewQuestion));
        row(favourites, 0).performClick();
        assertEquals(algebra, follow(home, ViewDoubtActivity.class).getIntent().getIntExtra("doubt_seq", -1));
    }
}
