/*
 * Drives one doubt's page for a mentor. It sends server requests keyed by the doubt's sequence
 * number through EntutoServerCallHelper, and most of them report back to onSuccess or onFailure,
 * which branch on the request name and update the view through ResponseDoubtListener. Loading
 * turns the server's nested JSON into a Question with its attachments, answers and comments. A new
 * answer is built locally in newResponse and submitted in stages: the text first, then the
 * attachments one by one with retries, resuming from stored state after a failure. Reply
 * attachments are uploaded all at once, and a counter waits for the last of them.
 */
package com.belsalor.doubtclearingapp.mentor.resposedoubt;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Metadata;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.QuestionAttachments;
import com.belsalor.doubtclearingapp.datamodel.ReplyAttachment;
import com.belsalor.doubtclearingapp.datamodel.Response;
import com.belsalor.doubtclearingapp.datamodel.ResponseAttachment;
import com.belsalor.doubtclearingapp.datamodel.ResponseReply;
import com.belsalor.doubtclearingapp.datamodel.SubTopic;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.mentor.homepage.dashboard.DashBoardFragment;
import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFragment;
import com.belsalor.doubtclearingapp.mentor.homepage.myanswers.MyAnswersFragment;
import com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects.RejectsFragment;
import com.belsalor.doubtclearingapp.mentorcoord.mentordoubts.MentorDoubtActivity;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the listener for most requests, so results from different calls all arrive in the same
 * two callbacks and are told apart only by their request name string.
 */
public class ResponseDoubtPresenter implements EntutoServerCallHelper.ResponseListener {

    /**
     * Receives every view update and supplies the Context that each EntutoServerCallHelper is
     * built with.
     */
    private final ResponseDoubtListener listener;
    /**
     * Sent as "doubt_seq" by every request about the doubt itself; comment and answer status
     * requests use their own sequence numbers instead.
     */
    private final int doubtSeq;
    /**
     * Starts empty in the constructor; setResponseAttachment and removeAttachment change its
     * attachments, and isValid copies the editor text into it before submitResponse sends it.
     */
    private Response newResponse;        //Used for mentor answer for a doubt

    /**
     * Set to true only when SUBMIT_DOUBT_RESPONSE succeeds, and nothing in this class sets it back
     * to false, so from then on submitResponse skips the text stage.
     */
    private boolean isAnswerSubmitted = false;
    /**
     * The server's reply to the answer text, kept so a repeated submit can still read
     * "data.response_seq" and "msg" for the attachment stage.
     */
    private JSONObject answerResponse;
    /**
     * Index whose upload failed most recently, or -1 when no attachment is being retried; it is
     * paired with attachmentUploadTryCount.
     */
    private int lastTriedAttachmentIndex = -1;
    /**
     * Number of failures counted so far for lastTriedAttachmentIndex; it goes back to 0 after any
     * success and after the chain gives up.
     */
    private int attachmentUploadTryCount = 0;
    /**
     * Index of the first answer attachment not yet accepted by the server. The upload chain starts
     * here, so a repeated submit sends only the attachments that have not gone yet.
     */
    private int nextAttachmentIndex = 0;
    /**
     * The uploads of a reply's attachments run side by side: how many have not answered yet, and
     * the last failure among them (code null while none failed). The reply is finished only when
     * the last of them answers.
     */
    private int pendingReplyUploads = 0;
    /**
     * Cleared to null each time a reply's upload batch starts, so a failure left over from an
     * earlier reply does not mark a new one as failed.
     */
    private String replyUploadErrorCode;
    /**
     * The failed upload's server JSON, stored so handleLoadDataError can parse the server's
     * message once the last upload answers.
     */
    private JSONObject replyUploadErrorResponse;

    /**
     * The doubt sequence is fixed for the presenter's lifetime, and each request reads it when it
     * is built.
     */
    public ResponseDoubtPresenter(int doubtSeq, ResponseDoubtListener listener) {
        this.doubtSeq = doubtSeq;
        this.listener = listener;
        newResponse = new Response();
    }

    /**
     * Fetches the full doubt with GET_DOUBT_SOLUTION, and parseDoubtSolutionData turns the result
     * into the view's data. It also runs as a refresh after comment settings change and after a
     * reply is posted.
     */
    public void loadData(){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_DOUBT_SOLUTION",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }

    /**
     * The Question goes along as extra data so that, on success, onSuccess can mark it BLOCKED by
     * the logged-in user and redisplay it without reloading.
     */
    public void blockDoubt(Question question){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "BLOCK_DOUBT",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, question);
    }
    /**
     * Only the rating is saved here. When SAVE_DOUBT_RATING succeeds, onSuccess calls blockDoubt
     * with the same Question, so rating a doubt always goes on to block it.
     */
    public void sendDoubtRating(Question question, int numRating, String rating){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        requestParams.put("num_rating", String.valueOf(numRating));
        requestParams.put("sub_rating", rating);
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "SAVE_DOUBT_RATING",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, question);
    }

    /**
     * On success only the unblock switch is hidden and reload flags are raised; the Question shown
     * on the page is left as it is.
     */
    public void unblockDoubt(){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "UNBLOCK_DOUBT",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }

    /**
     * A successful spam mark hides the switch and the answer section and calls blockPage(false).
     */
    public void markDoubtAsSpam(){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "MARK_SPAM_DOUBT",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }

    /**
     * Handled exactly like markDoubtAsSpam apart from the request name.
     */
    public void markDoubtAsAdvanced(){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "MARK_ADVANCED_DOUBT",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }

    /**
     * The status string is passed through unchanged as "is_allowed". Success reloads the doubt
     * instead of editing the shown Question.
     */
    public void turnOffComment(String status){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        requestParams.put("is_allowed", status);
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "SET_DOUBT_COMMENT_STATUS",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }

    /**
     * Same flow as turnOffComment, but the value goes in "status" and the request is
     * SET_COMMENTS_DISPLAY_STATUS.
     */
    public void hideCommentSection(String status){
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        requestParams.put("status", status);
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "SET_COMMENTS_DISPLAY_STATUS",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }

    /**
     * Entry point for every request that names this presenter as its listener. Answer attachment
     * uploads never come here because they use their own anonymous listener.
     */
    @Override
    public void onSuccess(JSONObject response, String requestName, Object extraData) {
        // A reply attachment upload that is not the last of its reply to answer changes nothing.
        if(requestName.equals("UPLOAD_SOLUTION_REPLY_FILE") && --pendingReplyUploads > 0){
            return;
        }
        // Hidden before branching. Branches that start a new request (loadData, blockDoubt) show
        // the dialog again through those methods.
        listener.showProgressDialog(false);
        if(requestName.equals("GET_DOUBT_SOLUTION")){
            parseDoubtSolutionData(response);
        }else if(requestName.equals("BLOCK_DOUBT")){
            try {
                listener.showAlertMessage("Success!", response.getString("msg"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The instanceof test also skips a null extra data, in which case only the switches
            // and the page state change.
            if(extraData instanceof Question){
                Question question = (Question) extraData;
                question.setStatus("BLOCKED");
                // Records the current user as the blocker locally, matching what the server would
                // return on a reload.
                question.setBlockedBy(CachedData.getInstance().getLoggedInUser().getUserSeq());
                listener.setData(question);
            }
            listener.showSwitch(false);
            listener.showAnswerSection(true);
            listener.blockPage(true);

            // Raises DoubtsFragment's static isLoad flag, as every state-changing branch here
            // does.
            DoubtsFragment.isLoad = true;
        }else if(requestName.equals("SET_COMMENT_STATUS")) {
            try {
                listener.showAlertMessage("Success!", response.getString("msg"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.removeReply();
        }else if(requestName.equals("SET_ANSWER_STATUS")) {
            try {
                listener.showAlertMessage("Success!", response.getString("msg"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.removeAnswer();
        } else if(requestName.equals("SAVE_DOUBT_RATING")) {
            blockDoubt((Question) extraData);
        }else if(requestName.equals("UNBLOCK_DOUBT")){
            try {
                listener.showAlertMessage("Success!", response.getString("msg"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.showUnblockDoubtSwitch(false);
            DoubtsFragment.isLoad = true;
            MentorDoubtActivity.isLoad = true;
        } else if(requestName.equals("MARK_SPAM_DOUBT")){
            try {
                listener.showAlertMessage("Success!", response.getString("msg"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.showSwitch(false);
            listener.showAnswerSection(false);
            listener.blockPage(false);
            DoubtsFragment.isLoad = true;
        } else if(requestName.equals("MARK_ADVANCED_DOUBT")){
            try {
                listener.showAlertMessage("Success!", response.getString("msg"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.showSwitch(false);
            listener.showAnswerSection(false);
            listener.blockPage(false);
            DoubtsFragment.isLoad = true;
        } else if(requestName.equals("SET_DOUBT_COMMENT_STATUS") || requestName.equals("SET_COMMENTS_DISPLAY_STATUS")){
            try {
                loadData();
                listener.showAlertMessage("Success!", response.getString("msg"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(requestName.equals("SUBMIT_DOUBT_RESPONSE")) {
            isAnswerSubmitted = true;
            this.answerResponse = response;
            handleSubmitDoubtResponse(response);
        } else if(requestName.equals("SUBMIT_SOLUTION_REPLY")) {
            listener.setCommentText("");
            handleSubmitReplyResponse(response, (ArrayList<Object>) extraData);
        } else if(requestName.equals("UPLOAD_SOLUTION_REPLY_FILE")) {
            // The last upload succeeded, but an earlier one may have failed.
            if(replyUploadErrorCode == null){
                handleReplySubmitSuccess((String) extraData);
            }else{
                handleLoadDataError(replyUploadErrorCode, replyUploadErrorResponse, false);
            }
        }
    }

    /**
     * Mirrors onSuccess. Most failures end in an alert through handleLoadDataError, and only the
     * answer text submission moves to an error page.
     */
    @Override
    public void onFailure(String errorCode, String requestName, JSONObject response, Object extraData) {
        // A failed reply attachment upload is kept, and shown once the last of them answers.
        if(requestName.equals("UPLOAD_SOLUTION_REPLY_FILE")){
            replyUploadErrorCode = errorCode;
            replyUploadErrorResponse = response;
            if(--pendingReplyUploads > 0){
                return;
            }
        }
        // Runs for every failure that gets past the reply upload counter, including the last reply
        // upload.
        listener.showProgressDialog(false);
        if(requestName.equals("GET_DOUBT_SOLUTION")){
            // The only call that passes true as exitOnOk, since a failed load leaves the page with
            // no doubt data.
            handleLoadDataError(errorCode, response, true);
        }else if(requestName.equals("BLOCK_DOUBT")){
            // checkBlockSwitch(false) is called before the alert. A block that followed a saved
            // rating also fails through here.
            listener.checkBlockSwitch(false);
            handleLoadDataError(errorCode, response, false);
        }else if(requestName.equals("UNBLOCK_DOUBT")) {
            listener.checkUnblockSwitch(false);
            handleLoadDataError(errorCode, response, false);
        }else if(requestName.equals("MARK_SPAM_DOUBT") || requestName.equals("MARK_ADVANCED_DOUBT")
                || requestName.equals("SET_DOUBT_COMMENT_STATUS") || requestName.equals("SAVE_DOUBT_RATING")
                || requestName.equals("SUBMIT_SOLUTION_REPLY") || requestName.equals("UPLOAD_SOLUTION_REPLY_FILE")
                || requestName.equals("SET_COMMENT_STATUS") || requestName.equals("SET_ANSWER_STATUS")
                || requestName.equals("SET_COMMENTS_DISPLAY_STATUS")){
            handleLoadDataError(errorCode, response, false);
        }else if(requestName.equals("SUBMIT_DOUBT_RESPONSE")) {
            String errorMessage;
            if(AppUtil.isApiErrorLocal(errorCode)){
                errorMessage = AppUtil.getMessageForApiError(errorCode);
            }else{
                ParseErrorMessage parseErrorMessage = new ParseErrorMessage(response);
                errorMessage = parseErrorMessage.getErrorMessage();
            }
            listener.moveToErrorPage(errorMessage);
        }
    }

    /**
     * Error codes that AppUtil reports as local get its stock message; any other code means the
     * server answered, and the text is parsed from its JSON. exitOnOk is handed to the alert
     * unchanged.
     */
    private void handleLoadDataError(String errorCode, JSONObject response, boolean exitOnOk){
        if(AppUtil.isApiErrorLocal(errorCode)){
            String errorMessage = AppUtil.getMessageForApiError(errorCode);
            listener.showAlertMessage("Error!", errorMessage, exitOnOk);
        }else{
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(response);
            listener.showAlertMessage("Error!", parseErrorMessage.getErrorMessage(), exitOnOk);
        }
    }

    /**
     * Reads the first element of "data". Any required key that is missing throws a JSONException,
     * which aborts the whole load and shows the parse error alert with exit set. Only "responses"
     * may be absent.
     */
    private void parseDoubtSolutionData(JSONObject answerResponse){
        try {
            JSONArray responseArray = answerResponse.getJSONArray("data");
            // An empty "data" array throws here and also ends in the parse error alert.
            JSONObject dataObj = responseArray.getJSONObject(0);
            JSONArray questionAttachmentArray = dataObj.getJSONArray("doubt_attach");

            JSONArray answerArray = new JSONArray();
            // A missing "responses" array leaves answerArray empty, so the doubt still loads with
            // no answers.
            try{
                answerArray = dataObj.getJSONArray("responses");
            }catch (JSONException e){
                e.printStackTrace();
            }

            Question question = new Question();
            // Text fields arrive URL-encoded and are decoded as UTF-8; for example "a+b%3D"
            // becomes "a b=".
            question.setQuestionText(URLDecoder.decode(dataObj.getString("doubt_desc"), "utf-8"));
            question.setWorkoutText(URLDecoder.decode(dataObj.getString("workout_desc"), "utf-8"));
            question.setSubject(new Subject(dataObj.getInt("subject_seq"), dataObj.getString("subject_name")));
            question.setTopic(new Topic(dataObj.getInt("topic_seq"), dataObj.getString("topic_name")));
            question.setSubTopic(new SubTopic(dataObj.getInt("subtopic_seq"), dataObj.getString("subtopic_name")));
            question.setType(new Metadata(dataObj.getString("type_code"), dataObj.getString("type_code_disp")));
            question.setSource(new Metadata(dataObj.getString("source_code"), dataObj.getString("source_code_disp")));
            question.setDoubtCreatedOn_ddMMMYYYYhhmma(dataObj.getString("created_on"));
            question.setStatus(dataObj.getString("status"));
            question.setBlockedBy(dataObj.getInt("blocked_by"));
            question.setBlockedByName(dataObj.getString("blocked_by_name"));
            question.setBlockedOn(dataObj.getString("blocked_on"));
            question.setAskedBy(dataObj.getString("student_name"));
            question.setStudentClass(dataObj.getString("student_class"));
            question.setAskedByProfilePicUrl(dataObj.getString("profile_pic"));
            question.setLikeCount(dataObj.getInt("like_count"));
            // Only "YES" in any letter case counts as true; any other value, including an empty
            // string, is false.
            question.setCommentsAllowed(dataObj.getString("comments_allowed").equalsIgnoreCase("YES") ? true : false);
            question.setCommentSectionDisplayed(dataObj.getString("comments_displayed").equalsIgnoreCase("YES") ? true : false);
            question.setReplayAllowed(dataObj.getString("reply_allowed").equalsIgnoreCase("YES") ? true : false);

            for (int i = 0; i < questionAttachmentArray.length(); i++) {
                JSONObject attachmentObject = questionAttachmentArray.getJSONObject(i);
                QuestionAttachments questionAttachments = parseQuestionAttachment(attachmentObject);
                // Attachments that failed to parse come back null and are dropped. Type "DOUBT"
                // goes to the question, and every other type goes to the workout list.
                if(questionAttachments != null){
                    if(questionAttachments.getAttachmentType().equals("DOUBT")){
                        question.addAttachment(questionAttachments);
                    }else{
                        question.addWorkoutAttachment(questionAttachments);
                    }
                }
            }

            boolean hasAdditionalResponse = false;
            for (int i = 0; i < answerArray.length(); i++) {
                JSONObject responseObj = answerArray.getJSONObject(i);
                // parseQuestionResponse returns null for a malformed answer; that null is still
                // added, and the null check below keeps it from being read.
                Response response = parseQuestionResponse(responseObj);
                question.addResponse(response);
                // One "ADDNL" answer is enough. For example, types ["MAIN", "ADDNL"] set
                // hasAdditionalAnswer to true.
                if(response != null && response.getResponseType().equals("ADDNL")){
                    hasAdditionalResponse = true;
                }
            }
            question.setHasAdditionalAnswer(hasAdditionalResponse);

            // Unlike "responses", "comments" is required, so a missing key fails the whole load.
            // Malformed comments are added as null, as with answers.
            JSONArray commentArray = dataObj.getJSONArray("comments");
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject commentObj = commentArray.getJSONObject(i);
                ResponseReply reply = parseResponseReply(commentObj);
                question.addReply(reply);
            }

            // Only shows the unblock switch; a doubt in any other status leaves the switch as the
            // view already has it.
            if(question.getStatus().equals("BLOCKED")){
                listener.showUnblockDoubtSwitch(true);
            }
            listener.setData(question);
        } catch (JSONException e) {
            String message = listener.getActivityContext().getString(R.string.data_parse_error);
            listener.showAlertMessage("Error!", message + "\n" + e.toString(), true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when any of the three keys is missing. A decoding failure keeps the raw
     * description instead of dropping the attachment.
     */
    private QuestionAttachments parseQuestionAttachment(JSONObject obj){
        QuestionAttachments attachment;
        try {
            attachment = new QuestionAttachments();
            try{
                attachment.setAttachmentDescription(URLDecoder.decode(obj.getString("doubt_file_desc"), "utf-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                attachment.setAttachmentDescription(obj.getString("doubt_file_desc"));
            }
            attachment.setAttachmentUrl(obj.getString("doubt_attach_filename"));
            attachment.setAttachmentType(obj.getString("doubt_attach_type"));
        } catch (JSONException e) {
            e.printStackTrace();
            attachment = null;
        }

        return attachment;
    }

    /**
     * Returns null when any field, including the "resp_attach" array, is missing. An attachment
     * that fails to parse is added as null instead of failing the answer.
     */
    private Response parseQuestionResponse(JSONObject responseObj){
        Response response;
        try {
            response = new Response();
            response.setResponseSeq(responseObj.getInt("response_seq"));
            try{
                response.setResponseText(URLDecoder.decode(responseObj.getString("response_text"), "utf-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                response.setResponseText(responseObj.getString("response_text"));
            }
            response.setRating(responseObj.getDouble("rating"));
            response.setRespondedOn_ddMMyyyyhhmma(responseObj.getString("responded_on"));
            response.setRespondedBy(responseObj.getString("responded_name"));
            // "is_accept" is read twice: "yes" sets accepted, "no" sets rejected, and any other
            // value leaves both false, meaning not yet judged.
            response.setAccepted(responseObj.getString("is_accept").equalsIgnoreCase("yes") ? true : false);
            response.setRejected(responseObj.getString("is_accept").equalsIgnoreCase("no") ? true : false);
            response.setResponseType(responseObj.getString("response_type"));
            response.setResponseStatus(responseObj.getString("response_status"));

            JSONArray responseAttachmentArray = responseObj.getJSONArray("resp_attach");
            for (int i = 0; i < responseAttachmentArray.length(); i++) {
                JSONObject responseAttachmentObj = responseAttachmentArray.getJSONObject(i);
                ResponseAttachment responseAttachment = parseResponseAttachment(responseAttachmentObj);
                response.addAttachment(responseAttachment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    /**
     * Same pattern as the other parsers: null on a missing key, with the raw description kept if
     * decoding fails.
     */
    private ResponseAttachment parseResponseAttachment(JSONObject obj){
        ResponseAttachment responseAttachment;

        try {
            responseAttachment = new ResponseAttachment();
            responseAttachment.setAttachmentSeq(obj.getInt("resp_attach_seq"));
            try{
                responseAttachment.setAttachmentDesc(URLDecoder.decode(obj.getString("resp_attach_desc"), "utf-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                responseAttachment.setAttachmentDesc(obj.getString("resp_attach_desc"));
            }
            responseAttachment.setAttachmentPath(obj.getString("resp_attach_filename"));
        } catch (JSONException e) {
            e.printStackTrace();
            responseAttachment = null;
        }
        return responseAttachment;
    }

    /**
     * Null when any field or the "reply_attach" array is missing; null attachments are still added
     * to the reply.
     */
    private ResponseReply parseResponseReply(JSONObject obj){
        ResponseReply reply;

        try {
            reply = new ResponseReply();
            reply.setReplySeq(obj.getInt("reply_seq"));
            try{
                reply.setReplyText(URLDecoder.decode(obj.getString("reply_text"), "utf-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                reply.setReplyText(obj.getString("reply_text"));
            }
            reply.setReplyOn_ddMMyyyyhhmma(obj.getString("reply_on"));
            reply.setReplyBy(obj.getString("reply_by"));

            JSONArray attachmentArray = obj.getJSONArray("reply_attach");
            for(int i = 0;i < attachmentArray.length();i++){
                JSONObject attachmentObj = attachmentArray.getJSONObject(i);
                ReplyAttachment attachment = parseReplyAttachment(attachmentObj);
                reply.addAttachment(attachment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reply = null;
        }
        return reply;
    }

    /**
     * Mirrors parseResponseAttachment, but reads the reply_attach_* keys.
     */
    private ReplyAttachment parseReplyAttachment(JSONObject obj){
        ReplyAttachment attachment;
        try {
            attachment = new ReplyAttachment();
            attachment.setAttachmentSeq(obj.getInt("reply_attach_seq"));
            try{
                attachment.setAttachmentDesc(URLDecoder.decode(obj.getString("reply_attach_desc"), "utf-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
                attachment.setAttachmentDesc(obj.getString("reply_attach_desc"));
            }
            attachment.setAttachmentPath(obj.getString("reply_attach_filename"));

        } catch (JSONException e) {
            e.printStackTrace();
            attachment = null;
        }
        return attachment;

    }

    /**
     * handleSubmitDoubtResponse uses this count to choose between finishing at once and starting
     * the upload chain.
     */
    public int getResponseAttachmentCount(){
        return newResponse.getAttachmentCount();
    }

    public void setResponseText(String text) {
        newResponse.setResponseText(text);
    }

    /**
     * Only the local bitmap and description are kept until submission. The returned object is the
     * handle the caller later passes to removeAttachment.
     */
    public ResponseAttachment setResponseAttachment(Bitmap attachmentBitmap, String description){
        ResponseAttachment attachment = new ResponseAttachment();
        attachment.setAttachmentDesc(description);
        attachment.setAttachmentLocalBitmap(attachmentBitmap);
        newResponse.addAttachment(attachment);
        return attachment;
    }

    /**
     * Removing an attachment after a partial upload shifts the indexes that nextAttachmentIndex
     * refers to.
     */
    public void removeAttachment(ResponseAttachment attachment){
        newResponse.removeAttachment(attachment);
    }

    /**
     * Has a side effect: it copies the editor text into newResponse, so it must run before
     * submitResponse, which sends whatever text newResponse holds. The empty HTML document that
     * the editor produces counts as no answer.
     */
    public boolean isValid(){
        setResponseText(listener.getQuestionText());
        if(TextUtils.isEmpty(newResponse.getResponseText()) || newResponse.getResponseText().equalsIgnoreCase("<html><body></body></html>")){
            listener.showAlertMessage("Required", "Please provide answer", false);
            return false;
        }

        return true;
    }

    /**
     * type is sent as given. After the text has been accepted, a later call ignores type and any
     * edited text.
     */
    public void submitResponse(String type){
        // Once the server has accepted the answer text, a repeated submit only reruns the
        // attachment stage with the stored server reply, so the answer text is not sent a second
        // time, and it resumes from the first attachment not yet sent.
        if(isAnswerSubmitted){
            handleSubmitDoubtResponse(answerResponse);
            return;
        }
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("doubt_seq", String.valueOf(doubtSeq));
        requestParams.put("type", type);

        try {
            // URL-encoded as UTF-8, the reverse of the decoding done on load; "a b=" is sent as
            // "a+b%3D".
            requestParams.put("response_text", URLEncoder.encode(newResponse.getResponseText(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            requestParams.put("response_text", newResponse.getResponseText());
        }
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(),
                "SUBMIT_DOUBT_RESPONSE", "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }

    /**
     * With no attachments the answer is finished here. Otherwise attachments are uploaded one at a
     * time from the first one not yet sent, and the success page is reached only after the last
     * one.
     */
    private void handleSubmitDoubtResponse(JSONObject response){
        // This count is read again on a repeated submit, so attachments added after a failed
        // upload are still uploaded.
        if(newResponse.getAttachmentCount() == 0){
            try {
                handleResponseSubmitSuccess(response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                listener.showProgressDialog(true);
                // Starts at 0 the first time, or at the attachment where an earlier chain gave up.
                submitResponseAttachment(nextAttachmentIndex, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one attachment and, from its success callback, calls itself with the next index, so
     * the uploads run strictly in order. Every upload is tied to the answer through
     * "data.response_seq" from the text submission's reply.
     */
    private void submitResponseAttachment(int index, JSONObject doubtResponse){
        try {
            ResponseAttachment attachment = newResponse.getAttachmentAt(index);

            // Each bitmap is scaled to the standard sending size just before its own upload, not
            // all at once.
            Bitmap scaledBitmap = ImageUtil.getScaledBitmap(attachment.getAttachmentLocalBitmap(), ImageUtil.STANDARD_IMAGE_SIZE_FOR_SENDING_TO_SERVER);

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("doubt_seq", String.valueOf(doubtSeq));
            requestParams.put("response_seq", doubtResponse.getJSONObject("data").getString("response_seq"));
            try {
                requestParams.put("description", URLEncoder.encode(attachment.getAttachmentDesc(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                requestParams.put("description", attachment.getAttachmentDesc());
            }

            EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "SUBMIT_RESPONSE_FILE",
                    "MENTOR");
            // The file name comes from the current time in milliseconds. No extra data is passed,
            // because the anonymous listener captures index and doubtResponse itself.
            entutoServerCallHelper.processMultiPartRequest(requestParams, StringUtil.changeFileExtension(System.currentTimeMillis() + ".png", "jpeg"), scaledBitmap, null,
                    new EntutoServerCallHelper.ResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response, String requestName, Object extraData) {
                            // A success clears the retry state, so a failure on the next
                            // attachment starts counting from 1.
                            attachmentUploadTryCount = 0;
                            lastTriedAttachmentIndex = -1;
                            // Recorded before moving on, so if a later attachment gives up, a
                            // repeated submit starts after this one.
                            nextAttachmentIndex = index + 1;
                            // For example, with 3 attachments the chain finishes when index 2
                            // succeeds; indexes 0 and 1 start the next upload.
                            if(index == newResponse.getAttachmentCount() - 1){
                                listener.showProgressDialog(false);
                                try {
                                    handleResponseSubmitSuccess(doubtResponse.getString("msg"));
                                } catch (JSONException e) {
                                    // Used when the stored server reply has no "msg".
                                    handleResponseSubmitSuccess("Success!");
                                    e.printStackTrace();
                                }
                            }else{
                                submitResponseAttachment(index + 1, doubtResponse);
                            }
                        }

                        @Override
                        public void onFailure(String errorCode, String requestName, JSONObject response, Object extraData) {
                            // Gives up on this attachment once the counter reaches 3. The first
                            // failure sets it to 1 and each later failure on the same index adds
                            // one, so one attachment gets at most four attempts: the original plus
                            // three retries. After giving up the chain stops with an error, and a
                            // repeated submit resumes from this attachment.
                            if(attachmentUploadTryCount == 3){
                                attachmentUploadTryCount = 0;
                                lastTriedAttachmentIndex = -1;
                                listener.showProgressDialog(false);
                                handleLoadDataError(errorCode, response, false);
                            }else{
                                // A failure on a different index than the last one restarts the
                                // count at 1, and the same attachment is sent again at once with
                                // no delay.
                                if(lastTriedAttachmentIndex == index){
                                    attachmentUploadTryCount++;
                                }else{
                                    attachmentUploadTryCount = 1;
                                    lastTriedAttachmentIndex = index;
                                }
                                submitResponseAttachment(index, doubtResponse);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message argument is not passed on; the view moves to its success page.
     */
    private void handleResponseSubmitSuccess(String message){
        // Flags the dashboard, doubts, my-answers and rejected-doubts screens to reload, since a new
        // answer changes all four (an additional answer clarifies a rejected doubt).
        listener.blockPage(false);
        DoubtsFragment.isLoad = true;
        DashBoardFragment.isLoad = true;
        MyAnswersFragment.isLoad = true;
        RejectsFragment.isLoad = true;
        listener.moveToSuccessPage();
    }

    /**
     * Sends only the reply text. The response sequence and the attachment list travel as extra
     * data, because the uploads also need the reply_seq that the server returns.
     */
    public void submitReply(int responseSeq, String replyMessage, ArrayList<ReplyAttachment> viewAttachmentList) {
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("response_seq", String.valueOf(responseSeq));
        try {
            requestParams.put("reply_text", URLEncoder.encode(replyMessage, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            requestParams.put("reply_text", replyMessage);
        }
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "SUBMIT_SOLUTION_REPLY",
                "MENTOR");

        // Order matters: handleSubmitReplyResponse reads position 0 as the int sequence and
        // position 1 as the attachment list.
        ArrayList<Object> params = new ArrayList<>();
        params.add(responseSeq);
        params.add(viewAttachmentList);

        entutoServerCallHelper.processRequest(requestParams, this, params);
    }

    /**
     * Runs after the server accepts the reply text, and recovers the two values packed by
     * submitReply through their positions.
     */
    private void handleSubmitReplyResponse(JSONObject response, ArrayList<Object> params) {
        int responseSeq = (int) params.get(0);
        ArrayList<ReplyAttachment> replyAttachmentList = (ArrayList<ReplyAttachment>) params.get(1);

        // With no attachments the reply is done. Otherwise the success message is shown only after
        // every upload has reported back.
        if(replyAttachmentList.size() == 0){
            try {
                handleReplySubmitSuccess(response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                listener.showProgressDialog(true);
                // All reply attachment uploads are started in this loop without waiting for one
                // another, each with this presenter as listener, which acts only when the last of
                // them answers. The extra data carries the server's "msg", which the
                // UPLOAD_SOLUTION_REPLY_FILE branch in onSuccess shows after reloading.
                pendingReplyUploads = replyAttachmentList.size();
                // pendingReplyUploads is set before any upload starts, so an early answer cannot
                // bring it to zero before the loop finishes.
                replyUploadErrorCode = null;
                for (int i = 0; i < replyAttachmentList.size(); i++) {
                    ReplyAttachment attachment = replyAttachmentList.get(i);

                    Bitmap scaledBitmap = ImageUtil.getScaledBitmap(attachment.getAttachmentLocalBitmap(), ImageUtil.STANDARD_IMAGE_SIZE_FOR_SENDING_TO_SERVER);

                    HashMap<String, String> requestParams = new HashMap<>();
                    // Every upload carries the same reply_seq from the server's "data" object,
                    // which links the files to the new reply.
                    requestParams.put("reply_seq", response.getJSONObject("data").getString("reply_seq"));
                    requestParams.put("response_seq", String.valueOf(responseSeq));
                    try {
                        requestParams.put("description", URLEncoder.encode(attachment.getAttachmentDesc(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        requestParams.put("description", attachment.getAttachmentDesc());
                    }
                    EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(),
                            "UPLOAD_SOLUTION_REPLY_FILE",
                            "MENTOR");
                    entutoServerCallHelper.processMultiPartRequest(requestParams,
                            StringUtil.changeFileExtension(System.currentTimeMillis() + ".png", "jpeg"),
                            scaledBitmap,
                            response.getString("msg"),
                            ResponseDoubtPresenter.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The doubt is reloaded so the new reply and its files appear; loadData shows the progress
     * dialog again while the alert is on screen.
     */
    private void handleReplySubmitSuccess(String message){
        loadData();
        listener.showAlertMessage("Success", message, false);
    }

    /**
     * The comment is not deleted; its status is set to INACTIVE, and success removes it from the
     * view through the SET_COMMENT_STATUS branch.
     */
    public void removeComment(int replySeq) {
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("reply_seq", String.valueOf(replySeq));
        requestParams.put("status", "INACTIVE");
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "SET_COMMENT_STATUS",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }
    /**
     * Like removeComment, but for an answer: it sets "INACTIVE" on the response, and the
     * SET_ANSWER_STATUS branch removes it from the view.
     */
    public void hideAnswer(int responseSeq) {
        listener.showProgressDialog(true);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("response_seq", String.valueOf(responseSeq));
        requestParams.put("status", "INACTIVE");
        EntutoServerCallHelper entutoServerCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "SET_ANSWER_STATUS",
                "MENTOR");
        entutoServerCallHelper.processRequest(requestParams, this, null);
    }
}
