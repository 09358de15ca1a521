/*
 * Drives the mentor dashboard: it requests the metrics and the cascading subject, topic and
 * sub-topic choices, then passes parsed results to a DashboardListener. Each request passes the
 * presenter itself as the response listener, and onSuccess and onFailure route replies by their
 * service-type string to a parser or an error path. The three cached lists are the only shared
 * state: loadTopic needs subjectList, loadSubTopic needs topicList, and loadData reads all three
 * to turn spinner positions into sequence numbers. Each request turns a progress indicator on, and
 * its reply, whether success or failure, turns it off.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.dashboard;

import android.text.TextUtils;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.SubTopic;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardPresenter implements EntutoServerCallHelper.ResponseListener {


    /**
     * Receives progress, spinner, metric and alert calls. It is set once and called without a null
     * check, so it must not be null.
     */
    private final DashboardListener listener;


    /**
     * Index 0 of each list is a "Select" placeholder with seq -1, so list index i lines up with
     * spinner position i. Each list stays null until its first successful response, and every
     * later response that parses replaces it.
     */
    private ArrayList<Subject> subjectList;

    private ArrayList<Topic> topicList;

    private ArrayList<SubTopic> subTopicList;

    public DashboardPresenter(DashboardListener listener) {
        this.listener = listener;
    }


    /**
     * Positions are spinner positions. Position 0 is the placeholder, and negatives such as -1
     * also add no parameter. A position above 0 is looked up in its cached list, so it must be
     * below that list's size. Dates are sent only as a pair: if fromDate is set and toDate is
     * empty, neither is sent. Example: loadData(2, 0, 0, null, null) sends only subject_seq taken
     * from subjectList.get(2).
     */
    public void loadData(int subjPos, int topicPos, int subTopicPos, String fromDate, String toDate) {
        listener.showProgressDialog(true);

        HashMap<String, String> extraParams = new HashMap<>();

        // If subjects have not arrived yet, the null check drops the subject filter instead of
        // failing.
        if (subjPos > 0 && subjectList != null) {
            extraParams.put("subject_seq", String.valueOf(subjectList.get(subjPos).getSubjectSeq()));

        }
        if (topicPos > 0 && topicList != null) {
            extraParams.put("topic_seq", String.valueOf(topicList.get(topicPos).getTopicSeq()));
        }
        if (subTopicPos > 0 && subTopicList != null) {
            extraParams.put("subtopic_seq", String.valueOf(subTopicList.get(subTopicPos).getSubTopicSeq()));
        }
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
            extraParams.put("from_date", fromDate);
            extraParams.put("to_date", toDate);
        }

        // With no entries, the request still goes out, just without filter parameters.
        new EntutoServerCallHelper(listener.getActivityContext(), "GET_DASHBOARD_METRICS", "MENTOR")
                .processRequest(extraParams, this, null);
    }

    public void loadSubject() {
        listener.showSubjectProgress(true);
        HashMap<String, String> extraParams = new HashMap<>();
        // Reads the user from the shared cache, so a logged-in user must already be stored there.
        extraParams.put("user_seq", String.valueOf(
                CachedData.getInstance().getLoggedInUser().getUserSeq()));

        new EntutoServerCallHelper(listener.getActivityContext(), "GET_MENTOR_SUBJECTS", "MENTOR")
                .processRequest(extraParams, this, null);
    }

    public void loadTopic(int position) {
        // Position 0 is the "Select" placeholder, so choosing it sends nothing and leaves
        // topicList unchanged.
        if (position > 0 && subjectList != null) {
            listener.showTopicProgress(true);
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("subject_seq", String.valueOf(subjectList.get(position).getSubjectSeq()));
            new EntutoServerCallHelper(listener.getActivityContext(), "GET_SUBJECT_TOPICS",
                    "MENTOR").processRequest(extraParams, this, null);

        }
    }

    public void loadSubTopic(int position) {
        // Needs topicList from an earlier topic reply. The placeholder position sends nothing.
        if (position > 0 && topicList != null) {
            listener.showSubTopicProgress(true);
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("topic_seq", String.valueOf(topicList.get(position).getTopicSeq()));

            new EntutoServerCallHelper(listener.getActivityContext(), "GET_TOPIC_SUBTOPICS",
                    "MENTOR").processRequest(extraParams, this, null);
        }
    }


    @Override
    public void onSuccess(JSONObject response, String serviceType, Object requestContext) {
        // These strings must match the ones given to EntutoServerCallHelper in the load methods.
        // An unknown type matches no case and is ignored.
        switch (serviceType) {
            case "GET_DASHBOARD_METRICS":
                listener.showProgressDialog(false);
                setData(response);
                break;
            case "GET_MENTOR_SUBJECTS":
                listener.showSubjectProgress(false);
                handleSubjectResponse(response);
                break;
            case "GET_SUBJECT_TOPICS":
                listener.showTopicProgress(false);
                handleTopicResponse(response);
                break;
            case "GET_TOPIC_SUBTOPICS":
                listener.showSubTopicProgress(false);
                handleSubTopicResponse(response);
                break;
        }
    }

    @Override
    public void onFailure(String errorCode, String serviceType, JSONObject response, Object requestContext) {
        // Only the metrics request shows an alert on failure. A failed list request just hides its
        // progress bar, and its cached list keeps its old contents or stays null.
        switch (serviceType) {
            case "GET_DASHBOARD_METRICS":
                listener.showProgressDialog(false);
                handleLoadDataError(errorCode, response);
                break;
            case "GET_MENTOR_SUBJECTS":
                listener.showSubjectProgress(false);
                break;
            case "GET_SUBJECT_TOPICS":
                listener.showTopicProgress(false);
                break;
            case "GET_TOPIC_SUBTOPICS":
                listener.showSubTopicProgress(false);
                break;
        }
    }

    /**
     * Expects data.answered, accepted, not_accepted and average_rating. A missing key or a
     * non-number throws, and a parse alert is shown instead of any metric. getInt truncates a
     * fractional rating, so 4.7 arrives as 4.
     */
    private void setData(JSONObject response) {
        try {
            JSONObject dataObj = response.getJSONObject("data");
            int answered = dataObj.getInt("answered");
            int accepted = dataObj.getInt("accepted");
            int notAccepted = dataObj.getInt("not_accepted");
            int rating = dataObj.getInt("average_rating");

            listener.setData(answered, accepted, notAccepted, rating);

        } catch (Exception e) {
            listener.showAlertMessage("Error!", "Data parse error.\n" + e.toString());
        }
    }

    private void handleLoadDataError(String errorCode, JSONObject response) {
        // All four metrics are zeroed first, so numbers from an earlier load do not stay on screen
        // beside the alert.
        listener.setData(0,0,0,0);
        // When AppUtil.isApiErrorLocal accepts the code, the message comes from AppUtil. Otherwise
        // it is parsed from the response body and shown under "Alert!".
        if (AppUtil.isApiErrorLocal(errorCode)) {
            String error = AppUtil.getMessageForApiError(errorCode);
            listener.showAlertMessage("Error!", error);
        } else {
            ParseErrorMessage errorMessage = new ParseErrorMessage(response);
            listener.showAlertMessage("Alert!", errorMessage.getErrorMessage());
        }
    }

    /**
     * The placeholder goes into both lists before the loop so positions match. On a parse
     * exception neither the list nor the spinner is updated.
     */
    private void handleSubjectResponse(JSONObject response) {
        try {
            JSONArray subjectArray = response.getJSONArray("data");
            ArrayList<Subject> subjects = new ArrayList<>();
            ArrayList<String> spinnerList = new ArrayList<>();
            spinnerList.add("Select Subject");
            subjects.add(new Subject(-1, "Select"));
            // Example: data [{subject_seq:7, subject_name:"Physics"}] gives the spinner ["Select
            // Subject", "Physics"] and subjects [(-1,"Select"), (7,"Physics")], so spinner
            // position 1 maps to seq 7. An empty array leaves only the placeholder.
            for (int i = 0; i < subjectArray.length(); i++) {
                JSONObject subjObj = subjectArray.getJSONObject(i);
                spinnerList.add(subjObj.getString("subject_name"));
                subjects.add(new Subject(subjObj.getInt("subject_seq"),
                        subjObj.getString("subject_name")));
            }
            // The field is assigned only after every element has parsed, so a bad element midway
            // keeps the previous list.
            subjectList = subjects;
            listener.setSubject(spinnerList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the subject handler, keyed on topic_seq and topic_name. If data is empty, only
     * the placeholder remains, and loadSubTopic then has no position above 0 to send.
     */
    private void handleTopicResponse(JSONObject response) {
        try {
            JSONArray topicArray = response.getJSONArray("data");
            ArrayList<Topic> topics = new ArrayList<>();
            ArrayList<String> spinnerList = new ArrayList<>();
            spinnerList.add("Select Topic");
            topics.add(new Topic(-1, "Select"));
            for (int i = 0; i < topicArray.length(); i++) {
                JSONObject topicObj = topicArray.getJSONObject(i);
                spinnerList.add(topicObj.getString("topic_name"));
                topics.add(new Topic(topicObj.getInt("topic_seq"),
                        topicObj.getString("topic_name")));
            }
            // Replacing topicList does not touch subTopicList, so sub-topics of the previous topic
            // stay cached until the next sub-topic reply.
            topicList = topics;
            listener.setTopic(spinnerList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the topic handler, keyed on subtopic_seq and subtopic_name.
     */
    private void handleSubTopicResponse(JSONObject response) {
        try {
            JSONArray subTopicArray = response.getJSONArray("data");
            ArrayList<SubTopic> subTopics = new ArrayList<>();
            ArrayList<String> spinnerList = new ArrayList<>();
            spinnerList.add("Select Sub Topic");
            subTopics.add(new SubTopic(-1, "Select"));
            for (int i = 0; i < subTopicArray.length(); i++) {
                JSONObject subTopObj = subTopicArray.getJSONObject(i);
                spinnerList.add(subTopObj.getString("subtopic_name"));
                subTopics.add(new SubTopic(subTopObj.getInt("subtopic_seq"),
                        subTopObj.getString("subtopic_name")));
            }
            subTopicList = subTopics;
            listener.setSubTopic(spinnerList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
