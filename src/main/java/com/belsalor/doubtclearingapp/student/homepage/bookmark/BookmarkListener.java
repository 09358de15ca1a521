/*
 * Defines the view side that BookmarkPresenter drives: spinner, page error, list rows, total
 * count, alerts, the scroll-paging flag and the subject dropdown. It also provides the context the
 * presenter's server calls need.
 */
package com.belsalor.doubtclearingapp.student.homepage.bookmark;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.BookmarkDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;

import java.util.ArrayList;

public interface BookmarkListener {
	void showProgressDialog(boolean show);
	void showPageError(boolean show, String message);
	void setData(ArrayList<BookmarkDoubts> bookmarkDoubtsArrayList);
	void updateTotalRows(int total);
	void showAlertMessage(String title, String message);
	Context getActivityContext();

	/**
	 * The presenter passes false after a failed load or an empty page, and true after a page with
	 * rows.
	 */
	void onScrollLoadingEnabled(boolean isScrollDownPossible);
	void setSubjects(ArrayList<Subject> subjects, ArrayList<String> subjectNames);
}
