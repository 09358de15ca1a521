/*
 * Loads a student's recent doubts and subject list from the server, turns the JSON into model
 * objects and pushes them to a RecentDoubtListener view. Every server call passes this presenter
 * as its response listener, and onSuccess and onFailure branch on the request-type string given to
 * that call. recentDoubtsList is the shared state: each load or failure replaces it, and the
 * position-based actions (bookmark, like) read from it, so a position must refer to the list last
 * handed to the view. After a bookmark or like, the other screens are flagged for reload and this
 * list is fetched again for the subject the view reports as selected.
 */
package com.belsalor.doubtclearingapp.student.homepage.recentdoubt;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.RecentDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.student.homepage.bookmark.BookmarkFragment;
import com.belsalor.doubtclearingapp.student.homepage.mydoubts.MyDoubtFragment;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentDoubtPresenter implements EntutoServerCallHelper.ResponseListener {
    private RecentDoubtListener listener;
    /**
     * Replaced with a fresh list on every load, parse failure or load error, never edited in
     * place.
     */
    private ArrayList<RecentDoubts> recentDoubtsList = new ArrayList<>();

    public RecentDoubtPresenter(RecentDoubtListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the page spinner and clears any old page error before requesting. A subjectSeq of -1
     * means no filter, so subject_seq is left out of the post data; this matches the -1 "All
     * Subjects" entry built in handleSubjectResponse.
     */
    public void loadData(int subjectSeq){
        listener.showProgressOnPage(true);
        listener.showPageError(false, "");
        HashMap<String,String> postdata = new HashMap<>();
        postdata.put("user_seq",String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        if(subjectSeq != -1){
            postdata.put("subject_seq",String.valueOf(subjectSeq));
        }
        new EntutoServerCallHelper(listener.getActivityContext(), "GET_RECENT_DOUBTS", "STUDENT").processRequest(postdata, this, null);
    }

    /**
     * Shows no progress indicator for this request; a successful answer is handled by
     * handleSubjectResponse.
     */
    public void loadSubjects(){
        HashMap<String,String> postdata = new HashMap<>();
        postdata.put("user_seq",String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        new EntutoServerCallHelper(listener.getActivityContext(), "GET_STUDENT_SUBJECTS", "STUDENT").processRequest(postdata, this, null);
    }

    @Override
    public void onSuccess(JSONObject response, String requestType, Object tag) {
        if(requestType.equals("GET_RECENT_DOUBTS")){
            listener.showProgressOnPage(false);
            setData(response);
        }else if(requestType.equals("GET_STUDENT_SUBJECTS")){
            handleSubjectResponse(response);
        }else if(requestType.equals("BOOKMARK_DOUBT") || requestType.equals("LIKE_DOUBT")){
            listener.showProgressDialog(false);
            BookmarkFragment.isLoadList = true;
            MyDoubtFragment.isLoadList = true;
            try {
                listener.showSnackBar(response.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadData(listener.getSelectedSubject());
        }
    }

    @Override
    public void onFailure(String errorcode, String requestType, JSONObject errorResponse, Object tag) {
        if(requestType.equals("GET_RECENT_DOUBTS")){
            listener.showProgressOnPage(false);
            handleLoadDataError(errorcode, errorResponse);
        }else if(requestType.equals("GET_STUDENT_SUBJECTS")){
            // A failed subject load is shown as an alert through the bookmark error path, not as a
            // page error, so the doubt list already on screen stays.
            handleBookmarkError(errorcode, errorResponse);
        }else if(requestType.equals("BOOKMARK_DOUBT") || requestType.equals("LIKE_DOUBT")){
            listener.showProgressDialog(false);
            handleBookmarkError(errorcode, errorResponse);
        }
    }

    /**
     * Errors that AppUtil treats as local get the app's own message under "Error!". Any other
     * error has its message parsed from the server's error body and shown under "Alert!".
     */
    private void handleBookmarkError(String errorcode, JSONObject errorResponse) {
        if(AppUtil.isApiErrorLocal(errorcode)){
            String message = AppUtil.getMessageForApiError(errorcode);
            listener.showAlertMessage("Error!",message);
        }else{
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(errorResponse);
            listener.showAlertMessage("Alert!", parseErrorMessage.getErrorMessage());
        }
    }

    /**
     * Empties the list and zeroes the row count before showing the error, so rows from an earlier
     * load never sit next to the error message.
     */
    private void handleLoadDataError(String errorcode, JSONObject errorResponse) {
        recentDoubtsList = new ArrayList<>();
        listener.setData(recentDoubtsList);
        listener.updateTotalRows(0);
        if(AppUtil.isApiErrorLocal(errorcode)){
            String message = AppUtil.getMessageForApiError(errorcode);
            listener.showPageError(true,message);
        }else{
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(errorResponse);
            listener.showPageError(true, parseErrorMessage.getErrorMessage());
        }
    }

    private void setData(JSONObject response) {
        try {
            // A new list is built. On a parse failure the list is emptied and given to the view,
            // as on a failed load, and an alert is shown.
            recentDoubtsList = new ArrayList<>();
            JSONArray data = response.getJSONArray("data");
            for(int i =0;i < data.length(); i++){
                JSONObject recdoubtjson = data.getJSONObject(i);
                RecentDoubts recentDoubts = getRecentDoubtObject(recdoubtjson);
                recentDoubtsList.add(recentDoubts);
            }
            // The row count is the list size, which also counts entries that fell back to a blank
            // RecentDoubts.
            listener.setData(recentDoubtsList);
            listener.updateTotalRows(recentDoubtsList.size());
        }catch (Exception e){
            recentDoubtsList = new ArrayList<>();
            listener.setData(recentDoubtsList);
            listener.updateTotalRows(0);
            listener.showAlertMessage("Error!","Data parse error.\n"+e.toString());
        }
    }

    /**
     * If any field is missing or decoding fails, this returns a blank RecentDoubts instead of
     * throwing, so one bad entry does not abort the whole list. doubt_desc is URL-decoded as
     * UTF-8. Each yes/no flag is true only for "yes" in any letter case: "YES" gives true, while
     * "no" or "1" give false.
     */
    private RecentDoubts getRecentDoubtObject(JSONObject jsonObject) {
        try{
            RecentDoubts recentDoubts = new RecentDoubts();
            recentDoubts.setQuestionSeq(jsonObject.getInt("doubt_seq"));
            recentDoubts.setQuestionText(URLDecoder.decode(jsonObject.getString("doubt_desc"), "utf-8"));
            recentDoubts.setAnswered(jsonObject.getString("is_answered").equalsIgnoreCase("yes"));
            recentDoubts.setLikeCount(jsonObject.getInt("like_count"));
            recentDoubts.setBookmarked(jsonObject.getString("is_bookmarked").equalsIgnoreCase("yes"));
            recentDoubts.setLiked(jsonObject.getString("is_liked").equalsIgnoreCase("yes"));

            Subject subject = new Subject();
            subject.setSubjectName(jsonObject.getString("subject_name"));
            recentDoubts.setSubject(subject);

            Topic topic = new Topic();
            topic.setTopicName(jsonObject.getString("topic_name"));
            recentDoubts.setTopic(topic);
            return recentDoubts;
        }catch (Exception e){
            return new RecentDoubts();
        }
    }

    /**
     * Returns null for any position outside the current list, for example -1 or size().
     */
    public RecentDoubts getRecentDoubtAt(int position) {
        if(recentDoubtsList != null && position >= 0 && position < recentDoubtsList.size()){
            return recentDoubtsList.get(position);
        }
        return null;
    }

    /**
     * The position indexes recentDoubtsList as last set. The progress dialog stays up until
     * onSuccess or onFailure for BOOKMARK_DOUBT hides it.
     */
    public void bookmarkDoubt(int position){
        listener.showProgressDialog(true);
        HashMap<String,String> postdata = new HashMap<>();
        postdata.put("doubt_seq",String.valueOf(getRecentDoubtAt(position).getQuestionSeq()));
        new EntutoServerCallHelper(listener.getActivityContext(), "BOOKMARK_DOUBT", "STUDENT").processRequest(postdata, this, null);
    }

    /**
     * Same flow as bookmarkDoubt, but sent as LIKE_DOUBT; its answer is handled by the same branch
     * in onSuccess and onFailure.
     */
    public void likeDoubt(int position){
        listener.showProgressDialog(true);
        HashMap<String,String> postdata = new HashMap<>();
        postdata.put("doubt_seq",String.valueOf(getRecentDoubtAt(position).getQuestionSeq()));
        new EntutoServerCallHelper(listener.getActivityContext(), "LIKE_DOUBT", "STUDENT").processRequest(postdata, this, null);
    }

    /**
     * Puts an "All Subjects" entry with seq -1 first, so the names list lines up index for index
     * with the subject list. Choosing that entry then passes -1 to loadData, which means no
     * filter. An empty data array still yields that single entry. A parse error shows an alert and
     * leaves the subjects already shown unchanged.
     */
    private void handleSubjectResponse(JSONObject response){
        try{
            JSONArray data = response.getJSONArray("data");
            ArrayList<Subject> subjectList = new ArrayList<>();
            ArrayList<String> subjectnamelist = new ArrayList<>();
            subjectList.add(new Subject(-1,"All Subjects"));
            subjectnamelist.add("All Subjects");
            for(int i = 0; i < data.length(); i++){
                JSONObject subjectJson = data.getJSONObject(i);
                Subject subject = new Subject(subjectJson.getInt("subject_seq"), subjectJson.getString("subject_name"));
                subjectList.add(subject);
                subjectnamelist.add(subjectJson.getString("subject_name"));
            }
            if(subjectList.size() > 0){
                listener.setSubjects(subjectList, subjectnamelist);
            }
        }catch (JSONException e){
            listener.showAlertMessage("Error!","Data parse error on subject dropdown rendering\n"+e.toString());
        }
    }

}
