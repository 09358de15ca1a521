/*
 * Callbacks a doubt-response presenter uses to drive its screen. They cover progress and page
 * blocking, showing the question and comment, removing reply or answer parts, the block and
 * unblock switches, alerts, and moving to the success or error page.
 */
package com.belsalor.doubtclearingapp.mentor.resposedoubt;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Question;

public interface ResponseDoubtListener {
    Context getActivityContext();

    void showProgressDialog(boolean isVisible);
    void blockPage(boolean blockPage);

    //Data
    void setData(Question questionMaster);
    void setCommentText(String commentText);
    void removeReply();
    void removeAnswer();
    void showSwitch(boolean isVisible);
    void checkBlockSwitch(boolean isChecked);
    void checkUnblockSwitch(boolean isChecked);

    void showUnblockDoubtSwitch(boolean visible);

    void showAnswerSection(boolean show);

    //Alerts
    void showAlertMessage(String title, String message,boolean finishActivity);
    void moveToSuccessPage();
    void moveToErrorPage(String errorCode);

    //Getter
    String getQuestionText();

}
