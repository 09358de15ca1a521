/*
 * Checks the mentor dashboard's counts of answered, accepted and not-accepted answers and its
 * average rating. The counts are checked first over all answers, then under a subject, topic,
 * subtopic and date filter. Two API sessions create the data: the student asks four doubts, the
 * mentor answers all four, and the student rates three. After the app login, the dashboard
 * fragment is hosted alone in a Host activity.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.dashboard;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.MentorTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class DashboardTest extends MentorTest {

    /**
     * The dependent list loads from the server after a selection, so this waits until the next
     * spinner holds the expected count.
     */
    private static void choose(Dialog filter, int spinner, int position, int next, int count) {
        ((Spinner) filter.findViewById(spinner)).setSelection(position);
        waitFor(() -> ((Spinner) filter.findViewById(next)).getAdapter().getCount() == count);
    }

    /**
     * Waits until the picker closes, so the field holds the date before the next step.
     */
    private static void pickDate(Dialog filter, int field, Calendar day) {
        filter.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /**
     * Counts arrive from the server after each filter, so this waits on the answered count and
     * then reads the other three.
     */
    private static void counts(View page, String answered, String accepted, String notAccepted, String rating) {
        waitFor(() -> text(page, R.id.textViewAnswered).equals(answered));
        assertEquals(accepted, text(page, R.id.textViewAccepted));
        assertEquals(notAccepted, text(page, R.id.textViewNotAccepted));
        assertEquals(rating, text(page, R.id.textViewAverageRating));
    }

    @Test
    public void countsForTheSubjectTopicSubtopicAndDatesChosen() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        Api vikram = new Api("vikram@example.com", "vikram123");
        int[] doubts = {ask(asha, 1, 11, "Solve x + 2 = 5", 111), ask(asha, 1, 11, "Roots of x^2 = 4?", 112),
                ask(asha, 2, 22, "What is a prism?", 222), ask(asha, 1, 12, "What is a chord?", 122)};
        int[][] feedback = {{answer(vikram, doubts[0], "x = 3"), 4}, {answer(vikram, doubts[1], "2 and -2"), 2},
                {answer(vikram, doubts[2], "A glass block"), 5}};
        answer(vikram, doubts[3], "A line");
        for (int[] given : feedback) {
            // Ratings above 2 are marked useful: 4 and 5 give YES, 2 gives NO. The fourth answer
            // gets no feedback or rating.
            asha.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", String.valueOf(given[0]), "is_useful", given[1] > 2 ? "YES" : "NO");
            asha.call("SUBMIT_RESPONSE_RATING", "response_seq", String.valueOf(given[0]), "rating", String.valueOf(given[1]));
        }
        launch("vikram@example.com", "vikram123");

        Host host = start(Host.class);
        DashBoardFragment dashboard = DashBoardFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(host.content().getId(), dashboard).commitNow();
        View page = dashboard.getView();
        assertEquals("Vikram Shah", text(page, R.id.textViewName));
        // There are 4 answers: 2 accepted (ratings 4 and 5), 1 not accepted (rating 2), 1 unrated.
        // The average shows 3 for (4 + 2 + 5) / 3.
        counts(page, "4", "2", "1", "3");

        page.findViewById(R.id.buttonFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        waitFor(() -> ((Spinner) filter.findViewById(R.id.spinnerSubject)).getAdapter().getCount() == 3);
        // Subject position 1 fills the topic spinner with 4 entries, and topic position 1 then
        // fills the subtopic spinner with 4.
        choose(filter, R.id.spinnerSubject, 1, R.id.spinnerTopic, 4);
        assertEquals("Algebra", ((Spinner) filter.findViewById(R.id.spinnerTopic)).getAdapter().getItem(1));
        choose(filter, R.id.spinnerTopic, 1, R.id.spinnerSubTopic, 4);
        // Subtopic position 2 is Quadratic Equations, the subtopic 112 of the second doubt.
        assertEquals("Quadratic Equations", ((Spinner) filter.findViewById(R.id.spinnerSubTopic)).getAdapter().getItem(2));
        ((Spinner) filter.findViewById(R.id.spinnerSubTopic)).setSelection(2);
        Calendar today = Calendar.getInstance();
        // Both ends set to today include the answers just given, so only the Quadratic Equations
        // answer counts: 1 answered, 0 accepted, 1 not accepted, rated 2.
        pickDate(filter, R.id.textViewFromDate, today);
        pickDate(filter, R.id.textViewToDate, today);
        filter.findViewById(R.id.buttonApply).performClick();
        counts(page, "1", "0", "1", "2");

        page.findViewById(R.id.buttonFilter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The reopened popup keeps the subtopic that was applied.
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerSubTopic)).getSelectedItemPosition());
        Calendar yesterday = Calendar.getInstance();
        // Yesterday falls before every answer, which were all given today, so all counts drop to 0
        // while the subtopic stays the same.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(again, R.id.textViewFromDate, yesterday);
        pickDate(again, R.id.textViewToDate, yesterday);
        again.findViewById(R.id.buttonApply).performClick();
        counts(page, "0", "0", "0", "0");
    }
}
