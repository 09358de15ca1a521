/*
 * Callbacks a presenter uses to drive the doubt screen: show a parsed Question, clear the comment
 * box, toggle the page error and progress dialog, show alerts and snack bars, place bitmaps and
 * supply a Context.
 */
package com.belsalor.doubtclearingapp.student.doubts.viewdoubt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belsalor.doubtclearingapp.datamodel.Question;

public interface ViewDoubtListener {
    void setData(Question question);
    void setCommentText(String text);
    void showPageError(boolean show);
    void showProgressDialog(boolean show);
    Context getActivityContext();
    void showAlertMessage(String title, String msg);
    void setBitmapImage(Bitmap bitmap, View v);
    void showSnackBar(String msg);
}
