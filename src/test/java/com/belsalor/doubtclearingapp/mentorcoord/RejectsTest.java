/*
 * Seeds two doubts whose answers a student judged not useful, with ratings 2 and 3, then checks
 * the coordinator's rejects page. It covers row order and the rating label, the subject filter,
 * closing one doubt without clarification through its close link, and the status filter that
 * separates open doubts from closed ones. The two pickers are looked up once and reused.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects.RejectsFragment;

import org.junit.Test;

/** Job 33: doubts whose answer the student marked not useful. */
public class RejectsTest extends CoordTest {

    @Test
    public void filtersAndCloseWithoutClarification() throws Exception {
        Api asha = new Api("asha@example.com", "asha123"), vikram = new Api("vikram@example.com", "vikram123");
        int zero = ask(asha, 1, 11, "Is zero even?");
        int inertia = ask(asha, 2, 21, "What is inertia?");
        judge(asha, answer(vikram, zero, "Yes."), false, 2);
        judge(asha, answer(vikram, inertia, "Laziness."), false, 3);

        HomePageActivity home = coordinatorHome();
        View page = tab(home, R.id.navigation_rejected, RejectsFragment.class).getView();
        AutoCompleteTextView subject = page.findViewById(R.id.autoCompleteTextViewSubject);
        AutoCompleteTextView status = page.findViewById(R.id.autoCompleteTextViewStatus);
        RecyclerView list = rows(page.findViewById(R.id.recyclerView), 2);
        // The inertia doubt, asked second, is listed first, and its label shows its rating of 3 as
        // "Answer 3.0".
        assertEquals("What is inertia?", text(row(list, 0), R.id.textViewQuestion));
        assertEquals("Answer 3.0", text(row(list, 0), R.id.textViewRating));
        assertEquals("Is zero even?", text(row(list, 1), R.id.textViewQuestion));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.textViewClose).getVisibility());

        // Subject position 2 keeps only the doubt asked with 2 as its second argument, and
        // position 0 brings both back.
        pick(subject, 2);
        rows(list, 1);
        assertEquals("What is inertia?", text(row(list, 0), R.id.textViewQuestion));
        pick(subject, 0);
        rows(list, 2);

        // Closes the zero doubt in row 1; after confirming, the wait rereads both rows until its
        // close link is hidden.
        row(list, 1).findViewById(R.id.textViewClose).performClick();
        confirm();
        waitFor(() -> row(rows(list, 2), 1).findViewById(R.id.textViewClose)
                .getVisibility() == View.GONE);

        // Status position 1 shows the still-open inertia doubt, and position 2 shows the closed
        // zero doubt, which no longer offers a close link.
        pick(status, 1);
        rows(list, 1);
        assertEquals("What is inertia?", text(row(list, 0), R.id.textViewQuestion));
        pick(status, 2);
        waitFor(() -> text(row(rows(list, 1), 0), R.id.textViewQuestion).equals("Is zero even?"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.textViewClose).getVisibility());
    }
}
