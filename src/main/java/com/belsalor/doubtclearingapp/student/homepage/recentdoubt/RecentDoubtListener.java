/*
 * View contract for the recent-doubts screen. RecentDoubtPresenter calls it to show progress,
 * errors, alerts and the parsed doubt and subject lists, and it reads the context and the selected
 * subject back from it.
 */
package com.belsalor.doubtclearingapp.student.homepage.recentdoubt;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.RecentDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;

import java.util.ArrayList;

public interface RecentDoubtListener {
    void showProgressOnPage(boolean show);
    void showPageError(boolean show ,String errorMessage);
    void showAlertMessage(String title,String message);
    void setData(ArrayList<RecentDoubts> recentDoubtsList);
    void showProgressDialog(boolean show);
    void showSnackBar(String message);
    void updateTotalRows(int rowCount);
    Context getActivityContext();
    void setSubjects(ArrayList<Subject> subjectList, ArrayList<String> subjectNames);
    int getSelectedSubject();
}
