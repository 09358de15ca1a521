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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the reply being written and submits it. The text goes first, then each attachment as a
 * separate upload tied to the new reply.
 */
public class ReplyPresenter implements EntutoServerCallHelper.ResponseListener {
    private final ReplyListener listener;
    private final Response response;
    private final ResponseReply responseReply;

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

    public void removeAttachment(ReplyAttachment attachment){
        responseReply.removeAttachement(attachment);
    }

    public boolean isValid(){
        // Empty or null text fails validation and marks the field "required".
        if(TextUtils.isEmpty(responseReply.getReplyText())){
            listener.setReplyError("required");
            return false;
        }
        return true;
    }

    public void submitReply(){
        listener.showProgressDialog(true);
        HashMap<String,String> postdat = new HashMap<>();
        postdat.put("response_seq",String.valueOf(response.getResponseSeq()));
        postdat.put("reply_text", responseReply.getReplyText());
        new EntutoServerCallHelper(listener.getActivityContext(), "SUBMIT_SOLUTION_REPLY", "STUDENT").processRequest(postdat, this, null);
    }

    @Override
    public void onSuccess(JSONObject response, String requestType, Object tag) {
        // Dismissed on every reply. When attachments follow, handleSubmitReplyResponse shows it
        // again until the last upload answers.
        listener.showProgressDialog(false);
        if(requestType.equals("SUBMIT_SOLUTION_REPLY")){
            handleSubmitReplyResponse(response);
        }else if(requestType.equals("UPLOAD_SOLUTION_REPLY_FILE")){
            // The tag carries the "msg" from the earlier text submit, so the success alert shows
            // that text.
            handleReplySubmitSuccess((String) tag);
        }
    }

    @Override
    public void onFailure(String errorcode, String requestType, JSONObject errorResponse, Object tag) {
        // Failures never finish the screen, which leaves the reply in place to resubmit.
        listener.showProgressDialog(false);
        displayErrorMessage(errorcode, errorResponse);
    }

    private void displayErrorMessage(String errorcode, JSONObject errorResponse) {
        if(AppUtil.isApiErrorLocal(errorcode)){
            String message = AppUtil.getMessageForApiError(errorcode);
            listener.showAlertMessage("Error!",message, false);
        }else{
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(errorResponse);
            listener.showAlertMessage("Alert!", parseErrorMessage.getErrorMessage(), false);
        }
    }

    private void handleSubmitReplyResponse(JSONObject response){
        // With no attachments, the text submit alone completes the reply.
        if(responseReply.getAttachmentCount() == 0){
            try {
                handleReplySubmitSuccess(response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                listener.showProgressDialog(true);
                for (int i = 0;i < responseReply.getAttachmentCount();i++){
                    ReplyAttachment attachment = responseReply.getAttachmentAt(i);
                    // Images are scaled to the standard send size before upload.
                    Bitmap scaledBitmap = ImageUtil.getScaledBitmap(attachment.getAttachmentLocalBitmap(), ImageUtil.STANDARD_IMAGE_SIZE_FOR_SENDING_TO_SERVER);
                    HashMap<String, String> postData = new HashMap<>();
                    // Each upload needs the reply_seq returned by the text submit.
                    postData.put("reply_seq", response.getJSONObject("data").getString("reply_seq"));
                    postData.put("response_seq", String.valueOf(this.response.getResponseSeq()));
                    postData.put("description", attachment.getAttachmentDesc());
                    // only the last upload reports back, so the success alert is shown once
                    new EntutoServerCallHelper(listener.getActivityContext(), "UPLOAD_SOLUTION_REPLY_FILE", "STUDENT").processMultiPartRequest(postData, StringUtil.changeFileExtension(System.currentTimeMillis()+".png","jpeg"),scaledBitmap, response.getString("msg"),i == responseReply.getAttachmentCount() - 1? this : null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void handleReplySubmitSuccess(String message){
        // Makes the doubt view reload when it is shown again.
        ViewDoubtActivity.isLoadData = true;
        listener.showAlertMessage("Success",message, true);
    }

}
