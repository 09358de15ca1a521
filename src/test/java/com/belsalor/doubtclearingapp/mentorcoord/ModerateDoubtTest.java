/*
 * Builds a rejected doubt that carries a student comment, plus a blocked doubt, then drives the
 * doubt screen in coordinator mode. The coordinator removes the comment, switches comments and the
 * comment section off and on, posts an additional answer, hides the mentor's answer and unblocks
 * the locked doubt from the all-doubts list. After most actions the test fetches the doubt as a
 * student's account receives it through GET_DOUBT_SOLUTION, so each change is checked both on
 * screen and in the server's data. The rejects list from the home screen is reused after returning
 * from the success screen.
 */
package com.belsalor.doubtclearingapp.mentorcoord;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.ResponseDoubtActivity;
import com.belsalor.doubtclearingapp.mentor.resposedoubt.SuccessActivity;
import com.belsalor.doubtclearingapp.mentorcoord.alldoubts.AllDoubtActivity;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects.RejectsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;

import jp.wasabeef.richeditor.RichEditor;

/** Job 34: a coordinator moderates a doubt in coordinator mode. */
public class ModerateDoubtTest extends CoordTest {

    @Test
    public void moderateARejectedAndALockedDoubt() throws Exception {
        Api asha = new Api("asha@example.com", "asha123"), ravi = new Api("ravi@example.com", "ravi123");
        Api vikram = new Api("vikram@example.com", "vikram123");
        int rejected = ask(asha, 1, 11, "Expand (a+b)^2.");
        int locked = ask(ravi, 1, 12, "What is a chord?");
        int answer = answer(vikram, rejected, "a^2 + b^2");
        // The reply is submitted before the judgement, which gives the doubt screen one comment to
        // remove.
        asha.call("SUBMIT_SOLUTION_REPLY", "response_seq", String.valueOf(answer), "reply_text", "I still do not get it.");
        judge(asha, answer, false, 1);
        // The mentor blocks the second doubt, which stays locked until the last part of the test.
        vikram.call("BLOCK_DOUBT", "doubt_seq", String.valueOf(locked));

        HomePageActivity home = coordinatorHome();
        View page = tab(home, R.id.navigation_rejected, RejectsFragment.class).getView();
        RecyclerView rejects = rows(page.findViewById(R.id.recyclerView), 1);
        row(rejects, 0).performClick();
        ResponseDoubtActivity doubt = follow(home, ResponseDoubtActivity.class);
        // The scroll view becomes visible once the doubt has loaded, so the lookups that follow
        // find filled views.
        waitFor(() -> doubt.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        ViewGroup answers = doubt.findViewById(R.id.linearLayoutSolutionHolder);
        // While the mentor's answer is the only one, its hide link is not shown.
        assertEquals(View.GONE, answers.getChildAt(0).findViewById(R.id.textViewHideAnswer).getVisibility());

        // Remove the student's comment.
        ViewGroup comments = doubt.findViewById(R.id.linearLayoutReplyHolder);
        View comment = comments.getChildAt(0);
        assertEquals("I still do not get it.", text(comment, R.id.textViewReplyText));
        comment.findViewById(R.id.textViewRemoveComment).performClick();
        confirm();
        waitFor(() -> "The comment is removed.".equals(alertMessage()));
        // The removed comment's own view is hidden, and the student's copy of the doubt has no
        // comments left.
        assertEquals(View.GONE, comment.getVisibility());
        assertEquals(0, seenBy(asha, rejected).getJSONArray("comments").length());

        // Comments off and on: the comment box goes and comes back.
        toggle(doubt, R.id.switchTurnCommentOff, "Comments are turned off.", R.id.linearLayoutReplyLayout, View.GONE);
        // The server field reads "NO" while the switch is off and "YES" once it is back on;
        // comments_displayed below behaves the same way.
        assertEquals("NO", seenBy(asha, rejected).getString("comments_allowed"));
        toggle(doubt, R.id.switchTurnCommentOff, "Comments are turned on.", R.id.linearLayoutReplyLayout, View.VISIBLE);
        assertEquals("YES", seenBy(asha, rejected).getString("comments_allowed"));

        // The comment section hidden and shown.
        toggle(doubt, R.id.switchTurnCommentSectionOff, "The comment section is hidden.", R.id.linearLayoutReplyArea, View.GONE);
        assertEquals("NO", seenBy(asha, rejected).getString("comments_displayed"));
        toggle(doubt, R.id.switchTurnCommentSectionOff, "The comment section is shown.", R.id.linearLayoutReplyArea, View.VISIBLE);
        assertEquals("YES", seenBy(asha, rejected).getString("comments_displayed"));

        // An additional answer, which the student then sees.
        assertEquals(View.GONE, doubt.findViewById(R.id.linearLayoutResponseSection).getVisibility());
        doubt.findViewById(R.id.buttonAddnlAns).performClick();
        assertEquals(View.VISIBLE, doubt.findViewById(R.id.linearLayoutResponseSection).getVisibility());
        // The "+" and the "100% sure" make the round trip meaningful. URLDecoder turns a bare "+"
        // into a space and throws on a "%" not followed by two hex digits, so the decoded text
        // equals the HTML only if the stored text was percent-encoded.
        String html = "<p>(a+b)^2 = a^2 + 2ab + b^2, 100% sure.</p>";
        ((RichEditor) doubt.findViewById(R.id.richTextEditor)).setHtml(html);
        doubt.findViewById(R.id.buttonSubmit).performClick();
        confirm();
        // Submitting finishes the doubt screen and starts SuccessActivity.
        waitFor(doubt::isFinishing);
        follow(doubt, SuccessActivity.class);
        JSONArray seen = seenBy(asha, rejected).getJSONArray("responses");
        assertEquals(2, seen.length());
        // The additional answer is second in the student's list and has the type ADDNL.
        assertEquals("ADDNL", seen.getJSONObject(1).getString("response_type"));
        assertEquals(html, URLDecoder.decode(seen.getJSONObject(1).getString("response_text"), "UTF-8"));

        // Back in the list, the doubt is clarified: no longer offered for closing.
        comeBack(home);
        // The close link is awaited because the row list reloads after coming back.
        waitFor(() -> row(rows(rejects, 1), 0).findViewById(R.id.textViewClose)
                .getVisibility() == View.GONE);

        // With an additional answer, the mentor's answer can be hidden.
        row(rejects, 0).performClick();
        ResponseDoubtActivity again = follow(home, ResponseDoubtActivity.class);
        ViewGroup shown = again.findViewById(R.id.linearLayoutSolutionHolder);
        // There are now two answers, the mentor's first and the additional one second, and only
        // the first offers a hide link.
        waitFor(() -> shown.getChildCount() == 2);
        View hide = shown.getChildAt(0).findViewById(R.id.textViewHideAnswer);
        assertEquals(View.GONE, shown.getChildAt(1).findViewById(R.id.textViewHideAnswer).getVisibility());
        hide.performClick();
        confirm();
        waitFor(() -> "The answer is hidden.".equals(alertMessage()));
        assertEquals(View.GONE, shown.getChildAt(0).getVisibility());
        seen = seenBy(asha, rejected).getJSONArray("responses");
        // After the hide, the student sees one response, the additional one.
        assertEquals(1, seen.length());
        assertEquals("ADDNL", seen.getJSONObject(0).getString("response_type"));

        // Unblock a locked doubt, opened from all doubts.
        AllDoubtActivity all = start(AllDoubtActivity.class);
        // The all-doubts list holds both seeded doubts, and row 0 is expected to be the locked
        // one.
        row(rows(all.findViewById(R.id.recyclerView), 2), 0).performClick();
        ResponseDoubtActivity lockedDoubt = follow(all, ResponseDoubtActivity.class);
        View unblock = lockedDoubt.findViewById(R.id.linearLayoutUnblockSwitchLayout);
        // The unblock switch appears once the locked doubt has loaded.
        waitFor(() -> unblock.getVisibility() == View.VISIBLE);
        lockedDoubt.findViewById(R.id.switchUnblock).performClick();
        confirm();
        waitFor(() -> "The doubt is unlocked.".equals(alertMessage()));
        assertEquals(View.GONE, unblock.getVisibility());
        // The server's status for the doubt is now ACTIVE.
        assertEquals("ACTIVE", seenBy(ravi, locked).getString("status"));
    }

    /** Taps a switch of the doubt; once the stand-in's message shows, the reloaded doubt shows the view so. */
    private static void toggle(ResponseDoubtActivity doubt, int id, String message, int view, int visibility) {
        doubt.findViewById(id).performClick();
        // The message and the visibility are polled together, so neither the message alone nor an
        // out-of-date visibility ends the wait.
        waitFor(() -> message.equals(alertMessage()) && doubt.findViewById(view).getVisibility() == visibility);
    }

    /** The doubt as the given user's app is given it. */
    private static JSONObject seenBy(Api user, int doubt) throws Exception {
        // Returns the first element of the response's data array, which carries the comments,
        // responses, flag and status fields read above.
        return user.call("GET_DOUBT_SOLUTION", "doubt_seq", String.valueOf(doubt)).getJSONArray("data").getJSONObject(0);
    }
}
