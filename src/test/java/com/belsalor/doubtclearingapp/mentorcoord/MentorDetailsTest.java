/*
 * Runs one long scenario on a mentor's details screen. Seeded doubts give the mentor one accepted,
 * one rejected and one pending answer, plus one doubt he blocked. The test then checks the header
 * figures, the locked-doubt panel, the subject and status filters on the answers list, opening an
 * answer in coordinator mode, unlocking the blocked doubt, and the menu items for editing
 * managers, suspending and removing. The mentor list taken on the first visit to the mentors tab
 * is kept and reused after returning home, so later row counts are read from that same
 * RecyclerView.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFragment;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.managementor.EditMentorsActivity;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.MentorListFragment;

import org.junit.Test;

/** Job 31: one mentor's details, and what the coordinator does there. */
public class MentorDetailsTest extends CoordTest {

    @Test
    public void detailsUnlockFiltersAndMenu() throws Exception {
        Api asha = new Api("asha@example.com", "asha123"), vikram = new Api("vikram@example.com", "vikram123");
        int accepted = ask(asha, 1, 11, "Solve 2x = 6.");
        int rejected = ask(asha, 2, 21, "Why do things fall?");
        int pending = ask(asha, 1, 12, "What is a triangle?");
        int locked = ask(asha, 1, 13, "What is sin 90?");
        judge(asha, answer(vikram, accepted, "x = 3"), true, 5);
        judge(asha, answer(vikram, rejected, "Gravity."), false, 1);
        answer(vikram, pending, "A shape.");
        // BLOCK_DOUBT from the mentor's own account leaves this doubt locked and unanswered, so it
        // feeds the locked panel but none of the answer counts.
        vikram.call("BLOCK_DOUBT", "doubt_seq", String.valueOf(locked));

        HomePageActivity home = coordinatorHome();
        View mentors = tab(home, R.id.navigation_managers, MentorListFragment.class).getView();
        RecyclerView mentorList = rows(mentors.findViewById(R.id.recyclerView), 3);
        row(mentorList, 0).performClick();
        MentorDoubtActivity details = follow(home, MentorDoubtActivity.class);
        View screen = details.findViewById(android.R.id.content);

        // The header and the locked doubt.
        waitFor(() -> text(screen, R.id.textViewName).equals("Vikram Shah"));
        // The figures are answered 3, accepted 1, rejected 1, pending 1, points 10 and rating 3.0,
        // where the rating is the mean of the two judged ratings, (5 + 1) / 2.
        assertEquals("3 1 1 1 10 3.0", String.join(" ", text(screen, R.id.textViewAnswerCount),
                text(screen, R.id.textViewAcceptedCount), text(screen, R.id.textViewRejectedCount),
                text(screen, R.id.textViewPendingCount), text(screen, R.id.textViewPoints), text(screen, R.id.textViewRating)));
        // The panel's visibility is awaited because it is set only once the details have loaded.
        waitFor(() -> details.findViewById(R.id.linearLayoutLockedDoubt).getVisibility() == View.VISIBLE);
        assertEquals("What is sin 90?", text(screen, R.id.textViewLockedQuestionText));

        // The answers, filtered by subject and by status.
        RecyclerView answers = rows(details.findViewById(R.id.recyclerView), 3);
        // Subject position 2 keeps only the doubt asked with 2 as its second argument, which is
        // the rejected one.
        pick(details.findViewById(R.id.autoCompleteTextViewSubject), 2);
        rows(answers, 1);
        assertEquals("Why do things fall?", text(row(answers, 0), R.id.textViewQuestion));
        assertEquals(View.VISIBLE, row(answers, 0).findViewById(R.id.textViewRejected).getVisibility());
        // Status position 2 combined with subject 2 leaves nothing. Moving the subject back to
        // position 0 then leaves only the accepted answer, so status position 2 selects accepted
        // answers.
        pick(details.findViewById(R.id.autoCompleteTextViewStatusFilter), 2);
        rows(answers, 0);
        pick(details.findViewById(R.id.autoCompleteTextViewSubject), 0);
        rows(answers, 1);
        assertEquals("Solve 2x = 6.", text(row(answers, 0), R.id.textViewQuestion));
        assertEquals(View.VISIBLE, row(answers, 0).findViewById(R.id.textViewAccepted).getVisibility());

        // A row opens the doubt in coordinator mode.
        row(answers, 0).performClick();
        ResponseDoubtActivity doubt = follow(details, ResponseDoubtActivity.class);
        // The extras carry the doubt's sequence number and the mode string "coord", which is what
        // this screen opens the doubt with.
        assertEquals(accepted, doubt.getIntent().getIntExtra("doubt_seq", -1));
        assertEquals("coord", doubt.getIntent().getStringExtra("mode"));
        waitFor(() -> text(doubt.findViewById(android.R.id.content), R.id.textViewQuestionText).equals("Solve 2x = 6."));

        // Unlock frees the locked doubt: back home, it is open in the unsolved list.
        details.findViewById(R.id.buttonUnlock).performClick();
        confirm();
        waitFor(() -> "The doubt is unlocked.".equals(alertMessage()));
        assertEquals(View.GONE, details.findViewById(R.id.linearLayoutLockedDoubt).getVisibility());
        // The unlock button is tapped on the details activity even though the doubt screen was
        // started over it. onBackPressed then closes details, and comeBack resumes home.
        details.onBackPressed();
        comeBack(home);
        View unsolved = tab(home, R.id.navigation_recent, DoubtsFragment.class).getView();
        // Exactly one row, the freed doubt, marked as open.
        RecyclerView doubtList = rows(unsolved.findViewById(R.id.recyclerView), 1);
        assertEquals("What is sin 90?", text(row(doubtList, 0), R.id.textViewQuestion));
        assertEquals(View.VISIBLE, row(doubtList, 0).findViewById(R.id.textViewOpen).getVisibility());

        // View/Edit Managers opens the mentor's managers.
        tab(home, R.id.navigation_managers, MentorListFragment.class);
        // mentorList still refers to the list on the mentors tab, which the tab switch above has
        // brought back.
        row(mentorList, 0).performClick();
        MentorDoubtActivity vikramAgain = follow(home, MentorDoubtActivity.class);
        waitFor(() -> text(vikramAgain.findViewById(android.R.id.content), R.id.textViewName).equals("Vikram Shah"));
        menu(vikramAgain, R.id.menuEdit);
        EditMentorsActivity managers = follow(vikramAgain, EditMentorsActivity.class);
        assertEquals("Vikram Shah", text(managers.findViewById(android.R.id.content), R.id.textViewMentorName));

        // Suspend: the stand-in holds it, and the mentors list then leaves the mentor out.
        dropMentor(vikramAgain, R.id.menuSuspend, "Vikram Shah is suspended.", home);
        // Two rows remain after the suspend, with Priya Menon now first.
        rows(mentorList, 2);
        assertEquals("Priya Menon", text(row(mentorList, 0), R.id.textViewName));

        // Remove: the same for another mentor.
        row(mentorList, 0).performClick();
        MentorDoubtActivity priya = follow(home, MentorDoubtActivity.class);
        waitFor(() -> text(priya.findViewById(android.R.id.content), R.id.textViewName).equals("Priya Menon"));
        // The same helper is used with the Remove item, after which only Arjun Das is listed.
        dropMentor(priya, R.id.menuRemove, "Priya Menon is removed.", home);
        rows(mentorList, 1);
        assertEquals("Arjun Das", text(row(mentorList, 0), R.id.textViewName));
    }
}
