/*
 * Checks the mentor home page. Its three bottom tabs hold the unsolved-doubts, my-answers and
 * profile fragments, tagged f0 to f2. Their headers show the doubt and answer counts. A mentor who
 * already holds a lock on a doubt goes straight from login to that doubt's answer screen.
 */
package com.belsalor.doubtclearingapp.mentor.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.MentorTest;
import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFragment;
import com.belsalor.doubtclearingapp.mentor.homepage.myanswers.MyAnswersFragment;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.student.homepage.profile.ProfileFragment;

import org.junit.Test;

public class MentorHomeTest extends MentorTest {

    @Test
    public void threeTabsShowDoubtsAnswersAndProfile() throws Exception {
        // One student doubt asked before the mentor logs in makes the doubts header read (1). With
        // nothing answered yet, the answers header reads (0).
        ask(new Api("asha@example.com", "asha123"), 1, 11, "Solve 2x + 3 = 7");
        HomePageActivity home = (HomePageActivity) launch("vikram@example.com", "vikram123");

        View doubts = tab(home, R.id.navigation_recent, 0).getView();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("f0") instanceof DoubtsFragment);
        waitFor(() -> text(doubts, R.id.textViewPageHeaderNumber).equals("(1)"));

        View answers = tab(home, R.id.navigation_myanswer, 1).getView();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("f1") instanceof MyAnswersFragment);
        waitFor(() -> text(answers, R.id.textViewPageHeaderNumber).equals("(0)"));

        View profile = tab(home, R.id.navigation_profile, 2).getView();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("f2") instanceof ProfileFragment);
        assertEquals("Vikram Shah", text(profile, R.id.textViewName));
    }

    @Test
    public void mentorHoldingALockLandsOnItsAnswerScreen() throws Exception {
        int doubt = ask(new Api("ravi@example.com", "ravi123"), 3, 31, "What is an orbital?");
        // Priya locks the doubt in her own session, so her later app login finds the lock already
        // held.
        new Api("priya@example.com", "priya123").call("BLOCK_DOUBT", "doubt_seq", String.valueOf(doubt));

        HomePageActivity home = (HomePageActivity) launch("priya@example.com", "priya123");
        ResponseDoubtActivity answer = follow(home, ResponseDoubtActivity.class);
        assertEquals(doubt, answer.getIntent().getIntExtra("doubt_seq", -1));
        // The answer screen shows its scroll view only after the doubt has loaded, so the texts
        // are read after that.
        waitFor(() -> answer.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("What is an orbital?", text(answer, R.id.textViewQuestionText));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.textViewAnswering).getVisibility());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.linearLayoutResponseSection).getVisibility());
    }
}
