/*
 * Checks the My Doubts tab for a student who asked 20 doubts and gave +1 to a doubt another
 * student asked. It covers the asked, resolved and points counters, the highlight on an answered
 * row, and a second page that brings in the +1 doubt. It also checks how the subject and
 * doubt-kind drop-downs combine.
 */
package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;

import org.junit.Test;

import java.time.Duration;

public class MyDoubtsTest extends StudentTest {

    @Test
    public void myDoubtsCountersFiltersSecondPageAndUnviewedAnswer() throws Exception {
        Api ravi = new Api("ravi@example.com", "ravi123");
        int plusOne = ask(new Api("asha@example.com", "asha123"), 2, 21, "What is inertia?");
        ravi.call("LIKE_DOUBT", "doubt_seq", "" + plusOne);
        int last = 0;
        for (int i = 1; i <= 20; i++) {
            last = ask(ravi, 1, 11, "Algebra doubt " + i);
        }
        // Only the last-asked doubt is answered, and it comes back as row 0.
        answer(new Api("vikram@example.com", "vikram123"), last, "<p>Move the terms across.</p>", null);

        HomePageActivity home = home("ravi@example.com", "ravi123");
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        waitForRows(mine, 20);
        waitFor(() -> text(mine, R.id.textViewDoubtAsked).equals("20"));
        // An answer alone leaves the resolved count at 0.
        assertEquals("0", text(mine, R.id.textViewDoubtResolved));
        assertEquals("40", text(mine, R.id.textViewPointsEarned));

        View answered = row(mine, 0);
        assertEquals("Algebra doubt 20", text(answered, R.id.textViewQuestion));
        // The answered row takes the page background colour, while an unanswered row stays white.
        assertEquals(home.getResources().getColor(R.color.designPageBackground), ((ColorDrawable) answered.getBackground()).getColor());
        assertEquals(home.getResources().getColor(R.color.white), ((ColorDrawable) row(mine, 1).getBackground()).getColor());
        assertTrue(answered.findViewById(R.id.textViewMyQ).isShown());

        // Smooth scrolling to the last row and then running the looper for three seconds lets the
        // list ask for its next page. That page adds the single +1 doubt, making 21 rows.
        list(mine).smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> list(mine).getAdapter().getItemCount() == 21);
        // Row 20 is off screen until scrolled to, and row() can only return a row that has been
        // laid out.
        list(mine).scrollToPosition(20);
        View liked = row(mine, 20);
        assertEquals("What is inertia?", text(liked, R.id.textViewQuestion));
        assertTrue(liked.findViewById(R.id.imageViewLiked).isShown());
        // The own-question marker shows on the student's own doubts but not on the doubt they only
        // gave +1 to.
        assertFalse(liked.findViewById(R.id.textViewMyQ).isShown());

        pick(mine, R.id.autoCompleteTextViewSubject, "Physics");
        waitFor(() -> list(mine).getAdapter().getItemCount() == 1);
        assertEquals("What is inertia?", text(row(mine, 0), R.id.textViewQuestion));
        pick(mine, R.id.autoCompleteTextViewDoubt, "My Own Doubts");
        // Physics together with My Own Doubts leaves nothing, since all of this student's own
        // doubts are the algebra ones.
        waitFor(() -> list(mine).getAdapter().getItemCount() == 0);
        pick(mine, R.id.autoCompleteTextViewSubject, "All Subjects");
        waitForRows(mine, 20);
        pick(mine, R.id.autoCompleteTextViewDoubt, "My +1 Doubts");
        waitFor(() -> list(mine).getAdapter().getItemCount() == 1);
        assertEquals("What is inertia?", text(row(mine, 0), R.id.textViewQuestion));
    }
}
