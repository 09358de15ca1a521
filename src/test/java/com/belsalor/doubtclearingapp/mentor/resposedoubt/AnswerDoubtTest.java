/*
 * Exercises the mentor's answer screen end to end under Robolectric. The mentor locks a doubt
 * after choosing its clarity and level, writes the answer in the rich editor, attaches images from
 * the camera or the gallery through the Scribbler and a description popup, and submits. Each test
 * creates its doubt through Api calls, drives the screen, then reads back through
 * GET_DOUBT_SOLUTION what the server stored: the text, the attachment descriptions and even the
 * pixels of a sent image. The helpers must run in the order the screen expects: the picture file
 * is written before the activity result is delivered, then the Scribbler result is handed back,
 * then the popup is filled in. The failure tests use server.refuse to make uploads fail or
 * withdraw the lock, and check the alerts, the resubmission and the error screen.
 */
package com.belsalor.doubtclearingapp.mentor.resposedoubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.imageviewer.ImageViewerActivity;
import com.belsalor.doubtclearingapp.mentor.MentorTest;
import com.belsalor.doubtclearingapp.mentor.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.scribbler.ScribblerActivity;
import com.belsalor.doubtclearingapp.student.doubts.adddoubt.ErrorActivity;
import com.belsalor.doubtclearingapp.views.AppRadioButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;

import jp.wasabeef.richeditor.RichEditor;

public class AnswerDoubtTest extends MentorTest {

    /**
     * Writes a solid 160×120 PNG of one colour and closes the stream, so the file is complete
     * before the app reads it; because every pixel has the same colour, a test can tell which
     * picture arrived by sampling a single pixel.
     */
    private static void picture(OutputStream out, int color) throws Exception {
        Bitmap image = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The picture taken goes through the Scribbler (done as it is) and the description popup. */
    private static void describe(ResponseDoubtActivity screen, String suggested, String description) {
        // The screen is expected to have started the Scribbler for the picture just delivered;
        // pressing Done on the unchanged picture and waiting for the Scribbler to finish makes its
        // result ready to hand back.
        ScribblerActivity scribbler = follow(screen, ScribblerActivity.class);
        shadowOf(scribbler).clickMenuItem(R.id.menuDone);
        waitFor(scribbler::isFinishing);
        deliverResult(screen, scribbler);
        // The description popup opens after the Scribbler result, prefilled with "Image n", where
        // n counts the pictures attached so far; the prefill is checked before it is replaced.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = popup.findViewById(R.id.editText);
        assertEquals(suggested, text.getText().toString());
        text.setText(description);
        popup.findViewById(R.id.buttonPositive).performClick();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
    }

    /** A picture from the gallery through the browse button (the answer's or a comment's), with its description. */
    static void browse(ResponseDoubtActivity screen, int button, int color, String suggested, String description) throws Exception {
        // The click must start an activity for result; that request is then read back as the
        // gallery intent.
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // Each call creates a new temp file, so two picks in one test do not write to the same
        // file.
        File file = File.createTempFile("gallery", ".png", screen.getCacheDir());
        picture(new FileOutputStream(file), color);
        // The result carries the file's Uri as its data, which is what the screen takes as the
        // chosen image.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        describe(screen, suggested, description);
    }

    /** Waits for the alert with the message, then taps its Ok. */
    private static void dismiss(String message) {
        // The alert appears only when a call made in the background finishes, so the test waits
        // for its text before tapping, or the tap would land on an older dialog.
        waitFor(() -> message.equals(alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The images of the doubt's answer, as the stand-in holds them. */
    private static JSONArray images(Api asker, int doubt) throws Exception {
        // Takes the first data entry and its first response; resp_attach stays empty until an
        // image upload succeeds, which the failure test relies on.
        return asker.call("GET_DOUBT_SOLUTION", "doubt_seq", String.valueOf(doubt)).getJSONArray("data").getJSONObject(0)
                .getJSONArray("responses").getJSONObject(0).getJSONArray("resp_attach");
    }

    /**
     * The html is Uri-encoded, so characters such as <, spaces and & survive inside the callback
     * URL and come back as the editor's content, which submit then sends.
     */
    private static void type(RichEditor editor, String html) {
        // What the editor's page reports to the app as the mentor types.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    @Test
    public void mentorRatesLocksAndAnswersWithAnImageThatTheStudentSees() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        int doubt = ask(asha, 1, 11, "Solve 3x = 12");
        HomePageActivity home = (HomePageActivity) launch("vikram@example.com", "vikram123");
        View doubts = tab(home, R.id.navigation_recent, 0).getView();
        RecyclerView list = doubts.findViewById(R.id.recyclerView);
        // The newly asked doubt is the only open one, so it is row 0 of the Recent tab.
        row(list, 0).performClick();
        ResponseDoubtActivity screen = follow(home, ResponseDoubtActivity.class);
        waitFor(() -> screen.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("Solve 3x = 12", text(screen, R.id.textViewQuestionText));
        assertEquals("Asha Rao (Std 10)", text(screen, R.id.textViewAskedBy));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewOpen).getVisibility());
        // Before the lock succeeds, the response section is hidden, so there is nowhere to answer.
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutResponseSection).getVisibility());

        // Lock is pressed three times: with no clarity chosen, with clarity but no level, and then
        // with both; each earlier press must be refused with its own message, in that order.
        screen.findViewById(R.id.buttonLock).performClick();
        assertEquals("Please select the question clarity", alertMessage());
        AppRadioButton clarity = screen.findViewById(R.id.appRadioButtonQuestionClarity);
        // Child 2 of the clarity group is the "Not Clear" option, which the server stores as
        // NOT_CLEAR.
        assertEquals("Not Clear", ((TextView) clarity.getChildAt(2)).getText().toString());
        clarity.getChildAt(2).performClick();
        screen.findViewById(R.id.buttonLock).performClick();
        assertEquals("Please select the question difficulty level", alertMessage());
        ((AppRadioButton) screen.findViewById(R.id.appRadioButtonQuestionLevel)).getChildAt(3).performClick();
        // Child 3 of the level group was picked just above, and the server must store it as level
        // 4, which is checked below.
        screen.findViewById(R.id.buttonLock).performClick();
        waitFor(() -> screen.findViewById(R.id.linearLayoutResponseSection).getVisibility() == View.VISIBLE);
        assertEquals("The doubt is locked for you to answer.", alertMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewAnswering).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutBlockSwitchLayout).getVisibility());
        // Reads the doubt as the asking student sees it, to confirm that the lock and both choices
        // reached the server.
        JSONObject stored = asha.call("GET_DOUBT_SOLUTION", "doubt_seq", String.valueOf(doubt)).getJSONArray("data").getJSONObject(0);
        assertEquals("BLOCKED", stored.getString("status"));
        assertEquals("NOT_CLEAR", stored.getString("clarity"));
        assertEquals(4, stored.getInt("level"));

        // While a locked doubt is unanswered, back is refused with a prompt, so the screen stays
        // open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(alertMessage(), alertMessage().contains("Please respond to the doubt"));
        // An empty editor is rejected at submit time, before anything is uploaded.
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please provide answer", alertMessage());

        RichEditor editor = screen.findViewById(R.id.richTextEditor);
        WebViewClient page = shadowOf(editor).getWebViewClient();
        // Marks the editor page as loaded, as the WebView would, before the toolbar is used.
        page.onPageFinished(editor, "file:///android_asset/editor.html");
        // buttons and commands are parallel arrays: button i must evaluate RE.commands[i] in the
        // editor; for example, the text colour button sends setTextColor('#FF0000').
        int[] buttons = {R.id.action_undo, R.id.action_redo, R.id.action_bold, R.id.action_italic, R.id.action_subscript,
                R.id.action_superscript, R.id.action_strikethrough, R.id.action_underline, R.id.action_heading1,
                R.id.action_heading2, R.id.action_heading3, R.id.action_heading4, R.id.action_heading5, R.id.action_heading6,
                R.id.action_txt_color, R.id.action_bg_color, R.id.action_indent, R.id.action_outdent, R.id.action_align_left,
                R.id.action_align_center, R.id.action_align_right, R.id.action_blockquote, R.id.action_insert_bullets,
                R.id.action_insert_numbers};
        String[] commands = {"undo()", "redo()", "setBold()", "setItalic()", "setSubscript()", "setSuperscript()",
                "setStrikeThrough()", "setUnderline()", "setHeading('1')", "setHeading('2')", "setHeading('3')",
                "setHeading('4')", "setHeading('5')", "setHeading('6')", "setTextColor('#FF0000')",
                "setTextBackgroundColor('#FFFF00')", "setIndent()", "setOutdent()", "setJustifyLeft()", "setJustifyCenter()",
                "setJustifyRight()", "setBlockquote()", "setBullets()", "setNumbers()"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals("javascript:RE." + commands[i] + ";", shadowOf(editor).getLastEvaluatedJavascript());
        }
        String answer = "<b>Divide</b> both sides by 3: x = 4";
        type(editor, answer);

        // The camera intent carries an EXTRA_OUTPUT Uri; the test writes the red picture there
        // itself and returns an empty Intent, as a camera app that saved to that Uri would.
        screen.findViewById(R.id.buttonCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(screen.getContentResolver().openOutputStream(output), Color.RED);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // This is the first picture, so the popup proposes "Image 1"; the gallery pick below is
        // the second and gets "Image 2".
        describe(screen, "Image 1", "Both sides over 3");

        screen.findViewById(R.id.buttonBrowse).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A fixed file name is enough for the single gallery pick here; browse uses temp files
        // because it can be called repeatedly.
        File file = new File(screen.getCacheDir(), "gallery.png");
        picture(new FileOutputStream(file), Color.BLUE);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        describe(screen, "Image 2", "Spare");

        LinearLayout images = screen.findViewById(R.id.linearLayoutAttachmentHolder);
        assertEquals(2, images.getChildCount());
        // Removing the second (blue) image leaves only the red one, so the submit below sends
        // exactly one attachment.
        images.getChildAt(1).findViewById(R.id.imageViewRemove).performClick();
        assertEquals(1, images.getChildCount());
        assertEquals("Both sides over 3", text(images.getChildAt(0), R.id.textView));
        // Tapping the kept thumbnail must open the image viewer with a drawable loaded.
        images.getChildAt(0).findViewById(R.id.imageView).performClick();
        ImageViewerActivity viewer = follow(screen, ImageViewerActivity.class);
        assertTrue(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null);

        // Submit asks for confirmation first; after the tap, the screen finishes and opens the
        // success screen once the text and image have been sent.
        screen.findViewById(R.id.buttonSubmit).performClick();
        confirm();
        waitFor(screen::isFinishing);
        SuccessActivity success = follow(screen, SuccessActivity.class);
        assertEquals("Your answer has been submitted.", text(success, R.id.textViewSuccess));

        // The server returns the text and descriptions URL-encoded, hence the decoding before each
        // comparison.
        JSONObject seen = asha.call("GET_DOUBT_SOLUTION", "doubt_seq", String.valueOf(doubt)).getJSONArray("data")
                .getJSONObject(0).getJSONArray("responses").getJSONObject(0);
        assertEquals(answer, URLDecoder.decode(seen.getString("response_text"), "UTF-8"));
        assertEquals(1, seen.getJSONArray("resp_attach").length());
        JSONObject image = seen.getJSONArray("resp_attach").getJSONObject(0);
        assertEquals("Both sides over 3", URLDecoder.decode(image.getString("resp_attach_desc"), "UTF-8"));
        // Downloads the stored file and samples its centre pixel; red above 200 with green and
        // blue below 50 shows that the camera picture was sent, not the removed blue one.
        try (InputStream in = new URL(image.getString("resp_attach_filename")).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            int middle = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
            assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50 && Color.blue(middle) < 50);
        }

        success.findViewById(R.id.buttonOk).performClick();
        // Back on home, the answered doubt has left Recent, so its count drops to (0), and it
        // becomes the only row in My answers.
        comeBack(home);
        waitFor(() -> text(doubts, R.id.textViewPageHeaderNumber).equals("(0)"));
        View answers = tab(home, R.id.navigation_myanswer, 1).getView();
        RecyclerView mine = answers.findViewById(R.id.recyclerView);
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals("Solve 3x = 12", text(row(mine, 0), R.id.textViewQuestion));
    }

    @Test
    public void imageThatKeepsFailingStopsTheAnswerAndSubmittingAgainSendsOnlyWhatIsLeft() throws Exception {
        Api meera = new Api("meera@example.com", "meera123");
        int doubt = ask(meera, 3, 31, "Why is water a polar molecule?");
        // The doubt is locked for the mentor beforehand, so the answer screen reached after login
        // already shows the response section.
        new Api("priya@example.com", "priya123").call("BLOCK_DOUBT", "doubt_seq", String.valueOf(doubt));
        ResponseDoubtActivity screen = follow(launch("priya@example.com", "priya123"), ResponseDoubtActivity.class);
        waitFor(() -> screen.findViewById(R.id.linearLayoutResponseSection).getVisibility() == View.VISIBLE);
        type(screen.findViewById(R.id.richTextEditor), "<p>Its bent shape</p>");
        browse(screen, R.id.buttonBrowse, Color.RED, "Image 1", "The shape");
        browse(screen, R.id.buttonBrowse, Color.BLUE, "Image 2", "The charges");

        // Every try of the first image fails: the answer stops there, with the error.
        server.refuse("SUBMIT_RESPONSE_FILE", 4);
        // The refusal covers every try of the first image, so the answer stops at it: an alert
        // shows, the screen stays open and nothing is stored.
        screen.findViewById(R.id.buttonSubmit).performClick();
        confirm();
        dismiss("Server error: SUBMIT_RESPONSE_FILE failed.");
        assertFalse(screen.isFinishing());
        assertEquals(0, images(meera, doubt).length());

        // Submitted again, the first image goes; then every try of the second fails. (The screen
        // runs nothing while the stand-in takes the first, so it has not heard back yet.)
        screen.findViewById(R.id.buttonSubmit).performClick();
        confirm();
        // Polls the server directly, because the screen has not heard back yet; the second refusal
        // is set only once the first image is stored, so that it hits the second image and not a
        // retry of the first. The loop gives up after 30 s, checking every 20 ms.
        for (long end = System.currentTimeMillis() + 30000; images(meera, doubt).length() == 0; Thread.sleep(20)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
        }
        server.refuse("SUBMIT_RESPONSE_FILE", 4);
        dismiss("Server error: SUBMIT_RESPONSE_FILE failed.");
        assertFalse(screen.isFinishing());

        // Submitted once more, only the second image goes, and the answer is done.
        screen.findViewById(R.id.buttonSubmit).performClick();
        // After this confirm, only the image still missing is sent.
        confirm();
        waitFor(screen::isFinishing);
        follow(screen, SuccessActivity.class);
        JSONArray images = images(meera, doubt);
        // Exactly two images end up stored, in attach order, so the first image was not sent a
        // second time.
        assertEquals(2, images.length());
        assertEquals("The shape", URLDecoder.decode(images.getJSONObject(0).getString("resp_attach_desc"), "UTF-8"));
        assertEquals("The charges", URLDecoder.decode(images.getJSONObject(1).getString("resp_attach_desc"), "UTF-8"));
    }

    @Test
    public void refusedSubmitOpensTheErrorScreenWithItsMessage() throws Exception {
        int doubt = ask(new Api("ravi@example.com", "ravi123"), 2, 22, "Why do lenses bend light?");
        // The doubt is locked for this mentor first, then unlocked by another account after the
        // screen opens, so the screen still looks locked while the server refuses the submit.
        new Api("priya@example.com", "priya123").call("BLOCK_DOUBT", "doubt_seq", String.valueOf(doubt));
        ResponseDoubtActivity screen = follow(launch("priya@example.com", "priya123"), ResponseDoubtActivity.class);
        waitFor(() -> screen.findViewById(R.id.linearLayoutResponseSection).getVisibility() == View.VISIBLE);
        type(screen.findViewById(R.id.richTextEditor), "Refraction");
        new Api("lakshmi@example.com", "lakshmi123").call("UNBLOCK_DOUBT", "doubt_seq", String.valueOf(doubt));

        screen.findViewById(R.id.buttonSubmit).performClick();
        confirm();
        // A refused submit starts the error screen instead of showing an alert, so the test waits
        // for a started activity before following it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ErrorActivity error = follow(screen, ErrorActivity.class);
        assertEquals("Lock the doubt before answering it.", text(error, R.id.textViewError));
    }
}
