/*
 * Collects the fields of a new student doubt and sends them to the server. Subjects and sources
 * load on request, and choosing a subject or topic fetches the next level of the picker. Choices
 * and texts gather in one Question, which isValid checks before submitQuestion sends it and then
 * uploads its attachments one at a time. Replies to the loads and the doubt submit come back
 * through onSuccess and onFailure, keyed by message type, while uploads use their own inline
 * listener. Once the doubt is accepted, the stored reply and nextAttachmentIndex let a repeated
 * submit skip creating the doubt again and resume the uploads.
 */
package com.belsalor.doubtclearingapp.student.doubts.adddoubt;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Metadata;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.QuestionAttachments;
import com.belsalor.doubtclearingapp.datamodel.SubTopic;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
import com.belsalor.doubtclearingapp.util.AppUtil;
import com.belsalor.doubtclearingapp.util.ImageUtil;
import com.belsalor.doubtclearingapp.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the response listener for every request except attachment uploads, so those
 * replies are routed by their message type.
 */
public class AddDoubtPresenter implements EntutoServerCallHelper.ResponseListener {

    private final AddDoubtListener listener;
    private final Question question;
    /**
     * Set to true once SUBMIT_DOUBT succeeds, and nothing in this class resets it, so later
     * submitQuestion calls replay the stored reply instead of creating a second doubt.
     */
    private boolean isQuestionSubmitted = false;
    /**
     * Successful SUBMIT_DOUBT reply; its data.doubt_seq links each attachment upload to the doubt,
     * and its msg is read when the chain finishes.
     */
    private JSONObject submittedQuestionResponse;
    /**
     * A value of -1 means no failed attempt is pending. The try count belongs to
     * lastTriedAttachmentIndex, and both reset when an upload succeeds or is given up.
     */
    private int lastTriedAttachmentIndex = -1, attachmentUploadTryCount = 0;
    /**
     * Index of the first attachment not yet accepted by the server. The upload chain starts here,
     * so a repeated submit sends only the attachments that have not gone yet.
     */
    private int nextAttachmentIndex = 0;
    /**
     * The doubt type is fixed here and sent later as type_code.
     */
    public AddDoubtPresenter(AddDoubtListener listener, Metadata doubtType) {
        this.listener = listener;
        question = new Question();
        question.setType(doubtType);
    }

    public void loadSubjects() {
        // Needs a logged-in user in CachedData, whose sequence number selects that student's
        // subjects.
        int studentSeq = CachedData.getInstance().getLoggedInUser().getUserSeq();
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("user_seq", String.valueOf(studentSeq));
        new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_STUDENT_SUBJECTS",
                "STUDENT").processRequest(requestParam, this, null);
    }

    public void loadSources() {
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("param_type", "SOURCE_CODE");
        // The "SOURCE_CODE" tag lets onSuccess tell this GET_CODE_VALUES reply apart, because
        // onSuccess calls equals on the tag, so a GET_CODE_VALUES request with a null tag would
        // fail there.
        new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_CODE_VALUES",
                "STUDENT").processRequest(requestParam, this, "SOURCE_CODE");
    }

    private void loadTopics(int subjectSeq) {
        // The bar is hidden again on both success and failure of GET_SUBJECT_TOPICS.
        listener.showTopicProgressBar(true);
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("subject_seq", String.valueOf(subjectSeq));
        new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_SUBJECT_TOPICS",
                "STUDENT").processRequest(requestParam, this, null);
    }

    private void loadSubTopic(int topicSeq) {
        // Failure hides this bar but shows no message, unlike the topic lookup.
        listener.showSubTopicProgressBar(true);
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("topic_seq", String.valueOf(topicSeq));
        new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_TOPIC_SUBTOPICS",
                "STUDENT").processRequest(requestParam, this, null);
    }

    @Override
    public void onSuccess(JSONObject response, String messageType, Object requestObject) {
        // Message types not listed here are ignored.
        switch (messageType) {
            case "GET_SUBJECT_TOPICS": {
                listener.showTopicProgressBar(false);
                handleTopicResponse(response);
                break;
            }
            case "GET_TOPIC_SUBTOPICS": {
                listener.showSubTopicProgressBar(false);
                handleSubTopicResponse(response);
                break;
            }
            case "GET_STUDENT_SUBJECTS": {
                handleSubjectResponse(response);
                break;
            }
            case "GET_CODE_VALUES": {
                if (requestObject.equals("SOURCE_CODE")) {
                    handleSourceResponse(response);
                }
                break;
            }
            case "SUBMIT_DOUBT": {
                // The flag and reply are stored before the attachments start, so if an upload
                // later gives up, a repeated submit resumes the uploads under the same doubt.
                isQuestionSubmitted = true;
                submittedQuestionResponse = response;
                listener.showProgressDialog(false);
                handleSubmitDoubtResponse(response);
                break;
            }
        }
    }

    @Override
    public void onFailure(String errorStatusCode, String messageType, JSONObject errorResponse, Object requestObject) {
        // A failed doubt submit leaves the form for the error page, whereas failed lookups only
        // show an alert.
        if (messageType.equals("SUBMIT_DOUBT")) {
            String message;
            // Errors raised on the device map to a fixed message. Otherwise the server's error
            // body is parsed.
            if (AppUtil.isApiErrorLocal(errorStatusCode)) {
                message = AppUtil.getMessageForApiError(errorStatusCode);
            } else {
                ParseErrorMessage errorMessage = new ParseErrorMessage(errorResponse);
                message = errorMessage.getErrorMessage();
            }
            listener.showProgressDialog(false);
            listener.moveToErrorPage(message);
        } else if (messageType.equals("GET_SUBJECT_TOPICS")) {
            listener.showTopicProgressBar(false);
            displayErrorMessage(errorStatusCode, errorResponse);
        } else if (messageType.equals("GET_TOPIC_SUBTOPICS")) {
            listener.showSubTopicProgressBar(false);
        } else {
          // Covers subjects, source codes and any other type; the upload type also closes the
          // progress dialog it opened.
          if("UPLOAD_DOUBT_FILE".equals(messageType)){
              listener.showProgressDialog(false);
          }
          displayErrorMessage(errorStatusCode, errorResponse);
        }
    }

    /**
     * Device-side errors are titled "Error!" and server errors "Alert!".
     */
    private void displayErrorMessage(String errorStatusCode, JSONObject errorResponse){
        String message;
        if (AppUtil.isApiErrorLocal(errorStatusCode)) {
            message = AppUtil.getMessageForApiError(errorStatusCode);
            listener.showAlertMessage("Error!", message,false);
        } else {
            ParseErrorMessage errorMessage = new ParseErrorMessage(errorResponse);
            listener.showAlertMessage("Alert!", errorMessage.getErrorMessage(),false);
        }
    }

    /**
     * Fills two parallel lists, objects and display names at the same index, so a position chosen
     * in the picker maps back to its Subject. An empty data array skips setSubjects, so the picker
     * keeps what it had. A missing key throws JSONException, which drops the partial list and
     * shows a parse-error alert.
     */
    private void handleSubjectResponse(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("data");
            ArrayList<Subject> subjectList = new ArrayList<>();
            ArrayList<String> subjectDisplayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject resultObject = array.getJSONObject(i);
                Subject subject = new Subject(resultObject.getInt("subject_seq"),
                        resultObject.getString("subject_name"));
                subjectList.add(subject);
                subjectDisplayList.add(resultObject.getString("subject_name"));
            }
            if (subjectList.size() > 0) {
                listener.setSubjects(subjectList, subjectDisplayList);
            }
        } catch (JSONException e) {
            listener.showAlertMessage("Error!", "Data parse error\n" + e.toString(),false);
        }
    }

    /**
     * Builds topics the same way, in parallel lists and only when non-empty, for the chosen
     * subject.
     */
    private void handleTopicResponse(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("data");
            ArrayList<Topic> topicList = new ArrayList<>();
            ArrayList<String> topicDisplayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject resultObject = array.getJSONObject(i);
                Topic topic = new Topic(resultObject.getInt("topic_seq"),
                        resultObject.getString("topic_name"));
                topicList.add(topic);
                topicDisplayList.add(resultObject.getString("topic_name"));
            }
            if (topicList.size() > 0) {
                listener.setTopics(topicList, topicDisplayList);
            }
        } catch (JSONException e) {
            listener.showAlertMessage("Error!", "Data parse error\n" + e.toString(),false);
        }
    }

    /**
     * Builds subtopics the same way; any parse error discards the whole list.
     */
    private void handleSubTopicResponse(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("data");
            ArrayList<SubTopic> subTopicList = new ArrayList<>();
            ArrayList<String> subTopicDisplayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject resultObject = array.getJSONObject(i);
                SubTopic subTopic = new SubTopic(resultObject.getInt("subtopic_seq"),
                        resultObject.getString("subtopic_name"));
                subTopicList.add(subTopic);
                subTopicDisplayList.add(resultObject.getString("subtopic_name"));
            }
            if (subTopicList.size() > 0) {
                listener.setSubTopics(subTopicList, subTopicDisplayList);
            }
        } catch (JSONException e) {
            listener.showAlertMessage("Error!", "Data parse error\n" + e.toString(),false);
        }
    }

    /**
     * Sources become Metadata pairs of param_id and param_name, and the param_id is sent later as
     * source_code.
     */
    private void handleSourceResponse(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("data");
            ArrayList<Metadata> sourceList = new ArrayList<>();
            ArrayList<String> sourceDisplayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject resultObject = array.getJSONObject(i);
                Metadata source = new Metadata(resultObject.getString("param_id"),
                        resultObject.getString("param_name"));
                sourceList.add(source);
                sourceDisplayList.add(resultObject.getString("param_name"));
            }
            if (sourceList.size() > 0) {
                listener.setSource(sourceList, sourceDisplayList);
            }
        } catch (JSONException e) {
            listener.showAlertMessage("Error!", "Data parse error\n" + e.toString(),false);
        }
    }

    public void setSubject(Subject subject) {
        // A null subject is ignored, and a non-null one is stored and also triggers the topic
        // lookup.
        if (subject != null) {
            question.setSubject(subject);
            loadTopics(subject.getSubjectSeq());
        }
    }

    public void setTopic(Topic topic) {
        if (topic != null) {
            question.setTopic(topic);
            loadSubTopic(topic.getTopicSeq());
        }
    }

    public void setSubTopic(SubTopic subTopic) {
        // Accepts null, which clears the subtopic, and submitQuestion then leaves out
        // subtopic_seq.
        question.setSubTopic(subTopic);
    }

    public void setSource(Metadata source) {
        question.setSource(source);
    }

    public void setQuestionText(String text) {
        question.setQuestionText(text);
    }

    public void setWorkoutText(String text) {
        question.setWorkoutText(text);
    }

    /**
     * Checks all five fields in a fixed order but alerts only for the first one missing. For
     * example, with a subject chosen and both topic and source missing, only "Please select topic"
     * is shown and false is returned. Null or "" texts count as empty, but whitespace-only text
     * passes.
     */
    public boolean isValid() {
        boolean valid = true;
        if (question.getSubject() == null) {
            valid = false;
            listener.showAlertMessage("Mandatory", "Please select subject", false);
        }
        if (question.getTopic() == null) {
            if (valid)
                listener.showAlertMessage("Mandatory", "Please select topic", false);
            valid = false;
        }
        if (question.getSource() == null) {
            if (valid)
                listener.showAlertMessage("Mandatory", "Please select source", false);
            valid = false;
        }
        if (TextUtils.isEmpty(question.getQuestionText())) {
            if (valid)
                listener.showAlertMessage("Mandatory", "Please enter question text", false);
            valid = false;
        }
        if (TextUtils.isEmpty(question.getWorkoutText())) {
            if (valid)
                listener.showAlertMessage("Mandatory", "Please enter workout text", false);
            valid = false;
        }
        return valid;
    }

    /**
     * Precondition: isValid returned true, since subject, topic, source and type are dereferenced
     * below without null checks.
     */
    public void submitQuestion() {
        if(isQuestionSubmitted){
            // Replays the stored response, which resumes the attachment upload from the first
            // attachment not yet accepted.
            handleSubmitDoubtResponse(submittedQuestionResponse);
        }else {
            listener.showProgressDialog(true);
            HashMap<String, String> requestParam = new HashMap<>();
            requestParam.put("subject_seq", String.valueOf(question.getSubject().getSubjectSeq()));
            requestParam.put("topic_seq", String.valueOf(question.getTopic().getTopicSeq()));
            // The subtopic is optional and its key is sent only when one is chosen.
            if (question.getSubTopic() != null)
                requestParam.put("subtopic_seq", String.valueOf(question.getSubTopic().getSubTopicSeq()));
            requestParam.put("type_code", question.getType().getParamId());
            requestParam.put("source_code", question.getSource().getParamId());
            try {
                // The text is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". UTF-8 support is
                // required on every Java platform, so the raw-text fallback is not expected to
                // run.
                String convertedString = URLEncoder.encode(question.getQuestionText(), "utf-8");
                requestParam.put("doubt_text", convertedString);
            } catch (UnsupportedEncodingException e) {
                requestParam.put("doubt_text", question.getQuestionText());
                e.printStackTrace();
            }
            try {
                String convertedString = URLEncoder.encode(question.getWorkoutText(), "utf-8");
                requestParam.put("workout_text", convertedString);
            } catch (UnsupportedEncodingException e) {
                requestParam.put("workout_text", question.getWorkoutText());
                e.printStackTrace();
            }
            new EntutoServerCallHelper(listener.getActivityContext(),
                    "SUBMIT_DOUBT",
                    "STUDENT").processRequest(requestParam, this, null);
        }
    }

    /**
     * Creates an attachment of type "DOUBT" holding the local bitmap. The returned object is what
     * the caller later passes to removeAttachment.
     */
    public QuestionAttachments setQuestionAttachment(Bitmap bitmap, String description) {
        QuestionAttachments attachment = new QuestionAttachments();
        attachment.setAttachmentDescription(description);
        attachment.setAttachmentType("DOUBT");
        attachment.setAttachmentLocalBitmap(bitmap);
        question.addAttachment(attachment);
        return attachment;
    }

    public void removeAttachment(QuestionAttachments attachment) {
        question.removeAttachment(attachment);
    }

    /**
     * Works like setQuestionAttachment, but with type "WORKOUT" and the workout list.
     */
    public QuestionAttachments setWorkoutAttachment(Bitmap bitmap, String description) {
        QuestionAttachments attachment = new QuestionAttachments();
        attachment.setAttachmentDescription(description);
        attachment.setAttachmentType("WORKOUT");
        attachment.setAttachmentLocalBitmap(bitmap);
        question.addWorkoutAttachment(attachment);
        return attachment;
    }

    public void removeWorkoutAttachment(QuestionAttachments attachment) {
        question.removeWorkoutAttachment(attachment);
    }

    public int getQuestionAttachmentCount() {
        return question.getAttachmentCount();
    }

    public int getWorkoutAttachmentCount() {
        return question.getWorkoutAttachmentCount();
    }

    private void handleSubmitDoubtResponse(JSONObject response) {
        // With no attachments of either kind, the stored msg leads straight to the success page,
        // and if msg is missing the exception is only printed.
        if (question.getAttachmentCount() == 0 && question.getWorkoutAttachmentCount() == 0) {
            try {
                String message = response.getString("msg");
                handleQuestionSubmitSuccess(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                listener.showProgressDialog(true);
                // Question attachments come before workout ones. The attachment lists must stay
                // unchanged between attempts so that nextAttachmentIndex points at the same item.
                ArrayList<QuestionAttachments> attachmentList = new ArrayList<>();
                attachmentList.addAll(question.getQuestionAttachmentsList());
                attachmentList.addAll(question.getWorkoutAttachmentsList());
                // Starts at the first attachment not yet accepted. For example, with two question
                // images and one workout image, where the first two uploaded, nextAttachmentIndex
                // is 2 and a replay sends only the workout image.
                submitDoubtAttachment(nextAttachmentIndex, response, attachmentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Uploads attachments one by one, retrying a failed upload up to three more times before stopping
    private void submitDoubtAttachment(int index, JSONObject doubtResponse, ArrayList<QuestionAttachments> attachmentList) {
        try {
            QuestionAttachments attachment = attachmentList.get(index);
            Bitmap attachmentBitmap = attachment.getAttachmentLocalBitmap();
            // The bitmap is rescaled on every attempt, including retries, before being sent.
            Bitmap resizedBitmap = ImageUtil.getScaledBitmap(attachmentBitmap,
                    ImageUtil.STANDARD_IMAGE_SIZE_FOR_SENDING_TO_SERVER);
            HashMap<String, String> requestParam = new HashMap<>();
            // A reply without data.doubt_seq throws JSONException, which is caught at the end of
            // this method, and no upload is sent.
            JSONObject dataObject = doubtResponse.getJSONObject("data");
            requestParam.put("doubt_seq", dataObject.getString("doubt_seq"));
            try {
                String convertedString = URLEncoder.encode(attachment.getAttachmentDescription(), "utf-8");
                requestParam.put("description", convertedString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                requestParam.put("description", attachment.getAttachmentDescription());
            }
            requestParam.put("type", attachment.getAttachmentType());
            // The file name comes from the current time in milliseconds with ".png", and
            // StringUtil.changeFileExtension adjusts its extension.
            new EntutoServerCallHelper(listener.getActivityContext(),
                    "UPLOAD_DOUBT_FILE",
                    "STUDENT")
                    .processMultiPartRequest(requestParam,
                            StringUtil.changeFileExtension((System.currentTimeMillis() + ".png"), "jpeg"), resizedBitmap,
                            null,
                            new EntutoServerCallHelper.ResponseListener() {
                                @Override
                                public void onSuccess(JSONObject response, String messageType, Object requestObject) {
                                    // Clearing the retry state gives the next index a fresh count
                                    // of attempts.
                                    attachmentUploadTryCount = 0;
                                    lastTriedAttachmentIndex = -1;
                                    // Advanced before the next upload starts, so a later give-up
                                    // leaves the resume point at the item that failed.
                                    nextAttachmentIndex = index + 1;
                                    // Uploads are chained, so each success starts the next index.
                                    // Only the last index hides the progress dialog and reports
                                    // success.
                                    if (index == attachmentList.size() - 1) {
                                        listener.showProgressDialog(false);
                                        try {
                                            String message = doubtResponse.getString("msg");
                                            handleQuestionSubmitSuccess(message);
                                        } catch (JSONException e) {
                                            // A reply without msg still counts as success, with a
                                            // fixed message.
                                            handleQuestionSubmitSuccess("Success!");
                                            e.printStackTrace();
                                        }
                                    } else {
                                        submitDoubtAttachment(index + 1, doubtResponse, attachmentList);
                                    }
                                }

                                @Override
                                public void onFailure(String errorStatusCode, String messageType, JSONObject errorResponse, Object requestObject) {
                                    // Reached on the fourth failure of the same index. Failures
                                    // one to three set the count to 1, 2 and 3 and retry, so each
                                    // attachment gets four attempts before the upload stops.
                                    if (attachmentUploadTryCount == 3) {
                                        attachmentUploadTryCount = 0;
                                        lastTriedAttachmentIndex = -1;
                                        // Giving up on an attachment stops the chain with an
                                        // error, so the success page is not reached; a repeated
                                        // submit resumes from this attachment.
                                        listener.showProgressDialog(false);
                                        displayErrorMessage(errorStatusCode,errorResponse);
                                    } else {
                                        // Matching the index marks a repeat failure of the same
                                        // item, while a new index starts its count at 1.
                                        if (lastTriedAttachmentIndex == index) {
                                            attachmentUploadTryCount++;
                                        } else {
                                            attachmentUploadTryCount = 1;
                                            lastTriedAttachmentIndex = index;
                                        }
                                        // Retries at once with no delay, reusing the same doubt
                                        // reply and list.
                                        submitDoubtAttachment(index, doubtResponse, attachmentList);
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleQuestionSubmitSuccess(String message){
        // Raises MyDoubtFragment's static isLoadList flag, then asks the listener to show the
        // success page.
        MyDoubtFragment.isLoadList = true;
        listener.moveToSuccessPage();
    }
}
