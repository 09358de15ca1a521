/*
 * Drives the screen for one student doubt: it fetches the doubt with its responses and comments,
 * turns the JSON into a Question and hands it to the view through ViewDoubtListener. Every server
 * call goes through an EntutoServerCallHelper with this presenter as the ResponseListener, so
 * every result comes back to onSuccess or onFailure, which branch on the function name. Liking,
 * bookmarking, rating, feedback and replying each show the progress dialog and, on success, call
 * loadData so the screen shows the server's current state. A reply with attachments is submitted
 * first, and then its images are uploaded side by side, with a counter deciding when the reply is
 * done.
 */
package com.belsalor.doubtclearingapp.student.doubts.viewdoubt;

import android.graphics.Bitmap;
import android.view.View;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ImageDownloader;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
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
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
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
 * Keeps only the doubt's key, the view and the reply upload tally. Context for a request travels
 * as requestData through the helper and comes back in the callback: for example isUseful for
 * feedback, and [responseSeq, attachment list] for a reply.
 */
public class ViewDoubtPresenter implements EntutoServerCallHelper.ResponseListener {
    /**
     * Server key of the doubt on screen, sent as doubt_seq by loadData, likeDoubt and
     * bookmarkDoubt.
     */
    private int doubtSeq;
    /**
     * Receives every result, and provides the Context each helper is built with.
     */
    private ViewDoubtListener listener;
    /**
     * The uploads of a reply's attachments run side by side: how many have not answered yet, and
     * the last failure among them (code null while none failed). The reply is finished only when
     * the last of them answers.
     */
    private int pendingReplyUploads = 0;
    private String replyUploadError;
    /**
     * Error body of the kept failure, later handed to ParseErrorMessage when the error is not a
     * local one.
     */
    private JSONObject replyUploadErrorJson;

    /**
     * Only stores its arguments; nothing is fetched until loadData is called.
     */
    public ViewDoubtPresenter(int doubtSeq, ViewDoubtListener listener) {
        this.doubtSeq = doubtSeq;
        this.listener = listener;
    }

    /**
     * Hides any earlier page error and shows the dialog before requesting GET_DOUBT_SOLUTION. The
     * answer reaches onSuccess, which parses it into a Question, or onFailure, which shows the
     * page error. It is also called after each successful action to refresh the screen.
     */
    public void loadData() {
        listener.showProgressDialog(true);
        listener.showPageError(false);
        HashMap<String, String> param = new HashMap<>();
        param.put("doubt_seq", String.valueOf(this.doubtSeq));
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(),"GET_DOUBT_SOLUTION", "STUDENT");
        helper.processRequest(param, this, null);
    }

    /**
     * Marks a response as viewed. It shows no dialog, and its success only sets
     * MyDoubtFragment.isLoadList to true. A failure matches no branch in onFailure and only hides
     * the dialog.
     */
    public void viewDoubtUpdate(int responseSeq) {
        HashMap<String, String> param = new HashMap<>();
        param.put("response_seq", String.valueOf(responseSeq));
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(),"SET_RESPONSE_VIEW_STATUS", "STUDENT");
        helper.processRequest(param, this, null);
    }

    /**
     * requestData is whatever the request was started with, so each cast below must match what its
     * sender passed.
     */
    @Override
    public void onSuccess(JSONObject resultJson, String function, Object requestData) {
        // A reply attachment upload that is not the last of its reply to answer changes nothing.
        if(function.equals("UPLOAD_SOLUTION_REPLY_FILE") && --pendingReplyUploads > 0) {
            return;
        }
        // Runs for every other function, including SET_RESPONSE_VIEW_STATUS, which never showed
        // the dialog.
        listener.showProgressDialog(false);
        if(function.equals("GET_DOUBT_SOLUTION")) {
            parseDoubtSolutionData(resultJson);
        } else if(function.equals("SUBMIT_RESPONSE_FEEDBACK")) {
            // requestData here is the isUseful string that submitFeedback passed.
            handleFeedbackResponse(resultJson, (String) requestData);
        } else if(function.equals("SUBMIT_RESPONSE_RATING")) {
            handleRatingResponse(resultJson);
        } else if(function.equals("SET_RESPONSE_VIEW_STATUS")) {
            MyDoubtFragment.isLoadList = true;
        } else if(function.equals("LIKE_DOUBT") || function.equals("BOOKMARK_DOUBT")) {
            try {
                // The snack bar shows the server's msg. If msg is missing, only the trace is
                // printed, and the doubt is reloaded either way, so the like and bookmark state on
                // screen come from the server.
                listener.showSnackBar(resultJson.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadData();
        } else if(function.equals("SUBMIT_SOLUTION_REPLY")) {
            // The comment box is cleared as soon as the reply text is accepted, before any
            // attachment is uploaded.
            listener.setCommentText("");
            handleSubmitReplyResponse(resultJson, (ArrayList<Object>) requestData);
        } else if(function.equals("UPLOAD_SOLUTION_REPLY_FILE")) {
            // The last upload succeeded, but an earlier one may have failed.
            if(replyUploadError == null) {
                // requestData here is the submit's msg, passed by handleSubmitReplyResponse.
                handleReplySubmitSuccess((String) requestData);
            } else {
                handleLoadDataError(replyUploadError, replyUploadErrorJson, false);
            }
        }
    }

    /**
     * Only a failed load of the doubt also shows the page error, because there is then nothing to
     * display. The listed actions leave the page as it is and only show an alert.
     */
    @Override
    public void onFailure(String error, String function, JSONObject errorJson, Object requestData) {
        // A failed reply attachment upload is kept, and shown once the last of them answers.
        if(function.equals("UPLOAD_SOLUTION_REPLY_FILE")) {
            replyUploadError = error;
            replyUploadErrorJson = errorJson;
            if(--pendingReplyUploads > 0) {
                return;
            }
        }
        listener.showProgressDialog(false);
        // function specific handling
        if(function.equals("GET_DOUBT_SOLUTION")) {
            handleLoadDataError(error, errorJson, true);
        } else if(function.equals("SUBMIT_RESPONSE_FEEDBACK")
                || function.equals("SUBMIT_RESPONSE_RATING")
                || function.equals("LIKE_DOUBT")
                || function.equals("BOOKMARK_DOUBT")
                || function.equals("SUBMIT_SOLUTION_REPLY")
                || function.equals("UPLOAD_SOLUTION_REPLY_FILE")) {
            handleLoadDataError(error, errorJson, false);
        }
    }

    /**
     * The alert text comes from AppUtil for errors that AppUtil.isApiErrorLocal reports as local,
     * and otherwise from the server's error JSON through ParseErrorMessage.
     */
    private void handleLoadDataError(String error, JSONObject errorJson, boolean showPageError) {
        listener.showPageError(showPageError);
        if(AppUtil.isApiErrorLocal(error)) {
            listener.showAlertMessage("Error!",AppUtil.getMessageForApiError(error));
        } else {
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(errorJson);
            listener.showAlertMessage("Error!",parseErrorMessage.getErrorMessage());
        }
    }

    /**
     * Reads the first element of data as the doubt. doubt_attach, comments and every scalar key
     * below must be present, or the whole parse falls into the page error. Responses may be
     * missing, which leaves an empty array, so a doubt with no answers still shows. Texts are
     * URL-decoded as UTF-8, the same encoding submitReply applies when sending.
     */
    private void parseDoubtSolutionData(JSONObject resultJson) {
        try {
            JSONArray dataArray = resultJson.getJSONArray("data");
            JSONObject dataJson = dataArray.getJSONObject(0);
            JSONArray docAttachArray = dataJson.getJSONArray("doubt_attach");
            JSONArray responseArray = new JSONArray();
            try {
                responseArray = dataJson.getJSONArray("responses");
            } catch (JSONException je) {
                je.printStackTrace();
            }

            Question question = new Question();
            // For example, a doubt_desc of "a+b%3D2" decodes to "a b=2".
            question.setQuestionText(URLDecoder.decode(dataJson.getString("doubt_desc"), "utf-8"));
            question.setWorkoutText(URLDecoder.decode(dataJson.getString("workout_desc"), "utf-8"));
            question.setSubject(new Subject(dataJson.getInt("subject_seq"),dataJson.getString("subject_name")));
            question.setTopic(new Topic(dataJson.getInt("topic_seq"),dataJson.getString("topic_name")));
            question.setSubTopic(new SubTopic(dataJson.getInt("subtopic_seq"),dataJson.getString("subtopic_name")));
            question.setType(new Metadata(dataJson.getString("type_code"),dataJson.getString("type_code_disp")));
            question.setSource(new Metadata(dataJson.getString("source_code"),dataJson.getString("source_code_disp")));
            question.setDoubtCreatedOn_ddMMMYYYYhhmma(dataJson.getString("created_on"));
            // asked_by must equal "self" exactly, while the yes/no flags below ignore case.
            question.setAskedByMe(dataJson.getString("asked_by").equals("self"));
            question.setLikeCount(dataJson.getInt("like_count"));
            question.setAskedBy(dataJson.getString("student_name"));
            question.setStudentClass(dataJson.getString("student_class"));
            question.setAskedByProfilePicUrl(dataJson.getString("profile_pic"));
            question.setBookmarkedByMe(dataJson.getString("is_bookmarked").equalsIgnoreCase("yes"));
            question.setGivenPlusOne(dataJson.getString("is_plus").equalsIgnoreCase("yes"));
            question.setStatus(dataJson.getString("status"));
            question.setCommentsAllowed(dataJson.getString("comments_allowed").equalsIgnoreCase("YES"));
            question.setCommentSectionDisplayed(dataJson.getString("comments_displayed").equalsIgnoreCase("YES"));
            question.setReplayAllowed(dataJson.getString("reply_allowed").equalsIgnoreCase("YES"));

            // Attachments of type WORKOUT go to the workout list and all others to the question's
            // own list. Any attachment that failed to parse comes back null and is skipped.
            for(int i=0;i<docAttachArray.length();i++) {
                QuestionAttachments questionAttachments = parseQuestionAttachment(docAttachArray.getJSONObject(i));
                if(questionAttachments!=null) {
                    if(questionAttachments.getAttachmentType().equals("WORKOUT")) {
                        question.addWorkoutAttachment(questionAttachments);
                    } else {
                        question.addAttachment(questionAttachments);
                    }
                }
            }

            for(int i=0;i<responseArray.length();i++) {
                Response response = parseQuestionResponse(responseArray.getJSONObject(i));
                question.addResponse(response);
            }

            JSONArray replyArray = dataJson.getJSONArray("comments");
            for(int i=0;i<replyArray.length();i++) {
                ResponseReply responseReply = parseResponseReply(replyArray.getJSONObject(i));
                question.addReply(responseReply);
            }

            // The view receives the Question only after every required field has parsed.
            listener.setData(question);
        } catch (JSONException e) {
            // A missing or mistyped key shows the page error and an alert with the app's parse
            // error string followed by the exception text.
            listener.showPageError(true);
            listener.showAlertMessage("Error!",(listener.getActivityContext().getString(R.string.data_parse_error))+"\n"+e.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when a key is missing, so the caller must check. If UTF-8 decoding is
     * unsupported, the description falls back to its raw text.
     */
    private QuestionAttachments parseQuestionAttachment(JSONObject jobj) {
        try {
            QuestionAttachments questionAttachments = new QuestionAttachments();
            try {
                questionAttachments.setAttachmentDescription(URLDecoder.decode(jobj.getString("doubt_file_desc"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                questionAttachments.setAttachmentDescription(jobj.getString("doubt_file_desc"));
            }
            questionAttachments.setAttachmentUrl(jobj.getString("doubt_attach_filename"));
            questionAttachments.setAttachmentType(jobj.getString("doubt_attach_type"));
            return questionAttachments;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * is_rated and is_feedback count as true only when they equal lower-case "yes". Returns null
     * if any key is missing.
     */
    private Response parseQuestionResponse(JSONObject jobj) {
        try {
            Response response = new Response();
            response.setResponseSeq(jobj.getInt("response_seq"));
            try {
                response.setResponseText(URLDecoder.decode(jobj.getString("response_text"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                response.setResponseText(jobj.getString("response_text"));
            }
            response.setRespondedOn_ddMMyyyyhhmma(jobj.getString("responded_on"));
            response.setRated(jobj.getString("is_rated").equals("yes"));
            response.setFeedbackProvided(jobj.getString("is_feedback").equals("yes"));
            // The rating is read as a double, so a value such as 4.5 keeps its fraction.
            response.setRating(jobj.getDouble("rating"));
            response.setRespondedBy(jobj.getString("responded_name"));
            response.setResponseType(jobj.getString("response_type"));

            // resp_attach must be present, even if empty. Without it the whole response parses to
            // null.
            JSONArray attachArray = jobj.getJSONArray("resp_attach");
            for(int i=0;i<attachArray.length();i++) {
                ResponseAttachment responseAttachment = parseResponseAttachment(attachArray.getJSONObject(i));
                response.addAttachment(responseAttachment);
            }

            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same pattern as the other parsers: the description is decoded with a raw
     * fallback, and the result is null if a key is missing.
     */
    private ResponseAttachment parseResponseAttachment(JSONObject jobj) {
        try {
            ResponseAttachment responseAttachment = new ResponseAttachment();
            responseAttachment.setAttachmentSeq(jobj.getInt("resp_attach_seq"));
            try {
                responseAttachment.setAttachmentDesc(URLDecoder.decode(jobj.getString("resp_attach_desc"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                responseAttachment.setAttachmentDesc(jobj.getString("resp_attach_desc"));
            }
            responseAttachment.setAttachmentPath(jobj.getString("resp_attach_filename"));
            return responseAttachment;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses one comment on the doubt together with its attachments. reply_attach must be present
     * for the reply to parse.
     */
    private ResponseReply parseResponseReply(JSONObject jobj) {
        try {
            ResponseReply responseReply = new ResponseReply();
            responseReply.setReplySeq(jobj.getInt("reply_seq"));
            try {
                responseReply.setReplyText(URLDecoder.decode(jobj.getString("reply_text"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                responseReply.setReplyText(jobj.getString("reply_text"));
            }
            responseReply.setReplyOn_ddMMyyyyhhmma(jobj.getString("reply_on"));
            responseReply.setReplyBy(jobj.getString("reply_by"));

            JSONArray attachArray = jobj.getJSONArray("reply_attach");
            for(int i=0;i<attachArray.length();i++) {
                ReplyAttachment replyAttachment = parseReplyAttachment(attachArray.getJSONObject(i));
                responseReply.addAttachment(replyAttachment);
            }

            return responseReply;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if reply_attach_seq, reply_attach_desc or reply_attach_filename is missing. The
     * file name is stored as the attachment path.
     */
    private ReplyAttachment parseReplyAttachment(JSONObject jobj) {
        try {
            ReplyAttachment replyAttachment = new ReplyAttachment();
            replyAttachment.setAttachmentSeq(jobj.getInt("reply_attach_seq"));
            try {
                replyAttachment.setAttachmentDesc(URLDecoder.decode(jobj.getString("reply_attach_desc"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                replyAttachment.setAttachmentDesc(jobj.getString("reply_attach_desc"));
            }
            replyAttachment.setAttachmentPath(jobj.getString("reply_attach_filename"));
            return replyAttachment;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The downloaded bitmap is passed back together with v, so each result reaches the View it was
     * requested for.
     */
    public void loadImageLazy(String imgUrl, View v) {
        ImageDownloader imageDownloader = new ImageDownloader(imgUrl);
        imageDownloader.loadBitmapImage(bitmap -> listener.setBitmapImage(bitmap,v));
    }

    /**
     * isUseful is sent to the server and also kept as requestData, so handleFeedbackResponse can
     * tell which answer was given.
     */
    public void submitFeedback(int responseSeq, String isUseful, String feedback) {
        listener.showProgressDialog(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("response_seq", String.valueOf(responseSeq));
        param.put("is_useful", isUseful);
        param.put("feedback", feedback);
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(),"SUBMIT_RESPONSE_FEEDBACK", "STUDENT");
        helper.processRequest(param, this, isUseful);
    }

    /**
     * The doubt is reloaded for any answer, but a success alert is shown only when isUseful is
     * exactly "YES". loadData runs before msg is read, so a missing msg only skips the alert.
     */
    private void handleFeedbackResponse(JSONObject resultJson, String isUseful) {
        try {
            loadData();
            if(isUseful.equals("YES")) {
                listener.showAlertMessage("Success",resultJson.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The rating is sent as text, so 4 becomes "4". On success the doubt is reloaded and the
     * server's msg is shown.
     */
    public void submitRating(int responseSeq, int rating, String comments) {
        listener.showProgressDialog(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("response_seq", String.valueOf(responseSeq));
        param.put("rating", String.valueOf(rating));
        param.put("comments", comments);
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(),"SUBMIT_RESPONSE_RATING", "STUDENT");
        helper.processRequest(param, this, null);
    }

    /**
     * loadData runs before msg is read, so a missing msg still refreshes the screen and only skips
     * the alert.
     */
    private void handleRatingResponse(JSONObject resultJson) {
        try {
            loadData();
            listener.showAlertMessage("Success",resultJson.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server decides the new like state. The result shows its msg and reloads the doubt.
     */
    public void likeDoubt() {
        listener.showProgressDialog(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("doubt_seq", String.valueOf(this.doubtSeq));
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(),"LIKE_DOUBT", "STUDENT");
        helper.processRequest(param, this, null);
    }

    /**
     * Follows the same flow as likeDoubt, using BOOKMARK_DOUBT.
     */
    public void bookmarkDoubt() {
        listener.showProgressDialog(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("doubt_seq", String.valueOf(this.doubtSeq));
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(),"BOOKMARK_DOUBT", "STUDENT");
        helper.processRequest(param, this, null);
    }

    /**
     * The text is URL-encoded as UTF-8, so "a b=2" is sent as "a+b%3D2". If that encoding is
     * unsupported, the raw text is sent instead. The attachments are not sent here: they travel as
     * requestData and are uploaded once the server returns the new reply_seq.
     */
    public void submitReply(int responseSeq, String replyText, ArrayList<ReplyAttachment> attachmentList) {
        listener.showProgressDialog(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("response_seq", String.valueOf(responseSeq));
        try {
            param.put("reply_text", URLEncoder.encode(replyText, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            param.put("reply_text", replyText);
        }
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(),"SUBMIT_SOLUTION_REPLY", "STUDENT");
        // Order matters: handleSubmitReplyResponse reads index 0 as the int responseSeq and index
        // 1 as the attachment list.
        ArrayList<Object> requestData = new ArrayList<>();
        requestData.add(responseSeq);
        requestData.add(attachmentList);
        helper.processRequest(param, this, requestData);
    }

    /**
     * Runs after the reply text has been stored. Each attachment is uploaded against the reply_seq
     * found in the submit's data.
     */
    private void handleSubmitReplyResponse(JSONObject resultJson, ArrayList<Object> requestData) {
        int responseSeq = (int) requestData.get(0);
        ArrayList<ReplyAttachment> attachmentList = (ArrayList<ReplyAttachment>) requestData.get(1);

        // With no attachments, success is reported at once with the submit's msg. Otherwise it
        // waits for every upload to answer.
        if(attachmentList.size()==0) {
            try {
                handleReplySubmitSuccess(resultJson.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The dialog is shown again because onSuccess hid it before calling here. It stays
                // up until the last upload answers.
                listener.showProgressDialog(true);
                // The counter and the kept error are reset before any upload starts, so results
                // left over from an earlier reply do not count.
                pendingReplyUploads = attachmentList.size();
                replyUploadError = null;
                for(int i=0;i<attachmentList.size();i++) {
                    ReplyAttachment replyAttachment = attachmentList.get(i);
                    // Each image is scaled with ImageUtil to its standard sending size before it
                    // is uploaded.
                    Bitmap bmp = ImageUtil.getScaledBitmap(replyAttachment.getAttachmentLocalBitmap(), ImageUtil.STANDARD_IMAGE_SIZE_FOR_SENDING_TO_SERVER);
                    HashMap<String,String> stringParams = new HashMap<>();
                    JSONObject data = resultJson.getJSONObject("data");
                    stringParams.put("reply_seq", data.getString("reply_seq"));
                    stringParams.put("response_seq", String.valueOf(responseSeq));
                    try {
                        stringParams.put("description", URLEncoder.encode(replyAttachment.getAttachmentDesc(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        stringParams.put("description", replyAttachment.getAttachmentDesc());
                    }
                    EntutoServerCallHelper callHelper = new EntutoServerCallHelper(listener.getActivityContext(),"UPLOAD_SOLUTION_REPLY_FILE","STUDENT");
                    // Every upload reports back, and only the last to answer is handled. The
                    // submit's msg is passed as requestData so the UPLOAD_SOLUTION_REPLY_FILE
                    // success branch can show it. The file name is the current millis with its
                    // extension changed from png to jpeg.
                    callHelper.processMultiPartRequest(stringParams, StringUtil.changeFileExtension(System.currentTimeMillis()+".png","jpeg"), bmp, resultJson.getString("msg"), this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reloads the doubt so the new reply is fetched with it, then shows msg as a success alert.
     */
    private void handleReplySubmitSuccess(String msg) {
        loadData();
        listener.showAlertMessage("Success",msg);
    }


}
