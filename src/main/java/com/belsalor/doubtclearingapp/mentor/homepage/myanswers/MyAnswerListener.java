/*
 * Declares the view operations of the my-answers screen. MyAnswersFragment implements them and
 * passes itself to the MyAnswersPresenter constructor. Through this interface that fragment can
 * show or hide progress and errors, receive the answer list, subject lists, total row count and
 * summary counts, re-enable scroll loading, and report the selected subject and its activity
 * context.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.myanswers;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.MentorMyAnswerDoubt;
import com.belsalor.doubtclearingapp.datamodel.Subject;

import java.util.ArrayList;

public interface MyAnswerListener {
    public void showProgressDialog(boolean show);
    public void showProgressOnPage(boolean show);
    public void showPageError(boolean show,String message);
    public void setData(ArrayList<MentorMyAnswerDoubt> myAnswerDoubtArrayList);
    public void showAlertMessage(String title, String message);
    public void setSubjects(ArrayList<Subject> subjectArrayList, ArrayList<String> subjectList);
    public int getSelectedSubject();
    public void updateTotalRows(int totalRows);
    public Context getActivityContext();
    public void onScrollLoadingEnabled(boolean isScrollDownPossible);
    public void setCounts(float rating,int answerCount,int acceptedCount,int rejectedCount,int points, int pendingCount);
}
