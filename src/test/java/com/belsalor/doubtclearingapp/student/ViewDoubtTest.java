/*
 * Exercises the student's doubt screen end to end, with data seeded through the Api helper. Each
 * test first creates doubts, attachments and answers as several users, then logs in as one
 * student, opens doubts from the home page tabs, and checks both what the screen shows and what it
 * sends back. The first test covers text, attachment images, the image viewer, the viewed state,
 * +1 and bookmark. The second covers marking answers useful or not and rating one. Screen updates
 * are asynchronous, so the steps wait with waitFor or waitForRows before asserting, and the answer
 * view is looked up again after each change.
 */
package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.imageviewer.ImageViewerActivity;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
import com.belsalor.doubtclearingapp.student.homepage.recentdoubt.RecentDoubtFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ViewDoubtTest extends StudentTest {

    @Test
    public void viewADoubtWithImagesAndItsAnswerThenPlusOneAndBookmark() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        Api vikram = new Api("vikram@example.com", "vikram123");
        Api ravi = new Api("ravi@example.com", "ravi123");
        // The returned number is the doubt's sequence, passed as doubt_seq to the uploads below
        // and to answer.
        int own = ask(asha, 2, 21, "A ball is thrown up. What is its speed at the top?");
        // The type field decides where the file is shown: the DOUBT file is expected under the
        // question and the WORKOUT file under the workout, each with its description as caption,
        // as the assertions below check.
        asha.upload("UPLOAD_DOUBT_FILE", jpeg(Color.RED), "doubt_seq", "" + own, "type", "DOUBT", "description", "The throw");
        asha.upload("UPLOAD_DOUBT_FILE", jpeg(Color.BLUE), "doubt_seq", "" + own, "type", "WORKOUT", "description", "My attempt");
        // The colour argument attaches an image to this answer; the prism answer below passes null
        // and so has none.
        answer(vikram, own, "<p>Zero: the ball stops for an instant.</p>", Color.GREEN);
        int prism = ask(ravi, 2, 22, "Why does a prism split light?");
        ask(ravi, 2, 21, "What is the SI unit of force?");
        answer(vikram, prism, "<p>Each colour bends by a different amount.</p>", null);

        HomePageActivity home = home("asha@example.com", "asha123");
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        // Asha asked only one doubt, so exactly one row is expected in My Doubts.
        waitForRows(mine, 1);
        row(mine, 0).performClick();
        ViewDoubtActivity view = follow(home, ViewDoubtActivity.class);
        View root = view.findViewById(R.id.rootView);
        waitFor(() -> text(root, R.id.textViewQuestionText).equals("A ball is thrown up. What is its speed at the top?"));
        // These expected texts ("Tried it myself" here, "Worked steps" below) are not passed
        // anywhere in this test, so they come from the ask and answer helpers.
        assertEquals("Tried it myself", text(root, R.id.textViewWorkoutText));
        assertEquals("Asha Rao (Std 10)", text(root, R.id.textViewAskedBy));
        View question = ((ViewGroup) root.findViewById(R.id.linearLayoutQuestionAttachmentHolder)).getChildAt(0);
        View workout = ((ViewGroup) root.findViewById(R.id.linearLayoutWorkoutAttachmentHolder)).getChildAt(0);
        assertEquals("The throw", text(question, R.id.textView));
        assertEquals("My attempt", text(workout, R.id.textView));
        // Colours are compared with near rather than exact equality because JPEG encoding is
        // lossy.
        assertTrue(near(shown(workout.findViewById(R.id.imageView)), Color.BLUE));
        assertTrue(near(shown(question.findViewById(R.id.imageView)), Color.RED));
        // Tapping the question image opens the image viewer, which must show the same red picture.
        question.findViewById(R.id.imageView).performClick();
        ImageViewerActivity viewer = follow(view, ImageViewerActivity.class);
        assertTrue(near(shown(viewer.findViewById(R.id.imageView)), Color.RED));

        View answer = ((ViewGroup) root.findViewById(R.id.linearLayoutSolutionHolder)).getChildAt(0);
        // Trimmed because the answer text was sent as an HTML paragraph, whose rendering can leave
        // surrounding whitespace.
        assertEquals("Zero: the ball stops for an instant.", text(answer, R.id.textViewResponseText).trim());
        assertEquals("Vikram Shah", text(answer, R.id.textViewRespondedBy));
        View answerImage = ((ViewGroup) answer.findViewById(R.id.linearLayoutRespAttachHolder)).getChildAt(0);
        assertEquals("Worked steps", text(answerImage, R.id.textView));
        assertTrue(near(shown(answerImage.findViewById(R.id.imageView)), Color.GREEN));
        // Before going back, waits until the server reports her doubt as viewed and the fragment's
        // static isLoadList flag is set, so the background check below runs only after both.
        waitFor(() -> viewed(asha) && MyDoubtFragment.isLoadList);
        comeBack(home);
        waitFor(() -> ((ColorDrawable) row(mine, 0).getBackground()).getColor() == home.getResources().getColor(R.color.white));

        View recent = tab(home, R.id.navigation_recent, RecentDoubtFragment.class);
        // Two rows are expected; row 0 gets the +1 and row 1 the bookmark, and the variable names
        // call them unanswered and answered.
        waitForRows(recent, 2);
        row(recent, 0).performClick();
        ViewDoubtActivity unanswered = follow(home, ViewDoubtActivity.class);
        waitFor(() -> unanswered.findViewById(R.id.imageViewNotPlusOne).isShown());
        unanswered.findViewById(R.id.imageViewNotPlusOne).performClick();
        assertEquals("You gave +1 to this doubt.", snackbar(unanswered));
        // The filled +1 icon must replace the empty one, and the count reads 1 because this is the
        // only +1 given to this doubt.
        waitFor(() -> unanswered.findViewById(R.id.imageViewPlusOne).isShown());
        assertEquals("1", text(unanswered.findViewById(R.id.rootView), R.id.textViewLikeCount));

        row(recent, 1).performClick();
        ViewDoubtActivity answered = follow(home, ViewDoubtActivity.class);
        waitFor(() -> answered.findViewById(R.id.imageViewNotLiked).isShown());
        answered.findViewById(R.id.imageViewNotLiked).performClick();
        assertEquals("Doubt bookmarked.", snackbar(answered));
        waitFor(() -> answered.findViewById(R.id.imageViewLiked).isShown());
    }

    @Test
    public void judgeAnswersUsefulOrNotThenRateWithAComment() throws Exception {
        Api meera = new Api("meera@example.com", "meera123");
        Api arjun = new Api("arjun@example.com", "arjun123");
        int first = ask(meera, 4, 41, "What do mitochondria do?");
        int second = ask(meera, 4, 42, "Why are some traits recessive?");
        answer(arjun, first, "<p>They make the cell's energy.</p>", null);
        // Both doubts are meera's and both are answered by arjun; the second one gets the curt
        // answer.
        answer(arjun, second, "<p>Look it up.</p>", null);

        HomePageActivity home = home("meera@example.com", "meera123");
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        waitForRows(mine, 2);
        // Row 0 is the later-asked doubt (second): the server check below reads that doubt's
        // feedback after No is tapped here.
        row(mine, 0).performClick();
        ViewDoubtActivity notUseful = follow(home, ViewDoubtActivity.class);
        assertTrue(answerOf(notUseful).findViewById(R.id.linearLayoutIsUseful).isShown());
        child(answerOf(notUseful).findViewById(R.id.appRadioButton), "No").performClick();
        assertEquals(home.getString(R.string.answer_rejected_msg_confirm), alertMessage());
        // This runs before the dialog's positive button is pressed, so the "no" feedback must
        // already be stored when No is tapped, not when it is confirmed.
        assertTrue(meera.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + second).toString().contains("\"is_feedback\":\"no\""));
        // Confirming the dialog replaces the useful/not-useful choice with the rating section.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> answerOf(notUseful).findViewById(R.id.linearLayoutRateSection).isShown());
        assertFalse(answerOf(notUseful).findViewById(R.id.linearLayoutIsUseful).isShown());

        row(mine, 1).performClick();
        ViewDoubtActivity view = follow(home, ViewDoubtActivity.class);
        View useful = answerOf(view);
        // Unlike No, Yes leads straight to a thank-you alert with no confirmation step.
        child(useful.findViewById(R.id.appRadioButton), "Yes").performClick();
        waitFor(() -> "Thank you for your feedback.".equals(alertMessage()));
        waitFor(() -> answerOf(view).findViewById(R.id.linearLayoutRateSection).isShown());
        // The answer view is fetched again instead of reusing useful, and the useful/not-useful
        // choice must now be hidden.
        View rate = answerOf(view);
        assertFalse(rate.findViewById(R.id.linearLayoutIsUseful).isShown());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.editTextRatingComment)).setText("Short and clear");
        rate.findViewById(R.id.buttonRate).performClick();
        waitFor(() -> "Thank you for rating the answer.".equals(alertMessage()));
        waitFor(() -> answerOf(view).findViewById(R.id.linearLayoutMyRating).isShown());
        // The rating of 4 set on the bar is displayed as the float 4.0.
        assertEquals("You rated this answer: 4.0", text(answerOf(view), R.id.textViewRateDisplaySecondText));
        assertFalse(answerOf(view).findViewById(R.id.linearLayoutRateSection).isShown());
    }

    /** The (only) answer on the doubt's screen, once it is there. */
    private static View answerOf(ViewDoubtActivity view) {
        ViewGroup answers = view.findViewById(R.id.linearLayoutSolutionHolder);
        // Waits until the holder has exactly one child, so a screen with zero or several answers
        // never satisfies it; each caller then gets the current child at index 0.
        waitFor(() -> answers.getChildCount() == 1);
        return answers.getChildAt(0);
    }

    /**
     * Reads only row 0 of the student's own doubts (type SELF) and compares is_viewed with "yes";
     * this suffices for asha, who has one doubt. Any failure of the call or of reading the JSON is
     * rethrown as an unchecked AssertionError, so the method can be used inside a waitFor lambda.
     */
    private static boolean viewed(Api student) {
        try {
            JSONObject row = student.call("GET_STUDENT_DOUBTS", "type", "SELF").getJSONArray("data").getJSONObject(0);
            return row.getString("is_viewed").equals("yes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
