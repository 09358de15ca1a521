/*
 * Loads rejected doubts and the mentor's subjects from the server, and clears a rejected doubt,
 * reporting each result to its RejectsListener. Each request builds an EntutoServerCallHelper
 * named after the request, and onSuccess and onFailure tell the replies apart by comparing the tag
 * with those names. The parsed doubt list is kept here so the view can look rows up by position
 * through getDoubtAt. A successful clear triggers a reload with the filters the view reports.
 */
package com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RejectsPresenter implements EntutoServerCallHelper.ResponseListener {

    /**
     * Replaced, not cleared, on every load or load error. The view's adapter holds the same list,
     * so its positions match getDoubtAt.
     */
    ArrayList<Question> doubtList = new ArrayList<>();
    private final RejectsListener listener;

    public RejectsPresenter(RejectsListener listener) {
        this.listener = listener;
    }

    /**
     * loadData(-1, "ALL") sends only filter_by=ALL, while loadData(7, "CLOSED") also sends
     * subject_seq=7. The error line is hidden before the request, and the page spinner stays on
     * until a reply arrives.
     */
    public void loadData(int subjectSeq, String status) {
        listener.showProgressOnPage(true);
        listener.showPageError(false, "");
        HashMap<String, String> map = new HashMap<>();
        if (subjectSeq != -1){
            map.put("subject_seq",String.valueOf(subjectSeq));
        }
        map.put("filter_by", status);
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_REJECTED_DOUBTS", "MENTOR");
        helper.processRequest(map, this, null);
    }

    public void loadSubject() {
        HashMap<String, String> map = new HashMap<>();
        // Reads the logged-in user from CachedData, which must be set before this runs.
        map.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_MENTOR_SUBJECTS", "MENTOR");
        helper.processRequest(map, this, null);
    }

    public void clearDoubt(int doubtSeq) {
        // Uses the blocking dialog, not the page spinner. The reload after a success turns the
        // page spinner on.
        listener.showProgressDialog(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("doubt_seq",String.valueOf(doubtSeq));
        EntutoServerCallHelper helper = new EntutoServerCallHelper(listener.getActivityContext(), "CLEAR_REJECTED_DOUBT", "MENTOR");
        helper.processRequest(map, this, null);
    }

    @Override
    public void onSuccess(JSONObject response, String tag, Object userInfo) {
        if (tag.equals("GET_REJECTED_DOUBTS")) {
            listener.showProgressOnPage(false);
            setData(response);
        } else if (tag.equals("GET_MENTOR_SUBJECTS")) {
            handleSubjectResponse(response);
        }else if (tag.equals("CLEAR_REJECTED_DOUBT")) {
            listener.showProgressDialog(false);
            // Reloads with the view's current filters, not ones saved with the request, so a
            // filter changed in the meantime is used.
            loadData(listener.getSelectedSubject(), listener.getSelectedStatus());
        }
    }

    @Override
    public void onFailure(String reason, String tag, JSONObject response, Object userInfo) {
        // There is no failure branch for GET_MENTOR_SUBJECTS: a failed subject load shows nothing
        // and leaves the subject field without items.
        if (tag.equals("GET_REJECTED_DOUBTS")) {
            listener.showProgressOnPage(false);
            // Load errors go to the page's error line with an emptied list. A failed clear shows
            // an alert instead and keeps the list.
            handleLoadDataError(reason, response);
        } else if (tag.equals("CLEAR_REJECTED_DOUBT")) {
            listener.showProgressDialog(false);
            handleError(reason, response);
        }
    }

    private void handleError(String reason, JSONObject response) {
        String message = "";
        // Errors that AppUtil reports as local get a message from AppUtil. Other errors take the
        // server's message parsed from the response.
        if (AppUtil.isApiErrorLocal(reason)) {
            message = AppUtil.getMessageForApiError(reason);
        } else {
            ParseErrorMessage errorMessage = new ParseErrorMessage(response);
            message = errorMessage.getErrorMessage();
        }
        listener.showAlertMessage("Error", message);
    }

    private void setData(JSONObject json) {
        try {
            doubtList = new ArrayList<>();
            // A response without a "data" array ends in the parse-error alert, with the exception
            // text, and the view gets the emptied list too.
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entryJson = jsonArray.getJSONObject(i);
                doubtList.add(getDoubtObject(entryJson));
            }

            listener.setData(doubtList);
        } catch (Exception e) {
            listener.setData(doubtList);
            listener.showAlertMessage("Error!", "Data parse error.\n" + e);
        }

    }

    /**
     * A missing or wrongly typed field, or a failed URL decode, yields a blank Question instead of
     * dropping the entry. The list then keeps one item per array element, so positions still line
     * up.
     */
    private Question getDoubtObject(JSONObject json) {
        try {
            Question doubt = new Question();
            doubt.setQuestionSeq(json.getInt("doubt_seq"));
            // doubt_desc arrives URL-encoded as UTF-8; for example "What%20is" becomes "What is".
            doubt.setQuestionText(URLDecoder.decode(json.getString("doubt_desc"),"utf-8"));
            doubt.setRating(json.getDouble("rating"));
            doubt.setLikeCount(json.getInt("like_count"));
            doubt.setSubject(new Subject(json.getInt("subject_seq"), json.getString("subject_name")));
            doubt.setTopic(new Topic(json.getInt("topic_seq"), json.getString("topic_name")));
            doubt.setRejectedDoubtResolutionStatus(json.getString("status"));
            return doubt;
        } catch (Exception e) {
            return new Question();
        }
    }

    private void handleLoadDataError(String reason, JSONObject response) {
        doubtList = new ArrayList<>();
        listener.setData(doubtList);
        if (AppUtil.isApiErrorLocal(reason)) {
            listener.showPageError(true, AppUtil.getMessageForApiError(reason));
        } else {
            ParseErrorMessage errorMessage = new ParseErrorMessage(response);
            listener.showPageError(true, errorMessage.getErrorMessage());
        }
    }

    private void handleSubjectResponse(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            ArrayList<Subject> subjectList = new ArrayList<>();
            ArrayList<String> subjectNameList = new ArrayList<>();

            // The All Subjects entry with seq -1 comes first, matching the -1 that loadData treats
            // as no subject filter. The names that follow keep the server's order.
            subjectList.add(new Subject(-1, "All Subjects"));
            subjectNameList.add("All Subjects");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonSubject = jsonArray.getJSONObject(i);
                subjectNameList.add(jsonSubject.getString("subject_name"));

                subjectList.add(new Subject(jsonSubject.getInt("subject_seq"), jsonSubject.getString("subject_name")));
            }

            if (subjectList.size() > 0) {
                listener.setSubjects(subjectList, subjectNameList);
            }

        } catch (Exception e) {
            // Parse failures are only printed, and the subject field then gets no items.
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an index outside the list, such as -1 or one past the last row.
     */
    public Question getDoubtAt(int index) {
        if (doubtList != null && index >= 0 && index < doubtList.size()) {
            return doubtList.get(index);
        } else {
            return null;
        }

    }
}
