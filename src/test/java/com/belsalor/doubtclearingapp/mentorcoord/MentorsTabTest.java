/*
 * Seeds answers for two of the three mentors, opens the mentors tab and checks the summed counts
 * at the top of the page. A helper then checks each mentor's card: the six figures read as one
 * space-joined string, the last-locked date and time, and the subject chips in order. Finally the
 * test opens the second card and checks the mentor number passed to the details screen.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.MentorListFragment;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 30: the mentors tab, its summary counts and one card per mentor. */
public class MentorsTabTest extends CoordTest {

    @Test
    public void countsAndCardsShowEachMentorsFigures() throws Exception {
        Api asha = new Api("asha@example.com", "asha123"), ravi = new Api("ravi@example.com", "ravi123");
        Api vikram = new Api("vikram@example.com", "vikram123"), priya = new Api("priya@example.com", "priya123");
        int accepted = ask(asha, 1, 11, "What is 2 + 2?");
        int rejected = ask(asha, 2, 21, "What is a force?");
        int pending = ask(asha, 1, 12, "What is a right angle?");
        int optics = ask(ravi, 2, 22, "What is a lens?");
        // Vikram ends with one accepted answer rated 5, one rejected answer rated 1 and one
        // pending answer; Priya has one pending answer and Arjun has none.
        judge(asha, answer(vikram, accepted, "4"), true, 5);
        judge(asha, answer(vikram, rejected, "A push."), false, 1);
        answer(vikram, pending, "90 degrees.");
        answer(priya, optics, "A curved glass.");

        HomePageActivity home = coordinatorHome();
        View page = tab(home, R.id.navigation_managers, MentorListFragment.class).getView();
        RecyclerView list = rows(page.findViewById(R.id.recyclerView), 3);
        // The summary is awaited on the answer count because it loads separately from the rows. 4
        // is Vikram's 3 answers plus Priya's 1, and pending 2 is one from each of them.
        waitFor(() -> text(page, R.id.textViewAnswerCount).equals("4"));
        assertEquals("1", text(page, R.id.textViewAcceptedCount));
        assertEquals("1", text(page, R.id.textViewRejectedCount));
        assertEquals("2", text(page, R.id.textViewPendingCount));

        // The expected date uses the card's day, abbreviated English month and year format, and is
        // computed at run time because the data is created during the test.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
        // Vikram's figures are 3 answered, 1 accepted, 1 rejected, 1 pending, 10 points and a
        // rating of (5 + 1) / 2 = 3.0.
        assertCard(row(list, 0), "Vikram Shah", "VS", "3 1 1 1 10 3.0", today, "Mathematics", "Physics");
        assertCard(row(list, 1), "Priya Menon", "PM", "1 0 0 1 0 0.0", today, "Physics", "Chemistry");
        // Null for Arjun, who has no answers here, so his last-locked row must be hidden.
        assertCard(row(list, 2), "Arjun Das", "AD", "0 0 0 0 0 0.0", null, "Mathematics", "Chemistry", "Biology");

        row(list, 1).performClick();
        MentorDoubtActivity details = follow(home, MentorDoubtActivity.class);
        // The second card passes mentor_seq 12 to the details screen.
        assertEquals(12, details.getIntent().getIntExtra("mentor_seq", -1));
        waitFor(() -> text(details.findViewById(android.R.id.content), R.id.textViewName).equals("Priya Menon"));
    }

    /** Figures: answered, accepted, rejected, pending, points, rating; lastLocked null = never. */
    private static void assertCard(View card, String name, String initials, String figures, String lastLocked, String... subjects) {
        assertEquals(name, text(card, R.id.textViewName));
        assertEquals(initials, text(card, R.id.textViewProfilePic));
        // The figures are joined in the order answered, accepted, rejected, pending, points,
        // rating, so that one string comparison covers all six.
        assertEquals(figures, String.join(" ", text(card, R.id.textViewAnswerCount), text(card, R.id.textViewAcceptedCount),
                text(card, R.id.textViewRejectedCount), text(card, R.id.textViewPendingCount), text(card, R.id.textViewPoints),
                text(card, R.id.textViewRating)));
        View locked = card.findViewById(R.id.linearLayoutLastLocked);
        assertEquals(lastLocked == null ? View.GONE : View.VISIBLE, locked.getVisibility());
        if (lastLocked != null) {
            assertEquals(lastLocked, text(card, R.id.textViewDate));
            // The time is only checked against a pattern, two-digit hours and minutes followed by
            // AM or PM, because the exact minute varies.
            assertEquals(true, text(card, R.id.textViewTime).matches("\\d\\d:\\d\\d [AP]M"));
        }
        ViewGroup chips = card.findViewById(R.id.linearLayoutSubjectHolder);
        List<String> shown = new ArrayList<>();
        // Each child of the holder is read as a TextView, and the resulting list must match the
        // subjects in the given order.
        for (int i = 0; i < chips.getChildCount(); i++) {
            shown.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of(subjects), shown);
    }
}
