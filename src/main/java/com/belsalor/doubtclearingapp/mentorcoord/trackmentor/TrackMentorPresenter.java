/*
 * Loads mentors and their summary counts from the server and pushes the results into a
 * TrackMentorListener. loadData and loadCountData each start a named request that reports back to
 * this object, and onSuccess and onFailure branch on that name. A mentor response is parsed into
 * mentorList and passed to the view. getMentorAt later resolves a tapped row against that same
 * list. A failed count request is ignored.
 */
package com.belsalor.doubtclearingapp.mentorcoord.trackmentor;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackMentorPresenter implements EntutoServerCallHelper.ResponseListener {

    private final TrackMentorListener listener;
    /**
     * Replaced by a new list on each load rather than cleared; the view receives that same object,
     * so its rows and getMentorAt always index the same entries.
     */
    private ArrayList<Mentor> mentorList=new ArrayList<>();


    public TrackMentorPresenter(TrackMentorListener listener) {
        this.listener = listener;
    }

    public void loadData( ){


        // The error text is hidden before each request, so a reload clears the error page left by
        // an earlier failure.
        listener.showProgressDialog(true);
        listener.showPageError(false);
        HashMap<String, String> reqParams = new HashMap<String, String>();


        // No parameters are sent; the request name "GET_ALL_MENTORS" comes back in onSuccess or
        // onFailure and selects the branch there.
        new EntutoServerCallHelper(listener.getActivityContext(), "GET_ALL_MENTORS", "MENTOR")
                .processRequest(reqParams, this, null);



    }

    public void loadCountData(){
        HashMap<String, String> reqParams = new HashMap<String, String>();


        // Shows no progress, so a failure of this request needs no cleanup in onFailure.
        new EntutoServerCallHelper(listener.getActivityContext(), "GET_MENTOR_SUMMARY_COUNTS", "MENTOR")
                .processRequest(reqParams, this, null);

    }

    @Override
    public void onSuccess(JSONObject responseObject, String requestName, Object userData) {

        // Only the list response hides the progress bar, because only loadData showed it.
        if(requestName.equals("GET_ALL_MENTORS")){
            listener.showProgressDialog(false);
            setData(responseObject);
        }else   if(requestName.equals("GET_MENTOR_SUMMARY_COUNTS")){
            // All four values come from the "data" object; if any key is missing, the
            // JSONException is only printed and the labels keep their old text.
            try {
                listener.setCounts(responseObject.getJSONObject("data").getInt("total_answered"),
                        responseObject.getJSONObject("data").getInt("accepted_count"),
                        responseObject.getJSONObject("data").getInt("rejected_count"),
                        responseObject.getJSONObject("data").getInt("pending"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(String errorCode, String requestName, JSONObject responseObject, Object userData) {
        // Failures of the count request fall through with nothing done.
        if(requestName.equals("GET_ALL_MENTORS")) {
            listener.showProgressDialog(false);
            handleLoadDataError(errorCode, responseObject);
        }

    }



    private void setData(JSONObject responseObject) {
        try {

            // Scroll loading is enabled before parsing starts; only handleLoadDataError turns it
            // off.
            listener.onScrollLoadingEnabled(true);
            mentorList = new ArrayList<>();
            JSONArray jsonArray = responseObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getMentorObject catches its own errors, so a malformed entry becomes a blank
                // Mentor rather than aborting the loop; for example, three entries with the second
                // missing "pending" still give three rows.
                mentorList.add(getMentorObject(jsonObject));

            }

            listener.setData(mentorList);

        } catch (Exception e) {
            // For example, if "data" is missing or is not an array, an alert shows the exception
            // text and the view gets the emptied list, so rows and getMentorAt stay in step.
            listener.setData(mentorList);
            listener.showAlertMessage("Error!", "Data parse error.\n" + e.toString());
        }
    }

    private Mentor getMentorObject(JSONObject jsonMentor) {
        try {
            Mentor mentor = new Mentor();
            // Fields are read in order, and the first missing or mistyped key abandons the whole
            // mentor; values already set are lost, because a fresh Mentor is returned.
            mentor.setMentorSeq(jsonMentor.getInt("mentor_seq"));
            mentor.setMentorName(jsonMentor.getString("name"));
            mentor.setLastLocked(jsonMentor.getString("last_locked"));
            mentor.setTotalAnswered(jsonMentor.getInt("total_answered"));
            mentor.setRating(jsonMentor.getDouble("average_rating"));
            mentor.setPcAccepted(jsonMentor.getDouble("pc_accepted"));
            mentor.setAcceptedCount(jsonMentor.getInt("accepted_count"));
            mentor.setRejectedCount(jsonMentor.getInt("rejected_count"));
            mentor.setPointsEarned(jsonMentor.getInt("points_earned"));
            mentor.setPendingCount(jsonMentor.getInt("pending"));

            // "mentor_subjects" is required as well; a mentor without it ends up blank just like
            // one with a bad scalar field.
            JSONArray jsonArray = jsonMentor.getJSONArray("mentor_subjects");
            ArrayList<Subject> subjectList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonSubject = jsonArray.getJSONObject(i);
                Subject subject = new Subject(jsonSubject.getInt("subject_seq"),jsonSubject.getString("subject_name"));
                subjectList.add(subject);
            }

            mentor.setSubjectList(subjectList);

            return mentor;
        } catch (Exception ex) {
            return new Mentor();
        }
    }


    private void handleLoadDataError(String errorCode, JSONObject responseObject) {
        // Stale rows are dropped so the error text shows over an empty list, and from then on
        // getMentorAt returns null for every position.
        mentorList = new ArrayList<>();//To display empty page
        listener.setData(mentorList);
        listener.onScrollLoadingEnabled(false);

        listener.showPageError(true);
        // AppUtil decides whether the error code was raised locally; in that case a canned message
        // is shown, and otherwise the message is parsed from the server's response body.
        if (AppUtil.isApiErrorLocal(errorCode))
            listener.showAlertMessage("Error!", AppUtil.getMessageForApiError(errorCode));
        else {
            ParseErrorMessage parseErrorMessage = new ParseErrorMessage(responseObject);
            listener.showAlertMessage("Alert!",parseErrorMessage.getErrorMessage());
        }
    }


    /**
     * Returns null when the position is outside the list; for example, with 3 mentors, positions 3
     * and -1 both give null, while 0 to 2 return entries.
     */
    public Mentor getMentorAt(int pos){
        if(mentorList == null)
            return null;
        else if(pos<0 || pos>=mentorList.size())
            return null;
        else return mentorList.get(pos);
    }
}
