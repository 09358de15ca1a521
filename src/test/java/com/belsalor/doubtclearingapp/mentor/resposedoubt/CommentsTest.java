/*
 * Tests the comment thread under a mentor's own answer. The mentor opens the answer from My
 * answers, reads the student's comments and posts a comment with an image; the second test checks
 * the error shown when a comment image fails to upload. The doubt, the answer and the student's
 * comment are created through Api calls before launch. Comment images are attached with
 * AnswerDoubtTest.browse through the reply browse button, and results are checked both on screen
 * and in the GET_DOUBT_SOLUTION data.
 */
package com.belsalor.doubtclearingapp.mentor.resposedoubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.mentor.MentorTest;
import com.belsalor.doubtclearingapp.mentor.homepage.HomePageActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class CommentsTest extends MentorTest {

    /** The mentor's answer screen for the one doubt in My answers. */
    private static ResponseDoubtActivity onlyAnswer(String email, String password) {
        HomePageActivity home = (HomePageActivity) launch(email, password);
        RecyclerView list = tab(home, R.id.navigation_myanswer, 1).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        ResponseDoubtActivity screen = follow(home, ResponseDoubtActivity.class);
        waitFor(() -> screen.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void mentorReadsTheCommentsOnAnAnswerAndAddsOne() throws Exception {
        Api meera = new Api("meera@example.com", "meera123");
        int doubt = ask(meera, 3, 32, "Is NaCl ionic or covalent?");
        int answer = answer(new Api("priya@example.com", "priya123"), doubt, "<p>Ionic</p>");
        // The comment is URL-encoded for the call; its % and & check that the app decodes it back
        // to the exact text.
        meera.call("SUBMIT_SOLUTION_REPLY", "response_seq", String.valueOf(answer), "reply_text", URLEncoder.encode("Not 50% & 50%?", "UTF-8"));

        ResponseDoubtActivity screen = onlyAnswer("priya@example.com", "priya123");
        assertEquals("Comments (1)", text(screen, R.id.textViewCommentCount));
        LinearLayout comments = screen.findViewById(R.id.linearLayoutReplyHolder);
        assertEquals("Not 50% & 50%?", text(comments.getChildAt(0), R.id.textViewReplyText));
        assertEquals("Meera Nair", text(comments.getChildAt(0), R.id.textViewName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutReplyLayout).getVisibility());

        ((EditText) screen.findViewById(R.id.editTextReplyText)).setText("Mostly ionic: Na+ & Cl-");
        // isShown is true only if the buttons and all their parents are visible, so a comment
        // image can be attached.
        assertTrue(screen.findViewById(R.id.buttonCameraReply).isShown());
        assertTrue(screen.findViewById(R.id.buttonBrowseReply).isShown());
        // This is the comment's first image, so the popup proposes "Image 1".
        AnswerDoubtTest.browse(screen, R.id.buttonBrowseReply, Color.GREEN, "Image 1", "Na+ and Cl- ions");
        screen.findViewById(R.id.buttonSubmitReply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        // Posting completes asynchronously, so the test waits on the count; the new comment is
        // then the second child, and the input is cleared.
        waitFor(() -> text(screen, R.id.textViewCommentCount).equals("Comments (2)"));
        assertEquals("Your comment has been posted.", alertMessage());
        assertEquals("Mostly ionic: Na+ & Cl-", text(comments.getChildAt(1), R.id.textViewReplyText));
        assertEquals("Priya Menon", text(comments.getChildAt(1), R.id.textViewName));
        assertEquals("", text(screen, R.id.editTextReplyText));

        // Server-side check: the stored text and the attachment description come back URL-encoded.
        JSONArray seen = meera.call("GET_DOUBT_SOLUTION", "doubt_seq", String.valueOf(doubt)).getJSONArray("data")
                .getJSONObject(0).getJSONArray("comments");
        assertEquals(2, seen.length());
        assertEquals("Mostly ionic: Na+ & Cl-", URLDecoder.decode(seen.getJSONObject(1).getString("reply_text"), "UTF-8"));
        JSONArray images = seen.getJSONObject(1).getJSONArray("reply_attach");
        assertEquals(1, images.length());
        assertEquals("Na+ and Cl- ions", URLDecoder.decode(images.getJSONObject(0).getString("reply_attach_desc"), "UTF-8"));
    }

    @Test
    public void commentImageThatFailsIsReported() throws Exception {
        int doubt = ask(new Api("asha@example.com", "asha123"), 1, 11, "Is zero even?");
        answer(new Api("vikram@example.com", "vikram123"), doubt, "<p>Yes</p>");
        ResponseDoubtActivity screen = onlyAnswer("vikram@example.com", "vikram123");
        ((EditText) screen.findViewById(R.id.editTextReplyText)).setText("Two pictures");
        AnswerDoubtTest.browse(screen, R.id.buttonBrowseReply, Color.GREEN, "Image 1", "Number line");
        AnswerDoubtTest.browse(screen, R.id.buttonBrowseReply, Color.BLUE, "Image 2", "Pairs");

        // The two images go at once; the first of them fails.
        server.refuse("UPLOAD_SOLUTION_REPLY_FILE", "Number line");
        // The refusal is keyed by the description, so only the upload carrying "Number line"
        // fails.
        screen.findViewById(R.id.buttonSubmitReply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        // The alert names the failed call, and it appears only once the uploads have finished,
        // hence the wait.
        waitFor(() -> "Server error: UPLOAD_SOLUTION_REPLY_FILE failed.".equals(alertMessage()));
    }
}
