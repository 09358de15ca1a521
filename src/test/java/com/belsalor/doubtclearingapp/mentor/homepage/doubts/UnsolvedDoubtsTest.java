/*
 * Checks the mentor's unsolved-doubt list. It loads 20 rows first and the next page when dragged
 * to its end. It marks a doubt another mentor has locked. It loads nothing more once the end is
 * reached, and it narrows to one subject through the subject box.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.doubts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.MentorTest;
import com.belsalor.doubtclearingapp.mentor.homepage.HomePageActivity;

import org.junit.Test;

public class UnsolvedDoubtsTest extends MentorTest {

    @Test
    public void unsolvedDoubtsOfTheMentorsSubjectsPageByScrollAndFilterBySubject() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        // The list ends up with 22 doubts: the 21 Geometry doubts plus the Mechanics one. The
        // topic-23 and subject-3 doubts are not among them.
        for (int i = 1; i <= 21; i++) {
            ask(asha, 1, 12, "Geometry doubt " + i);
        }
        int mechanics = ask(asha, 2, 21, "Why does a ball fall?");
        ask(asha, 2, 23, "What is current?");
        ask(asha, 3, 31, "What is an atom?");
        // Another mentor locks the Mechanics doubt, so its row shows Locked instead of Open.
        new Api("priya@example.com", "priya123").call("BLOCK_DOUBT", "doubt_seq", String.valueOf(mechanics));

        HomePageActivity home = (HomePageActivity) launch("vikram@example.com", "vikram123");
        View page = tab(home, R.id.navigation_recent, 0).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The first page holds 20 rows while the header already reports all 22.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("(22)", text(page, R.id.textViewPageHeaderNumber));
        View first = row(list, 0);
        assertEquals("Geometry doubt 1", text(first, R.id.textViewQuestion));
        assertEquals("Mathematics", text(first, R.id.textViewSubject));
        assertEquals("Geometry", text(first, R.id.textViewTopic));
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewOpen).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.textViewLocked).getVisibility());

        // Dragging to the end loads the second page, which brings the last 2 rows for a total of
        // 22.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        View last = row(list, 21);
        assertEquals("Why does a ball fall?", text(last, R.id.textViewQuestion));
        assertEquals(View.VISIBLE, last.findViewById(R.id.textViewLocked).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.textViewOpen).getVisibility());

        // At the end, once the empty page is back, further drags load nothing.
        SwipeRefreshLayout loading = page.findViewById(R.id.swipeRefresh);
        // The first extra drag loads once more and gets an empty page. Waiting for the refresh to
        // stop lets that finish before the second drag, which must start no load.
        drag(list);
        waitFor(() -> !loading.isRefreshing());
        drag(list);
        assertFalse(loading.isRefreshing());
        assertEquals(22, list.getAdapter().getItemCount());

        // Entry 2 of the subject box is Physics, which narrows the list to the single Mechanics
        // doubt.
        assertEquals("Physics", pick(page.findViewById(R.id.autoCompleteTextViewSubject), 2));
        waitFor(() -> text(page, R.id.textViewPageHeaderNumber).equals("(1)"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Why does a ball fall?", text(row(list, 0), R.id.textViewQuestion));
    }
}
