/*
 * Checks the coordinator's list of all doubts, started directly. The list shows a first page of
 * 20, loads the rest when scrolled, and the filter popup narrows it by subject, topic, subtopic,
 * dates and status. Twenty doubts from one student and three from another are asked before launch,
 * and one of those three is answered, so that status tells apart the two doubts the other filters
 * leave. choose waits for each spinner to load its entries before selecting, since the later
 * spinners fill in after the earlier choices.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentorcoord.alldoubts.AllDoubtActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 35: all doubts, started directly, with the filter popup and paging. */
public class AllDoubtsTest extends CoordTest {

    @Test
    public void filterNarrowsTheListAndScrollingLoadsTheNextPage() throws Exception {
        Api asha = new Api("asha@example.com", "asha123"), ravi = new Api("ravi@example.com", "ravi123");
        for (int i = 1; i <= 20; i++) {
            ask(asha, 1, 11, "Maths doubt " + i, 111);
        }
        ask(ravi, 2, 22, "Why does a straw look bent in water?", 222);
        int glass = ask(ravi, 2, 22, "What is the refractive index of glass?", 222);
        ask(ravi, 2, 22, "Why is a mirror image reversed?", 221);
        answer(new Api("vikram@example.com", "vikram123"), glass, "About 1.5.");

        coordinatorHome();
        AllDoubtActivity all = start(AllDoubtActivity.class);
        // 23 doubts exist, but the first page holds 20 of them.
        RecyclerView list = rows(all.findViewById(R.id.recyclerView), 20);
        // Newest first: the last doubt asked is row 0.
        assertEquals("Why is a mirror image reversed?", text(row(list, 0), R.id.textViewQuestion));
        // Scrolling far past the end fetches the next page, which adds the 3 remaining rows; the
        // first maths doubt asked then sits last, at index 22.
        list.smoothScrollBy(0, 100000);
        rows(list, 23);
        assertEquals("Maths doubt 1", text(row(list, 22), R.id.textViewQuestion));

        all.findViewById(R.id.buttonFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        choose(filter, R.id.spinnerSubject, R.id.progressBarSubject, 2);
        choose(filter, R.id.spinnerTopic, R.id.progressBarTopic, 2);
        choose(filter, R.id.spinnerSubTopic, R.id.progressBarSubTopic, 2);
        filter.findViewById(R.id.textViewFromDate).performClick();
        // Each date picker is accepted with the date it opens on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        filter.findViewById(R.id.textViewToDate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The status spinner has no progress bar, so 0 skips that check in choose.
        choose(filter, R.id.spinnerStatus, 0, 2);
        filter.findViewById(R.id.buttonApply).performClick();
        // Only the unanswered doubt with the chosen subtopic is left.
        rows(list, 1);
        assertEquals("Why does a straw look bent in water?", text(row(list, 0), R.id.textViewQuestion));
    }

    /**
     * Chooses entry i of a spinner of the filter, as a user does: once it shows, and once it has
     * loaded its entries (its progress bar gone).
     */
    private static void choose(Dialog filter, int spinnerId, int progressId, int i) {
        Spinner spinner = filter.findViewById(spinnerId);
        // Selects only once the spinner is laid out, holds more than i entries, and its progress
        // bar, if it has one, is no longer visible.
        waitFor(() -> spinner.isLaidOut() && spinner.getAdapter().getCount() > i
                && (progressId == 0 || filter.findViewById(progressId).getVisibility() != View.VISIBLE));
        // Passing false selects without animation; the wait afterwards makes sure the selection
        // has taken and layout has settled before the next spinner is used.
        spinner.setSelection(i, false);
        waitFor(() -> spinner.getSelectedItemPosition() == i && !spinner.isLayoutRequested());
    }
}
