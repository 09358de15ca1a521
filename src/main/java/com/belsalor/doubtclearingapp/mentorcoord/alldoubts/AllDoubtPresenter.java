/*
 * Fetches doubts page by page for the mentor screen, along with the subject, topic and sub-topic
 * choices used to filter them, and passes the results to an AllDoubtListener. Each request goes
 * through EntutoServerCallHelper with this object as the response listener, and onSuccess and
 * onFailure route every reply by API name. The view deals only in spinner positions; the presenter
 * keeps matching object lists whose index 0 is a placeholder, so a position above 0 maps directly
 * to an entry's seq. For doubt requests the isFirstTime flag travels as extra data and decides
 * whether a reply replaces the list or extends it.
 */
package com.belsalor.doubtclearingapp.mentorcoord.alldoubts;

import android.text.TextUtils;

import com.belsalor.doubtclearingapp.DeveloperConfig;
import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.MentorCoordAllDoubt;
import com.belsalor.doubtclearingapp.datamodel.SubTopic;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllDoubtPresenter implements EntutoServerCallHelper.ResponseListener {

    private final AllDoubtListener listener;
    /**
     * Holds every row loaded so far across pages, and this same list is what gets passed to the
     * view for display.
     */
    private ArrayList<MentorCoordAllDoubt> allDoubtList;
    /**
     * These lists stay null until the first matching reply; loadData and the load methods skip a
     * position while its list is null.
     */
    private ArrayList<Subject> subjectList;
    private ArrayList<Topic> topicList;
    private ArrayList<SubTopic> subTopicList;

    /*
    data will be loaded page by page, below startRow represents the row (question) from which the
    next page will be fetched
    */
    private int startRow;

    public AllDoubtPresenter(AllDoubtListener listener) {
        allDoubtList = new ArrayList<>();
        startRow = 0;
        this.listener = listener;
    }


    /**
     * A first call restarts at row 0, and each later call moves startRow on by one page before
     * sending. With a page size of 10, the requests start at 0, 10, 20 and so on.
     */
    public void loadData(int subjectPosition, int topicPosition, int subTopicPosition, String fromDate, String toDate, String status, boolean isFirstTime) {
        if (isFirstTime) {
            startRow = 0;
        } else {
            startRow += DeveloperConfig.rowsPerPage;
        }

        listener.showProgressDialog(true);
        listener.showPageError(false);

        HashMap<String, String> paramMap = new HashMap<>();
        // Position 0 is the placeholder and adds no filter. A higher position is looked up in the
        // list from the last reply, so it must come from a spinner filled by that same reply.
        if (subjectPosition > 0 && subjectList != null) {
            paramMap.put("subject_seq", String.valueOf(subjectList.get(subjectPosition).getSubjectSeq()));
        }
        if (topicPosition > 0 && topicList != null) {
            paramMap.put("topic_seq", String.valueOf(topicList.get(topicPosition).getTopicSeq()));
        }
        if (subTopicPosition > 0 && subTopicList != null) {
            paramMap.put("subtopic_seq", String.valueOf(subTopicList.get(subTopicPosition).getSubTopicSeq()));
        }
        // The date range is sent only when both ends are set, so a single date on its own is
        // ignored; the status is always sent.
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
            paramMap.put("from_date", String.valueOf(fromDate));
            paramMap.put("to_date", String.valueOf(toDate));
        }
        paramMap.put("status", String.valueOf(status));

        paramMap.put("_start_row", String.valueOf(startRow));
        paramMap.put("_rows_page", String.valueOf(DeveloperConfig.rowsPerPage));
        EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_ALL_DOUBTS", "MENTOR");
        // isFirstTime is passed as extra data and comes back in onSuccess or onFailure, where it
        // is cast to Boolean.
        serverCallHelper.processRequest(paramMap, this, isFirstTime);
    }


    public void loadSubject() {
        listener.showSubjectProgress(true);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_MENTOR_SUBJECTS", "MENTOR");
        // Subject, topic and sub-topic requests pass null as extra data, and their handlers never
        // read it.
        serverCallHelper.processRequest(paramMap, this, null);
    }

    /**
     * Does nothing for the placeholder position or before subjects have loaded, and in that case
     * no topic progress is shown.
     */
    public void loadTopic(int subjectPosition) {
        if (subjectPosition > 0 && subjectList != null) {
            listener.showTopicProgress(true);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("subject_seq", String.valueOf(subjectList.get(subjectPosition).getSubjectSeq()));
            EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_SUBJECT_TOPICS", "MENTOR");
            serverCallHelper.processRequest(paramMap, this, null);
        }
    }

    public void loadSubTopic(int topicPosition) {
        if (topicPosition > 0 && topicList != null) {
            listener.showSubTopicProgress(true);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("topic_seq", String.valueOf(topicList.get(topicPosition).getTopicSeq()));
            EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_TOPIC_SUBTOPICS", "MENTOR");
            serverCallHelper.processRequest(paramMap, this, null);
        }
    }


    /**
     * Each branch hides the matching progress indicator before parsing; an apiName that matches
     * none of the branches is ignored.
     */
    @Override
    public void onSuccess(JSONObject response, String apiName, Object extraData) {
        if (apiName.equals("GET_ALL_DOUBTS")) {
            listener.showProgressDialog(false);
            setData((Boolean) extraData, response);
        } else if (apiName.equals("GET_MENTOR_SUBJECTS")) {
            listener.showSubjectProgress(false);
            handleSubjectResponse(response);
        } else if (apiName.equals("GET_SUBJECT_TOPICS")) {
            listener.showTopicProgress(false);
            handleTopicResponse(response);
        } else if (apiName.equals("GET_TOPIC_SUBTOPICS")) {
            listener.showSubTopicProgress(false);
            handleSubTopicResponse(response);
        }
    }

    /**
     * Only a failure of the doubt list reaches the view as an error; failures for subjects, topics
     * and sub-topics just hide their progress and leave the filter lists as they were.
     */
    @Override
    public void onFailure(String errorCode, String apiName, JSONObject errorPacket, Object extraData) {
        if (apiName.equals("GET_ALL_DOUBTS")) {
            listener.showProgressDialog(false);
            handleLoadDataError((Boolean) extraData, errorCode, errorPacket);
        } else if (apiName.equals("GET_MENTOR_SUBJECTS")) {
            listener.showSubjectProgress(false);
        } else if (apiName.equals("GET_SUBJECT_TOPICS")) {
            listener.showTopicProgress(false);
        } else if (apiName.equals("GET_TOPIC_SUBTOPICS")) {
            listener.showSubTopicProgress(false);
        }
    }

    /**
     * A first page replaces the list, while later pages are appended to it.
     */
    private void setData(boolean isFirstTime, JSONObject response) {
        try {
            if (isFirstTime) {
                allDoubtList = new ArrayList<>();
            }
            JSONArray questionArray = response.getJSONArray("data");
            // Scroll loading is re-enabled on every successful page with rows and disabled on an
            // empty page, which means the end is reached, and on every failure.
            listener.onScrollLoadingEnabled(questionArray.length() > 0);
            for (int i = 0; i < questionArray.length(); i++) {
                JSONObject questionJsonObj = questionArray.getJSONObject(i);
                allDoubtList.add(getDoubtObject(questionJsonObj));
            }
            listener.setData(allDoubtList);
        } catch (Exception e) {
            // The view gets the list as it now is (emptied on a first page), so rows and
            // getMentorCoordAllDoubtAt stay in step.
            listener.setData(allDoubtList);
            listener.showAlertMessage("Error!", "Data parse error.\n" + e.toString());
        }
    }

    /**
     * A missing or wrongly typed field, or a bad encoding, makes this return an empty object
     * instead of dropping the row, so the row count and positions still match the server's array.
     */
    private MentorCoordAllDoubt getDoubtObject(JSONObject jsonObject) {
        try {
            MentorCoordAllDoubt question = new MentorCoordAllDoubt();
            question.setQuestionSeq(jsonObject.getInt("doubt_seq"));
            // The description arrives URL-encoded and is decoded as UTF-8; is_answered counts as
            // answered only for "yes", in any letter case.
            question.setQuestionText(URLDecoder.decode(jsonObject.getString("doubt_desc"), "utf-8"));
            question.setAnswered(jsonObject.getString("is_answered").equalsIgnoreCase("yes"));
            question.setLikeCount(jsonObject.getInt("likes"));

            return question;
        } catch (Exception e) {
            return new MentorCoordAllDoubt();
        }
    }

    /**
     * A failure on a later page only stops scroll loading and keeps the rows already shown, with
     * no alert. A failure on the first page clears the list and shows the error view and an alert:
     * local error codes get their message from AppUtil, and other codes get one parsed from the
     * server's error packet.
     */
    private void handleLoadDataError(boolean isFirstTime, String apiErrorCode, JSONObject errorObject) {
        listener.onScrollLoadingEnabled(false);
        if (isFirstTime) {
            allDoubtList = new ArrayList<>();
            listener.setData(allDoubtList);
            listener.showPageError(true);

            if (AppUtil.isApiErrorLocal(apiErrorCode)) {
                listener.showAlertMessage("Error!", AppUtil.getMessageForApiError(apiErrorCode));
            } else {
                ParseErrorMessage errorMessage = new ParseErrorMessage(errorObject);
                listener.showAlertMessage("Alert!", errorMessage.getErrorMessage());
            }
        }
    }

    /**
     * Builds the names for the view and the Subject objects side by side, each led by a
     * placeholder with seq -1, so a spinner position is also an index into subjectList. If parsing
     * fails, the view receives no new names.
     */
    private void handleSubjectResponse(JSONObject response) {
        try {
            JSONArray subjectArray = response.getJSONArray("data");
            subjectList = new ArrayList<>();
            ArrayList<String> subjectNames = new ArrayList<>();
            subjectNames.add("Select Subject");
            subjectList.add(new Subject(-1, "Select"));

            for (int i = 0; i < subjectArray.length(); i++) {
                JSONObject subjectObj = subjectArray.getJSONObject(i);
                subjectNames.add(subjectObj.getString("subject_name"));
                subjectList.add(new Subject(subjectObj.getInt("subject_seq"), subjectObj.getString("subject_name")));
            }
            listener.setSubject(subjectNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as handleSubjectResponse, for topics keyed by topic_seq.
     */
    private void handleTopicResponse(JSONObject response) {
        try {
            JSONArray topicArray = response.getJSONArray("data");
            topicList = new ArrayList<>();
            ArrayList<String> topicNames = new ArrayList<>();
            topicNames.add("Select Topic");
            topicList.add(new Topic(-1, "Select"));
            for (int i = 0; i < topicArray.length(); i++) {
                JSONObject topicObj = topicArray.getJSONObject(i);
                topicNames.add(topicObj.getString("topic_name"));
                topicList.add(new Topic(topicObj.getInt("topic_seq"), topicObj.getString("topic_name")));
            }
            listener.setTopic(topicNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way again, for sub-topics keyed by subtopic_seq.
     */
    private void handleSubTopicResponse(JSONObject response) {
        try {
            JSONArray subTopicArray = response.getJSONArray("data");
            subTopicList = new ArrayList<>();
            ArrayList<String> subTopicNames = new ArrayList<>();
            subTopicNames.add("Select Sub Topic");
            subTopicList.add(new SubTopic(-1, "Select"));
            for (int i = 0; i < subTopicArray.length(); i++) {
                JSONObject subTopicObj = subTopicArray.getJSONObject(i);
                subTopicNames.add(subTopicObj.getString("subtopic_name"));
                subTopicList.add(new SubTopic(subTopicObj.getInt("subtopic_seq"), subTopicObj.getString("subtopic_name")));
            }
            listener.setSubTopic(subTopicNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing for any position outside the loaded rows.
     */
    public MentorCoordAllDoubt getMentorCoordAllDoubtAt(int position) {
        if (allDoubtList != null && position >= 0 && position < allDoubtList.size()) {
            return allDoubtList.get(position);
        } else {
            return null;
        }
    }
}
