/*
 * Callbacks through which a screen is driven to show progress, errors, list data, counts, subject
 * and type choices, alerts and navigation. MyDoubtFragment implements it and passes itself to the
 * MyDoubtPresenter constructor.
 */
package com.belsalor.doubtclearingapp.student.homepage.mydoubts;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Metadata;
import com.belsalor.doubtclearingapp.datamodel.MyDoubts;
import com.belsalor.doubtclearingapp.datamodel.Subject;

import java.util.ArrayList;

public interface MyDoubtListener {

    public void showPageProgress(boolean isShow);
    public void showProgressBar(boolean isShow);
    public void showPageError(boolean isShow, String errorMessage);
    public void setData(ArrayList<MyDoubts> myDoubtsArrayList);
    /**
     * The fragment turns paging off before requesting the next page, and this call sets it back
     * on.
     */
    public void onScrollLoadingEnabled(boolean canScrollDown);
    public void showAlertMessage(String title, String message);
    public void showRatingWaitingPopup(String title, String message);

    public Context getActivityContext();

    public void moveToAddDoubt(String typeId, String typeName);
    public void setPageCountValues(int asked, int resolved, int points);

    public void setTypeList(ArrayList<Metadata> typeList);
    public void showAddDoubtChoicePopup(boolean isShow);

    /**
     * The two lists are parallel: the dropdown index picked in subjectNames is used to read
     * subjectArrayList.
     */
    public void setSubjects(ArrayList<Subject> subjectArrayList, ArrayList<String> subjectNames);
}
