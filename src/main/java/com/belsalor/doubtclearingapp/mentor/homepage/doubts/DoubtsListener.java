/*
 * Callbacks DoubtsPresenter uses to drive the doubts screen, plus what it reads back from it: the
 * context for its server calls and the selected subject.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.doubts;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.MentorDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;

import java.util.ArrayList;

public interface DoubtsListener {
    void showProgressDialog(boolean isShow);

    void showProgressOnPage(boolean isShow);

    void showPageError(boolean isShow, String message);

    void setData(ArrayList<MentorDoubts> mentorDoubtsArrayList);

    void showAlertMessage(String title, String message);

    void setSubjects(ArrayList<Subject> subjects, ArrayList<String> subjectStrings);

    int getSelectedSubject();

    void updateTotalRows(int totalRows);

    Context getActivityContext();

    /**
     * true lets reaching the bottom of the list ask for another page.
     */
    void onScrollLoadingEnabled(boolean isEnabled);
}
