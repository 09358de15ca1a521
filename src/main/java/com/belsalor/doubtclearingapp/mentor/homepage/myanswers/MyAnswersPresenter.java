/*
 * Loads the mentor's own answered doubts page by page, the mentor's subject list and the dashboard
 * metrics, and hands the results to a MyAnswerListener. All three requests go through
 * EntutoServerCallHelper with this presenter as the response listener, and onSuccess tells the
 * replies apart by the tag given to the helper. For answer pages, the reset flag travels as the
 * request's extra object. The reply uses it to decide whether mentorMyAnswerDoubtList starts over
 * or grows. startRow is the paging state shared between loadData and the server request: it
 * returns to 0 on reset and moves forward one page on each scroll load.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.myanswers;

import com.belsalor.doubtclearingapp.DeveloperConfig;
import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.MentorMyAnswerDoubt;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAnswersPresenter implements EntutoServerCallHelper.ResponseListener{

    //Model
    ArrayList<MentorMyAnswerDoubt> mentorMyAnswerDoubtList = new ArrayList<>();

    private final MyAnswerListener listener;
    /**
     * Offset of the first row in the most recent page request. For example, with rowsPerPage 10, a
     * reset call followed by two scroll calls requests rows 0, 10 and 20.
     */
    private int startRow = 0;

    public MyAnswersPresenter(MyAnswerListener listener) {
        this.listener = listener;
    }

    //Data load functions

    public void loadData(int selectedSubject, boolean isResetList){
        //For scroll loading
        if(isResetList){
            startRow = 0;
        }
        else{
            // The offset moves forward before the request is built, so the page sent here is the
            // one after the last requested page.
            startRow = startRow + DeveloperConfig.rowsPerPage;
        }

        //Show loading for activity
        listener.showProgressOnPage(true);

        //Hide error message
        listener.showPageError(false,"");

        HashMap<String, String> nvps = new HashMap();
        // A value of -1 sends no subject_seq at all, which asks for answers across every subject.
        // This matches the "All Subjects" entry with seq -1 built in handleSubjectResponse.
        if (selectedSubject != -1) {
            nvps.put("subject_seq", String.valueOf(selectedSubject));
        }
        nvps.put("_start_row", String.valueOf(startRow));
        nvps.put("_rows_page",String.valueOf(DeveloperConfig.rowsPerPage));

        EntutoServerCallHelper server = new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_MY_ANSWERS", "MENTOR");
        // isResetList is passed as the extra object and comes back in onSuccess or onFailure,
        // where it is cast to boolean.
        server.processRequest(nvps, this, isResetList);
    }

    public void loadSubject(){
        HashMap<String, String> nvps = new HashMap();
        // Needs a logged-in user in CachedData, because its user seq is sent as the filter.
        nvps.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        EntutoServerCallHelper server = new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_MENTOR_SUBJECTS", "MENTOR");
        // A null extra is fine because neither the subject reply nor the metrics reply reads it.
        server.processRequest(nvps, this, null);
    }


    //Server calls
    @Override
    public void onSuccess(JSONObject jResult, String tag, Object extra) {
        // These tags must match the ones passed to the EntutoServerCallHelper constructors in the
        // load methods.
        if(tag.equals("GET_MY_ANSWERS")){
            //Hide loading for activity
            listener.showProgressOnPage(false);
            setData((boolean)extra, jResult);
        }
        else if(tag.equals("GET_MENTOR_SUBJECTS")){
            handleSubjectResponse(jResult);
        }
        else if(tag.equals("GET_DASHBOARD_METRICS")){
            handleMetrics(jResult);
        }

    }



    @Override
    public void onFailure(String errorCode, String tag, JSONObject jResult, Object extra) {
        // Only answer-page failures get handled; a failed subject or metrics request changes
        // nothing on screen here.
        if(tag.equals("GET_MY_ANSWERS")){
            //Hide loading for activity
            listener.showProgressOnPage(false);
            handleLoadDataError((boolean)extra,errorCode,jResult);
        }
    }

    //Parse data

    private void setData(boolean isResetList, JSONObject jResult){
        try {
            //Parse data
            if(isResetList) //start again from the first page
                mentorMyAnswerDoubtList = new ArrayList<>();

            JSONArray jArray = jResult.getJSONArray("data");
            // Re-enabled on every successful page with rows, because the fragment and
            // handleLoadDataError turn scroll loading off. An empty page means the end is reached.
            listener.onScrollLoadingEnabled(jArray.length() > 0);
            for(int i=0; i<jArray.length(); i++){
                JSONObject jObj = jArray.getJSONObject(i);
                // A row that fails to parse still adds an empty object, so the list keeps one
                // entry per server row.
                MentorMyAnswerDoubt mentorMyAnswerDoubt = getDoubtObject(jObj);
                mentorMyAnswerDoubtList.add(mentorMyAnswerDoubt);
            }
            //Set data to UI
            listener.setData(mentorMyAnswerDoubtList);

            //Set total row
            listener.updateTotalRows(jResult.getInt("_total_rows"));

        }
        catch (Exception ex){
            // Any missing key or bad JSON ends in this alert. If only _total_rows is missing, the
            // rows have already been pushed to the UI.
            listener.showAlertMessage("Error!","Data parse error.\n" + ex.toString());
        }
    }

    private MentorMyAnswerDoubt getDoubtObject(JSONObject jsonObject){
        try {
            MentorMyAnswerDoubt mentorMyAnswerDoubt = new MentorMyAnswerDoubt();
            mentorMyAnswerDoubt.setQuestionSeq(jsonObject.getInt("doubt_seq"));
            // The description is URL-decoded as UTF-8, so "+" becomes a space and %xx sequences
            // become characters.
            mentorMyAnswerDoubt.setQuestionText(URLDecoder.decode(jsonObject.getString("doubt_desc"),"utf-8"));
            // is_useful "YES" marks the answer accepted and "NO" marks it rejected; any other
            // value leaves both flags false.
            mentorMyAnswerDoubt.setAccepted(jsonObject.getString("is_useful").equals("YES"));
            mentorMyAnswerDoubt.setRejected(jsonObject.getString("is_useful").equals("NO"));
            mentorMyAnswerDoubt.setRating(jsonObject.getDouble("rating"));
            mentorMyAnswerDoubt.setLikeCount(jsonObject.getInt("like_count"));
            mentorMyAnswerDoubt.setSubject(new Subject(jsonObject.getInt("subject_seq"),
                    jsonObject.getString("subject_name")));
            mentorMyAnswerDoubt.setTopic(new Topic(jsonObject.getInt("topic_seq"),jsonObject.getString("topic_name")));

            return mentorMyAnswerDoubt;
        }
        catch (Exception ex){
            //Return an empty object on parse failure
            return new MentorMyAnswerDoubt();
        }
    }

    private void handleLoadDataError(boolean isResetList, String errorCode, JSONObject jsonObject){
        // Scroll paging is switched off after any failure. Only a reset failure clears the list
        // and shows a page error; a failed scroll load keeps the rows already shown.
        listener.onScrollLoadingEnabled(false);

        if(isResetList){
            //Clear data in adapter
            mentorMyAnswerDoubtList = new ArrayList<>();
            listener.setData(mentorMyAnswerDoubtList);

            //Set total row
            listener.updateTotalRows(0);

            //Set error
            if(AppUtil.isApiErrorLocal(errorCode)){
                //Show local error message if needed
                listener.showPageError(true, AppUtil.getMessageForApiError(errorCode));
            }
            else {
                //Parse server error
                ParseErrorMessage parseError = new ParseErrorMessage(jsonObject);
                listener.showPageError(true, parseError.getErrorMessage());
            }
        }
    }

    private void handleSubjectResponse(JSONObject jResult){
        try{
            JSONArray jArray = jResult.getJSONArray("data");
            ArrayList<Subject> subjectList = new ArrayList<>();
            ArrayList<String> subjectNames = new ArrayList<>();

            //Add "All Subject" in Subject list
            subjectList.add(new Subject(-1,"All Subjects"));
            subjectNames.add("All Subjects");

            for(int i=0; i<jArray.length(); i++){
                JSONObject jsonObject = jArray.getJSONObject(i);

                //for showing in Subject Dropdown
                subjectNames.add(jsonObject.getString("subject_name"));

                //Save subjects for future use
                subjectList.add(new Subject(jsonObject.getInt("subject_seq"),
                                            jsonObject.getString("subject_name")));
            }

            if(subjectList.size() > 0) {
                //Set data
                listener.setSubjects(subjectList,subjectNames);
            }


        }
        catch (Exception ex){
            // A subject parse failure is only logged, and the dropdown is not updated.
            ex.printStackTrace();
        }
    }


    /**
     * Returns null for a position outside the loaded rows, such as -1 or one past the end.
     */
    public MentorMyAnswerDoubt getMentorMyAnswerDoubtAt(int position){
        if(mentorMyAnswerDoubtList != null &&
                position >= 0 && position < mentorMyAnswerDoubtList.size()){
            return mentorMyAnswerDoubtList.get(position);
        }
        else
            return null;
    }

    public void loadMetrics() {
        HashMap<String, String> nvps = new HashMap();
        EntutoServerCallHelper server = new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_DASHBOARD_METRICS", "MENTOR");
        server.processRequest(nvps, this, null);
    }


    private void handleMetrics(JSONObject jsonObject) {
        try {
            JSONObject metricObj = jsonObject.getJSONObject("data");
            // The average rating is narrowed from double to float for setCounts.
            float rating = (float) metricObj.getDouble("average_rating");
            int totalAnswered = metricObj.getInt("answered");
            int totalAccepted = metricObj.getInt("accepted");
            int totalRejected = metricObj.getInt("rejected");
            int totalPoints = metricObj.getInt("points_earned");
            int pending = metricObj.getInt("pending");

            listener.setCounts(rating, totalAnswered, totalAccepted, totalRejected, totalPoints, pending);
        } catch (Exception ex) {
            listener.showAlertMessage("Error!", "Data parse error.\n" + ex.toString());
        }
    }
}
