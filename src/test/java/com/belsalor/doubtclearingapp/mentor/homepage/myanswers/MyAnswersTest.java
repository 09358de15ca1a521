/*
 * Drives the mentor's My answers tab under Robolectric against a server that the run fills through
 * Api calls before launch. In that data, students ask doubts, the mentor answers them and a
 * student judges some of the answers. The first test checks the summary counts, the average
 * rating, each row's badge and rating text, and the subject filter. The second checks that
 * dragging past the last of 21 answers starts no further load. All data is created before launch,
 * so the screen's first load already sees it.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.myanswers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.MentorTest;
import com.belsalor.doubtclearingapp.mentor.homepage.HomePageActivity;

import org.junit.Test;

public class MyAnswersTest extends MentorTest {

    @Test
    public void metricsAndAnswersWithTheirFeedbackFilteredBySubject() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        Api vikram = new Api("vikram@example.com", "vikram123");
        int accepted = ask(asha, 1, 11, "Solve x + 1 = 2");
        int rejected = ask(asha, 1, 13, "What is sin 30?");
        int pending = ask(asha, 2, 22, "Why is the sky blue?");
        // This doubt is never answered, so it must stay out of the mentor's counts and list, which
        // is why the answer count below is 3 and not 4.
        ask(asha, 1, 12, "Unanswered doubt");
        int first = answer(vikram, accepted, "<p>x = 1</p>");
        int second = answer(vikram, rejected, "<p>One half</p>");
        answer(vikram, pending, "<p>Scattering</p>");
        // One answer is marked useful with rating 5, one not useful with rating 2, and the third
        // is left unjudged, so each of the accepted, rejected and pending counts comes out as 1.
        asha.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", String.valueOf(first), "is_useful", "YES");
        asha.call("SUBMIT_RESPONSE_RATING", "response_seq", String.valueOf(first), "rating", "5");
        asha.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", String.valueOf(second), "is_useful", "NO");
        asha.call("SUBMIT_RESPONSE_RATING", "response_seq", String.valueOf(second), "rating", "2");

        HomePageActivity home = (HomePageActivity) launch("vikram@example.com", "vikram123");
        View page = tab(home, R.id.navigation_myanswer, 1).getView();
        // The metrics load after the tab opens, so the test waits for the answer count before
        // reading the other fields.
        waitFor(() -> text(page, R.id.textViewAnswerCount).equals("3"));
        // Average of the two ratings given, (5 + 2) / 2 = 3.5; the unrated pending answer does not
        // enter it, or the value would be 7 / 3.
        assertEquals("3.5", text(page, R.id.textViewRating));
        assertEquals("1", text(page, R.id.textViewAcceptedCount));
        assertEquals("1", text(page, R.id.textViewRejectedCount));
        assertEquals("1", text(page, R.id.textViewPending));
        assertEquals("NA", text(page, R.id.textViewPoints));

        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("(3)", text(page, R.id.textViewPageHeaderNumber));
        // Rows come newest first, the reverse of the answering order; the last column reads "No
        // Rating" for an unrated answer, otherwise "Answer" followed by the rating with one
        // decimal.
        String[][] rows = {
                {"Why is the sky blue?", "Physics", "Optics", "No Rating"},
                {"What is sin 30?", "Mathematics", "Trigonometry", "Answer 2.0"},
                {"Solve x + 1 = 2", "Mathematics", "Algebra", "Answer 5.0"}};
        // badges[i] is the one badge that row i must show; the inner loop checks that this badge
        // is VISIBLE and the other two are GONE.
        int[] badges = {R.id.textViewPending, R.id.textViewRejected, R.id.textViewAccepted};
        for (int i = 0; i < rows.length; i++) {
            View row = row(list, i);
            assertEquals(rows[i][0], text(row, R.id.textViewQuestion));
            assertEquals(rows[i][1], text(row, R.id.textViewSubject));
            assertEquals(rows[i][2], text(row, R.id.textViewTopic));
            assertEquals(rows[i][3], text(row, R.id.textViewRating));
            for (int badge : badges) {
                assertEquals(badge == badges[i] ? View.VISIBLE : View.GONE, row.findViewById(badge).getVisibility());
            }
        }

        // Picking Mathematics leaves the two Mathematics answers, still newest first, and the
        // header count follows to (2).
        assertEquals("Mathematics", pick(page.findViewById(R.id.autoCompleteTextViewSubject), 1));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("(2)", text(page, R.id.textViewPageHeaderNumber));
        assertEquals("What is sin 30?", text(row(list, 0), R.id.textViewQuestion));
        assertEquals("Solve x + 1 = 2", text(row(list, 1), R.id.textViewQuestion));
    }

    @Test
    public void dragsAtTheEndOfTheAnswersLoadNoMorePages() throws Exception {
        Api ravi = new Api("ravi@example.com", "ravi123");
        Api priya = new Api("priya@example.com", "priya123");
        // 21 answers is one more than the 20 rows the first load shows, so exactly one more page,
        // holding a single row, exists.
        int[] doubts = new int[21];
        for (int i = 0; i < doubts.length; i++) {
            doubts[i] = ask(ravi, 3, 32, "Bonding doubt " + (i + 1));
        }
        for (int doubt : doubts) {
            answer(priya, doubt, "<p>Shared electrons</p>");
        }

        HomePageActivity home = (HomePageActivity) launch("priya@example.com", "priya123");
        View page = tab(home, R.id.navigation_myanswer, 1).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        SwipeRefreshLayout loading = page.findViewById(R.id.swipeRefresh);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Reaching the end of the list fetches the second page, which takes the count from 20 to
        // 21.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // The first drag may start a refresh, so the test waits for it to end; a second drag then
        // must start nothing and leave the count at 21.
        drag(list);
        waitFor(() -> !loading.isRefreshing());
        drag(list);
        assertFalse(loading.isRefreshing());
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("(21)", text(page, R.id.textViewPageHeaderNumber));
    }
}
