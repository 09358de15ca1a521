/*
 * Fetches a mentor's unsolved doubts page by page, and the mentor's subject list, through
 * EntutoServerCallHelper, and turns the JSON replies into model objects for a DoubtsListener view.
 * loadData keeps the paging offset in startRow and the loaded rows in doubtsArrayList. The
 * isFirstPage flag rides along with the request and decides in onSuccess or onFailure whether the
 * list is rebuilt or appended to. Both requests answer through this one ResponseListener, so the
 * callbacks dispatch on the API name, and after each doubts reply the view's scroll loading is
 * switched on or off.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.doubts;

import com.belsalor.doubtclearingapp.DeveloperConfig;
import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.MentorDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubtsPresenter implements EntutoServerCallHelper.ResponseListener {

    private final DoubtsListener listener;
    /**
     * Grows across pages and is handed as is to the view, so positions in getMentorDoubtAt match
     * the adapter rows.
     */
    private ArrayList<MentorDoubts> doubtsArrayList = new ArrayList<MentorDoubts>();
    /**
     * Zero-based offset of the page being requested.
     */
    private int startRow = 0;

    public DoubtsPresenter(DoubtsListener listener) {
        this.listener = listener;
    }

    public void loadData(int selectedSubject, boolean isFirstPage) {
        // A first page resets to row 0 and each later call moves on by one page, so with 10 rows
        // per page the calls ask from rows 0, 10, 20.
        if (isFirstPage) {
            startRow = 0;
        } else {
            startRow = startRow + DeveloperConfig.rowsPerPage;
        }
        listener.showProgressOnPage(true);
        // Clears any earlier page error before the new request.
        listener.showPageError(false, "");

        HashMap<String, String> map = new HashMap<>();
        // -1 means all subjects, so no subject_seq is sent.
        if (selectedSubject != -1) {
            map.put("subject_seq", String.valueOf(selectedSubject));
        }
        map.put("_start_row", String.valueOf(startRow));
        map.put("_rows_page", String.valueOf(DeveloperConfig.rowsPerPage));

        EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_UNSOLVED_DOUBTS", "MENTOR");
        // isFirstPage travels as the extra data and comes back in onSuccess or onFailure, which
        // cast it to boolean.
        serverCallHelper.processRequest(map, DoubtsPresenter.this, isFirstPage);
    }

    public void loadSubject() {
        HashMap<String, String> map = new HashMap<>();
        // Needs a logged-in user in CachedData.
        map.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(), "GET_MENTOR_SUBJECTS", "MENTOR");
        // The subject reply carries no paging state, so the extra data is null.
        serverCallHelper.processRequest(map, this, null);
    }

    @Override
    public void onSuccess(JSONObject mainResponse, String apiName, Object extraData) {
        if (apiName.equals("GET_UNSOLVED_DOUBTS")) {
            listener.showProgressOnPage(false);
            // Only this branch casts, since loadSubject passes null extra data.
            boolean isFirstPage = (boolean) extraData;
            setData(isFirstPage, mainResponse);
        } else if (apiName.equals("GET_MENTOR_SUBJECTS")) {
            handleSubjectResponse(mainResponse);
        }
    }

    @Override
    public void onFailure(String errorCode, String apiName, JSONObject mainResponse, Object extraData) {
        // Subject load failures fall through here, so setSubjects is never called for them.
        if (apiName.equals("GET_UNSOLVED_DOUBTS")) {
            listener.showProgressOnPage(false);
            boolean isFirstPage = (boolean) extraData;
            handleLoadDataError(isFirstPage, errorCode, mainResponse);
        }
    }

    private void setData(boolean isFirstPage, JSONObject responseObject) {
        try {
            if (isFirstPage) {
                // A first page starts a new list, dropping rows from an earlier filter or refresh.
                doubtsArrayList = new ArrayList<MentorDoubts>();
            }

            JSONArray jsonArray = responseObject.getJSONArray("data");
            // An empty page means the end is reached, so scroll loading stays off.
            listener.onScrollLoadingEnabled(jsonArray.length() > 0);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                doubtsArrayList.add(getDoubtObject(object));
            }

            listener.setData(doubtsArrayList);
            // A missing _total_rows throws after the rows were already passed on, so the list
            // updates but the parse alert still shows.
            listener.updateTotalRows(responseObject.getInt("_total_rows"));
        } catch (Exception e) {
            listener.showAlertMessage("Error!","Data parse error.\n"+e.toString());
        }
    }

    private MentorDoubts getDoubtObject(JSONObject doubtObject) {
        try {
            MentorDoubts mentorDoubts = new MentorDoubts();
            mentorDoubts.setQuestionSeq(doubtObject.getInt("doubt_seq"));
            // doubt_desc arrives URL-encoded and is decoded as UTF-8.
            mentorDoubts.setQuestionText(URLDecoder.decode(doubtObject.getString("doubt_desc"), "utf-8"));
            // A status of BLOCKED, in any letter case, marks the doubt locked.
            mentorDoubts.setLocked(doubtObject.getString("status").equalsIgnoreCase("BLOCKED"));
            mentorDoubts.setLikeCount(doubtObject.getInt("like_count"));

            mentorDoubts.setSubject(new Subject(doubtObject.getInt("subject_seq"),doubtObject.getString("subject_name")));
            mentorDoubts.setTopic(new Topic(doubtObject.getInt("topic_seq"),doubtObject.getString("topic_name")));

            return mentorDoubts;
        } catch (Exception e) {
            // A malformed entry falls back to an empty doubt
        }

        return new MentorDoubts();
    }

    private void handleLoadDataError(boolean isFirstPage, String errorCode, JSONObject mainResponse) {
        // Any failure stops bottom-of-list loading until a later load brings rows.
        listener.onScrollLoadingEnabled(false);
        // A failed later page keeps the rows already shown and shows no error; only a failed first
        // page empties the list, zeroes the total and shows the message.
        if (isFirstPage) {
            doubtsArrayList = new ArrayList<MentorDoubts>();
            listener.setData(doubtsArrayList);
            listener.updateTotalRows(0);

            // Local errors get the app's message for the error code; otherwise the message is read
            // from the server's response.
            if (AppUtil.isApiErrorLocal(errorCode))
            {
                listener.showPageError(true, AppUtil.getMessageForApiError(errorCode));
            }
            else {
                ParseErrorMessage parseErrorMessage = new ParseErrorMessage(mainResponse);
                listener.showPageError(true, parseErrorMessage.getErrorMessage());
            }
        }
    }

    private void handleSubjectResponse(JSONObject mainResponse) {
        try {
            JSONArray jsonArray = mainResponse.getJSONArray("data");
            ArrayList<Subject> subjects = new ArrayList<Subject>();
            ArrayList<String> subjectString = new ArrayList<String>();
            // The first entry is the all-subjects choice with -1, matching the fragment's default
            // and the value loadData treats as no filter.
            subjects.add(new Subject(-1, "All Subjects"));
            subjectString.add("All Subjects");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                subjectString.add(object.getString("subject_name"));
                subjects.add(new Subject(object.getInt("subject_seq"), object.getString("subject_name")));

            }

            if (subjects.size() > 0) {
                listener.setSubjects(subjects, subjectString);
            }
        } catch (Exception e) {
            // On a parse error the subjects are never set; the exception is only printed.
            e.printStackTrace();

        }
    }

    public MentorDoubts getMentorDoubtAt(int position) {
        // Returns null for any position outside the list.
        if (doubtsArrayList != null && position >= 0 && position < doubtsArrayList.size())
            return doubtsArrayList.get(position);
        return null;
    }
}
