/*
 * Callbacks the presenter drives the screen through: progress and page-error visibility, the
 * current and full coordinator lists, alerts, and the Context its server calls need.
 */
package com.belsalor.doubtclearingapp.mentorcoord.managementor;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Mentor;

import java.util.ArrayList;

public interface EditMentorListener {
    public void showProgressDialog(boolean show);
    public void showPageError(boolean show);
    public void setData(ArrayList<Mentor> mentorList);
    public void setAllCoord(ArrayList<Mentor> mentorList);
    public void showAlertMessage(String title, String message);
    public Context getActivityContext();
}
