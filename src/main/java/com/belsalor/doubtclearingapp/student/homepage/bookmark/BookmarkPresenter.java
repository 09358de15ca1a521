/*
 * Loads bookmarked doubts for the logged-in student page by page, along with that student's
 * subjects for the filter dropdown. Both requests go through EntutoServerCallHelper with this
 * object as the response listener, and onSuccess and onFailure tell them apart by API name. For
 * doubts, the isNewLoad flag travels as the request's extra, so the reply knows whether to replace
 * the list or append to it. The presenter owns the accumulated list, and the view's adapter is
 * given that same list object.
 */
package com.belsalor.doubtclearingapp.student.homepage.bookmark;

import com.belsalor.doubtclearingapp.DeveloperConfig;
import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.apihandlers.ParseErrorMessage;
import com.belsalor.doubtclearingapp.datamodel.BookmarkDoubts;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;
import com.belsalor.doubtclearingapp.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkPresenter implements EntutoServerCallHelper.ResponseListener {
	/**
	 * Offset of the most recently requested page. It moves forward when the request is sent,
	 * before any reply arrives.
	 */
	private int startRow = 0;
	private ArrayList<BookmarkDoubts> bookmarkDoubtsList = new ArrayList<>();
	private BookmarkListener listener;

	public BookmarkPresenter(BookmarkListener listener) {
		this.listener = listener;
	}

	/**
	 * A new load resets the offset to 0, and a scroll load advances it by rowsPerPage. With
	 * rowsPerPage 10, a first load and then two scrolls request offsets 0, 10 and 20.
	 */
	public void loadData(boolean isNewLoad, int selectedSubject) {
		if (isNewLoad) {
			startRow = 0;
		} else {
			startRow += DeveloperConfig.rowsPerPage;
		}

		listener.showProgressDialog(true);
		// An earlier page error is cleared before each request, whether it is a new load or a
		// scroll load.
		listener.showPageError(false, "");

		HashMap<String, String> requestMap = new HashMap<>();
		requestMap.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
		// -1 is the "All Subjects" value, for which no subject filter is sent.
		if (selectedSubject != -1) {
			requestMap.put("subject_seq", String.valueOf(selectedSubject));
		}

		requestMap.put("_start_row", String.valueOf(startRow));
		requestMap.put("_rows_page", String.valueOf(DeveloperConfig.rowsPerPage));

		EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(),
				"GET_BOOKMARKED_DOUBTS", "STUDENT");
		// isNewLoad is boxed as the extra, which onSuccess and onFailure cast back to boolean for
		// this API.
		serverCallHelper.processRequest(requestMap, this, isNewLoad);
	}

	public void loadSubjects() {
		HashMap<String, String> requestMap = new HashMap<>();
		requestMap.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));

		EntutoServerCallHelper serverCallHelper = new EntutoServerCallHelper(listener.getActivityContext(),
				"GET_STUDENT_SUBJECTS", "STUDENT");
		// The subject request passes a null extra, and its replies never read it. A failed call
		// leaves the dropdown unset and shows an alert.
		serverCallHelper.processRequest(requestMap, this, null);
	}

	@Override
	public void onSuccess(JSONObject jsonObject, String apiName, Object extra) {
		// Only the doubt request turns the spinner off, because only loadData turned it on.
		if (apiName.equals("GET_BOOKMARKED_DOUBTS")) {
			listener.showProgressDialog(false);
			setData((boolean) extra, jsonObject);
		} else if (apiName.equals("GET_STUDENT_SUBJECTS")) {
			handleSubjectResponse(jsonObject);
		}
	}

	@Override
	public void onFailure(String errorCode, String apiName, JSONObject jsonObject, Object extra) {
		if (apiName.equals("GET_BOOKMARKED_DOUBTS")) {
			listener.showProgressDialog(false);
			handleLoadDataError((boolean) extra, errorCode, jsonObject);
		} else if (apiName.equals("GET_STUDENT_SUBJECTS")) {
			// Local error codes map to app messages, and other errors show the message parsed from
			// the server's JSON.
			listener.showAlertMessage("Error!", AppUtil.isApiErrorLocal(errorCode) ? AppUtil.getMessageForApiError(errorCode)
					: new ParseErrorMessage(jsonObject).getErrorMessage());
		}
	}

	/**
	 * The offset already advanced is not rolled back, and scroll paging stays off until the next
	 * page with rows. A failed scroll load keeps the current list and shows no error. Only a new
	 * load clears the list, sets the count to 0 and shows a message.
	 */
	private void handleLoadDataError(boolean isNewLoad, String errorCode, JSONObject jsonObject) {
		listener.onScrollLoadingEnabled(false);
		if (isNewLoad) {
			bookmarkDoubtsList = new ArrayList<>();
			listener.setData(bookmarkDoubtsList);
			listener.updateTotalRows(0);

			if (AppUtil.isApiErrorLocal(errorCode)) {
				listener.showPageError(true, AppUtil.getMessageForApiError(errorCode));
			} else {
				ParseErrorMessage parseErrorMessage = new ParseErrorMessage(jsonObject);
				listener.showPageError(true, parseErrorMessage.getErrorMessage());
			}
		}
	}

	/**
	 * A new load replaces the list, and a scroll load appends to it. Paging is re-enabled for a
	 * page with rows and stays off after an empty page. On a parse failure an alert shows, and the
	 * list, with the rows added before it, is given to the view so both hold the same rows.
	 */
	private void setData(boolean isNewLoad, JSONObject jsonObject) {
		try {
			// A new load starts a fresh list object. The adapter keeps showing the old one until
			// listener.setData hands over the new one.
			if (isNewLoad) bookmarkDoubtsList = new ArrayList<>();
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Paging is enabled exactly when this page has at least one row, so an empty page
			// stops further scroll loads.
			listener.onScrollLoadingEnabled(jsonArray.length() > 0);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectDoubt = jsonArray.getJSONObject(i);
				BookmarkDoubts bookmarkDoubts = getBookmarkDoubtObject(jsonObjectDoubt);
				bookmarkDoubtsList.add(bookmarkDoubts);
			}
			listener.setData(bookmarkDoubtsList);
			// _total_rows is read after the rows are handed to the view, so a reply that lacks it
			// still shows its rows before the alert.
			int totalRows = jsonObject.getInt("_total_rows");
			listener.updateTotalRows(totalRows);
		} catch (Exception ex) {
			listener.setData(bookmarkDoubtsList);
			listener.showAlertMessage("Error!", "Data parse error.\n" + ex.toString());
		}
	}

	/**
	 * Builds one row from a JSON object. doubt_desc is URL-decoded as UTF-8, so "a+b%3F" becomes
	 * "a b?". Any missing or malformed field makes the method return an empty BookmarkDoubts
	 * instead of throwing, and that empty row is still added, so the list keeps one entry for each
	 * row of the page.
	 */
	private BookmarkDoubts getBookmarkDoubtObject(JSONObject jsonObject) {
		try {
			BookmarkDoubts bookmarkDoubts = new BookmarkDoubts();
			bookmarkDoubts.setQuestionSeq(jsonObject.getInt("doubt_seq"));
			String questionText = jsonObject.getString("doubt_desc");
			questionText = URLDecoder.decode(questionText, "utf-8");
			bookmarkDoubts.setQuestionText(questionText);
			// Only "yes", in any letter case, counts as answered. Any other value counts as
			// unanswered.
			bookmarkDoubts.setAnswered(jsonObject.getString("is_answered").equalsIgnoreCase("yes"));
			bookmarkDoubts.setLikeCount(jsonObject.getInt("like_count"));
			Subject subject = new Subject();
			subject.setSubjectName(jsonObject.getString("subject_name"));
			bookmarkDoubts.setSubject(subject);
			Topic topic = new Topic();
			topic.setTopicName(jsonObject.getString("topic_name"));
			bookmarkDoubts.setTopic(topic);

			return  bookmarkDoubts;
		} catch (Exception ex) {
			return new BookmarkDoubts();
		}
	}

	/**
	 * Returns null for a position outside the list, such as -1 or size().
	 */
	public BookmarkDoubts getBookmarkDoubtAt(int position) {
		return (bookmarkDoubtsList == null || position < 0 || position >= bookmarkDoubtsList.size()) ? null : bookmarkDoubtsList.get(position);
	}

	/**
	 * Builds two parallel lists with "All Subjects" (seq -1) first, so the dropdown position
	 * indexes both of them the same way. A JSON error discards the partly built lists and shows an
	 * alert, which leaves the dropdown as it was.
	 */
	private void handleSubjectResponse(JSONObject jsonObject) {
		try {
			final JSONArray jsonArray = jsonObject.getJSONArray("data");
			ArrayList<Subject> subjectArrayList = new ArrayList<>();
			ArrayList<String> subjectListNames = new ArrayList<>();
			subjectArrayList.add(new Subject(-1, "All Subjects"));
			subjectListNames.add("All Subjects");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectSubject = jsonArray.getJSONObject(i);
				subjectArrayList.add(new Subject(jsonObjectSubject.getInt("subject_seq"),
						jsonObjectSubject.getString("subject_name")));
				subjectListNames.add(jsonObjectSubject.getString("subject_name"));
			}

			if (subjectArrayList.size() > 0) listener.setSubjects(subjectArrayList, subjectListNames);
		} catch (JSONException e) {
			listener.showAlertMessage("Error!", "Data parse error on subject dropdown rendering\n"
					+ e.toString());
		}
	}
}
