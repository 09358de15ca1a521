/*
 * Contract that RejectsPresenter uses to drive its page: progress indicators, error line, alerts,
 * the doubt list and subject choices, plus reads of the current filters and a context for server
 * calls.
 */
package com.belsalor.doubtclearingapp.mentorcoord.homepage.rejects;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.Subject;

import java.util.ArrayList;

public interface RejectsListener {
    void showProgressDialog(boolean isShow);
    void showProgressOnPage(boolean isShow);
    void showPageError(boolean isShow, String msg);
    void setData(ArrayList<Question> doubtArrayList);
    void showAlertMessage(String title, String message);
    void setSubjects(ArrayList<Subject> subjectList, ArrayList<String> subjectNameList);
    int getSelectedSubject();
    String getSelectedStatus();
    Context getActivityContext();
}
