/*
 * Callbacks FaqPresenter uses to get a context, toggle the loading dialog and hand over the parsed
 * questions.
 */
package com.belsalor.doubtclearingapp.student.homepage.profile.faq;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Faq;

import java.util.ArrayList;

public interface FaqListener {
    void setListData(ArrayList<Faq> questions);
    void showProgressDialog(boolean show);
    Context getActivityContext();
}
