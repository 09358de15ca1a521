/*
 * Callbacks through which TrackMentorPresenter drives its screen: progress and error visibility,
 * the mentor list, alerts, scroll-loading state, summary counts, and the context for server calls.
 */
package com.belsalor.doubtclearingapp.mentorcoord.trackmentor;

import android.content.Context;

import com.belsalor.doubtclearingapp.datamodel.Mentor;

import java.util.ArrayList;

public interface TrackMentorListener {
    public void showProgressDialog(boolean show);
    public void showPageError(boolean show);

    public void setData(ArrayList<Mentor> list);

    public void showAlertMessage(String title, String msg);

    void onScrollLoadingEnabled(boolean enabled);
    public Context getActivityContext();

    void setCounts(int answered, int accepted, int rejected, int pending);
}
