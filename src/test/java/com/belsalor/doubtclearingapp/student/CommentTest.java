/*
 * Checks how a student comments on an answer, both from the doubt's own page and from the separate
 * Reply screen, and how comment pictures reach the server. Each test first builds its data through
 * Api calls: asking a doubt, answering it from another account and, where a comment is needed,
 * marking the answer useful and rating it. It then drives the screens and reads the result back
 * through GET_DOUBT_SOLUTION. handOver hands an answer to the Reply screen through CachedData
 * before that screen starts. Several tests recreate a screen partway through, to check that typed
 * text, the answer or a pending picture survives.
 */
package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Response;
import com.belsalor.doubtclearingapp.datamodel.ResponseAttachment;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
import com.belsalor.doubtclearingapp.student.reply.ReplyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

public class CommentTest extends StudentTest {

    // Plus signs, which a form decodes to spaces, come back as typed only when the app encodes the
    // text it sends.
    private static final String COMMENT = "Thanks! Clear now: a+b = b+a works.";

    @Test
    public void commentIsAddedAndShown() throws Exception {
        Api meera = new Api("meera@example.com", "meera123");
        // ask returns the new doubt's seq and answer returns the new response's seq. Feedback and
        // rating, both with empty text, are sent before the page is opened.
        int doubt = ask(meera, 3, 31, "How many electrons fit in the second shell?");
        int response = answer(new Api("priya@example.com", "priya123"), doubt, "<p>Eight.</p>", null);
        meera.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", "" + response, "is_useful", "YES", "feedback", "");
        meera.call("SUBMIT_RESPONSE_RATING", "response_seq", "" + response, "rating", "5", "comments", "");

        HomePageActivity home = home("meera@example.com", "meera123");
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        waitForRows(mine, 1);
        row(mine, 0).performClick();
        View root = follow(home, ViewDoubtActivity.class).findViewById(R.id.rootView);
        // The comment box shows only once the page has loaded, so it is waited for before anything
        // is typed.
        waitFor(() -> root.findViewById(R.id.linearLayoutReplyLayout).isShown());
        // The count label starts at zero for a doubt with no comments.
        assertEquals("Comments (0)", text(root, R.id.textViewCommentCount));
        ((EditText) root.findViewById(R.id.editTextReplyText)).setText(COMMENT);
        root.findViewById(R.id.buttonSubmitReply).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "Your comment has been posted.".equals(alertMessage()));
        // The posted alert and the count update are waited on separately. The new comment is
        // expected as the holder's first row, with the account's name, and the box is expected to
        // be cleared.
        waitFor(() -> text(root, R.id.textViewCommentCount).equals("Comments (1)"));
        View comment = ((ViewGroup) root.findViewById(R.id.linearLayoutReplyHolder)).getChildAt(0);
        assertEquals(COMMENT, text(comment, R.id.textViewReplyText));
        assertEquals("Meera Nair", text(comment, R.id.textViewName));
        assertEquals("", text(root, R.id.editTextReplyText));
    }

    /** The student opens the Reply screen for the (only) answer of the doubt, as its page does. */
    private static ReplyActivity replyScreen(String email, String password, Api student, int doubt) throws Exception {
        // handOver logs the student in first, so the Reply screen starts with the home screen open
        // and the answer in place.
        handOver(email, password, student, doubt);
        return start(ReplyActivity.class);
    }

    /** The student is home, and the (only) answer of the doubt is handed to the Reply screen, as its page does. */
    private static void handOver(String email, String password, Api student, int doubt) throws Exception {
        // Only the first response is used. Its resp_attach needs at least one entry, so the answer
        // behind it must carry a picture or getJSONObject(0) throws.
        JSONObject given = student.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0)
                .getJSONArray("responses").getJSONObject(0);
        home(email, password);
        Response response = new Response();
        response.setResponseSeq(given.getInt("response_seq"));
        // The text is stored URL-encoded, so it is decoded before the screen shows it.
        response.setResponseText(URLDecoder.decode(given.getString("response_text"), "UTF-8"));
        ResponseAttachment picture = new ResponseAttachment();
        // The description is set here rather than read from the server, and the tests look for
        // this same label on the screen.
        picture.setAttachmentDesc("Worked steps");
        picture.setAttachmentPath(given.getJSONArray("resp_attach").getJSONObject(0).getString("resp_attach_filename"));
        response.addAttachment(picture);
        // This is set last, after home(), because the Reply screen is expected to take its answer
        // from this transfer object when it starts.
        CachedData.getInstance().setTransferObject(response);
    }

    /** Adds a picture from the gallery, with its description, to the reply on the Reply screen. */
    private static void attach(ReplyActivity reply, int color, String description) throws Exception {
        reply.findViewById(R.id.buttonUploadImage).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(R.id.imageViewBrowse).performClick();
        chooseFromGallery(reply, color);
        scribbleDone(reply);
        // The preview shows only after the chosen picture has been edited and returned, so the
        // description is typed after that. Ok then adds the picture to the screen's list.
        assertTrue(popup.findViewById(R.id.imageViewPreview).isShown());
        ((EditText) popup.findViewById(R.id.editText)).setText(description);
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void replyScreenSendsTextAndAnImage() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        // The answer carries a green picture, which handOver needs and the screen is checked for.
        int doubt = ask(asha, 1, 13, "Why is tan 90 undefined?");
        answer(new Api("vikram@example.com", "vikram123"), doubt, "<p>cos 90 is <b>zero</b>.</p>", Color.GREEN);

        ReplyActivity reply = replyScreen("asha@example.com", "asha123", asha, doubt);
        View root = reply.findViewById(android.R.id.content);
        // The HTML is shown as plain text. Tags drop, so '<p>cos 90 is <b>zero</b>.</p>' reads
        // 'cos 90 is zero.', and trim removes the line breaks the paragraph leaves.
        assertEquals("cos 90 is zero.", text(root, R.id.textViewResponseText).trim());
        View answerImage = ((ViewGroup) root.findViewById(R.id.linearLayoutRespAttachHolder)).getChildAt(0);
        assertEquals("Worked steps", text(answerImage, R.id.textView));
        // The first answer picture carries the label set in handOver and shows the green image
        // served for it.
        assertTrue(near(shown(answerImage.findViewById(R.id.imageView)), Color.GREEN));

        ((EditText) root.findViewById(R.id.editTextReplyText)).setText(COMMENT);
        attach(reply, Color.YELLOW, "My graph of y = x+1");
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.linearLayoutAttachmentHolder)).getChildCount());
        root.findViewById(R.id.buttonSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "Your comment has been posted.".equals(alertMessage()));
        // The screen is expected to finish after the success alert's Ok is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(reply::isFinishing);

        JSONObject comment = asha.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0)
                .getJSONArray("comments").getJSONObject(0);
        // Decoding gives back COMMENT with its plus signs, and the picture keeps both its
        // description and its yellow colour.
        assertEquals(COMMENT, URLDecoder.decode(comment.getString("reply_text"), "UTF-8"));
        JSONObject image = comment.getJSONArray("reply_attach").getJSONObject(0);
        assertEquals("My graph of y = x+1", URLDecoder.decode(image.getString("reply_attach_desc"), "UTF-8"));
        assertTrue(near(served(image.getString("reply_attach_filename")), Color.YELLOW));
    }

    @Test
    public void replyScreenReportsAnImageThatFailsAndStays() throws Exception {
        Api ravi = new Api("ravi@example.com", "ravi123");
        int doubt = ratedDoubt("Why is sin 30 one half?");
        ReplyActivity reply = replyScreen("ravi@example.com", "ravi123", ravi, doubt);
        View root = reply.findViewById(android.R.id.content);
        ((EditText) root.findViewById(R.id.editTextReplyText)).setText("Here is my triangle");
        attach(reply, Color.YELLOW, "The triangle");
        attach(reply, Color.BLUE, "Its half");

        // The two images go at once; the first of them fails.
        server.refuse("UPLOAD_SOLUTION_REPLY_FILE", "The triangle");
        root.findViewById(R.id.buttonSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "Server error: UPLOAD_SOLUTION_REPLY_FILE failed.".equals(alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the error, the screen stays open for another try.
        assertFalse(reply.isFinishing());
        // The comment is still stored with the picture that did not fail, one attachment out of
        // the two.
        assertEquals(1, ravi.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0)
                .getJSONArray("comments").getJSONObject(0).getJSONArray("reply_attach").length());
    }

    @Test
    public void replyScreenRecreatedKeepsItsAnswerAndSendsTheReplyToIt() throws Exception {
        Api ravi = new Api("ravi@example.com", "ravi123");
        int doubt = ratedDoubt("Why is the sky blue?");
        handOver("ravi@example.com", "ravi123", ravi, doubt);
        // The screen is built without an intent, since the answer comes from CachedData, and the
        // controller allows recreate.
        ActivityController<ReplyActivity> reply = Robolectric.buildActivity(ReplyActivity.class).setup();
        ((EditText) reply.get().findViewById(R.id.editTextReplyText)).setText(COMMENT);
        // The comment is not typed again after recreate, so the stored text below matches COMMENT
        // only if the box kept its text.
        reply.recreate();
        View root = reply.get().findViewById(android.R.id.content);
        // 'See the figure.' is the text of ratedDoubt's answer, so the recreated screen still
        // holds the same answer.
        assertEquals("See the figure.", text(root, R.id.textViewResponseText).trim());
        root.findViewById(R.id.buttonSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "Your comment has been posted.".equals(alertMessage()));
        assertEquals(COMMENT, URLDecoder.decode(comments(ravi, doubt).getJSONObject(0).getString("reply_text"), "UTF-8"));
    }

    @Test
    public void replyScreenRecreatedWhileAnImageIsChosenTakesTheImage() throws Exception {
        handOver("ravi@example.com", "ravi123", new Api("ravi@example.com", "ravi123"), ratedDoubt("What is refraction?"));
        ActivityController<ReplyActivity> reply = Robolectric.buildActivity(ReplyActivity.class).setup();
        reply.get().findViewById(R.id.buttonUploadImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageViewBrowse).performClick();
        // The gallery request is captured before recreate, so its result can go to the new
        // instance.
        Intent gallery = shadowOf(reply.get()).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("gallery", ".png", reply.get().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // The returned Uri points to a yellow PNG written to the cache dir; PNG ignores the
            // quality value.
            picture(Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        reply.recreate();
        ReplyActivity again = reply.get();
        shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling runs the work the result posted, before the edit step is finished.
        shadowOf(Looper.getMainLooper()).idle();
        scribbleDone(again);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The preview showing in the latest popup means the result reached it after recreate.
        assertTrue(popup.findViewById(R.id.imageViewPreview).isShown());
        ((EditText) popup.findViewById(R.id.editText)).setText("My graph");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ok adds one row to the screen's attachment holder.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.linearLayoutAttachmentHolder)).getChildCount());
    }

    @Test
    public void commentOnTheDoubtScreenCarriesAnImage() throws Exception {
        int doubt = ratedDoubt("What does a convex lens do?");
        ViewDoubtActivity view = follow(openNewest("What does a convex lens do?"), ViewDoubtActivity.class);
        View root = view.findViewById(R.id.rootView);
        waitFor(() -> root.findViewById(R.id.linearLayoutReplyLayout).isShown());
        // Both the camera and the gallery buttons are expected beside the comment box once it
        // shows.
        assertTrue(root.findViewById(R.id.buttonCameraReply).isShown());
        assertTrue(root.findViewById(R.id.buttonBrowseReply).isShown());
        root.findViewById(R.id.buttonBrowseReply).performClick();
        chooseFromGallery(view, Color.CYAN);
        scribbleDone(view);
        // The '+' and ':' in the description check that it is encoded too; it is compared after
        // decoding below.
        describe("My ray diagram: lens + rays");
        // On this page, comment pictures go to their own holder and not to the doubt's.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.linearLayoutCommentAttachmentHolder)).getChildCount());
        post(root, COMMENT);

        JSONArray images = comments(new Api("ravi@example.com", "ravi123"), doubt).getJSONObject(0).getJSONArray("reply_attach");
        assertEquals(1, images.length());
        assertEquals("My ray diagram: lens + rays", URLDecoder.decode(images.getJSONObject(0).getString("reply_attach_desc"), "UTF-8"));
        assertTrue(near(served(images.getJSONObject(0).getString("reply_attach_filename")), Color.CYAN));
    }

    @Test
    public void commentOnTheDoubtScreenReportsAnImageThatFails() throws Exception {
        ratedDoubt("What is a real image?");
        ViewDoubtActivity view = follow(openNewest("What is a real image?"), ViewDoubtActivity.class);
        View root = view.findViewById(R.id.rootView);
        waitFor(() -> root.findViewById(R.id.linearLayoutReplyLayout).isShown());
        for (String description : new String[] {"Rays meet", "On a screen"}) {
            root.findViewById(R.id.buttonBrowseReply).performClick();
            chooseFromGallery(view, Color.CYAN);
            scribbleDone(view);
            describe(description);
        }

        // The two images go at once; the first of them fails.
        server.refuse("UPLOAD_SOLUTION_REPLY_FILE", "Rays meet");
        ((EditText) root.findViewById(R.id.editTextReplyText)).setText(COMMENT);
        root.findViewById(R.id.buttonSubmitReply).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "Server error: UPLOAD_SOLUTION_REPLY_FILE failed.".equals(alertMessage()));
    }

    @Test
    public void nextCommentDoesNotSendTheImagesOfTheOnePosted() throws Exception {
        int doubt = ratedDoubt("Why do magnets attract iron?");
        ViewDoubtActivity view = follow(openNewest("Why do magnets attract iron?"), ViewDoubtActivity.class);
        View root = view.findViewById(R.id.rootView);
        waitFor(() -> root.findViewById(R.id.linearLayoutReplyLayout).isShown());
        root.findViewById(R.id.buttonBrowseReply).performClick();
        chooseFromGallery(view, Color.CYAN);
        scribbleDone(view);
        describe("Field lines");
        // The first post carries the picture. Its success alert is closed before the count is
        // checked and the second post is made.
        post(root, "Here is what I drew.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(root, R.id.textViewCommentCount).equals("Comments (1)"));
        post(root, "And one more thought.");
        waitFor(() -> text(root, R.id.textViewCommentCount).equals("Comments (2)"));

        JSONArray comments = comments(new Api("ravi@example.com", "ravi123"), doubt);
        assertEquals(1, comments.getJSONObject(0).getJSONArray("reply_attach").length());
        // Index 0 is read as the first post: one picture there and none on the second shows the
        // picture list was emptied after the first post.
        assertEquals(0, comments.getJSONObject(1).getJSONArray("reply_attach").length());
    }

    @Test
    public void photoForACommentTakenWhileTheDoubtScreenIsRecreatedIsSent() throws Exception {
        int doubt = ratedDoubt("How does a periscope work?");
        HomePageActivity home = openNewest("How does a periscope work?");
        // The doubt page is built from the intent the home screen started, so that it can be
        // recreated.
        ActivityController<ViewDoubtActivity> screen = Robolectric.buildActivity(ViewDoubtActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        waitFor(() -> screen.get().findViewById(R.id.linearLayoutReplyLayout).isShown());
        screen.get().findViewById(R.id.buttonCameraReply).performClick();
        Intent camera = photo(screen.get(), Color.MAGENTA);
        screen.recreate();
        ViewDoubtActivity view = screen.get();
        View root = view.findViewById(R.id.rootView);
        // The new instance loads the page again, so its comment box is waited for before the
        // camera result is delivered.
        waitFor(() -> root.findViewById(R.id.linearLayoutReplyLayout).isShown());
        shadowOf(view).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        scribbleDone(view);
        describe("Two mirrors");
        // The photo is expected in the new instance's comment holder.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.linearLayoutCommentAttachmentHolder)).getChildCount());
        post(root, COMMENT);

        JSONArray images = comments(new Api("ravi@example.com", "ravi123"), doubt).getJSONObject(0).getJSONArray("reply_attach");
        assertEquals(1, images.length());
        // The server is expected to hold the magenta photo for the comment.
        assertTrue(near(served(images.getJSONObject(0).getString("reply_attach_filename")), Color.MAGENTA));
    }

    /** Ravi asks, Vikram answers (with a picture), Ravi finds it useful and rates it, so he may comment; the doubt's seq. */
    private static int ratedDoubt(String question) throws Exception {
        Api ravi = new Api("ravi@example.com", "ravi123");
        int doubt = ask(ravi, 2, 22, question);
        // The answer has a picture, which handOver needs, and the text 'See the figure.', which a
        // recreated Reply screen is checked against.
        int response = answer(new Api("vikram@example.com", "vikram123"), doubt, "<p>See the figure.</p>", Color.GREEN);
        // Feedback is sent before the rating, in the same order as in commentIsAddedAndShown.
        ravi.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", "" + response, "is_useful", "YES", "feedback", "");
        ravi.call("SUBMIT_RESPONSE_RATING", "response_seq", "" + response, "rating", "4", "comments", "");
        return doubt;
    }

    /** Ravi's home, once he has tapped his newest doubt, which has the question, in My doubts. */
    private static HomePageActivity openNewest(String question) {
        HomePageActivity home = home("ravi@example.com", "ravi123");
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        // While loading, the adapter may be null or show other rows. Requiring row 0 to hold this
        // question makes sure the tap opens this doubt.
        waitFor(() -> list(mine).getAdapter() != null && list(mine).getAdapter().getItemCount() > 0
                && text(row(mine, 0), R.id.textViewQuestion).equals(question));
        row(mine, 0).performClick();
        return home;
    }

    /** Types the comment in the doubt screen's box, submits it, confirms, and waits till it is posted. */
    private static void post(View root, String comment) {
        ((EditText) root.findViewById(R.id.editTextReplyText)).setText(comment);
        root.findViewById(R.id.buttonSubmitReply).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        // The success alert is left open, so a caller that needs the screen free afterwards closes
        // it itself.
        waitFor(() -> "Your comment has been posted.".equals(alertMessage()));
    }

    private static JSONArray comments(Api student, int doubt) throws Exception {
        // Returns the doubt's comments as the server lists them, and the tests take index 0 as the
        // first comment posted.
        return student.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0).getJSONArray("comments");
    }
}
