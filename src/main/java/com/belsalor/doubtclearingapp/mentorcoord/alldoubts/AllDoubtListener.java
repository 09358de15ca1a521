/*
 * Callbacks through which AllDoubtPresenter updates its screen: the doubt list, progress and error
 * states, paged loading, and the names for the subject, topic and sub-topic filters.
 */
package com.belsalor.doubtclearingapp.mentorcoord.alldoubts;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.MentorCoordAllDoubt;

import java.util.ArrayList;

public interface AllDoubtListener {
    void setData(ArrayList<MentorCoordAllDoubt> questionList);

    void showProgressDialog(boolean isVisible);

    void showAlertMessage(String title, String message);

    void showPageError(boolean show);       // to show error view

    void onScrollLoadingEnabled(boolean isEnabled);  // enabling or disabling scroll loading

    Context getActivityContext();

    /**
     * Names arrive with a placeholder at index 0, matching the presenter's own list index for
     * index.
     */
    void setSubject(ArrayList<String> subjects);

    void setTopic(ArrayList<String> topics);

    void setSubTopic(ArrayList<String> subTopics);

    void showSubjectProgress(boolean isVisible);

    void showTopicProgress(boolean isVisible);

    void showSubTopicProgress(boolean isVisible);
}
