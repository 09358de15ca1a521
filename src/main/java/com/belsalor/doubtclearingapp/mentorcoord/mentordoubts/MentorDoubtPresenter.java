/*
 * Loads and changes one mentor's data through server calls and pushes the results into a
 * MentorDoubtListener. Each public method builds a parameter map, shows progress where needed and
 * starts an EntutoServerCallHelper tagged with an API name and "MENTOR". onSuccess and onFailure
 * route the reply back by that name to a parser or an alert. The parsed questions are kept in
 * questionList so getDoubtAt can map a row position back to its Question.
 */
package com.belsalor.doubtclearingapp.mentorcoord.mentordoubts;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.mentor.homepage.doubts.DoubtsFragment;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.MentorListFragment;
import com.belsalor.doubtclearingapp.mentorcoord.trackmentor.TrackMentorActivity;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MentorDoubtPresenter implements EntutoServerCallHelper.ResponseListener {

    private final MentorDoubtListener listener;
    private int startRow                    = 0;
    /**
     * Used by loadData, suspendMentor and removeMentor; loadMentorDetails and
     * loadLockedDoubtDetails take their own mentorSeq argument instead.
     */
    private int mentorSeq                   = 0;

    /**
     * Each load assigns a fresh list before filling it, so a list already handed to the view is
     * not modified.
     */
    private ArrayList<Question> questionList    = new ArrayList<>();

    public MentorDoubtPresenter(MentorDoubtListener listener, int mentorSeq) {
        this.listener           = listener;
        this.mentorSeq          = mentorSeq;
    }

    /**
     * A subjectSeq of -1 leaves subject_seq out of the request; handleSubjectResponse gives its
     * "All Subjects" entry that seq, so picking that entry asks for every subject. filterBy is
     * sent as given.
     */
    public void loadData(int subjectSeq, String filterBy){
        listener.showProgressDialog(true);
        listener.showPageError(false);

        HashMap<String, String> params  = new HashMap<>();
        if (subjectSeq != -1)
            params.put("subject_seq", String.valueOf(subjectSeq));

        params.put("filter_by", filterBy);
        params.put("mentor_seq", String.valueOf(mentorSeq));

        // The helper reports back to this presenter through onSuccess or onFailure with the name
        // GET_MENTOR_DETAILS.
        EntutoServerCallHelper entutoServerCallHelper   = new EntutoServerCallHelper(listener.getActivityContext(), "GET_MENTOR_DETAILS", "MENTOR");
        entutoServerCallHelper.processRequest(params, this,null);
    }

    public void loadSubject(){

        HashMap<String, String> params  = new HashMap<>();
        // Subjects are requested by the logged-in user's seq, not by mentorSeq, so CachedData must
        // already hold a logged-in user.
        params.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        new EntutoServerCallHelper(
                listener.getActivityContext(), "GET_MENTOR_SUBJECTS", "MENTOR")
                .processRequest(params, this, null);
    }

    public void loadMentorDetails(int mentorSeq){
        listener.showMentorDetailsProgress(true);

        HashMap<String, String> params  = new HashMap<>();
        params.put("mentor_seq", String.valueOf(mentorSeq));
        new EntutoServerCallHelper(
                listener.getActivityContext(), "GET_MENTOR_SUMMARY", "MENTOR")
                .processRequest(params, this, null);
    }

    /**
     * No progress is shown, and onFailure has no branch for this name, so an error produces no
     * callback to the view.
     */
    public void loadLockedDoubtDetails(int mentorSeq){

        HashMap<String, String> params  = new HashMap<>();
        params.put("mentor_seq", String.valueOf(mentorSeq));
        new EntutoServerCallHelper(
                listener.getActivityContext(), "GET_BLOCKED_DOUBT_DETAILS", "MENTOR")
                .processRequest(params, this, null);
    }

    public void unblockDoubt(int doubtSeq){

        listener.showProgressDialog(true);
        HashMap<String, String> params  = new HashMap<>();
        params.put("doubt_seq", String.valueOf(doubtSeq));

        new EntutoServerCallHelper(
                listener.getActivityContext(), "UNBLOCK_DOUBT", "MENTOR")
                .processRequest(params, this, null);
    }

    public void suspendMentor(){

        listener.showProgressDialog(true);
        HashMap<String, String> params  = new HashMap<>();
        params.put("mentor_seq", String.valueOf(mentorSeq));

        new EntutoServerCallHelper(
                listener.getActivityContext(), "DEACTIVATE_MENTOR", "MENTOR")
                .processRequest(params, this, null);
    }

    public void removeMentor(){

        // Same request shape as suspendMentor; both replies share one branch in onSuccess and in
        // onFailure.
        listener.showProgressDialog(true);
        HashMap<String, String> params  = new HashMap<>();
        params.put("mentor_seq", String.valueOf(mentorSeq));

        new EntutoServerCallHelper(
                listener.getActivityContext(), "REMOVE_MENTOR", "MENTOR")
                .processRequest(params, this, null);
    }

    /**
     * A name with no branch is ignored.
     */
    @Override
    public void onSuccess(JSONObject result, String apiName, Object tag) {

        if (apiName.equals("GET_MENTOR_DETAILS")){
            // Progress is hidden before parsing, so a parse failure cannot leave it showing.
            listener.showProgressDialog(false);
            setData(result);
        }else if (apiName.equals("GET_MENTOR_SUBJECTS")){
            handleSubjectResponse(result);
        }else if (apiName.equals("GET_MENTOR_SUMMARY")){
            listener.showMentorDetailsProgress(false);
            handleMentorDetails(result);
        }else if (apiName.equals("GET_BLOCKED_DOUBT_DETAILS")){
            handleBlockedDoubtDetails(result);
        }else if (apiName.equals("UNBLOCK_DOUBT")){
            //show success message
            listener.showProgressDialog(false);
            // A reply without "msg" skips the alert, but the steps after the try still run.
            try {
                listener.showAlertMessage(
                        "Success!",
                        result.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Raises DoubtsFragment's static isLoad flag, then hides the locked section because
            // the doubt is no longer blocked.
            DoubtsFragment.isLoad = true;
            listener.showHideLockedQuestionSection(false);
        }else if (apiName.equals("DEACTIVATE_MENTOR") ||
                apiName.equals("REMOVE_MENTOR")){
            listener.showProgressDialog(false);
            try {
                listener.showAlertMessage(
                        "Success!",
                        result.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The mentor leaves the mentors lists, which reload when they are shown again.
            MentorListFragment.isLoad = true;
            TrackMentorActivity.isLoad = true;
        }
    }

    @Override
    public void onFailure(String errorCode, String apiName, JSONObject result, Object tag) {

        // Only these names get failure handling; a failed GET_MENTOR_SUBJECTS or
        // GET_BLOCKED_DOUBT_DETAILS reaches no branch and produces no callback.
        if (apiName.equals("GET_MENTOR_DETAILS")) {
            listener.showProgressDialog(false);
            handleLoadDataError(errorCode, result);
        }else if (apiName.equals("GET_MENTOR_SUMMARY")){
            listener.showMentorDetailsProgress(false);
        }else if (apiName.equals("UNBLOCK_DOUBT")){
            listener.showProgressDialog(false);
            // When AppUtil.isApiErrorLocal accepts the code, the text comes from
            // AppUtil.getMessageForApiError; otherwise it is read from the response body through
            // ParseErrorMessage.
            if (AppUtil.isApiErrorLocal(errorCode)){
                listener.showAlertMessage(
                        "Error!",
                        AppUtil.getMessageForApiError(errorCode));
            }else{
                ParseErrorMessage parseErrorMessage = new ParseErrorMessage(result);
                listener.showAlertMessage(
                        "Error!",
                        parseErrorMessage.getErrorMessage());
            }
        }else if (apiName.equals("DEACTIVATE_MENTOR") ||
                apiName.equals("REMOVE_MENTOR")){
            listener.showProgressDialog(false);
            if (AppUtil.isApiErrorLocal(errorCode)){
                listener.showAlertMessage(
                        "Error!",
                        AppUtil.getMessageForApiError(errorCode));
            }else{
                ParseErrorMessage parseErrorMessage = new ParseErrorMessage(result);
                listener.showAlertMessage(
                        "Error!",
                        parseErrorMessage.getErrorMessage());
            }
        }
    }

    private void setData(JSONObject result){

        try{
            // If getJSONObject(i) throws partway, the list keeps the questions parsed before it;
            // with a failure at index 2, the view gets two rows.
            questionList                    = new ArrayList<>();
            JSONArray dataObjectList        = result.getJSONArray("data");

            for (int i = 0; i < dataObjectList.length(); i ++){

                JSONObject docObject    = dataObjectList.getJSONObject(i);
                questionList.add(getDoubtObject(docObject));
            }
            listener.setData(questionList);
        }catch (Exception e){
            // The view gets this list too (empty when "data" is missing), so rows and getDoubtAt
            // stay in step.
            listener.setData(questionList);
            listener.showAlertMessage(
                    "Error!",
                    "Data parse error.\n" + e.toString());
        }
    }

    /**
     * A missing or mistyped field yields a blank Question rather than dropping the entry, so the
     * list keeps one item per array element in the server's order. Three objects where the second
     * lacks "rating" give three items, with the middle one empty.
     */
    private Question getDoubtObject(JSONObject doubtObject){

        try{
            Question question       = new Question();

            question.setQuestionSeq(doubtObject.getInt("doubt_seq"));
            // The description is URL-decoded as UTF-8; a decode failure also lands in the catch
            // below.
            question.setQuestionText(URLDecoder.decode(doubtObject.getString("doubt_desc"), "utf-8"));
            question.setStatus(doubtObject.getString("status"));
            question.setRating(doubtObject.getDouble("rating"));
            question.setLikeCount(doubtObject.getInt("like_count"));

            Subject subject         = new Subject(doubtObject.getInt("subject_seq"), doubtObject.getString("subject_name"));
            question.setSubject(subject);

            Topic topic             = new Topic(doubtObject.getInt("topic_seq"), doubtObject.getString("topic_name"));
            question.setTopic(topic);

            // "yes" marks the doubt accepted and "no" rejected; any other value leaves both false.
            question.setAccepted(doubtObject.getString("is_accepted").equalsIgnoreCase("yes"));
            question.setRejected(doubtObject.getString("is_accepted").equalsIgnoreCase("no"));

            return question;
        }catch (Exception ignored){}
        return new Question();
    }

    private void handleLoadDataError(String errorCode, JSONObject result){

        //clear existing data
        questionList    = new ArrayList<>();
        listener.setData(questionList);
        listener.showPageError(true);

        // Local errors are titled "Error!" and server-reported ones "Alert!", while the unblock
        // and mentor actions use "Error!" for both.
        if (AppUtil.isApiErrorLocal(errorCode)){
            listener.showAlertMessage(
                    "Error!",
                    AppUtil.getMessageForApiError(errorCode));
        }else{
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(result);
            listener.showAlertMessage(
                    "Alert!",
                    parseErrorMessage.getErrorMessage());
        }
    }

    private void handleSubjectResponse(JSONObject responseObject){

        try {

            JSONArray subjArray     = responseObject.getJSONArray("data");

            ArrayList<Subject> subjects = new ArrayList<>();
            ArrayList<String> subjectNames = new ArrayList<>();

            // Index 0 is always this placeholder with seq -1, so spinner position p maps to
            // subjects.get(p), and choosing it makes loadData drop the subject filter. Because of
            // it, subjects is never empty and the size check below always passes.
            subjects.add(new Subject(-1, "All Subjects"));
            subjectNames.add("All Subjects");
            for(int i = 0; i < subjArray.length(); i ++) {

                JSONObject subjObject = subjArray.getJSONObject(i);

                subjectNames.add(subjObject.getString("subject_name"));
                subjects.add(new Subject(subjObject.getInt("subject_seq"), subjObject.getString("subject_name")));
            }

            if (subjects.size() > 0)
                listener.setSubjects(subjects, subjectNames);

        } catch (Exception e) {
            // On a parse error setSubjects is not called and the view gets no other callback.
            e.printStackTrace();
        }
    }

    public Question getDoubtAt(int position){

        // Out-of-range positions, including -1 from a spinner with no selection, return null, so
        // callers must check.
        if (questionList != null && position >= 0 && position < questionList.size()){
            return questionList.get(position);
        }
        return null;
    }

    private void handleMentorDetails(JSONObject responseObject){

        try {
            JSONArray dataArray = responseObject.getJSONArray("data");
            // Only the first array element is read; an empty array or any missing field throws
            // JSONException, and setMentorDetails is not called.
            JSONObject mentorObject = dataArray.getJSONObject(0);

            Mentor mentor = new Mentor();
            mentor.setMentorSeq(mentorObject.getInt("mentor_seq"));
            mentor.setMentorName(mentorObject.getString("name"));
            mentor.setLastLocked(mentorObject.getString("last_locked"));
            mentor.setTotalAnswered(mentorObject.getInt("total_answered"));
            mentor.setRating(mentorObject.getDouble("average_rating"));
            mentor.setPcAccepted(mentorObject.getDouble("pc_accepted"));
            mentor.setAcceptedCount(mentorObject.getInt("accepted_count"));
            mentor.setRejectedCount(mentorObject.getInt("rejected_count"));
            mentor.setPointsEarned(mentorObject.getInt("points_earned"));
            mentor.setPendingCount(mentorObject.getInt("pending"));

            JSONArray mentorSubjectsArray   = mentorObject.getJSONArray("mentor_subjects");
            ArrayList<Subject> subjectsList    = new ArrayList<>();

            for (int i = 0; i < mentorSubjectsArray.length(); i ++){
                JSONObject subjObject   = mentorSubjectsArray.getJSONObject(i);
                subjectsList.add(new Subject(subjObject.getInt("subject_seq"),
                        subjObject.getString("subject_name")));
            }
            mentor.setSubjectList(subjectsList);
            listener.setMentorDetails(mentor);

        } catch (JSONException e) {
        }

    }

    private void handleBlockedDoubtDetails(JSONObject responseObject){

        try {
            JSONArray dataArray = responseObject.getJSONArray("data");

            // Same first-element rule as handleMentorDetails; any failure, a decode error
            // included, skips setLockedQuestionData without telling the view.
            JSONObject blockedDoubtObject   = dataArray.getJSONObject(0);
            //set locked doubt details
            Question lockedQuestion = new Question();
            lockedQuestion.setQuestionSeq(blockedDoubtObject.getInt("doubt_seq"));
            lockedQuestion.setQuestionText(URLDecoder.decode(blockedDoubtObject.getString("doubt_desc"), "utf-8"));
            lockedQuestion.setDoubtCreatedOn_ddMMMYYYYhhmma(blockedDoubtObject.getString("created_on"));
            lockedQuestion.setBlockedOn(blockedDoubtObject.getString("blocked_on"));
            lockedQuestion.setSubject(new Subject(blockedDoubtObject.getInt("subject_seq"), blockedDoubtObject.getString("subject_name")));
            lockedQuestion.setTopic(new Topic(blockedDoubtObject.getInt("topic_seq"), blockedDoubtObject.getString("topic_name")));
            lockedQuestion.setLikeCount(blockedDoubtObject.getInt("like_count"));

            listener.setLockedQuestionData(lockedQuestion);

        } catch (Exception e) {
        }
    }
}
