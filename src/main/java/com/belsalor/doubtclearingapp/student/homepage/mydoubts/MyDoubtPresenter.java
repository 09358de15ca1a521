/*
 * Fetches a student's doubts page by page, along with the subject filter list, the doubt type
 * codes, summary counts and whether a new doubt may be asked, and pushes each result to a
 * MyDoubtListener. Each public load method sends a request through EntutoServerCallHelper with
 * this presenter as the response listener. onSuccess and onFailure route each reply by its request
 * type string to a parser or an error handler. The doubt list and the paging offset startRow
 * persist across calls, so scroll loads append to the list and a refresh replaces it. The optional
 * data sent with a request comes back with its reply: the refresh flag for doubt loads and
 * "TYPE_CODE" for type codes.
 */
package com.belsalor.doubtclearingapp.student.homepage.mydoubts;

import com.belsalor.doubtclearingapp.DeveloperConfig;
import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Metadata;
import com.belsalor.doubtclearingapp.datamodel.MyDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDoubtPresenter implements EntutoServerCallHelper.ResponseListener {

    private final MyDoubtListener listener;
    /**
     * Offset of the first row of the most recently requested page. It is reset to 0 on refresh and
     * advanced by rowsPerPage on each scroll load.
     */
    private int startRow = 0;
    /**
     * Rows gathered across all pages loaded so far. The whole list is handed to listener.setData
     * each time, not just the new page.
     */
    private ArrayList<MyDoubts> myDoubtsArrayList = new ArrayList<>();

    public MyDoubtPresenter(MyDoubtListener listener) {
        this.listener = listener;
    }

    /*
     -- PURPOSE: Load the my doubt list for the logged in student.
     -- PARAMS:
               isRefresh => indicate wheather this is pull to refresh or scroll to bottom
               subjectId => indicate the selected subject (-1 for all subjects)
               type => indicate the selected type
     */
    public void loadData(boolean isRefresh, int subjectId, String type) {
        // With rowsPerPage of 10, a refresh asks for rows from 0, and the next two scroll loads
        // ask for rows from 10 and then 20.
        if(isRefresh){
            startRow = 0;
        }
        else{
            startRow += DeveloperConfig.rowsPerPage;
        }
        listener.showPageProgress(true);
        // Clears any earlier page error before the new request is sent.
        listener.showPageError(false, "");

        HashMap<String, String> params = new HashMap<>();
        params.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        // A subjectId of -1 means all subjects, so subject_seq is left out of the request
        // entirely.
        if(subjectId != -1) {
            params.put("subject_seq", String.valueOf(subjectId));
        }
        params.put("type", type);
        params.put("_start_row", String.valueOf(startRow));
        params.put("_rows_page", String.valueOf(DeveloperConfig.rowsPerPage));
        EntutoServerCallHelper serverCall = new EntutoServerCallHelper(listener.getActivityContext(), "GET_STUDENT_DOUBTS", "STUDENT");
        // isRefresh travels as the optional data and comes back to onSuccess or onFailure as a
        // Boolean. There it decides between replacing and appending rows, and whether an error is
        // shown.
        serverCall.processRequest(params, this, isRefresh);
    }

    /*
     -- PURPOSE: Load the total data on doubts.
     */
    public void getCountData() {
        HashMap<String, String> params = new HashMap<>();
        EntutoServerCallHelper serverCall = new EntutoServerCallHelper(listener.getActivityContext(), "GET_STUDENT_METRICS", "STUDENT");
        // The optional data is null because no reply branch for GET_STUDENT_METRICS reads it.
        serverCall.processRequest(params, this, null);
    }

    /*
     -- PURPOSE: Load the QA type list
     */
    public void loadType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("param_type", "TYPE_CODE");
        EntutoServerCallHelper serverCall = new EntutoServerCallHelper(listener.getActivityContext(), "GET_CODE_VALUES", "STUDENT");
        // onSuccess parses the type list only when the returned optional data equals "TYPE_CODE".
        serverCall.processRequest(params, this, "TYPE_CODE");
    }

    /*
     -- PURPOSE: Load the subject list for the filter dropdown.
     */
    public void loadSubjects() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        EntutoServerCallHelper serverCall = new EntutoServerCallHelper(listener.getActivityContext(), "GET_STUDENT_SUBJECTS", "STUDENT");
        serverCall.processRequest(params, this, null);
    }

    /*=========================
     -- PURPOSE: Handle the API errors. If it is REFRESH then show error on main view.
                 In case of any error on scroll pagination (Second page onwards), dont show any error
    */
    private void handleLoadDataError(boolean isRefresh, String errorCode, JSONObject responseObj){
        // Any failed doubt load turns scroll loading off, so no further page is requested until a
        // refresh succeeds.
        listener.onScrollLoadingEnabled(false);
        if(isRefresh) {
            // A failed refresh empties the shown list and shows a page error. A failed scroll load
            // keeps the current rows and shows nothing.
            myDoubtsArrayList = new ArrayList<>();
            listener.setData(myDoubtsArrayList);
            // Error codes raised locally are mapped to an app message. For any other code, the
            // message is read from the server response body.
            if(AppUtil.isApiErrorLocal(errorCode)){
                listener.showPageError(true, AppUtil.getMessageForApiError(errorCode));
            }
            else{
                ParseErrorMessage parseError = new ParseErrorMessage(responseObj);
                listener.showPageError(true, parseError.getErrorMessage());
            }
        }
    }

    /*
    -- PURPOSE: Some common API error handling.
     */
    private void parseErrorAndDisplay(String errorCode, JSONObject responseObj) {
        // Same split as handleLoadDataError, but shown as an alert titled "Error!" for local codes
        // and "Alert!" for server codes.
        if(AppUtil.isApiErrorLocal(errorCode)){
            listener.showAlertMessage("Error!", AppUtil.getMessageForApiError(errorCode));
        }
        else{
            ParseErrorMessage parseError = new ParseErrorMessage(responseObj);
            listener.showAlertMessage("Alert!", parseError.getErrorMessage());
        }
    }

    /*
    -- PURPOSE: Parse the main doubt list
     */
    private void setData(boolean isRefresh, JSONObject responseObj) {
        try{
            // A refresh starts a new list. A scroll load appends to the rows already held.
            if(isRefresh){
                myDoubtsArrayList = new ArrayList<>();
            }
            JSONArray docArray = responseObj.getJSONArray("data");
            // An empty page turns scroll loading off, which marks the end of the data. A non-empty
            // page keeps it on.
            if(docArray.length() > 0){
                listener.onScrollLoadingEnabled(true);
            }
            else{
                listener.onScrollLoadingEnabled(false);
            }
            for(int i=0; i<docArray.length(); i++){
                JSONObject obj = docArray.getJSONObject(i);
                myDoubtsArrayList.add(getMyDoubtObject(obj));
            }
            listener.setData(myDoubtsArrayList);
        }
        catch (Exception e){
            // Rows parsed before the failure stay in the list, and the listener gets the list so
            // the view shows the same rows.
            listener.setData(myDoubtsArrayList);
            listener.showAlertMessage("Error!", "Data parse error.\n" + e.toString());
        }
    }

    /**
     * Maps one JSON row to a MyDoubts. doubt_desc is URL-decoded as UTF-8, and the yes/self flags
     * are compared ignoring case. Any missing key or decode error returns a blank MyDoubts, so the
     * row still takes a position in the list.
     */
    private MyDoubts getMyDoubtObject(JSONObject obj) {
        try{
            MyDoubts doc = new MyDoubts();
            doc.setQuestionSeq(obj.getInt("doubt_seq"));
            doc.setQuestionText(URLDecoder.decode(obj.getString("doubt_desc"), "utf-8"));
            doc.setLikeCount(obj.getInt("like_count"));
            doc.setAnswered((obj.getString("is_answered").equalsIgnoreCase("yes")));
            doc.setAnswerViewed((obj.getString("is_viewed").equalsIgnoreCase("yes")));
            doc.setAskedByMe((obj.getString("asked_by").equalsIgnoreCase("self")));
            Subject sub = new Subject();
            sub.setSubjectName(obj.getString("subject_name"));
            doc.setSubject(sub);
            Topic topic = new Topic();
            topic.setTopicName(obj.getString("topic_name"));
            doc.setTopic(topic);
            return doc;
        }
        catch (Exception e){
            return new MyDoubts();
        }
    }

    /**
     * Returns null for any position outside the list. For example, with 5 rows, position 5 or -1
     * gives null.
     */
    public MyDoubts getMyDoubtAt(int position){
        if(myDoubtsArrayList == null){
            return null;
        }
        if(position < 0 || position >= myDoubtsArrayList.size()){
            return null;
        }
        else{
            return myDoubtsArrayList.get(position);
        }
    }

    @Override
    public void onSuccess(JSONObject responseObj, String type, Object optionalData) {
        if(type.equals("GET_STUDENT_DOUBTS")){
            listener.showPageProgress(false);
            // The page progress is hidden before parsing, so it goes away even if parsing fails.
            setData((Boolean) optionalData, responseObj);
        }
        else if(type.equals("GET_STUDENT_SUBJECTS")){
            handleSubjectResponse(responseObj);
        }
        else if(type.equals("GET_STUDENT_METRICS")){
            setCountData(responseObj);
        }
        else if(type.equals("GET_CODE_VALUES")){
            if(optionalData.equals("TYPE_CODE")){
                handleTypeResponse(responseObj);
            }
        }
        else if(type.equals("IS_QUESTION_ALLOWED")){
            listener.showProgressBar(false);
            // If asking is allowed, the add-doubt choice popup opens. Otherwise the server's msg
            // is shown, as a rating popup when disallow_for is NO_RATING and as a plain alert for
            // any other reason. A missing msg is only printed.
            if(canRequestDoubt(responseObj)){
                listener.showAddDoubtChoicePopup(true);
            }
            else{
                try{
                    if(isNoRatingQuestions(responseObj)){
                        listener.showRatingWaitingPopup("Rating Waiting", responseObj.getString("msg"));
                    }
                    else{
                        listener.showAlertMessage("Alert", responseObj.getString("msg"));
                    }
                }
                catch (JSONException err){
                    err.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(String errCode, String type, JSONObject responseObj, Object optionalData) {
        if(type.equals("GET_STUDENT_DOUBTS")){
            listener.showPageProgress(false);
            handleLoadDataError((Boolean) optionalData, errCode, responseObj);
        }
        else if(type.equals("GET_STUDENT_SUBJECTS")){
            parseErrorAndDisplay(errCode, responseObj);
        }
        else if(type.equals("GET_STUDENT_METRICS")){
            // A failed metrics call shows zeros for asked, resolved and points.
            listener.setPageCountValues(0, 0, 0);
        }
        else if(type.equals("IS_QUESTION_ALLOWED")){
            listener.showProgressBar(false);
            parseErrorAndDisplay(errCode, responseObj);
        }
    }

    /**
     * The progress bar shown here is hidden in both the success and the failure branch for
     * IS_QUESTION_ALLOWED.
     */
    public void checkForPendingDoubt() {
        listener.showProgressBar(true);
        HashMap<String, String> params = new HashMap<>();
        EntutoServerCallHelper serverCall = new EntutoServerCallHelper(listener.getActivityContext(), "IS_QUESTION_ALLOWED", "STUDENT");
        serverCall.processRequest(params, this, null);
    }

    /**
     * Returns true only when data.is_allowed equals yes, ignoring case. A missing data object or
     * field counts as not allowed.
     */
    private boolean canRequestDoubt(JSONObject responseObj) {
        try{
            if(!responseObj.getJSONObject("data").getString("is_allowed").equalsIgnoreCase("yes")){
                return false;
            }
            else{
                return true;
            }
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Returns true only when data.disallow_for equals NO_RATING, ignoring case. Any parse error
     * gives false.
     */
    private boolean isNoRatingQuestions(JSONObject responseObj) {
        try{
            if(responseObj.getJSONObject("data").getString("disallow_for").equalsIgnoreCase("NO_RATING")){
                return true;
            }
            else{
                return false;
            }
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Passes asked, resolved and points in that order. On any parse error the listener is not
     * called, so the counts already shown stay as they are.
     */
    private void setCountData(JSONObject responseObj) {
        try{
            listener.setPageCountValues(responseObj.getJSONObject("data").getInt("doubt_asked"),
                    responseObj.getJSONObject("data").getInt("doubt_resolved"),
                    responseObj.getJSONObject("data").getInt("points_earned"));
        }catch (Exception e) {}
    }

    private void handleTypeResponse(JSONObject responseObj) {
        try {
            // One bad entry replaces the whole result with an empty type list, discarding entries
            // already read.
            JSONArray docArray = responseObj.getJSONArray("data");
            ArrayList<Metadata> typeList = new ArrayList<>();
            for (int i = 0; i < docArray.length(); i++) {
                JSONObject obj = docArray.getJSONObject(i);
                Metadata md = new Metadata(obj.getString("param_id"), obj.getString("param_name"));
                typeList.add(md);
            }
            listener.setTypeList(typeList);
        } catch (JSONException err) {
            listener.setTypeList(new ArrayList<>());
        }
    }

    private void handleSubjectResponse(JSONObject responseObj) {
        try{
            JSONArray docArray = responseObj.getJSONArray("data");
            //----------Load subject dropdown spinner---------------
            ArrayList<Subject> subList = new ArrayList<>();
            ArrayList<String> subStrList = new ArrayList<>();
            //------------Add ALL subject option first--------------
            subList.add(new Subject(-1, "All Subjects"));
            subStrList.add("All Subjects");
            for(int i=0; i<docArray.length();i++){
                JSONObject obj = docArray.getJSONObject(i);
                subList.add(new Subject(obj.getInt("subject_seq"), obj.getString("subject_name")));
                subStrList.add(obj.getString("subject_name"));
            }
            if(subList.size() > 0){
                listener.setSubjects(subList, subStrList);
            }
        }
        catch (JSONException e){
            // On a parse error an alert is shown and setSubjects is not called.
            listener.showAlertMessage("Error!", "Data parse error on subject dropdown rendering\n" + e.toString());
        }
    }
}
