/*
 * Opens the mentor's Account screen from the Profile tab and checks the name and email. It then
 * checks the subject list, where subject rows have no left padding and topic rows have 60.
 */
package com.belsalor.doubtclearingapp.mentor.account;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.MentorTest;
import com.belsalor.doubtclearingapp.mentor.homepage.HomePageActivity;

import org.junit.Test;

public class AccountTest extends MentorTest {

    @Test
    public void accountShowsNameEmailAndSubjectsWithTheirTopics() {
        HomePageActivity home = (HomePageActivity) launch("vikram@example.com", "vikram123");
        // The Profile tab is page 2 of the home pager; its Account row opens the Account screen.
        tab(home, R.id.navigation_profile, 2).getView().findViewById(R.id.linearLayoutAccount).performClick();
        AccountActivity account = follow(home, AccountActivity.class);
        assertEquals("Vikram Shah", text(account, R.id.editTextName));
        assertEquals("vikram@example.com", text(account, R.id.editTextEmail));

        LinearLayout subjects = account.findViewById(R.id.linearLayoutSubjectHolder);
        // Rows are added only after a load, so the test waits for all four: Mathematics and
        // Physics at padding 0, then Mechanics and Optics at 60.
        waitFor(() -> subjects.getChildCount() == 4);
        String[] rows = {"Mathematics", "Physics", "Mechanics", "Optics"};
        int[] indents = {0, 0, 60, 60};
        for (int i = 0; i < rows.length; i++) {
            TextView row = subjects.getChildAt(i).findViewById(R.id.textViewSubject);
            assertEquals(rows[i], row.getText().toString());
            assertEquals(indents[i], row.getPaddingLeft());
        }
    }
}
