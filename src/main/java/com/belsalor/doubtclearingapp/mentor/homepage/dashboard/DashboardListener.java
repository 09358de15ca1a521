/*
 * Callbacks a DashboardPresenter uses to drive the mentor dashboard: progress for the data load
 * and for each spinner level, the three spinner lists, the four statistics, alert messages, and a
 * Context.
 */
package com.belsalor.doubtclearingapp.mentor.homepage.dashboard;

import android.content.Context;

import java.util.ArrayList;

/**
 *
 * @Description Listener for the Mentor Dashboard
 *
 */
public interface DashboardListener {
    void showProgressDialog(boolean isShow);
    void showSubjectProgress(boolean isShow);
    void showTopicProgress(boolean isShow);
    void showSubTopicProgress(boolean isShow);
    void setSubject(ArrayList<String> subjectList);
    void setTopic(ArrayList<String> topicList);
    void setSubTopic(ArrayList<String> subTopicList);
    void setData(int numberOfAnswer, int accepted, int notAccepted, int averageRating);
    void showAlertMessage(String title, String message);
    Context getActivityContext();
}
