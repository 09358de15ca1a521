/*
 * Tests how a student asks a doubt: from the My doubts tab, through the add-doubt form, to the
 * success screen. It then reads the stored doubt back through Api calls to check its text, topic
 * and pictures. conceptDoubt, images and dismiss share the opening steps, the attachment lookup
 * and the closing of alerts. One test follows a doubt until it is answered and the add button
 * turns into a rating prompt. One makes picture uploads fail and submits again. One recreates the
 * form while a camera result is pending.
 */
package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.student.doubts.adddoubt.AddDoubtActivity;
import com.belsalor.doubtclearingapp.student.doubts.adddoubt.SuccessActivity;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;

public class AskDoubtTest extends StudentTest {

    /** Waits for the alert with the message, then taps its Ok. */
    private static void dismiss(String message) {
        // The alert is polled for rather than read once, because in the callers it appears after
        // the upload attempts and not at the tap.
        waitFor(() -> message.equals(alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The images of the student's latest doubt, as the stand-in holds them. */
    private static JSONArray images(Api student) throws Exception {
        // Row 0 of the SELF list is taken as the doubt just asked. The first entry of the solution
        // call's data then carries its doubt_attach list.
        int doubt = student.call("GET_STUDENT_DOUBTS", "type", "SELF").getJSONArray("data").getJSONObject(0).getInt("doubt_seq");
        return student.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0)
                .getJSONArray("doubt_attach");
    }

    /** The student's home, once the student has chosen to add a Concept Doubt from My doubts. */
    private static HomePageActivity conceptDoubt(String email, String password) {
        HomePageActivity home = home(email, password);
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        mine.findViewById(R.id.textViewAdd).performClick();
        waitFor(() -> mine.findViewById(R.id.relativeLayoutAddDoubtPopup).isShown());
        ViewGroup kinds = mine.findViewById(R.id.linearLayoutSourceHolder);
        // The kinds are filled in after the popup shows, so the wait for at least one child comes
        // before a kind is tapped by its label.
        waitFor(() -> kinds.getChildCount() > 0);
        child(kinds, "Concept Doubt").performClick();
        return home;
    }

    /**
     * The text holds '^', '+' and '%', so the decode below gives it back unchanged only if the app
     * encodes what it sends. An unencoded '+' would come back as a space, and the bare '%'
     * followed by a space would make URLDecoder.decode throw.
     */
    private static final String QUESTION = "Solve x^2 + 5x + 6 = 0. Is 100% factoring enough?";

    @Test
    public void askADoubtWithImagesThenRatingWaitingOffersRateAnswer() throws Exception {
        HomePageActivity home = home("asha@example.com", "asha123");
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        mine.findViewById(R.id.textViewAdd).performClick();
        waitFor(() -> mine.findViewById(R.id.relativeLayoutAddDoubtPopup).isShown());
        ViewGroup kinds = mine.findViewById(R.id.linearLayoutSourceHolder);
        waitFor(() -> kinds.getChildCount() > 0);
        // Exactly three kinds are expected in the popup before Concept Doubt is picked.
        assertEquals(3, kinds.getChildCount());
        child(kinds, "Concept Doubt").performClick();

        AddDoubtActivity form = follow(home, AddDoubtActivity.class);
        View root = form.findViewById(android.R.id.content);
        choose(root, R.id.appRadioButtonSubject, "Mathematics");
        choose(root, R.id.appRadioButtonTopic, "Algebra");
        choose(root, R.id.appRadioButtonSubTopic, "Quadratic Equations");
        choose(root, R.id.appRadioButtonSource, "Textbook");
        // Two Next taps move past the question page with no question text, so submit runs into the
        // form's own check. The alert is asserted at once, without waiting, which expects that
        // check to run on the tap itself.
        root.findViewById(R.id.buttonNext).performClick();
        root.findViewById(R.id.buttonNext).performClick();
        root.findViewById(R.id.buttonBottomSubmit).performClick();
        assertEquals("Please enter question text", alertMessage());

        root.findViewById(R.id.buttonBack).performClick();
        ((EditText) root.findViewById(R.id.editTextQuestionText)).setText(QUESTION);
        root.findViewById(R.id.buttonBrowse).performClick();
        chooseFromGallery(form, Color.RED);
        scribbleDone(form);
        describe("The equation");
        // Each described picture adds one row to its holder, and question and workout pictures go
        // to separate holders.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.linearLayoutAttachmentHolder)).getChildCount());
        root.findViewById(R.id.buttonNext).performClick();
        ((EditText) root.findViewById(R.id.editTextWorkoutText)).setText("I tried (x+2)(x+3)");
        root.findViewById(R.id.buttonBrowseWorkout).performClick();
        chooseFromGallery(form, Color.BLUE);
        scribbleDone(form);
        describe("My steps");
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.linearLayoutAttachmentHolderWorkout)).getChildCount());
        // Submit raises a confirmation dialog whose positive button starts the sending. The form
        // is waited on to finish, and the success screen is expected after that.
        root.findViewById(R.id.buttonBottomSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(form::isFinishing);
        SuccessActivity success = follow(form, SuccessActivity.class);
        assertEquals("Your doubt has been submitted.", text(success.findViewById(android.R.id.content), R.id.textViewSuccess));

        // Back on the home screen, the list has to reload before the new doubt shows as row 0.
        comeBack(home);
        waitForRows(mine, 1);
        assertEquals(QUESTION, text(row(mine, 0), R.id.textViewQuestion));
        Api asha = new Api("asha@example.com", "asha123");
        int doubt = asha.call("GET_STUDENT_DOUBTS", "type", "SELF").getJSONArray("data").getJSONObject(0).getInt("doubt_seq");
        JSONObject stored = asha.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0);
        // The server keeps the text URL-encoded, so it is decoded before it is compared.
        assertEquals(QUESTION, URLDecoder.decode(stored.getString("doubt_desc"), "UTF-8"));
        assertEquals("Quadratic Equations", stored.getString("subtopic_name"));
        JSONArray images = stored.getJSONArray("doubt_attach");
        // Two pictures are expected in the order they were added: the question one typed DOUBT,
        // then the workout one typed WORKOUT. near compares each served file with the colour
        // picked for it.
        assertEquals(2, images.length());
        assertEquals("DOUBT", images.getJSONObject(0).getString("doubt_attach_type"));
        assertEquals("The equation", URLDecoder.decode(images.getJSONObject(0).getString("doubt_file_desc"), "UTF-8"));
        assertTrue(near(served(images.getJSONObject(0).getString("doubt_attach_filename")), Color.RED));
        assertEquals("WORKOUT", images.getJSONObject(1).getString("doubt_attach_type"));
        assertTrue(near(served(images.getJSONObject(1).getString("doubt_attach_filename")), Color.BLUE));

        // A second account answers with no picture, which leaves the doubt answered but unrated.
        answer(new Api("vikram@example.com", "vikram123"), doubt, "<p>(x+2)(x+3) = 0, so x = -2 or x = -3.</p>", null);
        mine.findViewById(R.id.textViewAdd).performClick();
        // The type check keeps an older dialog that is still the latest, such as the submit
        // confirmation, from matching. With an unrated answer, the add button is expected to open
        // this bottom sheet instead of the kinds popup.
        waitFor(() -> latestDialog() instanceof BottomSheetDialog && latestDialog().isShowing());
        Dialog waiting = latestDialog();
        assertEquals("Rating Waiting", text(waiting.findViewById(R.id.textViewHeader), R.id.textViewHeader));
        assertEquals("Rate answer", text(waiting.findViewById(R.id.buttonPositive), R.id.buttonPositive));
        // Rate answer is expected to switch the list filter to Not yet rated and reload the list.
        waiting.findViewById(R.id.buttonPositive).performClick();
        assertEquals("Not yet rated", text(mine, R.id.autoCompleteTextViewDoubt));
        SwipeRefreshLayout loading = mine.findViewById(R.id.swipeRefresh);
        // Both the end of the refresh and the count are waited on, so the row read next comes from
        // the reloaded list, which holds just the answered doubt.
        waitFor(() -> !loading.isRefreshing() && list(mine).getAdapter().getItemCount() == 1);
        assertEquals(QUESTION, text(row(mine, 0), R.id.textViewQuestion));
    }

    @Test
    public void imageThatKeepsFailingStopsTheDoubtAndSubmittingAgainSendsOnlyWhatIsLeft() throws Exception {
        HomePageActivity home = conceptDoubt("ravi@example.com", "ravi123");
        AddDoubtActivity form = follow(home, AddDoubtActivity.class);
        View root = form.findViewById(android.R.id.content);
        // No subtopic is chosen here, unlike the first test, and the form is still expected to
        // submit.
        choose(root, R.id.appRadioButtonSubject, "Mathematics");
        choose(root, R.id.appRadioButtonTopic, "Algebra");
        choose(root, R.id.appRadioButtonSource, "Textbook");
        ((EditText) root.findViewById(R.id.editTextQuestionText)).setText("Factor x^2 - 9");
        root.findViewById(R.id.buttonBrowse).performClick();
        chooseFromGallery(form, Color.RED);
        scribbleDone(form);
        describe("The expression");
        root.findViewById(R.id.buttonNext).performClick();
        ((EditText) root.findViewById(R.id.editTextWorkoutText)).setText("A difference of squares?");
        root.findViewById(R.id.buttonBrowseWorkout).performClick();
        chooseFromGallery(form, Color.BLUE);
        scribbleDone(form);
        describe("My try");
        // This handle reads the server's copy of the doubt between submits.
        Api ravi = new Api("ravi@example.com", "ravi123");

        // Every try of the first image fails: the doubt stops there, with the error.
        server.refuse("UPLOAD_DOUBT_FILE", 4);
        root.findViewById(R.id.buttonBottomSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        dismiss("Server error: UPLOAD_DOUBT_FILE failed.");
        assertFalse(form.isFinishing());
        // images() reads the account's first-listed doubt, so the doubt is expected to be stored
        // already, with no attachment yet.
        assertEquals(0, images(ravi).length());

        // Submitted again, the first image goes; then every try of the second fails. (The screen
        // runs nothing while the stand-in takes the first, so it has not heard back yet.)
        root.findViewById(R.id.buttonBottomSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        // Real time is polled with 20 ms sleeps, for up to 30 seconds, until the server holds the
        // first picture. Only then are new refusals set up, so that they hit the second picture
        // and not the first.
        for (long end = System.currentTimeMillis() + 30000; images(ravi).length() == 0; Thread.sleep(20)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
        }
        server.refuse("UPLOAD_DOUBT_FILE", 4);
        dismiss("Server error: UPLOAD_DOUBT_FILE failed.");
        assertFalse(form.isFinishing());

        // Submitted once more, only the second image goes, and the doubt is done.
        root.findViewById(R.id.buttonBottomSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(form::isFinishing);
        follow(form, SuccessActivity.class);
        JSONArray images = images(ravi);
        // Trace: the first submit stored 0 pictures, the second stored 1, and the third sends only
        // the second picture, for 2 in all. Had the third submit sent both pictures again, the
        // count would be 3.
        assertEquals(2, images.length());
        // Index order follows the order the pictures were added: the question picture, then the
        // workout one.
        assertEquals("The expression", URLDecoder.decode(images.getJSONObject(0).getString("doubt_file_desc"), "UTF-8"));
        assertEquals("My try", URLDecoder.decode(images.getJSONObject(1).getString("doubt_file_desc"), "UTF-8"));
    }

    @Test
    public void photoTakenWhileTheFormIsRecreatedGoesToTheListItWasTakenFor() throws Exception {
        HomePageActivity home = conceptDoubt("ravi@example.com", "ravi123");
        // The form is built through a controller from the intent the home screen started, so that
        // it can be recreated; setup brings it to resumed.
        ActivityController<AddDoubtActivity> form = Robolectric.buildActivity(AddDoubtActivity.class, shadowOf(home).getNextStartedActivity()).setup();

        form.get().findViewById(R.id.buttonCameraWorkout).performClick();
        // The camera intent is kept so its result can be delivered to the new instance after
        // recreate.
        Intent camera = photo(form.get(), Color.RED);
        form.recreate();
        AddDoubtActivity again = form.get();
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Idling the main looper runs the work that result handling posted, before the edit step
        // is finished.
        shadowOf(Looper.getMainLooper()).idle();
        scribbleDone(again);
        describe("My steps");
        ViewGroup workout = again.findViewById(R.id.linearLayoutAttachmentHolderWorkout);
        // The picture has to land in the workout holder, the list it was taken for, and leave the
        // question holder empty. For that, the target list must survive recreation.
        assertEquals(1, workout.getChildCount());
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.linearLayoutAttachmentHolder)).getChildCount());
        assertTrue(near(shown(workout.getChildAt(0).findViewById(R.id.imageView)), Color.RED));
    }
}
