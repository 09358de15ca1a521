/*
 * Callbacks the presenter uses to drive the mentor doubts screen: progress and page-error toggles,
 * parsed data (questions, subjects with their names, mentor summary, locked doubt), alert text,
 * and the Context its server calls need.
 */
package com.belsalor.doubtclearingapp.mentorcoord.mentordoubts;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Mentor;
import com.belsalor.doubtclearingapp.datamodel.Question;
import com.belsalor.doubtclearingapp.datamodel.Subject;

import java.util.ArrayList;

public interface MentorDoubtListener {

    void showProgressDialog(boolean isShow);
    void showMentorDetailsProgress(boolean isShow);
    void showPageError(boolean isOn);
    void setData(ArrayList<Question> questionList);
    void setSubjects(ArrayList<Subject> subjects, ArrayList<String> subjectNames);
    void setMentorDetails(Mentor mentor);
    void setLockedQuestionData(Question question);
    void showHideLockedQuestionSection(boolean isShow);
    void showAlertMessage(String title, String message);
    Context getActivityContext();

}
