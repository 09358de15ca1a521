/*
 * View callbacks ReplyPresenter uses for progress, alerts that may close the screen, text errors
 * and context.
 */
package com.belsalor.doubtclearingapp.student.reply;

import android.content.Context;

public interface ReplyListener {
    void showProgressDialog(boolean show);
    void showAlertMessage(String title,String message, boolean isFinish);
    void setReplyError(String error);
    Context getActivityContext();
}
