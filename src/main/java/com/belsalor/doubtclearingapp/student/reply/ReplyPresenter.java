/*
 * Holds a reply being composed for one Response and submits it in two stages. First the text alone
 * is sent as SUBMIT_SOLUTION_REPLY. If the reply has attachments, one multipart upload per image
 * follows, each carrying the reply_seq returned by the first call. Both stages answer through
 * onSuccess and onFailure, keyed by request type. During the upload stage, pendingUploads makes
 * the dialog dismissal and the final success or error alert happen only once, after the last
 * upload answers. On success, ViewDoubtActivity is flagged to reload and the view closes after the
 * alert.
 */
package com.belsalor.doubtclearingapp.student.reply;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.ReplyAttachment;
import com.belsalor.doubtclearingapp.datamodel.Response;
import com.belsalor.doubtclearingapp.datamodel.ResponseReply;
import com.belsalor.doubtclearingapp.student.doubts.viewdoubt.ViewDoubtActivity;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPresenter implements EntutoServerCallHelper.ResponseListener {
    private final ReplyListener listener;
    private final Response response;
    /**
     * Collects the text and attachments until submit; it is created empty with the presenter.
     */
    private final ResponseReply responseReply;
    /**
     * The uploads of the reply's attachments run side by side: how many have not answered yet, and
     * the last failure among them (code null while none failed). The reply is finished only when
     * the last of them answers.
     */
    private int pendingUploads = 0;
    private String uploadErrorCode;
    private JSONObject uploadErrorResponse;

    public ReplyPresenter(ReplyListener listener, Response response) {
        this.listener = listener;
        this.response = response;
        responseReply = new ResponseReply();
    }

    public void setReplyText(String text){
        responseReply.setReplyText(text);
    }

    public ReplyAttachment setAttachment(Bitmap image, String desc){
        final ReplyAttachment attachment = new ReplyAttachment();
        attachment.setAttachmentDesc(desc);
        attachment.setAttachmentLocalBitmap(image);
        responseReply.addAttachment(attachment);
        return attachment;
    }

    /**
     * Removes by the object that setAttachment returned for that row.
     */
    public void removeAttachment(ReplyAttachment attachment){
        responseReply.removeAttachement(attachment);
    }

    /**
     * Only the text is required. A null or empty text flags the field and blocks the submit, while
     * whitespace-only text passes.
     */
    public boolean isValid(){
        if(TextUtils.isEmpty(responseReply.getReplyText())){
            listener.setReplyError("required");
            return false;
        }
        return true;
    }

    /**
     * Sends only the text, URL-encoded as UTF-8, and falls back to the raw text if that encoding
     * throws. Attachments wait for the reply_seq in this call's answer.
     */
    public void submitReply(){
        listener.showProgressDialog(true);
        HashMap<String,String> postData = new HashMap<>();
        postData.put("response_seq",String.valueOf(response.getResponseSeq()));
        try {
            postData.put("reply_text", URLEncoder.encode(responseReply.getReplyText(),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postData.put("reply_text", responseReply.getReplyText());
        }
        new EntutoServerCallHelper(listener.getActivityContext(), "SUBMIT_SOLUTION_REPLY", "STUDENT").processRequest(postData, this, null);
    }

    @Override
    public void onSuccess(JSONObject response, String requestType, Object tag) {
        // An upload that is not the last of the reply's uploads to answer changes nothing.
        if(requestType.equals("UPLOAD_SOLUTION_REPLY_FILE") && --pendingUploads > 0){
            return;
        }
        // Dismissed on every other reply. When attachments follow, handleSubmitReplyResponse
        // shows it again until the last upload answers.
        listener.showProgressDialog(false);
        if(requestType.equals("SUBMIT_SOLUTION_REPLY")){
            handleSubmitReplyResponse(response);
        }else if(requestType.equals("UPLOAD_SOLUTION_REPLY_FILE")){
            // The tag carries the "msg" from the earlier text submit, so the success alert shows
            // that text. An earlier upload that failed is shown instead.
            if(uploadErrorCode == null){
                handleReplySubmitSuccess((String) tag);
            }else{
                displayErrorMessage(uploadErrorCode, uploadErrorResponse);
            }
        }
    }

    @Override
    public void onFailure(String errorcode, String requestType, JSONObject errorResponse, Object tag) {
        // A failed upload is kept, and shown once the last of the reply's uploads answers.
        if(requestType.equals("UPLOAD_SOLUTION_REPLY_FILE")){
            uploadErrorCode = errorcode;
            uploadErrorResponse = errorResponse;
            if(--pendingUploads > 0){
                return;
            }
        }
        // Non-upload failures, and the last upload when it fails, dismiss the dialog and show this
        // failure's own message.
        listener.showProgressDialog(false);
        displayErrorMessage(errorcode, errorResponse);
    }

    /**
     * Never closes the screen, so the user can fix the problem and submit again.
     */
    private void displayErrorMessage(String errorcode, JSONObject errorResponse) {
        if(AppUtil.isApiErrorLocal(errorcode)){
            String message = AppUtil.getMessageForApiError(errorcode);
            listener.showAlertMessage("Error!",message, false);
        }else{
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(errorResponse);
            listener.showAlertMessage("Alert!", parseErrorMessage.getErrorMessage(), false);
        }
    }

    /**
     * With no attachments, the submit's "msg" is shown as success right away. Otherwise the dialog
     * is shown again, and each attachment is scaled to the standard send size and uploaded with
     * the new reply_seq and the response's seq. The submit's "msg" travels as the tag so the last
     * upload can show it.
     */
    private void handleSubmitReplyResponse(JSONObject response){
        if(responseReply.getAttachmentCount() == 0){
            try {
                handleReplySubmitSuccess(response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                listener.showProgressDialog(true);
                // Example with 3 attachments: pendingUploads starts at 3. The first two answers
                // bring it to 2 and then 1 and return early. The third brings it to 0 and shows
                // the outcome: an error if any of the three failed, otherwise the submit's "msg".
                // uploadErrorCode is reset here so a failure from an earlier submit is not
                // reported.
                pendingUploads = responseReply.getAttachmentCount();
                uploadErrorCode = null;
                for (int i = 0;i < responseReply.getAttachmentCount();i++){
                    ReplyAttachment attachment = responseReply.getAttachmentAt(i);
                    Bitmap scaledBitmap = ImageUtil.getScaledBitmap(attachment.getAttachmentLocalBitmap(), ImageUtil.STANDARD_IMAGE_SIZE_FOR_SENDING_TO_SERVER);
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("reply_seq", response.getJSONObject("data").getString("reply_seq"));
                    postData.put("response_seq", String.valueOf(this.response.getResponseSeq()));
                    try {
                        postData.put("description", URLEncoder.encode(attachment.getAttachmentDesc(),"utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        postData.put("description", attachment.getAttachmentDesc());
                    }
                    // every upload reports back, and only the last to answer shows the outcome
                    new EntutoServerCallHelper(listener.getActivityContext(), "UPLOAD_SOLUTION_REPLY_FILE", "STUDENT").processMultiPartRequest(postData, StringUtil.changeFileExtension(System.currentTimeMillis()+".png","jpeg"),scaledBitmap, response.getString("msg"), this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets the static flag so ViewDoubtActivity reloads its data, then shows the message with
     * isFinish true so the screen closes once the alert is dismissed.
     */
    private void handleReplySubmitSuccess(String message){
        ViewDoubtActivity.isLoadData = true;
        listener.showAlertMessage("Success",message, true);
    }

}
