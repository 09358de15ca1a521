/*
 * Callbacks the add-doubt presenter uses to drive its screen: supplying a Context, toggling
 * progress indicators, filling the pickers, flagging question-text errors and leaving for the
 * success or error page.
 */
package com.belsalor.doubtclearingapp.student.doubts.adddoubt;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Metadata;
import com.belsalor.doubtclearingapp.datamodel.SubTopic;
import com.belsalor.doubtclearingapp.datamodel.Subject;
import com.belsalor.doubtclearingapp.datamodel.Topic;

import java.util.ArrayList;

public interface AddDoubtListener {
    Context getActivityContext();
    void showProgressDialog(boolean visible);
    void showTopicProgressBar(boolean visible);
    void showSubTopicProgressBar(boolean visible);
    void showAlertMessage(String title, String msg, boolean finish);
    /**
     * Each picker method takes a model list and a parallel list of display strings in the same
     * order.
     */
    void setSubjects(ArrayList<Subject> subjectList, ArrayList<String> displaySubjects);
    void setTopics(ArrayList<Topic> topicList, ArrayList<String> displayTopics);
    void setSubTopics(ArrayList<SubTopic> subTopicList, ArrayList<String> displaySubTopics);
    void setSource(ArrayList<Metadata> sourceList, ArrayList<String> displaySources);
    void setQuestionTextError(String error);
    void moveToSuccessPage();
    void moveToErrorPage(String errMsg);
}
