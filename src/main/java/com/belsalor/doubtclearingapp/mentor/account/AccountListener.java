/*
 * Lets AccountPresenter get a Context for its server call and hand back the grouped subjects with
 * their topics.
 */
package com.belsalor.doubtclearingapp.mentor.account;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.MentorSubject;

import java.util.ArrayList;

public interface AccountListener {
    Context getActivityContext();
    void setSubjectTopics(ArrayList<MentorSubject> subjectTopics);
}
