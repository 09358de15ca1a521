package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;

public class CommentTest extends StudentTest {

    private static final String COMMENT = "Thanks! 100% clear now: a + b works.";

    @Test
    public void commentIsAddedAndShown() throws Exception {
        Api meera = new Api("meera@example.com", "meera123");
        int doubt = ask(meera, 3, 31, "How many electrons fit in the second shell?");
        int response = answer(new Api("priya@example.com", "priya123"), doubt, "<p>Eight.</p>", null);
        meera.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", "" + response, "is_useful", "YES", "feedback", "");
        meera.call("SUBMIT_RESPONSE_RATING", "response_seq", "" + response, "rating", "5", "comments", "");

        HomePageActivity home = home("meera@example.com", "meera123");
        View mine = tab(home, R.id.navigation_mydoubt, MyDoubtFragment.class);
        waitForRows(mine, 1);
        row(mine, 0).performClick();
        View root = follow(home, ViewDoubtActivity.class).findViewById(R.id.rootView);
        waitFor(() -> root.findViewById(R.id.linearLayoutReplyLayout).isShown());
        assertEquals("Comments (0)", text(root, R.id.textViewCommentCount));
        ((EditText) root.findViewById(R.id.editTextReplyText)).setText(COMMENT);
        root.findViewById(R.id.buttonSubmitReply).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "Your comment has been posted.".equals(alertMessage()));
        waitFor(() -> text(root, R.id.textViewCommentCount).equals("Comments (1)"));
        View comment = ((ViewGroup) root.findViewById(R.id.linearLayoutReplyHolder)).getChildAt(0);
        assertEquals(COMMENT, text(comment, R.id.textViewReplyText));
        assertEquals("Meera Nair", text(comment, R.id.textViewName));
        assertEquals("", text(root, R.id.editTextReplyText));
    }

    @Test
    public void replyScreenSendsTextAndAnImage() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        int doubt = ask(asha, 1, 13, "Why is tan 90 undefined?");
        answer(new Api("vikram@example.com", "vikram123"), doubt, "<p>cos 90 is <b>zero</b>.</p>", Color.GREEN);
        JSONObject given = asha.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0)
                .getJSONArray("responses").getJSONObject(0);

        home("asha@example.com", "asha123");
        Response response = new Response();
        response.setResponseSeq(given.getInt("response_seq"));
        response.setResponseText(URLDecoder.decode(given.getString("response_text"), "UTF-8"));
        ResponseAttachment picture = new ResponseAttachment();
        picture.setAttachmentDesc("Worked steps");
        picture.setAttachmentPath(given.getJSONArray("resp_attach").getJSONObject(0).getString("resp_attach_filename"));
        response.addAttachment(picture);
        CachedData.getInstance().setTransferObject(response);
        ReplyActivity reply = start(ReplyActivity.class);
        View root = reply.findViewById(android.R.id.content);
        assertEquals("cos 90 is zero.", text(root, R.id.textViewResponseText).trim());
        View answerImage = ((ViewGroup) root.findViewById(R.id.linearLayoutRespAttachHolder)).getChildAt(0);
        assertEquals("Worked steps", text(answerImage, R.id.textView));
        assertTrue(near(shown(answerImage.findViewById(R.id.imageView)), Color.GREEN));

        ((EditText) root.findViewById(R.id.editTextReplyText)).setText(COMMENT);
        root.findViewById(R.id.buttonUploadImage).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(R.id.imageViewBrowse).performClick();
        chooseFromGallery(reply, Color.YELLOW);
        scribbleDone(reply);
        assertTrue(popup.findViewById(R.id.imageViewPreview).isShown());
        ((EditText) popup.findViewById(R.id.editText)).setText("My graph");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.linearLayoutAttachmentHolder)).getChildCount());
        root.findViewById(R.id.buttonSubmit).performClick();
        latestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> "Your comment has been posted.".equals(alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(reply::isFinishing);

        JSONObject comment = asha.call("GET_DOUBT_SOLUTION", "doubt_seq", "" + doubt).getJSONArray("data").getJSONObject(0)
                .getJSONArray("comments").getJSONObject(0);
        assertEquals(COMMENT, URLDecoder.decode(comment.getString("reply_text"), "UTF-8"));
        JSONObject image = comment.getJSONArray("reply_attach").getJSONObject(0);
        assertEquals("My graph", URLDecoder.decode(image.getString("reply_attach_desc"), "UTF-8"));
        assertTrue(near(served(image.getString("reply_attach_filename")), Color.YELLOW));
    }
}
